/*
 * Shows a paged insurance-goods list that can be filtered by category, company, sort order and
 * search text. Each request goes through InsApi.list with the current filter fields and page.
 * Pull-down reloads page 1, and pull-up appends the next page. A drop-down panel slides in over
 * the list with a sort list, a two-level category list or a company grid; picking an entry updates
 * the filter fields and reloads from page 1. The isOpen flag decides whether item clicks go to the
 * goods list or to the panel. Launch arguments set the title and category; without them the search
 * bar opens at once and category lists are loaded.
 */
package com.lordemex.ui.activity.money;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.insurance.InsuranceAdapter;
import com.lordemex.ui.bean.entity.ClassifyItem;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onItemClick serves the goods list, the company grid and both category lists, so it
 * tells them apart by the isOpen state and the adapter type.
 */
public class InsuranceListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private DefaultView defaultView;
    private PullToRefreshListView listView;
    private ClearEditText searchEt;
    private InsuranceAdapter adapter;

    /**
     * When true, the next successful response replaces the shown goods; when false, it appends
     * them.
     */
    private boolean isRefresh = false;
    /**
     * Starts at 1. Pull-up increments it before the request, and it is rolled back when that page
     * comes back empty or fails.
     */
    private int currPage = 1;

    /**
     * On refresh this reference is swapped for the list returned by the request, which is why
     * initAdapter rebinds it each time.
     */
    private List<Goods> insGoods = new ArrayList<>();

    /**搜索布局*/
    private RelativeLayout searchLayout;
    private LinearLayout searchView;
    private RelativeLayout itemLayout;
    private GridView itemGridView;
    private ListView itemListView;
    private TextView itemLiftTv;
    private TextView itemRightTv;

    /**
     * The extra holds a JSON string from which initTitle reads "title" and "cate_id".
     */
    public static final String EXTRA_ARGS = "EXTRA_ARGS";
    //保险所属种类id
    private String cateId = "";
    //保险公司id
    private String companyId = "";
    //排序id
    private String sortId = "";
    //排序数据集合
    private List<Item> sortData = new ArrayList<>();
    /**
     * Company options for the grid, replaced wholesale when requestCompanyList succeeds.
     */
    private List<Item> companyData = new ArrayList<>();
    /**
     * Top-level categories for the left list; each carries its own child list.
     */
    private List<ClassifyItem> classifyData = new ArrayList<>();
    /**
     * Rows shown in the child list, refilled from currentClassifyItem.child whenever a parent row
     * other than the first is tapped.
     */
    private List<ClassifyItem.ChildBean> childData = new ArrayList<>();

    /**
     * Set by a tap on a parent category row; a later child-row tap at position 0 reads its name
     * and children.
     */
    private ClassifyItem currentClassifyItem = null;


    private WhereAdapter whereAdapter;
    private SortAdapter sortAdapter;
    private WhereAdapters whereAdapters;
    private ChildWhereAdapters childWhereAdapters;
    private LinearLayout itemBgLayout;
    private LinearLayout listLayout;
    private ListView listViewParent;
    private ListView listViewChild;
    //公司下标
    private int companySelectItem = 0;
    //种类指示指标
    private int classifySelectItem = 0;
    //子分类下标
    private int childClassifySelectItem = 0;
    //左侧栏目下标
    private int curItem = 0;
    /**
     * True only when no category came from the launch arguments; the left tab then opens the
     * category lists instead of the sort list.
     */
    private boolean isClassify = false;
    /**
     * Index of the chosen sort row; -1 means none chosen yet, in which case SortAdapter marks the
     * first row.
     */
    private int posi = -1;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_insurance_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_insurance_list_view);
        // BOTH enables pull-down refresh and pull-up loading, handled by onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_insurance_def_view);
        searchLayout = (RelativeLayout) findViewById(R.id.act_insurance_search_layout);
        searchEt = (ClearEditText) findViewById(R.id.act_insurance_search_et);
        searchEt.setOnEditorActionListener(actionListener);

        // With launch arguments the close button only collapses the search bar, which also
        // reloads; without them it closes the screen. The index layout is shown again in both
        // cases.
        findViewById(R.id.act_insurance_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra(EXTRA_ARGS)) {
                    hideSearchTitle();
                } else {
                    finish();
                }
                searchView.setVisibility(View.VISIBLE);
            }
        });

        searchView = (LinearLayout) findViewById(R.id.act_insurance_index_layout);

        itemLayout = (RelativeLayout) findViewById(R.id.act_insurance_where_layout);
        itemGridView = (GridView) findViewById(R.id.act_insurance_grid_view);
        itemGridView.setOnItemClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.act_insurance_list_layout);
        listViewParent = (ListView) findViewById(R.id.act_insurance_list_parent);
        listViewParent.setOnItemClickListener(this);
        listViewChild = (ListView) findViewById(R.id.act_insurance_list_child);
        listViewChild.setOnItemClickListener(this);

        itemListView = (ListView) findViewById(R.id.act_insurance_list);
        findViewById(R.id.act_select_lift_layout).setOnClickListener(this);
        findViewById(R.id.act_select_right_layout).setOnClickListener(this);

        itemLiftTv = (TextView) findViewById(R.id.act_select_lift_tv);
        itemRightTv = (TextView) findViewById(R.id.act_select_right_tv);

        itemBgLayout = (LinearLayout) findViewById(R.id.act_insurance_bg);
        itemBgLayout.setOnClickListener(this);

        // Initial hidden state: background fully transparent and every panel shifted up by 200 dp,
        // so showWhereLayout can animate a panel down to 0.
        itemBgLayout.setAlpha(0);
        itemGridView.setTranslationY(-SizeUtils.dip2px(200));
        listLayout.setTranslationY(-SizeUtils.dip2px(200));
        itemListView.setTranslationY(-SizeUtils.dip2px(200));
        // Sort rows have their own listener, so they never reach onItemClick. The previous
        // choice's flag is cleared, the new row is flagged, its id becomes sortId, and page 1
        // reloads.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Ignores taps before the sort list has loaded.
                if (sortData.size() > 0) {
                    if (posi != -1){
                        sortData.get(posi).isSelect = false;
                    }
                    Item item = sortData.get(position);
                    itemLiftTv.setText(item.name);
                    sortId = item.id;
                    item.isSelect = true;
                    posi = position;
                    hideWhereLayout();
                    isRefresh = true;
                    currPage = 1;
                    requestData();
                    sortAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        if (getIntent().hasExtra(EXTRA_ARGS)) {
            registerTitleBack();  //返回
            try {
                // If the JSON fails to parse, the title stays unset and cateId stays empty, which
                // later switches the screen into category mode.
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString(EXTRA_ARGS));
                setTitleContent(jsonObject.optString("title"));
                cateId = jsonObject.optString("cate_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            registerTitleRightImg(R.mipmap.ic_search_s, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the filter background is showing, the panel is collapsed first and the
                    // index layout is hidden 100 ms later; otherwise it is hidden at once.
                    if (itemBgLayout.isShown()) {
                        hideWhereLayout();
                        searchView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchView.setVisibility(View.GONE);
                            }
                        }, 100);
                    } else {
                        searchView.setVisibility(View.GONE);
                    }
                    showSearchTitle();
                }
            });
        } else {
            showSearchTitle();
        }
        //请求公司列表
        requestCompanyList(cateId);
        // With no category given, the left tab becomes a category picker, so its labels are reset
        // and the category tree is loaded.
        if (TextUtils.isEmpty(cateId)){
            itemLiftTv.setText("险种");
            itemRightTv.setText("公司");
            isClassify = true;
            requestClassifyList();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        requestData();
        requestSortList();
    }

    /**
     * Builds the adapter on the first call. Later calls pass insGoods again because refresh may
     * have replaced it with a new list object.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new InsuranceAdapter();
            adapter.setData(insGoods,this);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(insGoods,this);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求排序列表数据
     */
    private void requestSortList() {
        // A null result leaves the previous sortData and adapter in place; a non-null one gets a
        // fresh adapter.
        InsApi.setSortList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    sortData = (List<Item>) obj;
                    sortAdapter = new SortAdapter();
                    itemListView.setAdapter(sortAdapter);
                }
            }
        });
    }

    /**
     * 请求公司列表数据
     */
    private void requestCompanyList(String cateId) {
        // The company grid gets a new WhereAdapter for every successful response.
        InsApi.companyList(cateId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    companyData = (List<Item>) obj;
                    whereAdapter = new WhereAdapter();
                    itemGridView.setAdapter(whereAdapter);
                }
            }
        });
    }
    /**
     * The child list starts empty because childData only fills once a parent row is tapped.
     */
    private void requestClassifyList() {
        InsApi.classifyList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    classifyData = (List<ClassifyItem>) obj;
                    whereAdapters = new WhereAdapters();
                    listViewParent.setAdapter(whereAdapters);
                    childWhereAdapters = new ChildWhereAdapters();
                    listViewChild.setAdapter(childWhereAdapters);
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!isOpen) {
            //保险列表点击事件
            int index = position - listView.getRefreshableView().getHeaderViewsCount();
            if (insGoods != null && insGoods.size() > 0 && index >= 0 && position>0) {
                Intent intent = new Intent(this,H5Act.class);
                intent.putExtra("url",insGoods.get(index).goods_url);
                startActivity(intent);
            }
        } else {
            // Left tab in category mode. The parent and child lists share this handler and are
            // told apart by adapter type.
            if (isClassify && curItem == 0){
                //设置险种
                if (adapterView.getAdapter() instanceof WhereAdapters){
                    currentClassifyItem = classifyData.get(position);
                    // Picking the first parent row selects that category directly and closes the
                    // panel. Any other row fills the child list and leaves the panel open so a
                    // child can be picked.
                    if (position == 0){
                        itemLiftTv.setText(currentClassifyItem.name);
                        cateId = currentClassifyItem.id;
                        hideWhereLayout();
                        childData.clear();
                    }else {
                        childData.clear();
                        childData.addAll(currentClassifyItem.child);
                    }
                    // A new parent always resets the child highlight to the first row.
                    classifySelectItem = position;
                    childClassifySelectItem = 0;
                    whereAdapters.notifyDataSetChanged();
                    childWhereAdapters.notifyDataSetChanged();

                }else if (adapterView.getAdapter() instanceof ChildWhereAdapters){
                    // Child row 0 stands for the whole parent: every child id is joined with a
                    // trailing comma, so children with ids 3 and 5 give "3,5,".
                    if (position == 0){
                        itemLiftTv.setText(currentClassifyItem.name);
                        cateId = "";
                        for (ClassifyItem.ChildBean childBean : currentClassifyItem.child){
                            cateId += childBean.id+",";
                        }
                    }else {
                        // childData holds the same entries as currentClassifyItem.child, so
                        // position indexes both.
                        ClassifyItem.ChildBean childBean = childData.get(position);
                        itemLiftTv.setText(childBean.name);
                        cateId = childBean.id;
                    }
                    childWhereAdapters.notifyDataSetChanged();
                    childClassifySelectItem = position;
                    hideWhereLayout();
                }

            }else {
                //设置公司
                itemRightTv.setText(companyData.get(position).name);
                companyId = companyData.get(position).id;
                companySelectItem = position;
                hideWhereLayout();
                whereAdapter.notifyDataSetChanged();
            }
            // Every tap while the panel is open reloads page 1, including a parent-category tap
            // that only expanded the child list and left cateId unchanged.
            isRefresh = true;
            currPage = 1;
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping a tab opens its panel: left opens the sort or category panel, and right opens
        // the company grid. Tapping the dim background closes the panel.
        switch (v.getId()) {
            case R.id.act_select_lift_layout:
                showWhereLayout(0);
                break;
            case R.id.act_select_right_layout:
                showWhereLayout(1);
                break;
            case R.id.act_insurance_bg:
                hideWhereLayout();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to page 1 and marks the response as a replacement.
        isRefresh = true;
        currPage = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the next page and marks the response as an append; requestData undoes the
        // increment if nothing comes back.
        isRefresh = false;
        currPage++;
        requestData();
    }

    private void requestData() {
        // The search text is read fresh on every request, so any reload keeps filtering by
        // whatever is currently typed.
        String searchKey = searchEt.getText().toString().trim();
        InsApi.list(cateId, companyId, searchKey, currPage, sortId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                // The success path expects a list object; its size decides between showing data
                // and handling an empty page.
                List<Goods> goods = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0){
                    defaultView.hideView();
                    // A refresh discards the old rows and adopts the returned list as insGoods;
                    // load-more appends to the existing list.
                    if (isRefresh){
                        if (insGoods != null){
                            insGoods.clear();
                        }
                        insGoods = goods;
                    }else {
                        insGoods.addAll(goods);
                    }
                    initAdapter();
                }else {
                    // An empty first page clears the list and shows the empty-data view. An empty
                    // later page keeps the rows and steps the page back, so after an empty page 3
                    // the next pull-up asks for page 3 again.
                    if (currPage ==1){
                        if (insGoods != null){
                            insGoods.clear();
                        }
                        insGoods =goods;
                        initAdapter();
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    }else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more rolls the page back, so a retry requests the same page.
                // A failed refresh stays on page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
                defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
            }
        });

    }

    /**
     * 打开搜索标题栏
     */
    private void showSearchTitle() {
        // Opens the keyboard on the search field and swaps the index layout for the search bar.
        UIUtils.openKeypad(this, searchEt);
        searchLayout.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * 关闭搜索标题栏
     */
    private void hideSearchTitle() {
        UIUtils.hideKeypad(this, searchEt);
        searchLayout.setVisibility(View.GONE);
        // The text is cleared before the reload, so the refreshed list is no longer filtered by
        // the old search.
        searchEt.setText("");
        onPullDownToRefresh(listView);
    }

    /**
     * 弹出筛选布局
     */
    private void showWhereLayout(int item) {
        // isOpen is set first so item clicks are routed to the filter handling. item 0 is the left
        // tab and any other value the company grid. curItem records which tab is open for
        // onItemClick.
        isOpen = true;
        curItem = item;
        // In category mode the left tab shows the parent/child lists; otherwise it shows the sort
        // list. The chosen tab is colored blue with an up arrow and the other is reset.
        if (item == 0) {
            if (isClassify){
                listLayout.setVisibility(View.VISIBLE);
                itemListView.setVisibility(View.GONE);
            }else {
                itemListView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
            itemGridView.setVisibility(View.GONE);
            itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black_up), null);
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
            itemRightTv.setTextColor(getMyColor(this, R.color.text_color_3));
        } else {
            itemGridView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            itemListView.setVisibility(View.GONE);
            itemRightTv.setTextColor(getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_3));
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black_up), null);
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        }
        itemLayout.setVisibility(View.VISIBLE);
        // Slides the chosen panel from -200 dp to 0 and fades the background in, both over 250 ms.
        if (item == 0) {
            if (isClassify){
                ViewPropertyAnimator.animate(listLayout).setDuration(250).translationY(0).start();
            }else {
                ViewPropertyAnimator.animate(itemListView).setDuration(250).translationY(0).start();
            }
        } else {
            ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(0).start();
        }
        ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(1).start();
    }

    /**
     * 收缩筛选布局
     */
    public void hideWhereLayout() {
        // Clears isOpen at once so item clicks go back to the goods list, and resets both tab
        // labels to grey with down arrows.
        isOpen = false;
        itemRightTv.setTextColor(getMyColor(this, R.color.text_color_3));
        itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_3));
        itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panels are hidden only if still closed when the 250 ms fade ends, so
                // reopening during the animation is not undone.
                if (!isOpen) {
                    itemLayout.setVisibility(View.GONE);
                    itemGridView.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    itemListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // Only one left-tab panel exists per mode, so only that one is slid back up; the company
        // grid always is.
        if (isClassify){
            ViewPropertyAnimator.animate(listLayout).setDuration(250).translationY(-SizeUtils.dip2px(200)).start();
        }else {
            ViewPropertyAnimator.animate(itemListView).setDuration(250).translationY(-SizeUtils.dip2px(200)).start();
        }
        ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(-SizeUtils.dip2px(200)).start();
    }

    /**
     * Done, Go and Search keys run a page-1 reload with the current text and close the keyboard.
     * Returning false leaves default handling of the key to the system.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_SEARCH) {
                onPullDownToRefresh(listView);
                UIUtils.hideKeypad(InsuranceListAct.this);
            }
            return false;
        }
    };

    /**
     * Read by onItemClick and by the fade-end callback in hideWhereLayout to decide if the panel
     * is still meant to be open.
     */
    public boolean isOpen = false;

    /**
     * Adapter for the parent category list. The row's TextView is kept as the view tag for reuse,
     * and the row at classifySelectItem is drawn blue.
     */
    class WhereAdapters extends BaseAdapter{

        @Override
        public int getCount() {
            return classifyData.size();
        }

        @Override
        public ClassifyItem getItem(int position) {
            return classifyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(InsuranceListAct.this).inflate(R.layout.item_insurnce_list_where_parent, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            ClassifyItem item = getItem(position);
            nameTv.setText(item.name);
            if (position == classifySelectItem){
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_blue));
            }else {
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_3));
            }
            return convertView;
        }
    }

    /**
     * Adapter for the child category list over childData, drawing the row at
     * childClassifySelectItem blue.
     */
    class ChildWhereAdapters extends BaseAdapter{

        @Override
        public int getCount() {
            return childData.size();
        }

        @Override
        public ClassifyItem.ChildBean getItem(int position) {
            return childData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(InsuranceListAct.this).inflate(R.layout.item_insurnce_list_where_child, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);

                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            ClassifyItem.ChildBean item = getItem(position);
            nameTv.setText(item.name);
            if (position == childClassifySelectItem){
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_blue));
            }else {
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_3));
            }
            return convertView;
        }
    }
    /**
     * Adapter for the company grid. The row at companySelectItem gets a blue bordered background
     * and blue text; the others get a grey outline.
     */
    class WhereAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return companyData.size();
        }

        @Override
        public Item getItem(int position) {
            return companyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(InsuranceListAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            Item item = getItem(position);
            nameTv.setText(item.name);
            if (position == companySelectItem){
                nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_blue));
            }else {
                nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                nameTv.setTextColor(getMyColor(InsuranceListAct.this,R.color.text_color_3));
            }
            return convertView;
        }
    }

    /**
     * Caches the views of one sort row so a recycled row skips the lookups.
     */
    class Holder {
        TextView titleTv;
        TextView lineTv;
        ImageView selectIv;
    }
    /**
     * Adapter for the sort list, drawing a check mark on each row whose isSelect flag is set.
     */
    public class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sortData.size();
        }

        @Override
        public Item getItem(int position) {
            return sortData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(InsuranceListAct.this).inflate(R.layout.item_isnurance_sort, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
                holder.lineTv = (TextView) convertView.findViewById(R.id.item_title_line);
                holder.selectIv = (ImageView) convertView.findViewById(R.id.item_is_select_iv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Item item = getItem(position);
            holder.titleTv.setText(item.name);
            if ( item.isSelect ){
                holder.selectIv.setVisibility(View.VISIBLE);
            }else {
                holder.selectIv.setVisibility(View.INVISIBLE);
            }
            // Before any sort has been picked, the first row shows the check mark as the default.
            if (posi == -1 && position == 0){
                holder.selectIv.setVisibility(View.VISIBLE);
            }
            // The last row hides its divider line; every other row shows it.
            if (position == sortData.size() - 1) {
                holder.lineTv.setVisibility(View.GONE);
            } else {
                holder.lineTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
