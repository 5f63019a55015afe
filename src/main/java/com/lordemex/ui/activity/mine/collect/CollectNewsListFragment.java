/*
 * Shows the user's collected news as a paged list: pull-down reloads page one, pull-up fetches the
 * next page, and each NewsApi.collect reply replaces or extends newsList. onActivityCreated makes
 * the first request after onCreateView has wired the list and the empty-state view, and
 * adapterData passes the current list to NewAdapter, creating it on first use. isRefresh and
 * currPage are set by the pull callbacks before each request and read by the reply handler.
 * Tapping a row opens that item's url in H5Act.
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
import com.lordemex.ui.activity.news.NewAdapter;
import com.lordemex.ui.bean.entity.News;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CollectNewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private View baseView;
    private PullToRefreshListView collectListView;
    private DefaultView collectDefault;//默认图

    /**
     * True after a pull-down, so the next reply replaces newsList; pull-up sets it false so
     * replies append. It starts false, so the first load appends onto the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Page number sent with the next request, starting at 1; pull-up raises it and pull-down
     * resets it to 1.
     */
    private int currPage = 1;

    private NewAdapter adapter;
    private List<News> newsList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    private void initView() {
        //列表
        collectListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        //默认主页
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        requestCollectList();
    }

    private void requestCollectList() {
        NewsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                collectListView.onRefreshComplete();
                List<News> news = (List<News>) obj;
                UIUtils.dismissLoadingDialog();
                if (news.size() > 0) {
                    collectDefault.setVisibility(View.GONE);
                    // On a reload the old list is cleared and the new page's list is taken in its
                    // place.
                    if (isRefresh) {
                        if (newsList != null) {
                            newsList.clear();
                        }

                        newsList = news;
                    } else {
                        newsList.addAll(news);
                    }

                    adapterData();
                } else {
                    // An empty first page shows the empty state with no rows. An empty later page
                    // shows a toast and steps currPage back, so if page 4 is empty currPage
                    // returns to 3 and the next pull-up asks for 4 again.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (newsList != null) {
                            newsList.clear();
                        }

                        newsList = news;

                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void adapterData() {
        // After a reload newsList may be a new reference, so it is handed to the adapter on every
        // call.
        if (adapter == null) {
            adapter = new NewAdapter(getActivity());
            adapter.setNewsList(newsList);
            collectListView.setAdapter(adapter);
        } else {
            adapter.setNewsList(newsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are subtracted from the position to get the data index, and the bound check
        // ignores positions past the end of the data.
        int index = position - collectListView.getRefreshableView().getHeaderViewsCount();
        if (index < newsList.size()) {
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", newsList.get(index).url));
        }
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
        currPage += 1;
        requestCollectList();
    }
}
