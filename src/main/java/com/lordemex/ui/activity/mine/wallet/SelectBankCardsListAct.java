/*
 * Shows a pull-to-refresh list of banks loaded by PriceApi.bankCardLisr and returns the bank the
 * user taps to the calling screen. initData and each pull-down send the same request. Each success
 * replaces bankList and then creates the adapter or notifies it. Tapping a row puts that BankCard
 * into the result under SELECT_BANK_CARDS and finishes. The adapter reads bankList directly, so
 * that field is the state shared by the request callback, the adapter and the click handler.
 */
package com.lordemex.ui.activity.mine.wallet;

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
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SelectBankCardsListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    /**
     * Extra key under which the chosen BankCard is returned; callers read the result with this
     * same key.
     */
    public static final String SELECT_BANK_CARDS = "select_bank_cards";

    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private List<BankCard> bankList;
    private CardAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.act_select_bank_cards_list);

        listView = (PullToRefreshListView) findViewById(R.id.act_select_bank_cards_list_view);
        // Only pull-down is enabled, so the empty onPullUpToRefresh has no effect on this screen.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_select_bank_cards_def_view);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();

        setTitleContent("选择开户银行");
    }

    @Override
    protected void initData() {
        super.initData();
        requestBankList();

    }

    private void requestBankList () {
        PriceApi.bankCardLisr(new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is completed here and on failure, where the message toast
                // is also shown.
                listView.onRefreshComplete();
                // Each response replaces the whole list instead of appending to it, so a refresh
                // shows exactly what the server returned.
                bankList = (List<BankCard>) obj;
                initAdapter();
            }

            @Override
            public void onFail(int ret, String msg) {
                listView.onRefreshComplete();
                UIUtils.toastShort(msg);
            }
        });
    }

    private void initAdapter (){
        // The adapter is built on the first success only; after that, notifying it is enough
        // because getCount and getItem read the bankList field again.
        if (adapter == null) {
            adapter = new CardAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the wrapped ListView's header views, so the header count is
        // subtracted; with one header, for example, a tap on the first bank arrives as position 1
        // and maps to index 0.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();

        // A negative index means a header was tapped; that tap, or a missing or empty list, is
        // ignored and the screen stays open.
        if (bankList != null && bankList.size() > 0 && p >=0) {
            BankCard bankCard = bankList.get(p);
            Intent intent = new Intent();
            intent.putExtra(SELECT_BANK_CARDS, bankCard);//选择的银行
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestBankList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    public class  CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter exists only after a successful response has assigned bankList.
            return bankList.size();
        }

        @Override
        public BankCard getItem(int position) {
            return bankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BankHolder holder;
            // A new row is inflated and its child views are cached in a holder stored as the tag;
            // a recycled row takes its holder back from the tag instead of looking the views up
            // again.
            if (convertView == null) {
                holder = new BankHolder();
                convertView = LayoutInflater.from(SelectBankCardsListAct.this).inflate(R.layout.item_select_bank_cards_view, null);
                holder.cardsIcon = (ImageView) convertView.findViewById(R.id.item_select_bank_card_icon);
                holder.cardsNameTv = (TextView) convertView.findViewById(R.id.item_select_bank_card_tv);
                convertView.setTag(holder);
            } else {
                holder = (BankHolder) convertView.getTag();
            }

            BankCard bankCard = getItem(position);

            holder.cardsNameTv.setText(bankCard.bank_name);

            // Options are rebuilt for every row: a corner radius of 25dp converted to pixels,
            // cropping, and FIT_XY scaling.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(25.0f))
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();

            // xUtils loads the image at bankCard.logo into the row's icon using these options.
            x.image().bind(holder.cardsIcon, bankCard.logo, imageOptions);

            return convertView;
        }
    }

    public class BankHolder {
        ImageView cardsIcon;//图标
        TextView cardsNameTv;// 名称
    }
}
