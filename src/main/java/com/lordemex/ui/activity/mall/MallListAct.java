/*
 * Shows a pull-to-refresh list of market goods and a filter panel built from filter groups sent by
 * the server. initData seeds the query from the intent, then requests the first page and the
 * filter definitions. Tapping filter cells records at most one selected TextView per group name in
 * searchItem. The submit button or the keyboard's search/done action rebuilds filterSB as
 * name=value pairs plus kw, then reloads from the top. Pull-down restarts paging at lastId "0";
 * pull-up sends the id of the last loaded goods to get the next page. Goods of type 4 open a web
 * page; all other goods open the detail screen.
 */
package com.lordemex.ui.activity.mall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.goods.GoodsCollectAdapter;
import com.lordemex.ui.activity.mall.publish.GoodsPublishAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Filter;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 商城列表
 */
public class MallListAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    private String TAG = "[" + MallListAct.class.getSimpleName() + "]";

    /**
     * Intent extra holding a ready-made query string; initData copies it into filterSB, so the
     * first request is already filtered.
     */
    public static final String EXTRA_FILTERS = "EXTRA_FILTERS";
    /**
     * Intent extra whose presence only triggers the "homeMall" analytics event, and only when
     * EXTRA_FILTERS is absent.
     */
    public static final String MALL_INIT = "MALL_INIT";

    /**
     * Backing list for the adapter. A first-page success replaces it with the response list
     * object, and later pages are appended to that same object.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();

    private PullToRefreshListView listView;
    private GoodsCollectAdapter goodsAdapter;

    //分页
    private int page = 1;
    /**
     * True for a reload from the top and false for a pull-up append; it decides whether onSuccess
     * replaces or extends goodsList.
     */
    private boolean isRefresh = true;

    /**
     * Query passed as the first argument of getMarketList. allFilter rebuilds it, e.g.
     * "cat=3&kw=tea".
     */
    private StringBuilder filterSB = new StringBuilder();

    private LinearLayout filterAllLayout;

    private EditText searchEt;
    private LinearLayout filterOptionLayout;

    //当前查询
    private HashMap<String, TextView> searchItem = new HashMap<String, TextView>();

    /**
     * 3列
     */
    private static final int FILTER_COLUMN = 3;

    /**
     * Paging cursor sent with each request: "0" for the first page, otherwise the id of the last
     * goods shown.
     */
    private String lastId = "0";

    //初始数据
    private List<Filter> filters = new ArrayList<Filter>();
    private String keyword;
    private TextView searchDefaultTv;
    private TextView networkDefaultTv;

    private LinearLayout filterLayout;

    private AssortPinyinList assort = new AssortPinyinList();

    /**
     * Scratch map from bucket letter to the grouped Filter; sortFilter clears and refills it on
     * each call.
     */
    private Map<String, Filter> map = new HashMap<String, Filter>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_mall_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_mall_lv);

        // BOTH allows pull-down reload and pull-up paging. onSuccess switches to DISABLED when the
        // first page is empty and back to BOTH on any non-empty result.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(this);

        searchEt = (EditText) findViewById(R.id.act_mall_list_search_et);
        searchEt.setOnEditorActionListener(actionListener);
        setWTextWatcher(searchEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View v, String s) {
                if (s.length() > 0) {
                }
            }
        });

        filterAllLayout = (LinearLayout) findViewById(R.id.view_mall_list_filter);
        // Clicks on the whole filter overlay go to onClick, which toggles the panel, so tapping
        // the overlay closes it.
        filterAllLayout.setOnClickListener(this);

        // The option area takes three fifths of the screen height, e.g. 1920 px gives 1152 px.
        LinearLayout.LayoutParams filterParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                App.getsInstance().getScreenHeight() * 3 / 5);
        filterOptionLayout = (LinearLayout) findViewById(R.id.view_mall_list_filter_option_ll);
        filterOptionLayout.setLayoutParams(filterParams);

        findViewById(R.id.view_mall_list_filter_submit_btn).setOnClickListener(this);
        searchDefaultTv = (TextView) findViewById(R.id.act_mall_list_search_default_tv);
        networkDefaultTv = (TextView) findViewById(R.id.act_mall_list_default_network_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("集市");
        registerTitleRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 1 is matched in onActivityResult, which reloads the list when
                // publishing returns RESULT_OK.
                startActivityForResult(new Intent(MallListAct.this, GoodsPublishAct.class), 1);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(EXTRA_FILTERS)) {
            filterSB.append(getIntent().getExtras().getString(EXTRA_FILTERS));
        } else if (getIntent().hasExtra(MALL_INIT)) {
            AppMobclickAgent.onEvent(this, "homeMall");
        }
        // The goods request and the filter request run independently, and either callback may
        // arrive first.
        requestGoodsList();
        requestFilter();
    }

    /**
     * 填充集市列表
     */
    public void adapterMallList() {
        // The adapter is created on the first call only. Later calls hand it goodsList again,
        // because a refresh may have replaced that field with a new list object.
        if (goodsAdapter == null) {
            goodsAdapter = new GoodsCollectAdapter(this);
            goodsAdapter.setData(goodsList);
            listView.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.setData(goodsList);
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求集市列表
     */
    public void requestGoodsList() {
        MarketApi.getMarketList(filterSB.toString(),lastId, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // Ends the pull animation before the result is checked, for both empty and
                // non-empty responses.
                listView.onRefreshComplete();
                List<Goods> temp = (List<Goods>) data;
                if (temp.size() > 0) {
                    searchDefaultTv.setVisibility(View.GONE);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    // On a refresh the response list becomes goodsList after the old items are
                    // cleared; a pull-up adds the new items to the end instead.
                    if (isRefresh) {
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        goodsList = (List<Goods>) data;
                    } else {
                        goodsList.addAll(temp);
                    }
                    adapterMallList();
                } else {
                    // An empty first page shows the "no results" view and turns off pulling.
                    // allFilter can still reload, because it calls onPullDownToRefresh directly.
                    if (page == 1) {
                        searchDefaultTv.setVisibility(View.VISIBLE);
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        goodsList = (List<Goods>) data;
                        adapterMallList();
                    } else {
                        if (page == 1) {
                            if (goodsList != null) {
                                goodsList.clear();
                            }
                            goodsList = (List<Goods>) data;
                            adapterMallList();
                            UIUtils.toastShort("无数据");
                        } else {
                            // An empty later page means the end was reached, so the page counter
                            // is stepped back to undo the increment made by onPullUpToRefresh.
                            UIUtils.toastShort("无更多数据");
                            page--;
                        }
                    }
                }
                // Each successful load closes an open filter panel and the keypad, so a submitted
                // filter returns the user to the list.
                searchFinish();
                if (networkDefaultTv.isShown()) {
                    networkDefaultTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int error_code, String message) {
                super.onFail(error_code, message);

                // Ends the refresh animation after 500 ms instead of at once.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
                // Shows the network placeholder only for error code -11 and only when nothing is
                // loaded yet; items already on screen stay visible.
                if (-11 == error_code && goodsList.size() == 0) {
                    networkDefaultTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Closes the filter panel with a fade-out if it is showing, and always hides the soft keyboard
     * from the search field.
     */
    private void searchFinish() {
        if (filterAllLayout.isShown()) {
            filterAllLayout.setAnimation(AnimationUtils.
                    loadAnimation(MallListAct.this, R.anim.aliwx_alpha_fade_out));
            filterAllLayout.setVisibility(View.GONE);
        }
        UIUtils.hideKeypad(MallListAct.this, searchEt);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Resets all paging state so the next request starts again from lastId "0" and replaces
        // the list.
        isRefresh = true;
        page = 1;
        lastId = "0";
        requestGoodsList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        isRefresh = false;
        // The next page is keyed by the last goods' id. With 20 items loaded, lastId becomes
        // goodsList.get(19).id.
        if (goodsList.size() > 0) {
            page++;
            lastId = goodsList.get(goodsList.size() - 1).id;
            requestGoodsList();
        } else {
            // No request is made when the list is empty, so the pull-up indicator is released by
            // posting onRefreshComplete to the list.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // The refreshable ListView counts its header views in position. With one header, position
        // 1 maps to goods index 0, and headers give negative indexes that the check below skips.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList.size() > index && index >= 0) {
            Goods goods = goodsAdapter.getItem(index);

            // 类型4的商品打开网页
            if(goods.goods_type == 4){
                startActivity(new Intent(MallListAct.this, H5Act.class)
                        .putExtra("url", goods.goods_url));
            }else {
                startActivity(new Intent(MallListAct.this, GoodsAct.class)
                        .putExtra("goods", goods));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_bottom_exit);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_mall_list_filter:
                switchFilter();
                break;
            case R.id.view_mall_list_filter_submit_btn:
                allFilter();
                break;
            default:
                break;
        }
    }

    /**
     * 点击确定筛选
     */
    private void allFilter() {
        // Rebuilds the query from scratch in the order of the server's filter groups, not in the
        // order cells were tapped. Each selected group adds name=value, taking value from the
        // cell's tag_second.
        filterSB.setLength(0);
        for (Filter aFilters : filters) {
            if (searchItem.containsKey(aFilters.name)) {
                if (filterSB.length() > 0) {
                    filterSB.append("&");
                }
                filterSB.append(aFilters.name);
                filterSB.append("=");
                filterSB.append(searchItem.get(aFilters.name).getTag(R.id.tag_second));
            }
        }

        // A non-blank trimmed keyword is added last as kw. With group "cat" set to 3 and keyword
        // "tea", the result is "cat=3&kw=tea".
        keyword = searchEt.getText().toString().trim();
        if (isNotNull(keyword)) {
            if (filterSB.length() > 0) {
                filterSB.append("&");
            }
            filterSB.append("kw=");
            filterSB.append(keyword);
        }
        // Submitting resets paging and reloads page one with the new query.
        onPullDownToRefresh(listView);

    }

    /**
     * 切换search界面
     */
    private void switchFilter() {
        if (filterAllLayout.isShown()) {
            filterAllLayout.setAnimation(AnimationUtils.
                    loadAnimation(MallListAct.this, R.anim.aliwx_alpha_fade_out));
            filterAllLayout.setVisibility(View.GONE);
        } else {
            filterAllLayout.setAnimation(AnimationUtils.
                    loadAnimation(MallListAct.this, R.anim.aliwx_alpha_fade_in));
            filterAllLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestFilter() {
        MarketApi.getInstance().filters(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // The filter definitions replace the field and drive both panel building and
                // allFilter's group iteration.
                filters = (List<Filter>) data;

                initFilterLayout();
            }
        });
    }

    /**
     * 初始化筛选layout
     */
    private void initFilterLayout() {

        // Rows are appended to this container each time the definitions arrive; nothing already in
        // it is removed first.
        filterLayout = (LinearLayout) findViewById(R.id.view_mall_list_filter_layout);

        for (int i = 0; i < filters.size(); i++) {

            // A group with an empty title is split into alphabetical buckets by sortFilter. Other
            // groups get their title label followed by their cell rows.
            if ("".equals(filters.get(i).title)) {
                sortFilter(filters.get(i));

            } else {
                addFilterTitle(filters.get(i).title);

                addFilterItem(filters.get(i));
            }
        }
    }

    /**
     * Splits one untitled group into sub-groups keyed by the first letter from AssortPinyinList.
     * Titles containing 重 or 长 always go to bucket C. Each bucket copies the group's name and
     * exclusive value, so a cell selected in any bucket still counts as a selection of the
     * original group.
     */
    private void sortFilter(Filter filter){
        map.clear();
        for (int i = 0; i < filter.items.size(); i++) {
            String key;
            if(filter.items.get(i).title.contains("重")){
                key = "C";
            }else if(filter.items.get(i).title.contains("长")){
                key = "C";
            }else{
                key = assort.getFirstChar(filter.items.get(i).title);
            }

            if(map.containsKey(key)){
                Filter filter1 = map.get(key);
                filter1.items.add(filter.items.get(i));
            }else{
                Filter filter1 = new Filter();
                filter1.name = filter.name;
                filter1.exclusive = filter.exclusive;
                filter1.title = key;
                filter1.items = new ArrayList<Filter.FilterItem>();
                filter1.items.add(filter.items.get(i));
                map.put(key,filter1);
            }
        }

        List<Filter> tempFilter = new ArrayList<Filter>();
        for (Map.Entry<String, Filter> entry : map.entrySet()) {
            tempFilter.add(entry.getValue());
        }
        // Buckets are ordered by Filter's own compareTo, since HashMap iteration order is
        // undefined; each bucket's letter becomes its section title.
        Collections.sort(tempFilter);

        for (int i = 0; i < tempFilter.size(); i++) {
            addFilterTitle(tempFilter.get(i).title);

            addFilterItem(tempFilter.get(i));
        }
    }

    /**
     * Adds a grey 13sp section label with a 10dp top margin and a 15dp left margin.
     */
    private void addFilterTitle(String strTitle) {
        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView title = new TextView(this);
        params.topMargin = SizeUtils.dip2px(10);
        params.leftMargin = SizeUtils.dip2px(15);
        title.setLayoutParams(params);
        title.setText(strTitle);
        title.setTextSize(13f);
        title.setTextColor(getResources().getColor(R.color.text_color_9));
        filterLayout.addView(title);

    }

    private TextView getFilterItem(Filter.FilterItem filterItem) {
        // Three cells share the width left after 60dp of margins. On a 1080 px screen at density
        // 3, (1080 − 180) / 3 = 300 px per cell.
        int cellWidth = (App.getsInstance().getScreenWidth()
                - SizeUtils.dip2px(60)) / FILTER_COLUMN;

        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(cellWidth, SizeUtils.dip2px(35));
        params.leftMargin = SizeUtils.dip2px(15);
        params.topMargin = SizeUtils.dip2px(15);
        TextView tv = new TextView(this);
        tv.setText(filterItem.title);
        tv.setTag(filterItem.value);
        tv.setTextColor(getResources().getColor(R.color.text_color_3));
        tv.setBackgroundResource(R.drawable.btn_bg_search_item);
        tv.setLayoutParams(params);
        tv.setTextSize(15f);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLines(1);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tag_first is the group name, tag_second the value and tag_third the exclusive
                // value; addFilterItem sets them after this method returns. If the group already
                // has a selection, a repeat tap on the same value deselects it. Otherwise the old
                // cell is restored and this one takes its place, so each group holds at most one
                // selection.
                if (searchItem.containsKey(v.getTag(R.id.tag_first))) {
                    TextView textViewItem = searchItem.get(v.getTag(R.id.tag_first));
                    if (textViewItem.getTag(R.id.tag_second)
                            == v.getTag(R.id.tag_second)) {
                        textViewItem.setBackgroundResource(R.drawable.btn_bg_search_item);
                        textViewItem.setTextColor(getResources().getColor(R.color.text_color_3));
                        searchItem.remove(v.getTag(R.id.tag_first));
                    } else {
                        textViewItem.setBackgroundResource(R.drawable.btn_bg_search_item);
                        textViewItem.setTextColor(getResources().getColor(R.color.text_color_3));

                        ((TextView) v).setTextColor(getResources().getColor(R.color.color_white));
                        v.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                        searchItem.put((String) v.getTag(R.id.tag_first), (TextView) v);
                    }
                } else {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_white));
                    v.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                    searchItem.put((String) v.getTag(R.id.tag_first), (TextView) v);
                }

                //排他
                if (isNotNull((String) v.getTag(R.id.tag_third))) {
                    if (searchItem.containsKey(v.getTag(R.id.tag_third))) {

                        TextView textViewItem = searchItem.get(v.getTag(R.id.tag_third));

                        textViewItem.setBackgroundResource(R.drawable.btn_bg_search_item);
                        textViewItem.setTextColor(getResources().getColor(R.color.text_color_3));
                        searchItem.remove(v.getTag(R.id.tag_third));
                    }
                }
            }
        });
        return tv;
    }

    /**
     * If any group has a selection or a keyword is typed, the title's right button becomes "取消".
     * That button clears every highlighted cell, the map and the keyword, reloads through
     * allFilter, then turns back into "筛选", which toggles the panel.
     */
    private void cancelSearch() {
        if (isShowCancel()) {
            registerTitleRightText("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (Filter aFilters : filters) {
                        if (searchItem.containsKey(aFilters.name)) {
                            TextView textViewItem = searchItem.get(aFilters.name);
                            textViewItem.setBackgroundResource(R.drawable.btn_bg_search_item);
                            textViewItem.setTextColor(getResources().getColor(R.color.text_color_3));
                        }
                    }
                    searchItem.clear();
                    searchEt.setText("");
                    allFilter();


                    registerTitleRightText("筛选", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchFilter();
                        }
                    });
                }
            });
        } else {
            registerTitleRightText("筛选", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFilter();
                }
            });
        }
    }

    /**
     * True when any server filter group has a selected cell or the search text is non-blank after
     * trimming.
     */
    private boolean isShowCancel() {
        boolean flag = false;
        for (Filter aFilters : filters) {
            if (searchItem.containsKey(aFilters.name)) {
                flag = true;
                break;
            }
        }
        if (searchEt.getText().toString().trim().length() > 0) {
            flag = true;
        }
        return flag;
    }

    private LinearLayout getLinearLayout(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout ;
    }

    private void addFilterItem(Filter item) {
        List<Filter.FilterItem> filterItem = item.items;
        // Lays cells out in rows of FILTER_COLUMN. For 7 items, line = 2 and mod = 1, which gives
        // rows of 3, 3 and 1. When the count divides evenly, the row after the loop is still added
        // with no cells.
        int line = filterItem.size() / FILTER_COLUMN;
        int mod = filterItem.size() % FILTER_COLUMN;

        LinearLayout linearLayout ;
        int i = 0 ;
        if(line > 0){
            for (int j = 0; j < line; j++) {

                linearLayout = getLinearLayout();
                for (int l = 0; l < FILTER_COLUMN; l++) {
                    TextView search = getFilterItem(filterItem.get(i));
                    // Each cell is tagged with its group name, its value and the group's exclusive
                    // setting, which the click listener in getFilterItem reads.
                    search.setTag(R.id.tag_first, item.name);
                    search.setTag(R.id.tag_second, filterItem.get(i).value);
                    search.setTag(R.id.tag_third,item.exclusive);

                    linearLayout.addView(search);
                    i++;
                }
                filterLayout.addView(linearLayout);

            }
            linearLayout = getLinearLayout();
            for (int k = 0; k < mod; k++) {
                TextView search = getFilterItem(filterItem.get(i));
                search.setTag(R.id.tag_first, item.name);
                search.setTag(R.id.tag_second, filterItem.get(i).value);
                search.setTag(R.id.tag_third,item.exclusive);
                linearLayout.addView(search);
                i++;
            }
            filterLayout.addView(linearLayout);
        }else{
            // With fewer than three items everything goes into a single row; zero items still adds
            // an empty row.
            linearLayout = getLinearLayout();
            for (int k = 0; k < filterItem.size(); k++) {
                TextView search = getFilterItem(filterItem.get(k));
                search.setTag(R.id.tag_first, item.name);
                search.setTag(R.id.tag_second, filterItem.get(k).value);
                search.setTag(R.id.tag_third,item.exclusive);
                linearLayout.addView(search);
            }
            filterLayout.addView(linearLayout);
        }

    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done and search both submit the filters and hide the keypad. Returning false leaves
            // the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                allFilter();
                UIUtils.hideKeypad(MallListAct.this, searchEt);
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    onPullDownToRefresh(listView);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the activity only when the panel is
        // hidden.
        if (filterAllLayout.isShown()) {
            searchFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops the query builder when the activity is destroyed.
        if (filterSB != null) {
            filterSB.setLength(0);
            filterSB = null;
        }
    }
}
