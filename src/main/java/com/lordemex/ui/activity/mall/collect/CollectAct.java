/*
 * Lists the user's collected goods in a pull-to-refresh list that pages through
 * MarketApi.collectionList. Pulling down, or coming back from a goods page with RESULT_OK, resets
 * to page 1 and replaces the list. Pulling up moves to the next page and appends to it. The
 * isRefresh flag and the page counter tell the single response callback which of these cases it is
 * answering, and the callback steps page back when a later page is empty or fails. Tapping a row
 * opens that goods item in GoodsAct.
 */
package com.lordemex.ui.activity.mall.collect;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.goods.GoodsCollectAdapter;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc：收藏界面
 */

public class CollectAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView; // 收藏
    private GoodsCollectAdapter adapter;
    private List<Goods> goodsList = new ArrayList<>();
    private View collectDefaultTv;

    /**
     * True when the next response should replace goodsList, false when it should be appended to
     * it.
     */
    private boolean isRefresh = true;

    /**
     * One-based number of the page most recently requested.
     */
    private int page = 1;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_collect);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_collection_lv);
        // BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        collectDefaultTv = (View) findViewById(R.id.fragment_collect_default_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("收藏");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        UIUtils.showLoadingDialog(this);
        requestCollectionList();
    }

    private void initAdapter() {
        // The adapter is created and attached only once; later calls pass it the current list and
        // notify it.
        if (adapter == null) {
            adapter = new GoodsCollectAdapter(this);
            //添加收藏数据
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
            public void onSuccess(Object result) {
                // The refresh indicator and the loading dialog are closed on every response,
                // whether it succeeds or fails.
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) result;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    collectDefaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (goodsList != null)
                            goodsList.clear();
                        // A refresh replaces the list with the response's own list object, so
                        // goodsList afterwards refers to the returned list.
                        goodsList = goods;
                    } else {
                        goodsList.addAll(goods);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 means there are no collected goods, so the placeholder is
                    // shown and the list is emptied. An empty later page means the end of the
                    // data, so page is stepped back. For example, if page 3 comes back empty, page
                    // returns to 2 and the next pull-up asks for page 3 again.
                    if (page == 1) {
                        collectDefaultTv.setVisibility(View.VISIBLE);
                        if (goodsList != null)
                            goodsList.clear();
                        goodsList = goods;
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
                // A failed load-more undoes the increment made in onPullUpToRefresh; a failed
                // refresh leaves page at 1.
                if (!isRefresh && page > 1) {
                    page--;
                }
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to get the
        // goodsList index. With one header, position 1 maps to index 0.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList != null && goodsList.size() > 0) {
            if (p >= 0) {
                if (position > 0) {
                    startActivityForResult(new Intent(this, GoodsAct.class)
                            .putExtra("goods", goodsList.get(p)), 1234);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the first page, whatever the request code is.
        if (resultCode == RESULT_OK) {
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
        page++;
        // With nothing loaded there is no next page to fetch, so the indicator is simply closed.
        if (goodsList.size() > 0) {
            requestCollectionList();
        }else {
            listView.onRefreshComplete();
        }
    }
}
