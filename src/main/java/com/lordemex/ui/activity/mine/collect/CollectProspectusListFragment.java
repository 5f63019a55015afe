/*
 * Lists the user's collected Goods in a pull-to-refresh list, loaded page by page through
 * InsApi.collect and shown with InsAdapter. Pulling down resets currPage to 1 and sets isRefresh
 * so the response replaces insGoods; pulling up advances currPage and appends. The request
 * callback reads both fields, so they must be set before each requestCollectList call. The
 * callback also keeps the empty view, the page counter and the adapter in step with each result.
 */
package com.lordemex.ui.activity.mine.collect;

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
import com.lordemex.ui.activity.mall.insurance.InsAdapter;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CollectProspectusListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private View baseView;

    private PullToRefreshListView collectListView;

    private DefaultView collectDefault;//空页面

    private InsAdapter insAdapter;

    private boolean isRefresh = false;

    private int currPage = 1;

    private List<Goods> insGoods = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView then looks up the list and empty view in this
        // layout, so it must run after inflation.
        baseView = inflater.inflate(R.layout.act_collect,null);
        initView();
        return baseView;
    }


    private void initView(){
        collectListView = (PullToRefreshListView)baseView.findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
        // list.
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Shows the empty view and requests page 1. The empty view is hidden once rows arrive.
     */
    private void initData(){
        collectDefault.setVisibility(View.VISIBLE);
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }


    private void requestCollectList(){
        InsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull indicator first so it stops whether the page has rows or not.
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>)obj;
                UIUtils.dismissLoadingDialog();
                if(insG.size()>0){
                    collectDefault.setVisibility(View.GONE);
                    // A refresh replaces the rows with this response; a load-more appends to what
                    // is already shown.
                    if(isRefresh){
                        if(insGoods !=null) insGoods.clear();
                        insGoods = insG;
                    }else{
                        insGoods.addAll(insG);
                    }
                    adapterData();
                }else{
                    // An empty first page clears the rows and shows the empty view. An empty later
                    // page keeps the rows and steps currPage back, so after page 3 comes back
                    // empty the counter is 2 again and the next pull-up asks for page 3 once more.
                    if(currPage == 1){
                        collectDefault.setVisibility(View.VISIBLE);
                        if(insGoods !=null) insGoods.clear();
                        insGoods = insG;
                        adapterData();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                collectListView.onRefreshComplete();
                // Only a failed load-more undoes its page increment; a failed refresh already sits
                // on page 1.
                if(!isRefresh && currPage > 1){
                    currPage--;
                }
            }
        });
    }

    private void adapterData(){
        // The adapter is created and attached once; later results only hand it the new list and
        // notify it.
        if(insAdapter == null){
            insAdapter = new InsAdapter(getActivity());
            insAdapter.setInsGoods(insGoods);
            collectListView.setAdapter(insAdapter);
        }else{
            insAdapter.setInsGoods(insGoods);
            insAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestCollectList();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestCollectList();
    }
}
