/*
 * Shows a paged list of system messages from MessageApi.systemMsgList, with pull-down reloading
 * page 1 and pull-up fetching the next page. Each gesture sets currPage and isRefresh and then
 * calls requestMsgList. Its callback either replaces or extends msgList and rebinds the adapter,
 * which reads msgList afresh on every call. Tapping a row opens a screen chosen by its msg_type
 * and then reports the message as read, which hides its unread marker and sets RESULT_OK for the
 * caller.
 */
package com.lordemex.ui.activity.message;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.order.OrderDetailAct;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private DefaultView defaultView;

    private MAdapter listAdapter;
    /**
     * True only after a pull-down, so the next result replaces the rows instead of being appended;
     * the first load from initData appends to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page of the last request; it is stepped back when a later page comes back empty or
     * fails, so it keeps pointing at the last page that loaded.
     */
    private int currPage = 1;
    private List<Msg> msgList;

    /**
     * Starts with an empty list so the adapter and onItemClick never see null before the first
     * response.
     */
    public SystemMsgListAct() {
        msgList = new ArrayList<Msg>();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // BOTH enables the pull-down reload and the pull-up next-page gestures handled below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        defaultView = (DefaultView) findViewById(R.id.default_view);
        defaultView.showView(DefaultView.DEFAULT_NULL_MSG);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("系统动态");
    }

    @Override
    protected void initData() {
        super.initData();
        requestMsgList();
    }

    /** 请求消息列表数据 **/
    private void requestMsgList() {
        MessageApi.systemMsgList(currPage, new AsyncCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // 停止刷新
                listView.onRefreshComplete();

                List<Msg> msg = (List<Msg>) obj;
                UIUtils.dismissLoadingDialog();
                // A non-empty page hides the empty view; a refresh takes the returned list itself
                // as msgList, while a pull-up appends to the held rows.
                if (msg.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (msgList != null) {
                            msgList.clear();
                        }
                        msgList = msg;
                    } else {
                        msgList.addAll(msg);
                    }

                    adapterData();
                } else {
                    // An empty page 1, from the first load or a pull-down, shows the empty view
                    // and binds the empty result. An empty later page steps currPage back: with
                    // pages 1 and 2 loaded, a pull-up asks for 3, gets nothing and leaves currPage
                    // at 2.
                    if (currPage == 1) {
                        defaultView.setVisibility(View.VISIBLE);
                        if (msgList != null) {
                            msgList.clear();
                        }
                        msgList = msg;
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
                // Only a failed pull-up steps the page back; a failed refresh keeps currPage at 1
                // and leaves the old rows on screen.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /** 重新绑定适配器数据 **/
    private void adapterData() {
        // The first call creates and attaches the adapter; later calls only notify it, which is
        // enough because the adapter reads the msgList field on every call, even after it is
        // reassigned.
        if (null == listAdapter) {
            listAdapter = new MAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    // 普通消息跳转到普通消息详情
    // 交易消息跳转到交易详情页面
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header rows of the inner ListView, so with one header the first
        // message arrives as 1 and becomes 0; positions past the list are ignored.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        if (position < msgList.size()) {
            // Type 1 opens the message detail by msg_id, 4 the order by rel_id, and 5 and 6 a web
            // page by url; any other type opens nothing but is still marked read below.
            switch (msgList.get(position).msg_type) {
                case 1: // 普通消息
                    startActivity(new Intent(SystemMsgListAct.this, SystemMsgDetailAct.class).putExtra(
                            "EXTRA_MSG_ID", msgList.get(position).msg_id));
                    break;
                case 4: // 交易消息
                    startActivity(new Intent(SystemMsgListAct.this, OrderDetailAct.class).putExtra(
                            "EXTRA_ORDER_ID", msgList.get(position).rel_id));
                    break;
                case 5:
                case 6:
                    startActivity(new Intent(SystemMsgListAct.this, H5Act.class).putExtra("url", msgList.get(position).url));
                    break;
                default:
                    break;
            }
            // 将已读信息写入服务器
            readMsg(msgList.get(position).msg_id, position);
        }
    }

    /** 将已读消息状态写如服务器 **/
    private void readMsg(String msgId, final int position) {
        final Msg readItem = msgList.get(position);
        MessageApi.read(msgId, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Uses the message captured at tap time. setResult tells the caller that a read
                // state changed.
                readItem.is_read = 1;
                adapterData();
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to page 1 with isRefresh set, so the response replaces the current rows.
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // The page is advanced before the request; requestMsgList steps it back when the page is
        // empty or the request fails.
        currPage++;
        requestMsgList();
    }

    /**
     * Binds msgList by position, and getItemId returns the position itself.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once and its text views are cached in the tag, so recycled rows
            // skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(SystemMsgListAct.this).inflate(R.layout.item_system_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_system_msg_title);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_system_msg_content);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_system_msg_time);
                viewHolder.readTv = (TextView) convertView.findViewById(R.id.item_system_msg_red);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Msg msg = getItem(position);

            viewHolder.titleTv.setText(msg.name);
            viewHolder.contextTv.setText(msg.text);
            viewHolder.timeTv.setText(msg.create_at);
            // Both branches set visibility because a recycled row keeps the marker state of the
            // message it showed before; is_read 0 shows the unread marker.
            if (msg.is_read == 0) {
                viewHolder.readTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readTv.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleTv;
            TextView contextTv;
            TextView timeTv;
            TextView readTv;
        }
    }
}
