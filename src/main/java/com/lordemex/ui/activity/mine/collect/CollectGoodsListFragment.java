/*
 * Lists the user's favourite products page by page through MarketApi's collectionList and shows
 * them with GoodsCollectAdapter. A tapped product opens GoodsAct for a result. A RESULT_OK reply
 * reloads from page 1. Pull-down replaces the list. Pull-up appends the next page, and it sends no
 * request at all while nothing is loaded. The flag isRefresh and the counter page are shared by
 * the handlers and the callback, so each reply is merged according to the last trigger.
 */
package com.lordemex.ui.activity.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.goods.GoodsCollectAdapter;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品收藏列表
 */
public class CollectGoodsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private View baseView;
    private PullToRefreshListView listView;
    private DefaultView collectDefaultTv;

    private GoodsCollectAdapter adapter;
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Starts true, so the first reply replaces the initial empty list.
     */
    private boolean isRefresh = true;
    /**
     * 1-based page number of the most recent request.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        // BOTH enables pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        collectDefaultTv = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        collectDefaultTv.showView(DefaultView.DEFAULT_NULL_COLLECT); //收藏暂空
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected void initData() {
        requestCollectionList();
    }

    private void initAdapter() {
        // Created and attached once; later calls pass the current list and redraw.
        if (adapter == null) {
            adapter = new GoodsCollectAdapter(getActivity());
            adapter.setData(goodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCollectionList() {
        MarketApi.getInstance().collectionList(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    collectDefaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        // After a refresh the field refers to the list the callback returned, and
                        // later pages are added into it.
                        goodsList = goods;
                    } else {
                        goodsList.addAll(goods);
                    }
                    initAdapter();
                } else {
                    // An empty first page shows the placeholder; an empty later page keeps the
                    // rows and steps page back, e.g. 3 back to 2.
                    if (page == 1) {
                        collectDefaultTv.setVisibility(View.VISIBLE);
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        goodsList = goods; //刷新数据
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
                UIUtils.dismissLoadingDialog();
                listView.onRefreshComplete();
                // Undoes a pull-up's increment so the same page is asked for next time; a failed
                // refresh leaves page at 1.
                if (!isRefresh) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position, which counts header rows, into an index into goodsList.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList != null && goodsList.size() > 0 && p >= 0) {
            // Also requires a raw position above 0; with one header, position 1 maps to index 0.
            if (position > 0) {
                startActivityForResult(new Intent(getActivity(), GoodsAct.class).putExtra("goods", goodsList.get(p)), 1234);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return reloads the list from the first page in refresh mode.
        if (resultCode == getActivity().RESULT_OK) {
            // Clears paging so the reply replaces the list.
            isRefresh = true;
            page = 1;
            requestCollectionList();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestCollectionList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page += 1;
        // While no rows are loaded, only the indicator closes and no request is sent.
        if (goodsList.size() > 0) {
            requestCollectionList();
        } else {
            listView.onRefreshComplete();
        }
    }
}
