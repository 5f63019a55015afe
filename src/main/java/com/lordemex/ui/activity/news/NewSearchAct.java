/*
 * Keyword search screen with two states. Four category buttons open a per-category search screen.
 * Submitting a keyword from the keyboard hides that panel, shows a pull-to-refresh list, clears
 * newsList and calls requestNews. The response callback flattens four result groups into newsList,
 * labels each item with its group, and initAdapter hands that same list to NewSearchAdapter, so
 * adapter rows and onItemClick indexes line up. A pull-down repeats the current search on an
 * emptied list. The close button first returns from the results to the panel and only then
 * finishes the activity.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * Serves as its own refresh and row-click listener; button clicks go to onClick by view id.
 */
public class NewSearchAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private NewSearchAdapter adapter;
    private DefaultView defaultView;
    private boolean isRefresh;
    private ClearEditText searchEt;
    private int currPage = 1;
    private LinearLayout showView;
    private RelativeLayout showListView;

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.act_new_search);

        listView = (PullToRefreshListView) findViewById(R.id.act_news_search_list_view);
        // Only the pull-down gesture is enabled in this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_news_search_def_view);
        showView=(LinearLayout)findViewById(R.id.act_news_search_layout);
        showListView=(RelativeLayout)findViewById(R.id.act_news_search_list_layout);

        // The activity is registered as the click listener, so these views and the close text are
        // dispatched in onClick below.
        findViewById(R.id.act_news_search_news_item).setOnClickListener(this);
        findViewById(R.id.act_news_search_video_item).setOnClickListener(this);
        findViewById(R.id.act_news_search_file_item).setOnClickListener(this);
        findViewById(R.id.act_news_search_exam_item).setOnClickListener(this);
        findViewById(R.id.act_news_close_tv).setOnClickListener(this);

        searchEt = (ClearEditText) findViewById(R.id.act_news_search_et);
        searchEt.setOnEditorActionListener(actionListener);

        // The keyboard opens as soon as the screen is built, so the user can type right away.
        UIUtils.openKeypad(this, searchEt);
    }

    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Trimmed keyword of the last submitted search. It stays empty until a search is submitted,
     * and the pull handlers use that to refuse to run.
     */
    private String search = "";

    /** Identifies the latest request; responses from earlier requests are ignored. */
    private int requestSeq;

    private void requestNews() {
        // The counter is bumped before the call and captured. Example: submit "a" (seq 1), then
        // "ab" (seq 2); if the reply for seq 1 arrives last, 1 != 2 and it is dropped without
        // touching the list or the refresh state.
        final int seq = ++requestSeq;
        NewsApi.newsSearch(1, "0", search, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (seq != requestSeq) {
                    return;
                }
                defaultView.hideView();
                // Stops the pull-to-refresh spinner, whether this request came from a pull or from
                // the keyboard.
                listView.onRefreshComplete();
                NewsTab result = (NewsTab) obj;

                // Items are marked with the "more" text and the keyword only when their group has
                // five or more entries; the adapter shows the group's "more" link only then.
                // Example: 5 news items are all marked, 4 are not.
                if (result.news.size() > 0) {
                    for (int i = 0; i < result.news.size(); i++) {
                        NewsTab newsTab = result.news.get(i);
                        if (result.news.size() >= 5) {
                            newsTab.more = "查看更多";
                            newsTab.keyword = search;
                        }
                        // The label decides both row layout in the adapter and routing in
                        // onItemClick. Groups are appended in the order news, course, datum,
                        // paper, so each group's items are contiguous, which is what the adapter's
                        // header logic relies on.
                        newsTab.type = "资讯";
                        newsList.add(newsTab);
                    }
                }
                if (result.course.size() > 0) {
                    for (int i = 0; i < result.course.size(); i++) {
                        NewsTab newsTab = result.course.get(i);
                        if (result.course.size() >= 5) {
                            newsTab.more = "查看更多";
                            newsTab.keyword = search;
                        }
                        newsTab.type = "课堂";
                        newsList.add(newsTab);
                    }
                }
                if (result.datum.size() > 0) {
                    for (int i = 0; i < result.datum.size(); i++) {
                        NewsTab newsTab = result.datum.get(i);
                        if (result.datum.size() >= 5) {
                            newsTab.more = "查看更多";
                            newsTab.keyword = search;
                        }
                        newsTab.type = "资料";
                        newsList.add(newsTab);
                    }
                }
                if (result.paper.size() > 0) {
                    for (int i = 0; i < result.paper.size(); i++) {
                        NewsTab newsTab = result.paper.get(i);
                        if (result.paper.size() >= 5) {
                            newsTab.more = "查看更多";
                            newsTab.keyword = search;
                        }
                        newsTab.type = "考试";
                        newsList.add(newsTab);
                    }
                }
                // If all four groups are empty, the default view is shown and the adapter is not
                // touched. The list was already cleared before the request, so it stays empty.
                if (result.news.size() == 0 && result.paper.size() == 0&&result.course.size()==0&&result.datum.size()==0) {
                    defaultView.showView(9);
                } else {
                    initAdapter();
                }
            }

            @Override
            public void onFail(int ret, String e) {
                super.onFail(ret, e);

                // Only this return code switches to the default view; any other failure just ends
                // the refresh animation.
                if (ret == -11) {
                    defaultView.showView(1);
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it. Later calls rebind the same list and
     * current keyword, then notify. The final true makes group headers visible.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new NewSearchAdapter();
            adapter.setDataList(this, newsList, search, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setDataList(this, newsList, search, true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_news_close_tv:
                // isShown is true only while the category panel is visible. In results mode the
                // panel is gone, so the first tap switches back to it and the second tap closes
                // the screen.
                if(showView.isShown()){
                    finish();
                }else{
                    showListView.setVisibility(View.GONE);
                    showView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.act_news_search_news_item:
                // Each category opens the same screen with a type code from "1" to "4"; the
                // adapter's "more" links use the same codes.
                startActivity(new Intent(this, NewSearch02Act.class)
                        .putExtra("news_search_type", "1")
                        .putExtra("news_search_title", "搜索资讯"));
                break;
            case R.id.act_news_search_video_item:
                startActivity(new Intent(this, NewSearch02Act.class)
                        .putExtra("news_search_type", "2")
                        .putExtra("news_search_title", "搜索课堂"));
                break;
            case R.id.act_news_search_file_item:
                startActivity(new Intent(this, NewSearch02Act.class)
                        .putExtra("news_search_type", "3")
                        .putExtra("news_search_title", "搜索资料"));
                break;
            case R.id.act_news_search_exam_item:
                startActivity(new Intent(this, NewSearch02Act.class)
                        .putExtra("news_search_type", "4")
                        .putExtra("news_search_title", "搜索考试"));
                break;
        }
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean ret = false;

            // Done, Go and Search are all treated as submit; any other action returns false and is
            // left to the editor.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty(search)) {
                    UIUtils.toastShort("请输入搜索内容");
                    // Returning true consumes the action, so the empty input gets only the toast.
                    ret = true;
                } else {
                    showListView.setVisibility(View.VISIBLE);
                    showView.setVisibility(View.GONE);

                    // Clearing and notifying before the request removes the old results at once;
                    // the adapter holds this same list object.
                    newsList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    requestNews();
                    UIUtils.hideKeypad(NewSearchAct.this);
                }
            }

            return ret;
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            currPage = 1;
            isRefresh = true;
            newsList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            requestNews();
        }
    }

    /**
     * Shared with the adapter by reference. Because it is a field initializer, it exists before
     * initView runs, even though it is declared here.
     */
    private List<NewsTab> newsList = new ArrayList<>();

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            currPage++;
            isRefresh = false;
            requestNews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view counts its header views in position. Example: with one header, a tap at
        // position 1 reads newsList index 0.
        position = position - listView.getRefreshableView().getHeaderViewsCount();

        NewsTab newsTab = newsList.get(position);
        if (newsTab.type.equals("资讯") || newsTab.type.equals("资料") || newsTab.type.equals("考试")) {
            if (newsTab.type.equals("资讯")) {
                startActivity(new Intent(this, H5Act.class).putExtra("url", newsList.get(position).url));
            } else if (newsTab.type.equals("资料")) {
                // A source URL whose last four characters are exactly ".pdf" opens in the in-app
                // PDF reader; the match is case-sensitive, so ".PDF" takes the other branch.
                if (".pdf".equals(newsList.get(position).source_url.substring((newsList.get(position).source_url.length() - 4), newsList.get(position).source_url.length()))) {
                    startActivity(new Intent(this, PDFReadAct.class)
                            .putExtra("EXTRA_PDF_PATH", newsList.get(position).source_url)
                            .putExtra("EXTRA_PDF_TITLE", newsList.get(position).name));
                } else {
                    // Other files are shown in the web page screen, through an online document
                    // viewer address that carries the URL-encoded source as a query parameter.
                    startActivity(new Intent(this, H5Act.class).putExtra("url",
                            "https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(newsList.get(position).source_url))
                            .putExtra("title", newsList.get(position).name));
                }
            } else if (newsTab.type.equals("考试")) {
                startActivity(new Intent(this, H5Act.class).putExtra("url", newsList.get(position).url));
            }
        } else if (newsTab.type.equals("课堂")) {
            // Course items open the video screen with the stream URL, id and cover image.
            startActivity(new Intent(this, NewsVideoAct.class)
                    .putExtra("video_url", newsList.get(position).video_url)
                    .putExtra("video_id", newsList.get(position).id)
                    .putExtra("video_banner", newsList.get(position).cover));
        }
    }
}
