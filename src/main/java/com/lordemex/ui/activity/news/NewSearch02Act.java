package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen over four result groups (资讯, 考试, 课堂, 资料), merged into one paged list whose items
 * carry their group label.
 */
public class NewSearch02Act extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * These are intent extra keys. The type filters the search, the title becomes the input hint,
     * and a keyword starts a search at once.
     */
    public static final String NEWS_SEARCH_TYPE = "news_search_type";
    public static final String NEWS_SEARCH_TITLE = "news_search_title";
    public static final String NEWS_SEARCH_KEYWORD = "news_search_keyword";
    private NewSearchAdapter adapter;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private ClearEditText searchEt;
    private boolean isRefresh;
    /**
     * The page number is 1-based. Pull-up increments it, pull-down resets it to 1, and an empty
     * later page undoes the increment.
     */
    private int currPage = 1;
    private List<NewsTab> totalList = new ArrayList<>();
    private String type = "";
    private String search = "";
    private String search_title = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_new_search);
        listView = (PullToRefreshListView) findViewById(R.id.act_news_search_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_news_search_def_view);
        // This screen shows the result list directly, with the search-entry layout hidden.
        findViewById(R.id.act_news_search_layout).setVisibility(View.GONE);
        findViewById(R.id.act_news_search_list_layout).setVisibility(View.VISIBLE);
        searchEt = (ClearEditText) findViewById(R.id.act_news_search_et);
        searchEt.setOnEditorActionListener(actionListener);
        UIUtils.openKeypad(this, searchEt);
        findViewById(R.id.act_news_close_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(NEWS_SEARCH_TYPE)) {
            type = (String) getIntent().getExtras().get(NEWS_SEARCH_TYPE);
        }

        if (getIntent().hasExtra(NEWS_SEARCH_TITLE)) {
            search_title = (String) getIntent().getExtras().get(NEWS_SEARCH_TITLE);
            searchEt.setHint(search_title);
        }

        // Only a supplied keyword triggers a request here; otherwise the screen waits for an IME
        // action.
        if (getIntent().hasExtra(NEWS_SEARCH_KEYWORD)) {
            search = getIntent().getStringExtra(NEWS_SEARCH_KEYWORD);
            requestNews();
        }
    }

    private void requestNews() {
        NewsApi.newsSearch(currPage, type, search, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                NewsTab result = (NewsTab) obj;
                // A page counts as non-empty when any one of the four groups has items.
                if (result.news.size() > 0 || result.paper.size() > 0 || result.course.size() > 0 || result.datum.size() > 0) {

                    defaultView.setVisibility(View.GONE);

                    // Items are appended group by group in a fixed order, and each is tagged with
                    // the label onItemClick dispatches on. Pull-down has already cleared
                    // totalList, so both branches only append.
                    if (isRefresh) {
                        if (result.news.size() > 0) {
                            for (int i = 0; i < result.news.size(); i++) {
                                NewsTab newsTab = result.news.get(i);
                                newsTab.type = "资讯";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.paper.size() > 0) {
                            for (int j = 0; j < result.paper.size(); j++) {
                                NewsTab newsTab = result.paper.get(j);
                                newsTab.type = "考试";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.course.size() > 0) {
                            for (int i = 0; i < result.course.size(); i++) {
                                NewsTab newsTab = result.course.get(i);
                                newsTab.type = "课堂";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.datum.size() > 0) {
                            for (int i = 0; i < result.datum.size(); i++) {
                                NewsTab newsTab = result.datum.get(i);
                                newsTab.type = "资料";
                                totalList.add(newsTab);
                            }
                        }

                    } else {
                        if (result.news.size() > 0) {
                            for (int i = 0; i < result.news.size(); i++) {
                                NewsTab newsTab = result.news.get(i);
                                newsTab.type = "资讯";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.paper.size() > 0) {
                            for (int j = 0; j < result.paper.size(); j++) {
                                NewsTab newsTab = result.paper.get(j);
                                newsTab.type = "考试";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.course.size() > 0) {
                            for (int i = 0; i < result.course.size(); i++) {
                                NewsTab newsTab = result.course.get(i);
                                newsTab.type = "课堂";
                                totalList.add(newsTab);
                            }
                        }

                        if (result.datum.size() > 0) {
                            for (int i = 0; i < result.datum.size(); i++) {
                                NewsTab newsTab = result.datum.get(i);
                                newsTab.type = "资料";
                                totalList.add(newsTab);
                            }
                        }
                    }
                    initAdapter();

                } else {
                    // An empty first page clears the list and shows empty state 9. An empty later
                    // page steps currPage back, so the next pull-up asks for the same page again.
                    if (currPage == 1) {
                        defaultView.showView(9);
                        if (totalList != null) {
                            totalList.clear();
                        }
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
                // Other failure codes only end the refresh animation.
                if (ret == -11) {
                    defaultView.showView(1);
                }
                listView.onRefreshComplete();
            }
        });
    }

    public void initAdapter() {
        if (adapter == null) {
            adapter = new NewSearchAdapter();
            // The adapter receives the current keyword along with the shared totalList.
            adapter.setDataList(this, totalList, search, false);
            listView.setAdapter(adapter);
        } else {
            adapter.setDataList(this, totalList, search, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_news_close_tv) {
            finish();
        }
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done, Go and Search all submit. Empty input shows a toast and returns true to
            // consume the action; otherwise false is returned.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = searchEt.getText().toString().trim();
                if (!TextUtils.isEmpty(search)) {
                    //查询新闻
                    currPage = 1;
                    isRefresh = true;
                    totalList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    requestNews();
                    UIUtils.hideKeypad(NewSearch02Act.this);
                } else {
                    UIUtils.toastShort("请输入搜索内容");
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Click positions count the list's header views, so they are subtracted to index
        // totalList.
        int currIndex = position - listView.getRefreshableView().getHeaderViewsCount();
        NewsTab newsTab = totalList.get(currIndex);

        // Dispatch is by the label set when results were merged. 资讯 and 考试 open their url in
        // H5Act, and 课堂 opens the video screen with its url, id and cover. Any other label does
        // nothing.
        if (newsTab.type.equals("资讯") || newsTab.type.equals("资料") || newsTab.type.equals("考试")) {
            //资讯、资料、考试
            if (newsTab.type.equals("资讯")){
                startActivity(new Intent(this, H5Act.class).putExtra("url",totalList.get(currIndex).url));
            }else if (newsTab.type.equals("资料")){
                // Materials whose source_url ends in ".pdf" open in the PDF reader. All others are
                // passed as the src parameter to the online Office document viewer.
                if (".pdf".equals(totalList.get(currIndex).source_url.substring(totalList.get(currIndex).source_url.length() - 4, totalList.get(currIndex).source_url.length()))) {
                    startActivity(new Intent(this, PDFReadAct.class).putExtra("EXTRA_PDF_PATH", totalList.get(currIndex).source_url).putExtra("EXTRA_PDF_TITLE", totalList.get(currIndex).name));
                } else {
                    startActivity(new Intent(this, H5Act.class).putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(totalList.get(currIndex).source_url)).putExtra("title", totalList.get(currIndex).name));
                }
            }else if (newsTab.type.equals("考试")){
                startActivity(new Intent(this, H5Act.class).putExtra("url",totalList.get(currIndex).url));
            }
        } else if (newsTab.type.equals("课堂")) {
            //课堂
            startActivity(new Intent(this, NewsVideoAct.class).putExtra("video_url", totalList.get(currIndex).video_url)
                    .putExtra("video_id", totalList.get(currIndex).id).putExtra("video_banner", totalList.get(currIndex).cover));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // With no keyword, a pull only shows a toast and stops the refresh animation.
        if (TextUtils.isEmpty(search)){
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        }else {
            currPage = 1;
            isRefresh = true;
            totalList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            requestNews();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (TextUtils.isEmpty(search)){
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        }else {
            // The page is advanced before the request, and onSuccess steps it back if that page
            // comes back empty.
            currPage++;
            isRefresh = false;
            requestNews();
        }
    }
}
