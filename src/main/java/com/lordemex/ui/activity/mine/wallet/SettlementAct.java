/*
 * Shows the settlement total and a paged, pull-to-refresh list of settlement log entries, using
 * the wallet balance layout with its own labels. initData requests the totals from
 * PriceApi.moneyDetail and page 1 from PriceApi.settlementList. A pull-down sets isRefresh and
 * resets currPage to 1, so the result replaces logs. A pull-up increments currPage, so the result
 * is appended. An empty first page shows the no-data views, and an empty or failed later page
 * steps currPage back; a tax panel slides in from the bottom and is dismissed by its close button
 * or the back key.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.adapter.ListAdapter;
import com.lordemex.ui.activity.adapter.ViewHolder;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.AccountLog;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SettlementAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private MAdapter adapter;
    private TextView settlementMoneyTv;
    private TextView settlementMoneyTaxTv;
    private TextView notDataTv;
    private TextView typeNameTv;
    private LinearLayout taxView;

    private List<AccountLog> logs = new ArrayList<AccountLog>();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

    private TextView makeMoneyTv;
    /**
     * Starts false, so the first load from initData appends into the empty initial list.
     */
    private boolean isRefresh = false;
    /**
     * One-based page number; it is advanced before a load-more request and stepped back when that
     * page comes back empty or fails, so the next pull-up asks for the same page again.
     */
    private int currPage = 1;

    private Animation bottomInAnim;
    private Animation bottomOutAnim;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallect_balance);

        listView = (PullToRefreshListView) findViewById(R.id.act_wallet_balance_lv);
        // Both directions are enabled: pulling down reloads page 1 and pulling up loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        settlementMoneyTv = (TextView) findViewById(R.id.act_wallet_balance_money_tv);
        settlementMoneyTaxTv = (TextView) findViewById(R.id.view_wallet_yuer_tax_tv);
        settlementMoneyTaxTv.setOnClickListener(this);

        notDataTv = (TextView) findViewById(R.id.act_wallet_not_data_tv);
        makeMoneyTv = (TextView) findViewById(R.id.act_wallet_not_make_money_tv);
        makeMoneyTv.setOnClickListener(this);

        /**税费说明布局***/
        taxView = (LinearLayout) findViewById(R.id.act_wallect_tax_layout);
        typeNameTv = (TextView) findViewById(R.id.act_wallet_type_name_tv);
        // This screen reuses the wallet balance layout, so its headings are relabelled here for
        // settlements.
        typeNameTv.setText("结算明细(元)");

        ((TextView) findViewById(R.id.view_wallet_yuer_tv)).setText("结算中（元）");
        findViewById(R.id.act_wallet_tax_close).setOnClickListener(this);

        // Loaded once and reused each time the tax panel is shown or hidden.
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_enter);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_exit);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("");
    }

    @Override
    protected void initData() {
        super.initData();

        // The two requests are independent and update different views, so it does not matter which
        // one finishes first.
        requestAccountMoney();
        requestLogList();

    }

    private void requestAccountMoney() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                AccountMoney money = (AccountMoney) obj;
                settlementMoneyTv.setText(money.settlement);
                settlementMoneyTaxTv.setText("（含税费" + money.tax + "）");
            }
        });
    }


    private void requestLogList() {
        PriceApi.settlementList(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is stopped before the result is examined, so it ends on
                // every successful response, empty or not.
                listView.onRefreshComplete();
                List<AccountLog> accountList = (List<AccountLog>) obj;

                if (accountList.size() > 0) {
                    typeNameTv.setVisibility(View.VISIBLE);
                    notDataTv.setVisibility(View.GONE);
                    makeMoneyTv.setVisibility(View.GONE);
                    // On a refresh the old entries are cleared and logs takes the new list object;
                    // on a load-more the entries are appended to the existing list.
                    if (isRefresh) {
                        if (logs != null)
                            logs.clear();
                        logs = accountList;
                    } else {
                        logs.addAll(accountList);
                    }
                    initAdapter();
                } else {
                    // An empty first page shows the no-data text and the make-money link, and puts
                    // the empty list in the adapter so old rows disappear.
                    if (currPage == 1) {
                        typeNameTv.setVisibility(View.GONE);
                        notDataTv.setVisibility(View.VISIBLE);
                        makeMoneyTv.setVisibility(View.VISIBLE);
                        if (logs != null)
                            logs.clear();
                        logs = accountList;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage -= 1;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more is rolled back; a refresh always asks for page 1, so
                // there is nothing to undo.
                if (!isRefresh && currPage > 1) {
                    currPage -= 1;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_wallet_yuer_tax_tv:
                taxView.setVisibility(View.VISIBLE);
                taxView.startAnimation(bottomInAnim);
                break;
            case R.id.act_wallet_not_make_money_tv:
                // Opens MainAct with a byte "type" extra of 1; FLAG_ACTIVITY_SINGLE_TOP reuses
                // MainAct when it is already on top instead of stacking another copy.
                startActivity(new Intent(this, MainAct.class).putExtra("type", (byte) 1).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.act_wallet_tax_close:
                taxView.startAnimation(bottomOutAnim);
                // GONE is applied after 400 ms so the slide-out animation plays while the panel is
                // still visible.
                taxView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taxView.setVisibility(View.GONE);
                    }
                }, 400);
                break;
        }
    }

    private void initAdapter() {
        if (adapter == null) {
            // refresh is passed the current logs because a pull-down makes logs a different list
            // object.
            adapter = new MAdapter(this, logs, R.layout.item_settlement_view);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(logs);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestLogList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestLogList();
    }

    @Override
    public void onBackPressed() {
        // While the tax panel is showing, back only slides it away; a second back leaves the
        // screen.
        if (taxView.isShown()) {
            taxView.startAnimation(bottomOutAnim);
            taxView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    taxView.setVisibility(View.GONE);
                }
            }, 400);
        } else{
            super.onBackPressed();
        }
    }

    class MAdapter extends ListAdapter<AccountLog> {
        public MAdapter (Context context, List<AccountLog> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void setViewData(ViewHolder holder, AccountLog accountLog) {
            holder.setText(R.id.item_settlement_view_price_tv, accountLog.title);
            holder.setText(R.id.item_settlement_view_day_tv, accountLog.pre_money);
            holder.setText(R.id.item_settlement_view_time_tv, accountLog.day);
            // The tax is shown in brackets, like the tax note on the total at the top of the
            // screen.
            holder.setText(R.id.item_settlement_view_day_tax_tv, "(含税" + accountLog.tax + ")");
        }
    }

}
