/*
 * Lists the paged comment ("留言") messages returned by MessageApi.commentMsgList and opens the
 * linked goods page on tap. initView sets up the two-way pull-to-refresh list, and initData loads
 * page 1. Each pull callback sets isRefresh and currPage and then calls requestMsgList, whose
 * callback uses those fields to replace or extend msgList. MAdapter reads msgList on every call,
 * and adapterData creates it once and later only redraws. A tap starts GoodsAct and calls readMsg,
 * which on server success clears the item's unread dot and sets RESULT_OK.
 */
package com.lordemex.ui.activity.message;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 留言消息列表
 */
public class CommentMsgListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private MAdapter listAdapter;

    private DefaultView defaultView;
    /**
     * Set only by pull-down; it tells the next non-empty reply to discard what is loaded rather
     * than append.
     */
    private boolean isRefresh = false;
    /**
     * Page number starting at 1; incremented by pull-up and decremented again when that page
     * yields nothing or fails.
     */
    private int currPage = 1;
    /**
     * Rows shown by MAdapter; it can be replaced by the server's list object, and getCount and
     * getItem always read the current field.
     */
    private List<Msg> msgList = new ArrayList<Msg>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Both pull directions are enabled: down reloads from page 1, up loads the following page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        // Prepares the placeholder used when page 1 has no messages.
        defaultView.showView(DefaultView.DEFAULT_NULL_MSG);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("留言");
    }

    @Override
    protected void initData() {
        super.initData();
        requestMsgList();
    }

    private void requestMsgList() {
        MessageApi.commentMsgList(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                // The pull indicator is ended before anything else so another pull is possible
                // whatever the result.
                listView.onRefreshComplete();
                List<Msg> msgListTem = (List<Msg>) o;
                UIUtils.dismissLoadingDialog();
                if (msgListTem.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // After a pull-down the new page 1 replaces the whole list; otherwise (first
                    // load or pull-up) the rows are added after the current ones.
                    if (isRefresh) {
                        if (msgList != null) {
                            msgList.clear();
                        }
                        CommentMsgListAct.this.msgList = msgListTem;
                    } else {
                        msgList.addAll(msgListTem);
                    }
                    adapterData();
                } else {
                    // Nothing on page 1 means the list is truly empty: the placeholder appears and
                    // msgList becomes the empty reply. Nothing on a later page just means no more
                    // data, e.g. pull-up moves 2 to 3, the reply is empty, and currPage returns to
                    // 2.
                    if (currPage == 1) {
                        defaultView.setVisibility(View.VISIBLE);
                        if (msgList != null) {
                            msgList.clear();
                        }
                        CommentMsgListAct.this.msgList = msgListTem;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Rolls back the page counter of a failed pull-up, e.g. 4 back to 3, so the next
                // pull-up retries page 4; refresh failures keep page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    private void adapterData() {
        // The adapter is built and attached on the first call only; later calls just trigger
        // notifyDataSetChanged.
        if (listAdapter == null) {
            listAdapter = new MAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void readMsg(String msgId, final int position) {
        // The Msg is captured now so the read flag is set on the tapped item even if msgList
        // changes before the reply.
        final Msg msg = msgList.get(position);
        MessageApi.read(msgId, new AsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                msg.is_read = 1;
                adapterData();
                // Signals the calling activity that read state changed.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header views of the inner ListView shift click positions; subtracting their count maps
        // back to msgList, e.g. position 2 with one header is item 1.
        int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
        // Positions past the data rows, such as footers, are skipped.
        if (realPosition < msgList.size()) {
            Goods goods=new Goods();
            goods.id=msgList.get(realPosition).rel_id;
            // Only the goods id, copied from rel_id, is passed to GoodsAct.
            startActivity(new Intent(CommentMsgListAct.this, GoodsAct.class).putExtra("goods",goods));
            readMsg(msgList.get(realPosition).msg_id, realPosition);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 and marks the reply as a full replacement.
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Pull-up requests the following page; a failed or empty reply makes requestMsgList undo
        // this increment.
        currPage++;
        requestMsgList();
    }

    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Msg getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated only when no recycled view is offered; the ViewHolder in the
            // tag avoids looking the child views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentMsgListAct.this).inflate(R.layout.item_im_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.item_im_list_icon_iv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_im_list_name_tv);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_im_list_content_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_im_list_time_tv);
                viewHolder.redIv = (ImageView) convertView.findViewById(R.id.item_im_list_red_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Msg msg = getItem(position);
            viewHolder.contextTv.setText(msg.text);
            // create_at is converted to a long and formatted as an interval by
            // TimeUtils.getInterval.
            viewHolder.timeTv.setText(TimeUtils.getInterval(Long.valueOf(msg.create_at)));
            viewHolder.nameTv.setText(msg.name);
            x.image().bind(viewHolder.headView, msg.avatar, ImageUtils.getImageOptions(2));

            // Any is_read value other than 1 shows the dot; visibility is set in both cases since
            // recycled rows keep their previous state.
            if (msg.is_read == 1) {
                viewHolder.redIv.setVisibility(View.GONE);
            } else {
                viewHolder.redIv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView headView;
            TextView nameTv;
            TextView contextTv;
            TextView timeTv;
            ImageView redIv;
        }
    }
}
