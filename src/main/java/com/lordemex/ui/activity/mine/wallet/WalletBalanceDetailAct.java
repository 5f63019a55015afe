/*
 * Shows a paged, pull-to-refresh list of income entries for the year and month passed in the
 * launching Intent, with a header line giving that month's total. initData reads the two extras
 * and loads page 1; pulling down resets to page 1 and replaces the list, while pulling up requests
 * the next page and appends it. The single requestWalletList callback updates the shared page,
 * isRefresh and item-list fields. The inner adapter reads that list field directly, so whatever
 * list the field currently holds is what the ListView shows.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.http.api.WalletBalanceApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class WalletBalanceDetailAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    public static final String WALLET_TIME_YEAR = "wallet_time_year";
    public static final String WALLET_TIME_MONTH = "wallet_time_month";
    private String year, month;
    private TextView tvTips;

    /**
     * Entry point for callers. The two strings travel as extras under the public keys above and
     * are read back in initData; they are also substituted unchanged into the header text.
     */
    public static void startWalletBalanceDetailAct(Context context, String year, String month) {
        Intent intent = new Intent(context, WalletBalanceDetailAct.class);
        intent.putExtra(WALLET_TIME_YEAR, year);
        intent.putExtra(WALLET_TIME_MONTH, month);
        context.startActivity(intent);
    }

    /**
     * 1-based page number sent to the server. It is advanced before a pull-up request and stepped
     * back when that request fails or returns nothing, so a failed or empty pull-up leaves it
     * where it was before.
     */
    private int page = 1;
    private List<WalletBalanceApi.InComeItemData> mInComeItemDatas = new ArrayList<>();
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    /**
     * True only for a pull-down request, and decides whether a non-empty result replaces or
     * extends the list; because it starts false, the first load appends to the empty list.
     */
    private boolean isRefresh = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallet_balance_detail);
        listView = (PullToRefreshListView) findViewById(R.id.act_wallet_balance_detail_lv);
        // BOTH enables pull-down and pull-up, which this activity handles in onPullDownToRefresh
        // and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_wallet_default_detail_view);
        tvTips = (TextView) findViewById(R.id.tvTips);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收入详情");
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(WALLET_TIME_YEAR)) {
            year = getIntent().getStringExtra(WALLET_TIME_YEAR);
        }
        if (getIntent().hasExtra(WALLET_TIME_MONTH)) {
            month = getIntent().getStringExtra(WALLET_TIME_MONTH);
        }
        requestWalletList();
    }

    private void requestWalletList() {
        WalletBalanceApi.getWalletListByYearAndMonth(year, month, page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is stopped first, here on success and below on failure, so
                // it stops whichever branch follows.
                listView.onRefreshComplete();
                WalletBalanceApi.InComeData inComeData = (WalletBalanceApi.InComeData) obj;
                tvTips.setText(String.format(getResources().getString(R.string.activity_wallet_balance_detail_tips),
                        year, month, inComeData.total_month_money));
                if (inComeData.total_list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // A refresh swaps the field to the server's list. The adapter reads
                    // mInComeItemDatas on every call, so it sees the new list after
                    // notifyDataSetChanged.
                    if (isRefresh) {
                        mInComeItemDatas.clear();
                        mInComeItemDatas = inComeData.total_list;
                    } else {
                        mInComeItemDatas.addAll(inComeData.total_list);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 means there is no income for the month, so the placeholder
                    // is shown and the old rows are cleared. An empty later page only means the
                    // end was reached, so the increment from onPullUpToRefresh is undone.
                    if (page == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (mInComeItemDatas != null) {
                            mInComeItemDatas.clear();
                        }
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Undoes the pull-up's increment so the next pull-up asks for the same page again;
                // page 1 is not lowered.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private WalletBalanceDetailListAdapter adapter;

    /**
     * Creates the adapter on the first result and only notifies it afterwards; every row comes
     * from the outer mInComeItemDatas field.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new WalletBalanceDetailListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class WalletBalanceDetailListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInComeItemDatas.size();
        }

        @Override
        public WalletBalanceApi.InComeItemData getItem(int position) {
            return mInComeItemDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // View-holder reuse: a row is inflated and its three TextViews are looked up only when
            // the ListView offers no recycled view.
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletBalanceDetailAct.this).inflate(R.layout.item_wallet_balance_view, null);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            WalletBalanceApi.InComeItemData accountLog = getItem(position);
            holder.tvTitle.setText(accountLog.title);
            holder.tvTime.setText(accountLog.create_at);
            holder.tvValue.setText(accountLog.money + "元");
            return convertView;
        }

        class Holder {
            TextView tvTitle;
            TextView tvTime;
            TextView tvValue;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestWalletList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Pull-up appends, so isRefresh is cleared before page advances.
        page++;
        requestWalletList();
    }
}
