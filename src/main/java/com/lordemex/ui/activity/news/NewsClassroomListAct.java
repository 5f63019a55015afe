/*
 * Lists the NewsTab entries of one catalog as rows with a title, a combined view count, a comment
 * count and a cover image. The catalog id and screen title come from Intent extras. Paging uses
 * NewsApi.courseCatalog: pulling down reloads page 1, and pulling up appends the next page. A
 * DefaultView overlay is hidden on any successful response. It is shown for an empty first page or
 * a failure code of -11. Tapping a row opens NewsVideoAct with that entry's video url, cover and
 * id.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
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
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewsClassroomListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private DefaultView defaultView;

    private TestAdapter adapter;

    /**
     * On a pull-down refresh this field is swapped for the returned list, which the adapter then
     * reads through the field.
     */
    private List<NewsTab> newsList = new ArrayList<NewsTab>();
    // 当前页
    private int currPage = 1;
    /**
     * True after a pull-down, false after a pull-up; it starts false, so the first request from
     * initData appends into the empty list.
     */
    private boolean isRefresh;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.fragment_news);
        listView = (PullToRefreshListView) this.findViewById(R.id.fragment_news_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) this.findViewById(R.id.fragment_news_default);
    }

    @Override protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    /**
     * Public extra keys that callers use to pass the screen title and the catalog id.
     */
    public static final String NEWS_TEST_LIST_TITLE = "news_test_list_title";
    public static final String NEWS_TEST_LIST_ID = "news_test_list_id";

    private String title;
    private String id;
    @Override
    protected void initData() {
        super.initData();
        if(this.getIntent().hasExtra(NEWS_TEST_LIST_TITLE)){
            title = this.getIntent().getStringExtra(NEWS_TEST_LIST_TITLE);
            if(title != null){
                setTitleContent(title);
            }
        }
        // When the extra is absent, id stays null and is passed to courseCatalog as is.
        if(this.getIntent().hasExtra(NEWS_TEST_LIST_ID)){
            id = this.getIntent().getStringExtra(NEWS_TEST_LIST_ID);
        }

        requestClassroom();
    }


    private void requestClassroom() {
        NewsApi.courseCatalog(currPage, id, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Hidden on every success, so an overlay from an earlier empty or failed load does
                // not stay over new rows.
                defaultView.hideView();
                listView.onRefreshComplete();
                List<NewsTab> result = (List<NewsTab>) obj;
                if (result.size() > 0) {
                    if (isRefresh) {
                        if (newsList != null)
                            newsList.clear();
                        newsList = result;
                    }
                    else {
                        newsList.addAll(result);
                    }
                    initAdapter();
                }
                else if (currPage == 1) {
                    // An empty first page shows the overlay's state 2 and clears the rows behind
                    // it.
                    defaultView.showView(2);
                    if (newsList != null)
                        newsList.clear();
                    newsList = result;
                    initAdapter();
                }
                else {
                    UIUtils.toastShort("无更多数据");
                    // An empty later page undoes the pull-up increment, so the same page is asked
                    // for again on the next pull-up.
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Only ret -11 shows the overlay's state 1; other failures leave the overlay as it
                // was.
                if (ret == -11) {
                    defaultView.showView(1);
                }
                // Rolls back a failed pull-up but never below page 1: a failure at page 2 returns
                // to 1, while a failure at page 1 keeps 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
                listView.onRefreshComplete();
            }
        });
    }



    private void initAdapter() {

        // The adapter is bound once and reads newsList on each call, so later loads only need a
        // notify.
        if (adapter == null) {
            adapter = new TestAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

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
            if(convertView == null){
                holder = new TestHolder();
                convertView = LayoutInflater.from(NewsClassroomListAct.this).inflate(R.layout.item_news_view,null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_news_view_title);
                holder.type01Tv = (TextView) convertView.findViewById(R.id.item_news_view_type_01);
                holder.type02Tv = (TextView) convertView.findViewById(R.id.item_news_view_type_02);
                holder.fromTv = (TextView) convertView.findViewById(R.id.item_news_view_from);
                holder.coverIv = (ImageView) convertView.findViewById(R.id.item_news_view_cover);
                holder.videoIv = (ImageView) convertView.findViewById(R.id.item_news_view_video);
                convertView.setTag(holder);
            }else{
                holder = (TestHolder) convertView.getTag();
            }
            NewsTab item = getItem(position);

            // Rows are recycled, so visibility is set again on every bind rather than only on
            // inflation.
            holder.type01Tv.setVisibility(View.GONE);
            holder.videoIv.setVisibility(View.VISIBLE);

            holder.titleTv.setText(item.title);

            // The two counts are added as numbers before the suffix is appended, so 120 real and
            // 30 base views show "150观看".
            holder.type02Tv.setText((Integer.valueOf(item.real_views)+Integer.valueOf(item.base_views))+"观看");
            holder.fromTv.setText(item.comments + "评");

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            // A null or empty cover shows the bundled placeholder; because rows are recycled, this
            // also replaces an image left over from an earlier row.
            if(item.cover != null && item.cover.length()>0){
                // xUtils loads the cover into the view using the center-crop options built above.
                x.image().bind(holder.coverIv, item.cover,imageOptions);
            }else{
                holder.coverIv.setImageResource(R.mipmap.ic_def_new_img);
            }

            return convertView;
        }

        /**
         * Caches the row's views in the view tag so recycled rows skip the findViewById lookups.
         */
        class TestHolder {
            TextView titleTv; // 标题
            TextView type01Tv;
            TextView type02Tv;
            TextView fromTv;

            ImageView coverIv; // 封面
            ImageView videoIv;

        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are counted in the list position; a negative result means a header was
        // tapped, and that tap is ignored.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        if(position >= 0){
            startActivity(new Intent(this, NewsVideoAct.class).putExtra("video_url",newsList.get(position).video_url)
                    .putExtra("video_banner",newsList.get(position).cover)
                    .putExtra("video_id",newsList.get(position).id));
        }

    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        // Clearing and notifying empties the screen before the page 1 response arrives.
        newsList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestClassroom();
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestClassroom();
    }
}
