/*
 * Lists articles for one id in a pull-to-refresh list, page by page, using an inner adapter that
 * reads the activity's newsList field directly. initData takes a title and an id from the intent
 * and always requests page 1. requestClassroom replaces newsList with the response on a refresh
 * and appends the response on a load-more. Because TestAdapter reads the field on every call, a
 * reassigned list is picked up by the next notifyDataSetChanged. Tapping a row opens its url in
 * H5Act.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.text.TextUtils;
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
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewsArticleListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {


    /**
     * Intent extra keys for the screen title and for the id sent with each article request.
     */
    public final static String NEWS_TEST_LIST_TITLE = "news_test_list_title";
    public final static String NEWS_TEST_LIST_ID = "news_test_list_id";

    private DefaultView defaultView;
    private PullToRefreshListView listView;

    /**
     * Created on the first response by initAdapter, and only notified after that.
     */
    private TestAdapter adapter;

    /**
     * Shared with TestAdapter, which reads this field on every call; requestClassroom may swap it
     * for the response list.
     */
    private List<NewsTab> newsList = new ArrayList<>();
    private int currPage = 1;
    private boolean isRefresh;
    private String title;
    private String id;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.fragment_news);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_news_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.fragment_news_default);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(NEWS_TEST_LIST_TITLE)){
            title = getIntent().getStringExtra(NEWS_TEST_LIST_TITLE);
            // getStringExtra gives null when the extra holds a non-String value, so the title is
            // set only for a real string.
            if (title!=null){
                setTitleContent(title);
            }
        }
        if (getIntent().hasExtra(NEWS_TEST_LIST_ID)){
            id = getIntent().getStringExtra(NEWS_TEST_LIST_ID);
        }
        // Requested even without the id extra, in which case id stays null.
        requestClassroom();
    }


    private void requestClassroom() {
        NewsApi.articleList(currPage, id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Hides any earlier empty or error state before the new result is shown.
                defaultView.hideView();
                listView.onRefreshComplete();
                List<NewsTab> result = (List<NewsTab>) obj;
                if (result.size() > 0) {
                    // On a refresh the old list is emptied and then replaced by the response list
                    // itself. On a load-more the response is appended to the current list.
                    if (isRefresh) {
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                    } else {
                        newsList.addAll(result);
                    }
                    initAdapter();
                } else {
                    // Empty first page: the empty state is shown and the empty response becomes
                    // the list, so the adapter shows no rows.
                    if (currPage == 1) {
                        defaultView.showView(2);
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Empty later page: currPage steps back so the next pull-up retries that
                        // page number.
                        --currPage;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                if (ret == -11) {
                    defaultView.showView(1);
                }
                // Only a failed load-more undoes its increment, because a refresh already sits on
                // page 1. For example, a failed pull-up from page 3 to page 4 returns currPage to
                // 3.
                if (!isRefresh && currPage > 1) {
                    --currPage;
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * No data is handed to TestAdapter, because it reads newsList from the enclosing activity.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TestAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are subtracted so the position maps onto newsList. A tap on a header gives
        // a negative index and is ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0) {
            startActivity(new Intent(this, H5Act.class).putExtra("url", newsList.get(index).url));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        // Clearing the list and redrawing right away removes stale rows while page 1 loads.
        newsList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestClassroom();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // The page advances before the request; onSuccess and onFail step it back on an empty or
        // failed page.
        ++currPage;
        requestClassroom();
    }

    /**
     * Inner (non-static) adapter, so every call reads the activity's current newsList. Item ids
     * are simply the row positions.
     */
    public class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public NewsTab getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestHolder holder;
            // A new row inflates item_news_view and caches its child views in the holder stored as
            // the tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new TestHolder();
                convertView = LayoutInflater.from(NewsArticleListAct.this).inflate(R.layout.item_news_view, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_news_view_title);
                holder.type01Tv = (TextView) convertView.findViewById(R.id.item_news_view_type_01);
                holder.type02Tv = (TextView) convertView.findViewById(R.id.item_news_view_type_02);
                holder.fromTv = (TextView) convertView.findViewById(R.id.item_news_view_from);
                holder.coverIv = (ImageView) convertView.findViewById(R.id.item_news_view_cover);
                holder.videoIv = (ImageView) convertView.findViewById(R.id.item_news_view_video);
                convertView.setTag(holder);
            } else {
                holder = (TestHolder) convertView.getTag();
            }
            NewsTab item = getItem(position);
            // Every bind hides the video marker and shows the tag view only when nr_tag is
            // non-empty. Both are reset each time because rows are recycled.
            holder.videoIv.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.nr_tag)) {
                holder.type01Tv.setVisibility(View.GONE);
            } else {
                holder.type01Tv.setVisibility(View.VISIBLE);
            }
            holder.titleTv.setText(item.title);
            // The read count is checks plus real_checks. For example, "12" and "3" display as 15
            // followed by the reads label.
            holder.type02Tv.setText((toCount(item.checks) + toCount(item.real_checks)) + "阅读");
            holder.fromTv.setText(item.comments + "评");
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            // Without a thumbnail a default image is set, which also replaces any image left on a
            // recycled row.
            if (item.thumb != null && item.thumb.length() > 0) {
                x.image().bind(holder.coverIv, item.thumb, imageOptions);
            }else {
                holder.coverIv.setImageResource(R.mipmap.ic_def_new_img);
            }
            return convertView;
        }

        class TestHolder {
            TextView titleTv, type01Tv, type02Tv, fromTv;
            ImageView coverIv, videoIv;
        }
    }

    /**
     * Parses a numeric string and treats null or empty as 0; non-numeric text throws
     * NumberFormatException.
     */
    private static int toCount(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }
}
