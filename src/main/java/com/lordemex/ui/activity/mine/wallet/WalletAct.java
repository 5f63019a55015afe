/*
 * Shows the wallet. A list header holds the balance, the frozen amount and the income from
 * PriceApi.moneyDetail, and the rows below list the user's bank cards from PriceApi.bankCard.
 * initData sends both requests independently, and each callback fills only its own views. The
 * header's recharge and withdraw items open those screens for a result, and an OK result from
 * either reloads only the amounts. The title's right-hand text opens AccountLogAct.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 功能说明：钱包界面
 */

public class WalletAct extends BaseActivity {

    private TextView balanceMoneyTv;
    private TextView freezeMoneyTv;
    private TextView incomeTv;

    private ListView listView;
    private BankAdapter bankAdapter;

    private List<BankCard> bankCards = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallet);

        listView = (ListView) findViewById(R.id.act_wallet_list_view);
        // The header is inflated with no parent and added to the list. The adapter is then set to
        // null so the header is in place before the card list arrives.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_wallet_header, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(null);

        balanceMoneyTv = (TextView) findViewById(R.id.view_wallet_balance_money_tv);
        freezeMoneyTv = (TextView) findViewById(R.id.view_wallet_freeze_money_tv);
        incomeTv = (TextView) findViewById(R.id.view_wallet_income_money_tv);

        // The activity itself handles these clicks, and onClick dispatches on the view id.
        findViewById(R.id.view_wallet_recharge_item).setOnClickListener(this);
        findViewById(R.id.view_wallet_withdraw_item).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        //请求余额
        requestAccountMoney();

        //请求银行卡列表
        requestBankList();
    }

    private void requestAccountMoney() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                //返回余额、冻结金额和收入
                AccountMoney accountMoney = (AccountMoney) result;
                // Each response overwrites all three header fields, so a reload after a recharge
                // or withdrawal replaces the old values.
                balanceMoneyTv.setText(accountMoney.balance);
                freezeMoneyTv.setText(accountMoney.freeze);
                incomeTv.setText(accountMoney.income);
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        registerTitleBack();
        setTitleContent("钱包");
        registerTitleRightText("收支明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletAct.this, AccountLogAct.class));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Request codes 1 (recharge) and 2 (withdraw) are never checked in onActivityResult; only
        // the result code matters there.
        switch (view.getId()) {
            case R.id.view_wallet_recharge_item:
                //充值
                startActivityForResult(new Intent(this, RechargeAct.class), 1);
                break;
            case R.id.view_wallet_withdraw_item:
                //提现
                startActivityForResult(new Intent(this, WithdrawAct.class), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the amounts are requested again; the bank card list is not reloaded.
        if (resultCode == RESULT_OK) {
            requestAccountMoney();
        }
    }

    private void requestBankList() {
        PriceApi.bankCard(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                //返回银行卡列表
                bankCards = (List<BankCard>) result;
                initAdapter();
            }
        });
    }

    private void initAdapter() {
        // The first response attaches the adapter; any later response only notifies it.
        if (bankAdapter == null) {
            bankAdapter = new BankAdapter();
            listView.setAdapter(bankAdapter);
        }else {
            bankAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner adapter that reads the activity's bankCards field directly, so it keeps no list of its
     * own.
     */
    class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bankCards.size();
        }

        @Override
        public BankCard getItem(int i) {
            return bankCards.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder bankViews;
            // A new row inflates the layout and caches its five child views in the view's tag. A
            // recycled row reuses that holder, so every field is bound again below.
            if (view == null) {
                view = LayoutInflater.from(WalletAct.this).inflate(R.layout.item_bank_view, null);
                bankViews = new ViewHolder();
                bankViews.bankIconIv = (ImageView) view.findViewById(R.id.item_bank_view_icon_iv);
                bankViews.bankNameTv = (TextView) view.findViewById(R.id.item_bank_view_name_tv);
                bankViews.bankTypeTv = (TextView) view.findViewById(R.id.item_bank_view_type_tv);
                bankViews.bankNumTv = (TextView) view.findViewById(R.id.item_bank_view_num_tv);
                bankViews.bgImg = (ImageView) view.findViewById(R.id.item_bank_view_bg_iv);
                view.setTag(bankViews);
            } else {
                bankViews = (ViewHolder) view.getTag();
            }

            bankViews.bankNumTv.setText(getItem(i).card_num);
            bankViews.bankNameTv.setText(getItem(i).bank_name);
            bankViews.bankTypeTv.setText(getItem(i).card_type);
            x.image().bind(bankViews.bankIconIv, getItem(i).bank_logo);
            // The card background is bound with options from ImageUtils.getImageOptions(8), while
            // the logo above uses default options.
            x.image().bind(bankViews.bgImg, getItem(i).back_image, ImageUtils.getImageOptions(8));

            return view;
        }

        class ViewHolder {
            //银行logo
            public ImageView bankIconIv;
            public TextView bankNameTv;
            public TextView bankTypeTv;
            public TextView bankNumTv;
            //银行背景图
            public ImageView bgImg;
        }
    }
}
