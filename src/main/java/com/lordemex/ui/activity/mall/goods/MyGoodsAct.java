/*
 * Lists the user's goods for one order type, with pull-down refresh and pull-up paging. initData
 * reads order_type from the intent, sets the title and runs the first request; without that extra,
 * nothing loads. Paging uses a cursor: pull-up sends the last loaded item's id as lastId,
 * pull-down resets it to "0", and isRefresh tells the shared callback whether to replace or
 * append. page only counts loads, so an empty first page can be told apart from an exhausted later
 * one.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyGoodsAct extends BaseActivity implements AdapterView.OnItemClickListener
        , PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private MyGoodsAdapter adapter;
    private int type;
    private List<Goods> goodsList = new ArrayList<>();
    private TextView defaultTv;
    /**
     * Chooses replace (true) or append (false) in requestMyGoodsList; each pull handler sets it
     * before its request.
     */
    private boolean isRefresh = true;
    /**
     * Counts loaded pages from 1; the request itself sends only lastId, so page matters only when
     * a response comes back empty.
     */
    private int page = 1;
    private String lastId = "0";

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_goods);
        listView = (PullToRefreshListView) findViewById(R.id.act_my_goods_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultTv = (TextView) findViewById(R.id.act_my_goods_default_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra("order_type")) {
            type = (int) getIntent().getExtras().get("order_type");

            // Type 1 selects one title and any other value the other.
            if (type == 1)
                setTitleContent("我的货架-卖");
            else setTitleContent("我的货架-买");

            UIUtils.showLoadingDialog(this);
            requestMyGoodsList();
        }

    }

    /**
     * The adapter is created once, but every call hands it the current goodsList and type and
     * notifies it, because a refresh replaces goodsList with a new list object.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyGoodsAdapter(this);
            listView.setAdapter(adapter);
        }
        adapter.setList(goodsList);
        adapter.setGoodsType(type);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Subtracts header rows from the index; a negative position or an empty list does nothing.
        int position = index - listView.getRefreshableView().getHeaderViewsCount();
        if (adapter.getList().size() != 0) if (position >= 0) {
            startActivity(new Intent(this, GoodsAct.class)
                    .putExtra("goods", (Serializable) adapter.getList().get(position)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        lastId = "0";
        requestMyGoodsList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // With nothing loaded there is no last id to page from, so the spinner is just closed;
        // posting runs onRefreshComplete after this handler returns.
        if (goodsList.size() > 0) {
            page++;
            // The last item's id becomes the cursor sent with the next request.
            lastId = goodsList.get(goodsList.size() - 1).id;
            requestMyGoodsList();
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    private void requestMyGoodsList() {
        MarketApi.myGoods(lastId, type, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The spinner and the loading dialog close on every success, whatever the result
                // size.
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) result;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    defaultTv.setVisibility(View.GONE);
                    // A refresh swaps in the returned list, which then receives later appends.
                    if (isRefresh) {
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        goodsList = goods;
                    } else {
                        goodsList.addAll(goods);
                    }
                    initAdapter();
                } else if (page == 1) {
                    if (goodsList != null) {
                        goodsList.clear();
                    }
                    goodsList = goods;
                    initAdapter();
                    defaultTv.setVisibility(View.VISIBLE);
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    UIUtils.toastShort("无更多数据");
                    // An empty later page rolls page back and leaves lastId at the last item, so a
                    // new pull-up asks with the same cursor again.
                    page--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure only the spinner closes; page and lastId keep any values the pull
                // handler already advanced.
                listView.onRefreshComplete();
            }

        });
    }
}
