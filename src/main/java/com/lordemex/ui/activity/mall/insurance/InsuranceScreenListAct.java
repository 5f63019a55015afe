/*
 * Lets the user pick one option, either from the insurance category list or from the company list.
 * The "SELECT_PAGES" extra chooses the list, with 0 for categories and any other value for
 * companies, and "SELECT_ITEM" gives the index to highlight first. Both lists are requested when
 * the screen starts. The grid is filled 500 ms later from whatever the two lists hold by then. A
 * tap returns the chosen Item and its index as the result and closes the screen, and pulling down
 * re-requests only the list on display.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 *  备注:险种类型/公司类型筛选项选择
 */

public class InsuranceScreenListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshGridView listView ;

    private TextView insTypeTv ;

    private DefaultView defaultView ;
    private WhereAdapter whereAdapter ;

    /**
     * Company options; each company response replaces this list reference.
     */
    private List<Item> itemCompanys = new ArrayList<>();
    /**
     * Category options; each category response replaces this list reference.
     */
    private List<Item> itemCates = new ArrayList<>();

    /**
     * The list the adapter reads, pointing at either itemCates or itemCompanys.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * Highlighted index in the category list.
     */
    private int selectItem01 = 0 ;
    /**
     * Highlighted index in the company list.
     */
    private int selectItem02 = 0 ;

    private int curItem = 0 ;   // 当前item,0:险种类型,1:公司类型
    /**
     * Index from "SELECT_ITEM", copied into the highlight index of the list on display.
     */
    private int selectItemStatus = 0 ;
    /**
     * The same result intent is reused for every tap.
     */
    private Intent intent = new Intent();


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_insurance_screen_list);

        listView = (PullToRefreshGridView) findViewById(R.id.act_insurance_list_view);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_insurance_def_view);
        insTypeTv = (TextView) findViewById(R.id.act_insurance_type);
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

        if(getIntent().hasExtra("SELECT_PAGES")){
            curItem = getIntent().getIntExtra("SELECT_PAGES",0);
        }
        if(getIntent().hasExtra("SELECT_ITEM")){
            selectItemStatus = getIntent().getIntExtra("SELECT_ITEM",0);
        }

        // Passing false makes the callbacks only store their lists, without touching the grid or
        // its empty view.
        requestCompany(false);
        requestCate(false);

        // The grid is bound after a fixed delay rather than from the callbacks, so a response
        // arriving later is not shown until a refresh.
        insTypeTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(curItem == 0){
                    selectItem01 = selectItemStatus ;
                    insTypeTv.setText("险种类型");
                }else{
                    selectItem02 = selectItemStatus ;
                    insTypeTv.setText("公司类型");
                }
                initItemAdapter(curItem);
            }
        },500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Categories return "SELECT_INSURANCE" with "SELECT_ITEM_01", and companies return
        // "SELECT_COMPANY" with "SELECT_ITEM_02". The position indexes whichever list is on
        // display.
        if(curItem == 0){
            selectItem01 = position ;
            intent.putExtra("SELECT_INSURANCE",itemCates.get(selectItem01));
            intent.putExtra("SELECT_ITEM_01",selectItem01);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            selectItem02 = position ;
            intent.putExtra("SELECT_COMPANY",itemCompanys.get(selectItem02));
            intent.putExtra("SELECT_ITEM_02",selectItem02);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /** 设置数据到每个Item备选项 **/
    private void initItemAdapter(int item){
        // The first call creates the adapter and attaches it to the grid. Later calls only
        // re-point items and notify, so the same adapter redraws with the other list.
        if(whereAdapter == null){
            whereAdapter = new WhereAdapter();
            if(item == 0){
                items = itemCates;
            }else{
                items = itemCompanys ;
            }
            listView.setAdapter(whereAdapter);
        }else{
            if(item == 0){
                items = itemCates;
            }else{
                items = itemCompanys ;
            }
            whereAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Re-requests only the list on display; its callback then rebinds the grid.
        if(curItem == 0){
            requestCate(true);
        }else{
            requestCompany(true);
        }
    }

    /**
     * Empty because the grid only allows pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void requestCompany(final boolean refresh){
        InsApi.company(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The response is cast to a list of Item, which the API must deliver.
                itemCompanys = (List<Item>) obj ;

                // On refresh, stops the pull spinner, rebinds the grid and shows the empty-data
                // view when the list is empty.
                if(refresh){
                    items = itemCompanys ;
                    listView.onRefreshComplete();
                    initItemAdapter(curItem);
                    if(itemCompanys.size() > 0){
                        defaultView.setVisibility(View.GONE);
                    }else{
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    }
                }
            }
        });
    }
    private void requestCate(final boolean refresh){
        InsApi.cate(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Same handling as requestCompany, but for the category list.
                itemCates = (List<Item>) obj ;

                if(refresh){
                    items = itemCates ;
                    listView.onRefreshComplete();
                    initItemAdapter(curItem);
                    if(itemCates.size() > 0){
                        defaultView.setVisibility(View.GONE);
                    }else{
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    }
                }
            }
        });
    }
    /**
     * Reads the outer items field, so re-pointing items and notifying switches what the grid
     * shows.
     */
    class WhereAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView nameTv ;
            if(convertView == null){
                convertView = LayoutInflater.from(InsuranceScreenListAct.this).inflate(R.layout.item_insurnce_list_where,null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                // The tag holds the TextView itself, so recycled cells skip findViewById.
                convertView.setTag(nameTv);
            }else{
                nameTv = (TextView) convertView.getTag();
            }

            Item item = getItem(position);// 当前

            nameTv.setText(item.name);

            // The cell whose position equals the chosen index of the current list gets the blue
            // bordered style. Every other cell gets the grey hollow style, so recycled cells never
            // keep a stale highlight.
            if(curItem == 0){
                if(position == selectItem01){
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(R.color.text_color_blue));
                }else{
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(R.color.text_color_3));
                }
            }else{
                if(position == selectItem02){
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(R.color.text_color_blue));
                }else{
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(R.color.text_color_3));
                }
            }
            return convertView;
        }
    }
}
