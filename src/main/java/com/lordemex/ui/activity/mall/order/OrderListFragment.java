/*
 * Shows a paged, pull-to-refresh list of orders filtered by orderStatue, which is passed in the
 * constructor and kept across recreation through the saved state bundle. Pulling down resets to
 * page 1 and replaces the list; pulling up requests the next page and appends it. Each response
 * goes through requestOrderList into the shared orders list and then initAdapter. onActivityResult
 * and the adapter's listeners call back into the pull-down path to reload after detail, pay or
 * edit screens finish.
 */
package com.lordemex.ui.activity.mall.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView orderListView;
    private OrderListAdapter listAdapter;
    private List<Order> orders = new ArrayList<>();
    /**
     * The 1-based page last requested; it is stepped back when a load-more page comes back empty
     * or fails.
     */
    private int currPage = 1;
    private int orderStatue;
    private View baseView;
    private DefaultView defaultTv;
    /**
     * True for a pull-down reload and false for a pull-up load-more; requestOrderList reads it to
     * choose between replacing and appending.
     */
    private boolean isRefresh;

    public OrderListFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrderListFragment(int orderStatue) {
        this.orderStatue = orderStatue;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the status filter, because recreation uses the no-argument constructor and
        // loses the value set by the other constructor.
        if (savedInstanceState != null)
            orderStatue = savedInstanceState.getInt("orderStatue");
        baseView = inflater.inflate(R.layout.fragment_order_list, null);
        initView();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orderStatue", orderStatue);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView() {
        orderListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
        orderListView.setOnItemClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultTv = (DefaultView) baseView.findViewById(R.id.default_view);
        defaultTv.showView(DefaultView.DEFAULT_NULL_ORDER);

    }

    private void initData() {
        requestOrderList();
    }

    /**
     * Calls setList every time because requestOrderList may point orders at a new list object,
     * which the adapter would otherwise not see.
     */
    private void initAdapter() {
        if (listAdapter == null) {
            listAdapter = new OrderListAdapter(getActivity());
            listAdapter.setList(orders);
            orderListView.setAdapter(listAdapter);
        } else {
            listAdapter.setList(orders);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求订单列表
     */
    private void requestOrderList() {
        OrderApi.orderList(orderStatue, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object entity) {
                orderListView.onRefreshComplete();
                // A non-empty reply replaces the list on refresh or is appended on load-more. An
                // empty page 1 shows the empty view with an empty list. An empty later page shows
                // a toast and steps the page back, e.g. an empty page 3 sets currPage to 2, so the
                // next pull-up asks for page 3 again.
                List<Order> orderRe = (List<Order>) entity;
                if (orderRe.size() > 0) {
                    defaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (orders != null) {
                            orders.clear();
                        }
                        orders = orderRe;
                    } else {
                        orders.addAll(orderRe);
                    }
                    initAdapter();
                } else if (currPage == 1) {
                    defaultTv.setVisibility(View.VISIBLE);
                    if (orders != null) {
                        orders.clear();
                    }
                    orders = orderRe;
                    initAdapter();
                } else {
                    UIUtils.toastShort("无更多数据");
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                orderListView.onRefreshComplete();
                // Only a failed load-more past page 1 steps the page back; a failed refresh keeps
                // page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to a data index by removing header rows, e.g. position 1 with
        // one header gives index 0; out-of-range indexes are ignored.
        int p = position - orderListView.getRefreshableView().getHeaderViewsCount();
        if (orders.size() > p && p >= 0) {
            startActivityForResult(
                    new Intent(getActivity(), OrderDetailAct.class)
                            .putExtra("EXTRA_ORDER_ID", listAdapter
                                    .getItem(p).order_id),
                    OrderListAct.REQUEST_DETAIL);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currPage = 1;
        isRefresh = true;
        // Clears the list shared with the adapter right away, before the new page arrives.
        orders.clear();
        requestOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage++;
        isRefresh = false;
        requestOrderList();
    }

    /**
     * Public entry point the adapter's listeners use to reload from page 1.
     */
    public void onRefresh() {
        onPullDownToRefresh(orderListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a successful pay result, and re-enables the adapter's pay button when pay
        // is cancelled. It also reloads when the detail screen returns RESULT_RE, and when request
        // code 0 returns RESULT_OK.
        if (requestCode == OrderListAct.REQUEST_PAY
                && resultCode == Activity.RESULT_OK) {
            onPullDownToRefresh(orderListView);
        }
        if (requestCode == OrderListAct.REQUEST_PAY
                && resultCode == Activity.RESULT_CANCELED) {
            OrderListAdapter.isPay = true;
        }
        if (requestCode == OrderListAct.REQUEST_DETAIL
                && resultCode == OrderListAct.RESULT_RE) {
            onPullDownToRefresh(orderListView);
        }
        if (requestCode == 0
                && resultCode == Activity.RESULT_OK) {
            onPullDownToRefresh(orderListView);
        }
    }
}
