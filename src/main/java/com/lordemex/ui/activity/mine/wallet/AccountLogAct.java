/*
 * Shows the user's account entries as a paged list loaded through PriceApi.moneyLog, with
 * pull-down to reload page 1 and pull-up to fetch the next page. The gesture handlers set the
 * shared page and isRefresh fields before each request, and the callback reads them to decide
 * whether to replace or append to accountLogs. If a later page comes back empty or fails, the
 * callback undoes the page increment. The inner adapter reads accountLogs directly, and tapping a
 * row opens AccountLogDetailAct with that entry.
 */
package com.lordemex.ui.activity.mine.wallet;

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
import com.lordemex.ui.bean.entity.AccountLog;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支明细
 */
public class AccountLogAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{

    private TextView noDataTv;
    private PullToRefreshListView listView;
    private AccountLogAdapter adapter;
    /**
     * Backing list for the adapter. A refresh may replace it with the response list, but the
     * adapter reads this field on every call, so it always sees the current list.
     */
    private List<AccountLog> accountLogs = new ArrayList<>();
    /**
     * One-based page number of the last requested page. Pull-up increments it before the request
     * is sent.
     */
    private int page = 1;
    /**
     * Starts false, so the first load from initData appends to the empty list rather than
     * replacing it.
     */
    private boolean isRefresh = false;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log);
        listView = (PullToRefreshListView) findViewById(R.id.act_account_log_lv);
        // BOTH enables pull-down (refresh) and pull-up (load more) on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        noDataTv = (TextView) findViewById(R.id.act_account_log_no_data_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收支明细");
    }

    @Override
    protected void initData() {
        super.initData();
        requestAccountLog();
    }

    /**
     * Creates and attaches the adapter only on the first successful load; after that, only
     * notifies it that the data changed.
     */
    private void initAdapter(){
        if(adapter == null){
            adapter = new AccountLogAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestAccountLog(){
        PriceApi.moneyLog(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull indicator before the data is handled, so it stops even when the
                // page is empty.
                listView.onRefreshComplete();
                List<AccountLog> list = (List<AccountLog>) obj;
                if (list.size() > 0) {
                    noDataTv.setVisibility(View.GONE);
                    if(isRefresh){
                        // The old list is emptied and then the field is pointed at the response
                        // list, so a refresh shows only page 1.
                        accountLogs.clear();
                        accountLogs = list;
                    }else{
                        accountLogs.addAll(list);
                    }
                    initAdapter();
                } else {
                    // On page 1 an empty response clears the current items and shows the no-data
                    // view; on later pages it shows a toast and undoes the page increment.
                    if(page == 1) {
                        accountLogs.clear();
                        initAdapter();
                        noDataTv.setVisibility(View.VISIBLE);
                    }else{
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Undoes a pull-up increment so the next pull-up asks for the same page again. For
                // example, a failure at page 3 resets page to 2, and the next pull-up requests 3
                // again. A pull-down stays at 1.
                if (!isRefresh && page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestAccountLog();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page ++;
        requestAccountLog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views added to the inner ListView. With one header,
        // position 1 maps to item 0.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        // Clicks on headers or footers give an index outside the list and are ignored.
        if (accountLogs.size() > p && p >= 0) {
            // The entry goes in under the key that AccountLogDetailAct reads back in its initData.
            startActivity(new Intent(this, AccountLogDetailAct.class).
                            putExtra(AccountLogDetailAct.EXTRA_ACCOUNT_LOG, adapter.getItem(p))
            );
        }
    }

    class AccountLogAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return accountLogs.size();
        }

        @Override
        public AccountLog getItem(int position) {
            return accountLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since entries carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is offered and caches its TextViews in a
            // Holder tag. Recycled rows reuse the Holder and skip findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(AccountLogAct.this).inflate(R.layout.item_account_log,null);
                holder = new Holder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.item_account_log_title_tv);
                holder.moneyTv = (TextView)convertView.findViewById(R.id.item_account_log_money_tv);
                holder.timeTv = (TextView)convertView.findViewById(R.id.item_account_log_time_tv);
                holder.lastMoneyTv = (TextView)convertView.findViewById(R.id.item_account_log_last_money_tv);

                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            AccountLog accountLog = getItem(position);
            holder.titleTv.setText(accountLog.remark);
            holder.moneyTv.setText(accountLog.money);
            // create_at is formatted as a full date and time for the row.
            holder.timeTv.setText(TimeUtils.getDateToString(accountLog.create_at,"yyyy-MM-dd HH:mm:ss"));
            holder.lastMoneyTv.setText(accountLog.last_money);
            return convertView;
        }

        class Holder{
            TextView lastMoneyTv;
            TextView moneyTv;
            TextView titleTv;
            TextView timeTv;
        }
    }
}
