/*
 * Shows paginated keyword search results in a pull-to-refresh list and opens a tapped result in
 * the screen that matches its category. initData reads the search type and keyword from the
 * launching intent, and it issues the first request only when a keyword extra is present. Each
 * response holds four result groups. requestNews tags every item with a category label and appends
 * the items to totalList in a fixed order: news, paper, course, datum. initAdapter then hands that
 * shared list to the adapter. Pull-down resets to page 1 and clears the list before requesting.
 * Pull-up advances currPage first, and the callbacks roll it back when a later page is empty or
 * the request fails.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class NewSearchMoreAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys a caller sets to pass the search type and the keyword; both are read in
     * initData.
     */
    public final static String NEWS_SEARCH_TYPE = "news_search_type";
    public final static String NEWS_SEARCH_KEYWORD = "news_search_keyword";

    private DefaultView defaultView;
    private PullToRefreshListView listView;

    private NewSearchAdapter adapter;
    /**
     * Set by the pull handlers to tell requestNews whether a response belongs to a fresh first
     * page or an appended later page.
     */
    private boolean isRefresh;
    /**
     * Page number sent with the next request, starting at 1. It is incremented before a pull-up
     * request and decremented again when that page comes back empty or fails, so a retry asks for
     * the same page.
     */
    private int currPage = 1;
    /**
     * Flattened results from all loaded pages, each labelled in its type field; the adapter and
     * onItemClick both index into this same list.
     */
    private List<NewsTab> totalList = new ArrayList<>();

    /**
     * Stays empty when the intent lacks the type extra, so the request still sends a non-null
     * value.
     */
    private String type = "";
    private String search = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_new_search_more);
        listView = (PullToRefreshListView) findViewById(R.id.act_news_search_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_news_search_def_view);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(NEWS_SEARCH_TYPE)) {
            // Read through the extras bundle and cast, so a non-String value under this key throws
            // ClassCastException.
            type = (String) getIntent().getExtras().get(NEWS_SEARCH_TYPE);
        }
        // Without a keyword extra no request is made here, and the list stays empty until the user
        // pulls.
        if (getIntent().hasExtra(NEWS_SEARCH_KEYWORD)) {
            search = getIntent().getStringExtra(NEWS_SEARCH_KEYWORD);
            setTitleContent(search);
            requestNews();
        }
    }

    private void requestNews() {
        // The response for page currPage is a NewsTab whose news, paper, course and datum lists
        // hold the matches for each category.
        NewsApi.newsSearch(currPage, type, search, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stops the pull indicator before the data is handled; onFail does the same.
                listView.onRefreshComplete();
                NewsTab result = (NewsTab) obj;
                // Any non-empty group counts as data. The four group lists are dereferenced
                // directly, so each must be non-null.
                if (result.news.size() > 0 || result.paper.size() > 0 || result.course.size() > 0 || result.datum.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {

                        // The label written onto each item is what onItemClick routes on. Items
                        // are appended group by group, so a page with 2 news items and 1 course
                        // item adds news, news, course to the end of totalList.
                        if (result.news.size() > 0) {
                            for (int i = 0; i < result.news.size(); i++) {
                                NewsTab t = result.news.get(i);
                                t.type = "资讯";
                                totalList.add(t);
                            }
                        }
                        if (result.paper.size() > 0) {
                            for (int i = 0; i < result.paper.size(); i++) {
                                NewsTab t = result.paper.get(i);
                                t.type = "考试";
                                totalList.add(t);
                            }
                        }
                        if (result.course.size() > 0) {
                            for (int i = 0; i < result.course.size(); i++) {
                                NewsTab t = result.course.get(i);
                                t.type = "课堂";
                                totalList.add(t);
                            }
                        }
                        if (result.datum.size() > 0) {
                            for (int i = 0; i < result.datum.size(); i++) {
                                NewsTab t = result.datum.get(i);
                                t.type = "资料";
                                totalList.add(t);
                            }
                        }

                    } else {

                        if (result.news.size() > 0) {
                            for (int i = 0; i < result.news.size(); i++) {
                                NewsTab t = result.news.get(i);
                                t.type = "资讯";
                                totalList.add(t);
                            }
                        }
                        if (result.paper.size() > 0) {
                            for (int i = 0; i < result.paper.size(); i++) {
                                NewsTab t = result.paper.get(i);
                                t.type = "考试";
                                totalList.add(t);
                            }
                        }
                        if (result.course.size() > 0) {
                            for (int i = 0; i < result.course.size(); i++) {
                                NewsTab t = result.course.get(i);
                                t.type = "课堂";
                                totalList.add(t);
                            }
                        }
                        if (result.datum.size() > 0) {
                            for (int i = 0; i < result.datum.size(); i++) {
                                NewsTab t = result.datum.get(i);
                                t.type = "资料";
                                totalList.add(t);
                            }
                        }
                    }
                    initAdapter();
                } else {

                    // An empty first page means no matches at all: the empty state is shown and
                    // the list is cleared so no stale rows remain.
                    if (currPage == 1) {

                        defaultView.showView(9);
                        if (totalList != null) {
                            totalList.clear();
                        }
                        initAdapter();

                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Empty later page: step back so the next pull-up requests this same page
                        // number again.
                        --currPage;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Only this error code switches DefaultView to a state; other failures leave the
                // current list as it is.
                if (ret == -11) {
                    defaultView.showView(1);
                }
                // Undoes the pull-up increment without going below page 1. For example, a failed
                // pull-up from page 2 to page 3 returns currPage to 2.
                if (currPage > 1) {
                    --currPage;
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates the adapter once and attaches it to the list. Later calls pass the same totalList
     * and keyword again and then request a redraw.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new NewSearchAdapter();
            adapter.setDataList(this, totalList, search, false);
            listView.setAdapter(adapter);
        } else {
            adapter.setDataList(this, totalList, search, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are counted in position, so subtracting them gives the index into
        // totalList. For example, with one header, position 1 maps to item 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        NewsTab tab = totalList.get(index);
        // Routing follows the label set in requestNews. News and exam items open their url in
        // H5Act, datum items open their document, and course items open the video screen; any
        // other label does nothing.
        if (tab.type.equals("资讯") || tab.type.equals("资料") || tab.type.equals("考试")) {

            if (tab.type.equals("资讯")) {
                startActivity(new Intent(this, H5Act.class).putExtra("url", totalList.get(index).url));
            } else if (tab.type.equals("资料")) {
                // Compares the last four characters of source_url with .pdf (case-sensitive) to
                // choose the in-app PDF reader.
                if (".pdf".equals(totalList.get(index).source_url.substring(totalList.get(index).source_url.length() - 4, totalList.get(index).source_url.length()))) {
                    startActivity(new Intent(this, PDFReadAct.class)
                            .putExtra("EXTRA_PDF_PATH", totalList.get(index).source_url)
                            .putExtra("EXTRA_PDF_TITLE", totalList.get(index).name));
                } else {
                    // Other documents open in H5Act through an online Office document viewer.
                    // Uri.encode percent-encodes source_url so it survives as a query parameter.
                    startActivity(new Intent(this, H5Act.class)
                            .putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(totalList.get(index).source_url))
                            .putExtra("title", totalList.get(index).name));
                }
            } else if (tab.type.equals("考试")) {
                startActivity(new Intent(this, H5Act.class).putExtra("url", totalList.get(index).url));
            }

        } else if (tab.type.equals("课堂")) {
            // Course items pass their video URL, id and cover image to the video screen.
            startActivity(new Intent(this, NewsVideoAct.class)
                    .putExtra("video_url", totalList.get(index).video_url)
                    .putExtra("video_id", totalList.get(index).id)
                    .putExtra("video_banner", totalList.get(index).cover));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to the first page and clears the shared list. The adapter is notified at once so
        // old rows disappear before the new response arrives.
        currPage = 1;
        isRefresh = true;
        totalList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestNews();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page advances before the request; the callbacks in requestNews undo this if the page
        // is empty or the request fails.
        currPage++;
        isRefresh = false;
        requestNews();
    }
}
