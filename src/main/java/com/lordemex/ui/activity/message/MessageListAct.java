/*
 * Shows a paged, pull-to-refresh list of messages of one category, chosen from the title string
 * passed in the MESSAGE_TYPE extra. initData maps that title to a type code and fetches page 1.
 * Pulling down resets to page 1 and replaces the list, while pulling up requests the next page and
 * appends it. Every fetch goes through requestMsgList, whose callback updates msgList and hands it
 * to MessageAdapter through adapterData. Tapping a row opens SystemMsgDetailAct for a result and
 * marks the row read in memory; the red marker is redrawn only when that screen returns RESULT_OK.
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
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class MessageListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    public static final String MESSAGE_TYPE = "message_type";
    private PullToRefreshListView listView;
    /**
     * True while the current request came from a pull-down, so its result replaces msgList instead
     * of being appended to it.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number sent to MessageApi; it is bumped before a load-more request and stepped
     * back when that page comes back empty or fails.
     */
    private int currPage = 1;
    private DefaultView defaultView;
    private List<Msg> msgList = new ArrayList<>();
    private MessageAdapter listAdapter;
    private String title = "";
    /**
     * Type code sent with each list request; it stays empty when the title extra is missing or
     * matches none of the three known titles.
     */
    private String type = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView = (DefaultView) findViewById(R.id.default_view);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(MESSAGE_TYPE)) {
            title = getIntent().getStringExtra(MESSAGE_TYPE);
            setTitleContent(title);
            // Only these three exact title strings choose a type code; the title is also reused to
            // build the detail screen's heading.
            if(title.equals("系统消息")){
                type ="sys";
            }else if(title.equals("交易消息")){
                type ="deal";
            }else if(title.equals("保单消息")){
                type ="order";
            }
        }
        requestMsgList();
    }

    private void requestMsgList() {
        MessageApi.messageList(currPage, type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the refresh animation whether or not the page had data.
                listView.onRefreshComplete();
                List<Msg> msg=(List<Msg>)obj;
                UIUtils.dismissLoadingDialog();
                if (msg.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // On a pull-down the fetched page becomes the whole list. The first load and
                    // load-more append instead, e.g. page 2 with 10 items after 10 already loaded
                    // gives 20 rows.
                    if(isRefresh){
                        if(msgList!=null)
                            msgList.clear();
                        msgList = msg;
                    }else{
                        msgList.addAll(msg);
                    }
                    adapterData();
                } else {
                    // An empty first page shows the empty placeholder and empties the list. An
                    // empty later page means the end was reached, so currPage steps back, e.g.
                    // from 3 to 2, and the next pull-up asks for page 3 again.
                    if(currPage==1){
                        defaultView.showView(DefaultView.DEFAULT_NULL_MSG);
                        if(msgList!=null)
                            msgList.clear();
                        msgList=msg;
                        adapterData();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }

                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more rolls the page back; a failed pull-down leaves currPage
                // at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    private void adapterData() {

        // The adapter is created and attached on the first result, and later calls only notify it.
        // It reads msgList directly, so it follows the reassignments made in the callback.
        if (listAdapter == null) {
            listAdapter = new MessageAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position also counts header views added by the pull-to-refresh list, so they
        // are subtracted to get the msgList index; e.g. position 1 with one header is item 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        // Request code 1; the returned result is handled in onActivityResult.
        startActivityForResult(new Intent(this, SystemMsgDetailAct.class).putExtra(SystemMsgDetailAct.EXTRA_MSG_ID, msgList.get(index).msg_id).putExtra(SystemMsgDetailAct.EXTRA_MSG_TITLE, title+"详情"),1);

        // Marked read in memory only; the row is not redrawn until onActivityResult sees
        // RESULT_OK.
        msgList.get(index).is_read = 1;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestMsgList();
    }
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK after its read request succeeds, so this redraw hides
        // the red marker of the tapped row.
        if (resultCode == RESULT_OK) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
    class MessageAdapter extends BaseAdapter {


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
            ViewHolder viewHolder = null;
            // Rows are inflated once and then recycled, and the ViewHolder stored as the tag saves
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageListAct.this).inflate(R.layout.item_system_list_view_news, null);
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
            viewHolder.titleTv.setText(msg.title);
            viewHolder.contextTv.setText(msg.text);
            viewHolder.timeTv.setText(msg.create_at);
            // An is_read of 0 shows the red marker and 1 hides it; any other value leaves the
            // recycled view's visibility as it was.
            if (msg.is_read == 0) {
                viewHolder.readTv.setVisibility(View.VISIBLE);
            } else if (msg.is_read == 1) {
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
