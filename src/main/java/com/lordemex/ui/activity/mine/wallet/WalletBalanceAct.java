/*
 * Shows this month's income and the total balance in a list header, above a pull-to-refresh list
 * of income entries loaded by page number. requestWalletList fills both the header and the list. A
 * first page with no entries instead shows the default view plus a separate copy of the header
 * inside llContentView. A tax panel slides out when its close button or Back is pressed. The
 * title's right text opens the balance history screen.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mine.wallet.history.WalletBalanceHistoryActivity;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.http.api.WalletBalanceApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WalletBalanceAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Extra key for a month-income string shown in the header until the response overwrites it
     * with total_month_money.
     */
    public static final String MONTH_MONEY = "month_money";
    /**
     * Rows read directly by the adapter; a refresh replaces them and any other load appends to
     * them.
     */
    private List<WalletBalanceApi.InComeItemData> accountLogs = new ArrayList<>();

    private TextView balanceBottomTv;
    private TextView balanceTv;
    private WalletBalanceListAdapter adapter;
    private Animation bottomInAnim, bottomOutAnim;
    private AccountMoney money;
    private TextView monthMoneyTv;
    private PullToRefreshListView listView;
    /**
     * Page number sent with each request; reset to 1 on pull-down and stepped back after an empty
     * later page.
     */
    private int page = 1;
    /**
     * Becomes true at the first pull-down; while true, loaded rows replace the list instead of
     * being appended.
     */
    private boolean isRefresh = false;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
    private LinearLayout taxView;
    private LinearLayout llContentView;
    private DefaultView defaultView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallect_balances);
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerRight(getResources().getString(R.string.wallet_balance_right_title_bar));
        baseTitle.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletBalanceHistoryActivity.startWalletBalanceHistoryActivity(WalletBalanceAct.this);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.act_wallet_balance_lv);
        // Only pull-down is enabled, which matches the empty onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        llContentView = (LinearLayout) findViewById(R.id.llContentView);
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_wallet_balance, null);
        monthMoneyTv = (TextView) mHeaderView.findViewById(R.id.act_wallet_balance_month_money_tv);
        balanceTv = (TextView) mHeaderView.findViewById(R.id.act_wallet_balance_money_tv);
        // Added as a list header, so the totals scroll together with the rows.
        listView.getRefreshableView().addHeaderView(mHeaderView);
        defaultView = (DefaultView) findViewById(R.id.act_wallet_default_view);
        // Prepared with the no-data state but hidden in initData until a response shows an empty
        // first page.
        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
        // Both the close button and the panel route to onClick, but only the close id is handled
        // there.
        findViewById(R.id.act_wallet_tax_close).setOnClickListener(this);
        taxView = (LinearLayout) findViewById(R.id.act_wallect_tax_layout);
        taxView.setOnClickListener(this);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_enter);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_exit);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("本月收入");
    }

    @Override
    protected void initData() {
        super.initData();
        // RESULT_OK is set up front, so the caller gets it however this screen is closed.
        setResult(RESULT_OK);
        defaultView.setVisibility(View.GONE);
        requestWalletList();
        if (getIntent().hasExtra(MONTH_MONEY)) {
            monthMoneyTv.setText(getIntent().getStringExtra(MONTH_MONEY));
        }
    }

    /**
     * Creates and attaches the adapter on first use; later calls only notify it, because it reads
     * accountLogs directly.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new WalletBalanceListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_wallet_tax_close:
                // The panel plays its exit animation and is set to GONE after 400 ms; hiding it at
                // once would cut the animation off.
                taxView.startAnimation(bottomOutAnim);
                taxView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taxView.setVisibility(View.GONE);
                    }
                }, 400);
                break;
        }
    }

    private void requestWalletList() {
        // Empty year and month strings are sent with the current page.
        WalletBalanceApi.getWalletListByYearAndMonth("", "", page, new AsyncCallback() {
            public void onSuccess(Object obj) {
                // Stops the refresh spinner before the result is handled.
                listView.onRefreshComplete();

                WalletBalanceApi.InComeData result = (WalletBalanceApi.InComeData) obj;
                monthMoneyTv.setText(result.total_month_money);
                balanceTv.setText(result.total_money);
                // Three cases: rows came back; no rows on page 1 (show the empty state); or no
                // rows on a later page (report no more data).
                if (result.total_list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    llContentView.setVisibility(View.GONE);
                    if (isRefresh) {
                        accountLogs.clear();
                        accountLogs = result.total_list;
                    } else accountLogs.addAll(result.total_list);
                    initAdapter();
                } else if (page == 1) {
                    accountLogs.clear();
                    initAdapter();
                    defaultView.setVisibility(View.VISIBLE);
                    llContentView.setVisibility(View.VISIBLE);
                    if (llContentView.getChildCount() <= 0)
                        showContent(result);
                } else {
                    UIUtils.toastShort("无更多数据");
                    // Rolls the page back so the next request asks for the same page again; an
                    // empty page 3 returns page to 2.
                    --page;
                }
            }

            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure only the spinner is stopped; rows and page stay as they were.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Inflates a fresh header layout, separate from the list header, and fills it when data is
     * non-null.
     */
    private void showContent(WalletBalanceApi.InComeData data) {
        View view = LayoutInflater.from(this).inflate(R.layout.header_wallet_balance, null);
        TextView totalTV = (TextView) view.findViewById(R.id.act_wallet_balance_money_tv);
        TextView monthTv = (TextView) view.findViewById(R.id.act_wallet_balance_month_money_tv);
        llContentView.addView(view);
        if (data != null) {
            totalTV.setText(data.total_money);
            monthTv.setText(data.total_month_money);
        }
    }

    /**
     * Pull-down restarts from page 1 in replace mode.
     */
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestWalletList();
    }

    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Backed by the outer accountLogs field, so reassigning that field in the callback is picked
     * up after notifyDataSetChanged.
     */
    class WalletBalanceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountLogs.size();
        }

        @Override
        public WalletBalanceApi.InComeItemData getItem(int position) {
            return accountLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates and caches the row views in a Holder on first use; recycled rows reuse the
            // tag and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletBalanceAct.this).inflate(R.layout.item_wallet_balance_view, null);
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
            // Shows the amount with a 元 suffix.
            holder.tvValue.setText(accountLog.money + "元");
            return convertView;
        }

        class Holder {
            TextView tvTime, tvTitle, tvValue;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onBackPressed() {
        // While the tax panel is shown, Back closes it with the same delayed animation instead of
        // leaving the screen.
        if (taxView.isShown()) {
            taxView.startAnimation(bottomOutAnim);
            taxView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    taxView.setVisibility(View.GONE);
                }
            }, 400);
        } else {
            super.onBackPressed();
        }
    }
}
