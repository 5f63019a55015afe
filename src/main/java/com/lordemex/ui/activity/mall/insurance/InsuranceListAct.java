/*
 * Shows a paged, pull-to-refresh list of insurance goods fetched through InsApi, with a drop-down
 * panel holding two filters: category on the left tab and company on the right. The selected index
 * of each filter feeds every list request. initData loads both filter lists and the first page.
 * Pulling down resets to page 1 and replaces insGoods, while pulling up requests the next page and
 * appends to it. onItemClick serves both the goods list and the filter grid, and isOpen decides
 * which of the two the click is handled as.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles the refresh gestures, the goods-list taps, the filter-grid taps and the tab
 * and background clicks.
 */
public class InsuranceListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    /**
     * Only the presence of this extra is checked, in initData; its value is never read.
     */
    public static final String MALL_INIT = "MALL_INIT";

    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private GridView itemGridView;
    private String TAG = "[InsuranceListAct]";

    /**
     * Set by the pull gestures and read in the request callback to choose between replacing and
     * appending. The first request from initData runs with false, so it appends to the empty
     * starting list.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number sent to InsApi.list. It is moved back when a load-more returns nothing
     * or fails.
     */
    private int currPage = 1;

    /**
     * 商品数据
     */
    private List<Goods> insGoods = new ArrayList<>();
    /**
     * 保险公司
     */
    private List<Item> itemCompanys = new ArrayList<>();
    /**
     * 保险类别
     */
    private List<Item> itemCates = new ArrayList<>();
    /**
     * 当前筛选数据
     */
    private List<Item> items = new ArrayList<>();

    /**
     * 数据列表
     */
    private InsAdapter insAdapter;
    private WhereAdapter whereAdapter;

    /**
     * 筛选条件
     */
    private TextView itemRightTv, itemLiftTv;
    private LinearLayout itemBgLayout;
    private RelativeLayout itemLayout;
    /**
     * selectItem01 indexes itemCates and selectItem02 indexes itemCompanys. curItem is 0 for the
     * category tab and 1 for the company tab. All start at 0, so the first entry of each list is
     * used once that list has loaded.
     */
    private int selectItem01 = 0, selectItem02 = 0, curItem = 0;
    private boolean isOpen = false; //筛选是否打开

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_insurance_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_insurance_list_view);
        // BOTH enables both onPullDownToRefresh and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_insurance_def_view);

        itemLayout = (RelativeLayout) findViewById(R.id.act_insurance_where_layout);
        itemBgLayout = (LinearLayout) findViewById(R.id.act_insurance_bg);
        itemGridView = (GridView) findViewById(R.id.act_insurance_grid_view);
        // The grid uses the same onItemClick as the goods list; isOpen tells the two apart.
        itemGridView.setOnItemClickListener(this);

        findViewById(R.id.act_select_lift_layout).setOnClickListener(this);
        findViewById(R.id.act_select_right_layout).setOnClickListener(this);
        itemLiftTv = (TextView) findViewById(R.id.act_select_lift_tv);
        itemRightTv = (TextView) findViewById(R.id.act_select_right_tv);
        itemBgLayout.setOnClickListener(this);

        // Starts the panel in the same transparent, shifted-up state that hideWhereLayout animates
        // to, so the first open slides in from there.
        itemBgLayout.setAlpha(0);
        itemGridView.setTranslationY(-SizeUtils.dip2px(200));

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("去赚钱");
    }

    @Override
    protected void initData() {
        super.initData();
        // The analytics event fires only when the activity was started with the MALL_INIT extra.
        if (getIntent().hasExtra(MALL_INIT)) {
            AppMobclickAgent.onEvent(this,"homeMakemoney");
        }
        // The three requests are started without waiting on each other. If the goods page returns
        // first, requestData has already sent empty filter ids.
        requestCompany();
        requestCate();
        requestData();
    }

    private void initAdapter() {
        // Later calls hand over the current insGoods reference, because a refresh or an empty
        // first page replaces the list object rather than filling the old one.
        if (insAdapter == null) {
            insAdapter = new InsAdapter(this);
            insAdapter.setInsGoods(insGoods);
            listView.setAdapter(insAdapter);
        } else {
            insAdapter.notifyDataSetChanged();
            insAdapter.setInsGoods(insGoods);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isOpen) {
            // Converts a list position to an index in insGoods. For example, with one header view,
            // tapping position 3 opens insGoods.get(2).
            int pos = position - listView.getRefreshableView().getHeaderViewsCount();
            if (insGoods != null && insGoods.size() > 0 && pos >= 0 && position > 0) {
                startActivity(new Intent(this,
                        H5Act.class).putExtra("url", insGoods.get(pos).goods_url));
            }
        } else {
            // The grid position is stored in the slot of the open tab. The panel then closes, and
            // page 1 is reloaded with the new filter.
            if (curItem == 0)
                selectItem01 = position;
            else
                selectItem02 = position;
            hideWhereLayout();
            onPullDownToRefresh(listView);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // Resets to the first page, and isRefresh makes the callback replace the list instead of
        // appending to it.
        currPage = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Moves to the next page, for example from 2 to 3. The callback moves it back if that page
        // is empty.
        currPage++;
        requestData();
    }

    private void requestData() {
        String cateId = "";
        String companyId = "";
        // The selected indices are used only once the matching list has arrived; until then the
        // ids stay empty strings.
        if (itemCates.size() > 0)
            cateId = itemCates.get(selectItem01).id;
        if (itemCompanys.size() > 0)
            companyId = itemCompanys.get(selectItem02).id;
        InsApi.list(cateId, companyId, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                listView.onRefreshComplete();
                List<Goods> list = (List<Goods>) result;
                UIUtils.dismissLoadingDialog();
                // On a non-empty result, a refresh swaps in the returned list and a load-more
                // appends it.
                if (list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = list;
                    } else {
                        insGoods.addAll(list);
                    }
                    initAdapter();
                } else {
                    // An empty first page shows the no-data view and empties the list. An empty
                    // later page shows a toast and moves back one page: for example, an empty page
                    // 3 leaves currPage at 2, so the next pull-up asks for page 3 again.
                    if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = list;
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
                listView.onRefreshComplete();
                // A failed load-more undoes the increment, so the next pull-up asks for the same
                // page again.
                if (!isRefresh && currPage > 1)
                    currPage--;
                // A return code of -11 shows the no-network view. Other codes leave the default
                // view as it was.
                if (ret == -11)
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
            }
        });
    }

    private void requestCompany() {
        InsApi.company(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Replaces the list object. The panel reads it the next time it opens, because
                // initItemAdapter repoints items on every open.
                itemCompanys = (List<Item>) result;
            }
        });
    }

    private void requestCate() {
        InsApi.cate(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                itemCates = (List<Item>) result;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_select_lift_layout:
                // Tapping the tab whose panel is already open closes the panel. Tapping the other
                // tab switches the grid content without closing.
                if (isOpen && curItem == 0) {
                    hideWhereLayout();
                } else {
                    showWhereLayout(0);
                }
                break;
            case R.id.act_select_right_layout:
                if (isOpen && curItem == 1) {
                    hideWhereLayout();
                } else {
                    showWhereLayout(1);
                }
                break;
            case R.id.act_insurance_bg:
                hideWhereLayout();
                break;
        }
    }

    /**
     * Highlights the chosen tab in blue with a blue arrow and resets the other tab. It then
     * reveals and animates the panel and points the grid at the matching filter list.
     */
    private void showWhereLayout(int item) {
        isOpen = true;
        curItem = item;
        if (item == 0) {
            itemLiftTv.setTextColor(getMyColor(R.color.text_color_blue));
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_arrow_bule), null);
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_arrow_black), null);
            itemRightTv.setTextColor(getMyColor(R.color.text_color_3));
        } else {
            itemRightTv.setTextColor(getMyColor(R.color.text_color_blue));
            itemLiftTv.setTextColor(getMyColor(R.color.text_color_3));
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_arrow_bule), null);
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        }
        // The layout is made visible before animating, so the 250 ms fade-in and slide to
        // translationY 0 can be seen.
        itemLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(1).start();
            ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(0).start();
        }
        initItemAdapter(item);
    }


    /**
     * Resets both tabs to the unselected style, fades the background to 0 and slides the grid back
     * up by 200 dp. The layout is removed only after the fade finishes.
     */
    private void hideWhereLayout() {
        isOpen = false;
        itemRightTv.setTextColor(getMyColor(R.color.text_color_3));
        itemLiftTv.setTextColor(getMyColor(R.color.text_color_3));
        itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        ViewPropertyAnimator.animate(itemBgLayout)
                .setDuration(250)
                .alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If the panel was reopened during the 250 ms fade, isOpen is true again
                        // and the layout stays visible.
                        if (!isOpen) itemLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
        ViewPropertyAnimator.animate(itemGridView).setDuration(250)
                .translationY(-SizeUtils.dip2px(200)).start();
    }

    /**
     * items is pointed at the shared filter list itself, so WhereAdapter always reads whichever
     * list the open tab uses. notifyDataSetChanged redraws the grid after a switch.
     */
    private void initItemAdapter(int item) {
        if (whereAdapter == null) {
            whereAdapter = new WhereAdapter();
            if (item == 0)
                items = itemCates;
            else
                items = itemCompanys;
            itemGridView.setAdapter(whereAdapter);
        } else {
            if (item == 0)
                items = itemCates;
            else
                items = itemCompanys;
            whereAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first and leaves the activity only when the panel is
        // closed.
        if (isOpen)
            hideWhereLayout();
        else
            super.onBackPressed();
    }

    /**
     * Renders the outer items list and reads the outer curItem and selection indices, so it holds
     * no state of its own.
     */
    class WhereAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(InsuranceListAct.this)
                        .inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                // The tag caches the TextView, so recycled views skip findViewById.
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }

            Item item = getItem(position);

            nameTv.setText(item.name);

            // The entry at the open tab's selected index gets the blue outlined background and
            // blue text. Every other entry gets the gray hollow style, which is set explicitly so
            // recycled views lose an old highlight.
            if (curItem == 0) {
                if (position == selectItem01) {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(R.color.text_color_blue));
                } else {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(R.color.text_color_3));
                }
            } else {
                if (position == selectItem02) {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(R.color.text_color_blue));
                } else {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(R.color.text_color_3));
                }
            }

            return convertView;
        }
    }

}
