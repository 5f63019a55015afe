/*
 * Shows a pageable list of insurance orders fetched through InsApi.orderList, with a search box
 * and back and cancel controls above it. initData loads page 1; pull-down goes back to page 1 and
 * replaces the list, while pull-up asks for the next page and appends it. currPage and isRefresh
 * are shared between the pull handlers and the asynchronous callback. The callback reads them when
 * the reply arrives to decide whether to replace the list, append to it or step the page back.
 * Tapping a row opens that order's url in H5Act.
 */
package com.lordemex.ui.activity.mine.insorder.search;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mine.insorder.IOrderAdapter;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险订单查询
 */
public class MineInsuranceListSearchActivity extends BaseActivity implements PullToRefreshBase
        .OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * 下拉刷新view
     */
    private PullToRefreshListView orderListView;
    /**
     * 是否刷新
     */
    private boolean isRefresh = false;
    /**
     * 当前页数码
     */
    private int currPage = 1;

    /**
     * Created by the first adapterData call and reused afterwards; each later call hands it the
     * current list and orderStatue again.
     */
    private IOrderAdapter listAdapter;

    /**
     * 订单列表
     */
    private List<InsOrder> insOrders = new ArrayList<>();

    /**
     * 订单状态
     */
    private int orderStatue = 0;

    /**
     * Filled by ButterKnife.bind in initView, so these fields stay null until after setContentView
     * and the bind call.
     */
    @BindView(R.id.act_insurance_search_et)
    public ClearEditText etSearch;
    @BindView(R.id.title_left_image)
    public ImageView tvGoBack;

    @BindView(R.id.act_insurance_close_tv)
    TextView tvCancel;

    /**
     * Starts this screen from any Context without extras, so it opens at page 1 with status 0.
     */
    public static void startMineInsuranceListSearchActivity(Context context) {
        Intent intent = new Intent(context, MineInsuranceListSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * The layout must be set before ButterKnife.bind, because binding looks the views up in the
     * content view. Mode BOTH enables both pull directions, so this activity receives pull-down
     * and pull-up callbacks.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_mine_insurance_search);
        ButterKnife.bind(this);
        orderListView = (PullToRefreshListView) findViewById(R.id.fragment_order_list_view);
        orderListView.setOnItemClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);

        tvGoBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // The keyboard's search key shows the typed text in a toast and hides the keyboard.
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击搜索调用
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtils.toastShort(v.getText().toString());
                    closeKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls pass the list
     * again and redraw. Passing the list each time matters because page-1 replies swap insOrders
     * for a new list object.
     */
    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new IOrderAdapter(this);
            listAdapter.setInsOrders(insOrders, orderStatue);
            orderListView.setAdapter(listAdapter);
        } else {
            listAdapter.setInsOrders(insOrders, orderStatue);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load runs with isRefresh false and currPage 1, so a non-empty reply is
        // appended to the empty list.
        requestOrderList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list places header views before the rows, so the raw position is
        // shifted by their count. With one header, a tap on the first order arrives as 1 and
        // becomes 0.
        position = position - orderListView.getRefreshableView().getHeaderViewsCount();

        if (position < insOrders.size()) {
            startActivity(new Intent(this, H5Act.class)
                    .putExtra("url", insOrders.get(position).url));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 and marks the coming reply as a replacement rather than an
        // append.
        isRefresh = true;
        currPage = 1;
        requestOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Pull-up steps to the next page first, and the callback steps back if that page comes
        // back empty or fails. For example, page 2 becomes 3 and falls back to 2.
        currPage++;
        requestOrderList();
    }

    private void requestOrderList() {
        InsApi.orderList(orderStatue, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                orderListView.onRefreshComplete();
                // The result is cast to a list of orders. currPage and isRefresh are read as they
                // stand when the reply arrives, not when the request was sent.
                List<InsOrder> orders = (List<InsOrder>) obj;
                UIUtils.dismissLoadingDialog();
                if (orders.size() > 0) {
                    // A refresh reply replaces the list with the returned one; otherwise the new
                    // page is appended to what is already shown.
                    if (isRefresh) {
                        if (insOrders != null) {
                            insOrders.clear();
                        }
                        insOrders = orders;
                    } else {
                        insOrders.addAll(orders);
                    }
                    adapterData();
                } else if (currPage == 1) {
                    // An empty page 1 means there are no orders, so the list is emptied and
                    // redrawn.
                    if (insOrders != null) {
                        insOrders.clear();
                    }
                    insOrders = orders;
                    adapterData();
                } else {
                    // An empty later page means the end was reached, so the page number is stepped
                    // back and the next pull-up asks for the same page again.
                    UIUtils.toastShort("无更多数据");
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                orderListView.onRefreshComplete();
                // Only a failed pull-up past page 1 steps the page back, for example 3 to 2; a
                // failed refresh keeps page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * The back image closes the screen, and the cancel text empties the search box and hides the
     * keyboard. The base class sees every click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left_image){
            finish();
        }else if (v.getId() == R.id.act_insurance_close_tv){
            etSearch.setText("");
            closeKeyboard();
        }
    }

    private void closeKeyboard(){
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so it hides the keyboard when it is
        // showing. HIDE_NOT_ALWAYS asks for hiding unless the keyboard was forced open.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
