/*
 * Shows the account's income and expense records a page at a time from PriceApi.moneyLog, with
 * pull-down reloading page 1 and pull-up loading the next page. Each gesture sets page and
 * isRefresh before calling requestAccountLog. Its callback replaces or extends accountLogs and
 * then calls initAdapter, which binds the list on first use and only notifies on later calls. The
 * adapter reads the accountLogs field each time, so the list swapped in by a refresh is picked up.
 */
package com.lordemex.ui.activity.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/** 收支明细页面 */
public class AccountLogAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private AccountLogAdapter adapter;

    /**
     * Starts empty so the adapter never sees null; a pull-down with results replaces it with the
     * returned list.
     */
    private List<AccountLog> accountLogs = new ArrayList<AccountLog>();
    private TextView noDataTv;
    /**
     * 1-based page of the last request; it is stepped back when a later page is empty or fails to
     * load.
     */
    private int page = 1;

    private boolean isRefresh = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log);

        listView = (PullToRefreshListView) findViewById(R.id.act_account_log_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // The no-data text keeps its layout visibility until the first response decides it.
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
     * Creates and attaches the adapter on the first call only; later calls just refresh the rows.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AccountLogAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestAccountLog() {
        PriceApi.moneyLog(page, new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // Runs before any branching, so the pull indicator stops whether rows came back or
                // not.
                listView.onRefreshComplete();
                List<AccountLog> list = (List<AccountLog>) obj;
                if (list.size() > 0) {
                    noDataTv.setVisibility(View.GONE);
                    // isRefresh is true only after a pull-down. The page-1 result then replaces the held
                    // rows; otherwise rows are appended.
                    if (isRefresh) {
                        accountLogs.clear();
                        accountLogs = list;
                    } else {
                        accountLogs.addAll(list);
                    }
                    initAdapter();
                } else {
                    // An empty first page clears the rows already held and shows the no-data text.
                    // An empty later page steps page back, so the next pull-up requests the same
                    // page number again.
                    if (page == 1) {
                        accountLogs.clear();
                        initAdapter();
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        UIUtils.toastShort("无更多");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // A failed pull-up steps page back so the next pull-up asks for the same page; a
                // failed pull-down leaves page at 1 and keeps the old rows.
                if (!isRefresh && page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // Resetting to page 1 with isRefresh set makes the response replace the held rows.
        page = 1;
        requestAccountLog();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Advanced before the request; requestAccountLog undoes this on an empty page or a
        // failure.
        page = page + 1;
        requestAccountLog();
    }

    class AccountLogAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The row layout is inflated once and its four text views are kept in the tag, so
            // recycled rows reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountLogAct.this).inflate(R.layout.item_account_log, null);
                holder = new Holder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_account_log_title_tv);
                holder.moneyTv = (TextView) convertView.findViewById(R.id.item_account_log_money_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.item_account_log_time_tv);
                holder.lastMoneyTv = (TextView) convertView.findViewById(R.id.item_account_log_last_money_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            AccountLog accountLog = getItem(position);
            holder.titleTv.setText(accountLog.remark);
            holder.moneyTv.setText(accountLog.money);
            // create_at is formatted by TimeUtils to date and time with the pattern given here;
            // remark, money and last_money are shown as received.
            holder.timeTv.setText(TimeUtils.getDateToString(accountLog.create_at, "yyyy-MM-dd HH:mm:ss"));
            holder.lastMoneyTv.setText(accountLog.last_money);

            return convertView;
        }

        class Holder {
            TextView titleTv;
            TextView moneyTv;
            TextView timeTv;
            TextView lastMoneyTv;
        }
    }
}
