/*
 * Lists the wallet balance history month by month, with pull-down refresh and a year filter.
 * initView binds the views and turns on pull-down only. initData makes the first request with an
 * empty year. The title's right icon opens SelectYearWheelBuilder. A chosen year is stored in
 * mYear, and setRefreshing is called, which in this pull-to-refresh library leads to
 * onPullDownToRefresh. That resets page to 1 and requests that year. Each response either replaces
 * mHistoryDatas and refreshes the adapter, or shows the empty view. Tapping a row opens the detail
 * screen for that row's year and month.
 */
package com.lordemex.ui.activity.mine.wallet.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mine.wallet.WalletBalanceDetailAct;
import com.lordemex.ui.http.api.WalletBalanceApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class WalletBalanceHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    public DefaultView defaultView ;
    private TextView tvTips ;
    private PullToRefreshListView listView;
    private WalletBalanceHistoryAdapter adapter ;
    /**
     * Sent with every request. onPullDownToRefresh resets it to 1, and an empty later page
     * decrements it.
     */
    private int page = 1;
    /**
     * Null until a year is picked. The first load sends an empty string, but a pull-down before
     * any pick sends null.
     */
    private String mYear ;
    /**
     * Replaced by reference on each non-empty response. The adapter reads this field on every
     * call, so it always sees the current list.
     */
    private List<WalletBalanceApi.InComeHistoryItemData> mHistoryDatas = new ArrayList<>();

    public static void startWalletBalanceHistoryActivity(Context context){
        Intent intent = new Intent(context, WalletBalanceHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_wallet_balance_history);
        initNavigationBar();
        defaultView = (DefaultView) findViewById(R.id.act_wallet_default_view);
        // Shown here and then hidden in initData, so the empty state appears only once a response
        // comes back with no rows.
        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
        tvTips = (TextView) findViewById(R.id.act_wallet_type_name_tv);
        listView = (PullToRefreshListView) findViewById(R.id.act_wallet_balance_lv);
        // Only pull-down is enabled, so the gesture never calls onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        defaultView.setVisibility(View.GONE);
        requestWalletList("");
    }

    private void initNavigationBar(){
        registerTitleBack();
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleContent(getResources().getString(R.string.activity_wallet_balance_history_title));
        baseTitle.getRightImage().setImageResource(R.mipmap.icon_history_time);
        baseTitle.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击选择时间年份
                showSelectYearDialog();
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls only notify it,
     * because it already reads mHistoryDatas directly.
     */
    private void initAdapter(){
        if(adapter == null){
            adapter = new WalletBalanceHistoryAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void requestWalletList(String year){
        WalletBalanceApi.getWalletListByYear(year, page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is stopped on both success and failure; otherwise the list
                // would stay in its refreshing state.
                listView.onRefreshComplete();
                WalletBalanceApi.InComeHistoryData historyData = (WalletBalanceApi.InComeHistoryData) obj;
                // The total is shown before the list is checked, so it updates even when the year
                // has no rows.
                tvTips.setText(String.format(getResources().getString(R.string.activity_wallet_balance_history_tips),historyData.total_money));
                if(historyData.total_list.size() > 0){
                    defaultView.setVisibility(View.GONE);
                    // clear empties the old list object, and then the field points to the
                    // response's list.
                    mHistoryDatas.clear();
                    mHistoryDatas = historyData.total_list;
                    initAdapter();
                }else{
                    // An empty first page shows the empty view and clears any earlier rows.
                    // An empty later page steps page back so the next request asks for the
                    // same page.
                    if(page == 1){
                        mHistoryDatas.clear();
                        initAdapter();
                        defaultView.setVisibility(View.VISIBLE);
                    }else{
                        UIUtils.toastShort("无更多数据");
                        page --;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    private void showSelectYearDialog() {
        // A new picker is built on each tap, with this activity as its context.
        SelectYearWheelBuilder builder = new SelectYearWheelBuilder(this);
        builder.setOnItemSelectListener(new SelectYearWheelBuilder.OnItemSelectListener() {
            @Override
            public void onSelect(String year) {
                mYear = year;
                listView.setRefreshing();
            }
        });
        // Passing mYear preselects the last chosen year; null gives no preselection.
        builder.show(this,mYear);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always starts again from the first page for the current mYear.
        page = 1;
        requestWalletList(mYear);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    class WalletBalanceHistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mHistoryDatas.size();
        }

        @Override
        public WalletBalanceApi.InComeHistoryItemData getItem(int position) {
            return mHistoryDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder ;
            if(convertView == null){
                // Inflating with a null parent means the root layout parameters from the row
                // layout are not applied.
                convertView = LayoutInflater.from(WalletBalanceHistoryActivity.this).inflate(R.layout.item_wallet_balance_history,null);
                holder = new Holder();
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            WalletBalanceApi.InComeHistoryItemData data = getItem(position);
            holder.tvTime.setText(String.format(getResources().getString(R.string.activity_wallet_balance_history_item_time),data.year,data.month));
            holder.tvMoney.setText(String.format(getResources().getString(R.string.activity_wallet_balance_history_item_money),data.money));
            // The row's data goes into the tag so the shared click listener can tell which row was
            // tapped.
            holder.llItem.setTag(data);
            holder.llItem.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * One listener instance serves every row. Rows whose tag is null are ignored.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null){
                    WalletBalanceApi.InComeHistoryItemData data = (WalletBalanceApi.InComeHistoryItemData) view.getTag();
                    WalletBalanceDetailAct.startWalletBalanceDetailAct(WalletBalanceHistoryActivity.this,data.year,data.month);
                }
            }
        };


        class Holder{
            TextView tvTime;
            TextView tvMoney;
            LinearLayout llItem;
        }
    }

}
