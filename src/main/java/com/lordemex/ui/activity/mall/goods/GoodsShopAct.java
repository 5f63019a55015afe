/*
 * Shows a shop screen: a pull-to-refresh list of goods under a header with the current account's
 * company, position, location, avatar and an authentication badge. initView inflates the header
 * and caches its views, and initData then fires the goods and auth requests and fills the header,
 * so initView must run first. The goods callback stores the result and builds or refreshes a
 * GoodsShopAdapter. Tapping a row maps the list index back to goodsList and opens GoodsAct with
 * that Goods.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class GoodsShopAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private GoodsShopAdapter adapter;
    /**
     * Null until the goods request succeeds; onItemClick checks for that before indexing.
     */
    private List<Goods> goodsList;
    private TextView mMoneyTv, mRankTv, mClientTv, mSubCompany, mAddressTv, mPositionTv;
    private LinearLayout mAuthLayout;
    private ImageView avatar;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("店铺");
        registerTitleBack();
        registerTitleRightImg(R.mipmap.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_shop);
        listView = (PullToRefreshListView) findViewById(R.id.act_shop_listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_shop_header, null);
        // The header sits inside the inner ListView, so click indices count it; onItemClick
        // subtracts the header count.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(null);
        listView.setOnItemClickListener(this);
        mMoneyTv = (TextView) headerView.findViewById(R.id.view_shop_money_tv);
        mClientTv = (TextView) headerView.findViewById(R.id.view_shop_client_tv);
        mRankTv = (TextView) headerView.findViewById(R.id.view_shop_rank_tv);
        mSubCompany = (TextView) headerView.findViewById(R.id.view_shop_subcompany_tv);
        mAddressTv = (TextView) headerView.findViewById(R.id.view_shop_address_tv);
        mPositionTv = (TextView) headerView.findViewById(R.id.view_shop_position_tv);
        avatar = (ImageView) headerView.findViewById(R.id.view_shop_avatar);
        mAuthLayout = (LinearLayout) headerView.findViewById(R.id.view_shop_auth_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        requestMyPublishGoods();
        requestShopDetails();
        requestAuth();
        // Header fields come from the account held by App; city and county are concatenated with
        // no separator.
        Account account = App.getsInstance().getUser_2();
        mSubCompany.setText(account.company);
        mPositionTv.setText(account.member_position);
        mAddressTv.setText(account.city + account.county);
        x.image().bind(avatar, account.avatar, ImageUtils.getImageOptions(2));
    }

    private void initAdapter() {
        // The first call sets the list before attaching the adapter, since
        // GoodsShopAdapter.getCount reads that list as soon as the view asks; later calls swap the
        // list and notify.
        if (adapter == null) {
            adapter = new GoodsShopAdapter(this);
            adapter.setData(goodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Converts the list index to a goodsList index: with one header, index 1 gives position 0,
        // and a tap on the header gives a negative position that is ignored.
        int position = index - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList != null && goodsList.size() > position)
            if (position >= 0) {
                startActivity(new Intent(this, GoodsAct.class)
                        .putExtra("goods", goodsList.get(position)));
            }
    }

    private void requestMyPublishGoods() {
        // Each success replaces goodsList with the returned list and then creates or refreshes the
        // adapter.
        MarketApi.getInstance().myGoods("", 0, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                goodsList = (List<Goods>) result;
                initAdapter();
            }
        });
    }

    private void requestShopDetails() {

    }

    private void requestAuth() {
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                Auth auth = (Auth) result;
                // Only auth status 2 shows the authentication layout; any other status hides it.
                if (auth.status == 2) {
                    mAuthLayout.setVisibility(View.VISIBLE);
                } else {
                    mAuthLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
