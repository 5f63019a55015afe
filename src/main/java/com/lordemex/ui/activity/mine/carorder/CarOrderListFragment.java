/*
 * Shows one page at a time of car card orders filtered by the status passed to the constructor,
 * fetched through OrderApi.orderCarList. A pull-down, a call to onRefresh or an "order_status"
 * broadcast reloads page 1 and replaces the list. A pull-up asks for the next page and appends it.
 * The callback and the pull handlers share currPage, isRefresh and orders, so each request reads
 * whatever mode the last trigger set. Views are found in onCreateView and the first request goes
 * out in onActivityCreated, after the views the callback touches exist.
 */
package com.lordemex.ui.activity.mine.carorder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lordemex.ui.bean.entity.CarOrder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 车卡订单列表
 */
@SuppressLint("ValidFragment")
public class CarOrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener
        , PullToRefreshBase.OnRefreshListener2 {
    private View baseView;
    private DefaultView defaultTv;
    private PullToRefreshListView orderListView;
    private CarOrderAdapter listAdapter;
    /**
     * Rows backing the adapter; after a refresh this field points at the list object the callback
     * returned.
     */
    private List<CarOrder> orders = new ArrayList<>();
    /**
     * 1-based page number sent with each request; moved back by one when a pull-up yields nothing
     * or fails.
     */
    private int currPage = 1;
    /**
     * True replaces the list with the next result, false appends to it; it starts false, so the
     * first load appends to the empty list.
     */
    private boolean isRefresh;

    private BroadcastReceiver receiver;
    private int orderStatue;

    public CarOrderListFragment() {
    }

    @SuppressLint("ValidFragment")
    public CarOrderListFragment(int status) {
        // The status is kept in this field and in the saved state, not in the arguments bundle.
        this.orderStatue = status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the filter when the system recreates the fragment through the no-argument
        // constructor.
        if (savedInstanceState != null)
            orderStatue = savedInstanceState.getInt("orderStatue");
        baseView = inflater.inflate(R.layout.fragment_order_list, null);
        initView();
        // Registration happens each time the view is created, and the receiver object is reused.
        registerReceivers();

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
        // BOTH enables pull-down for refresh and pull-up for the next page.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);

        baseView.findViewById(R.id.item_system_msg_title_layout).setVisibility(View.GONE);
        defaultTv = (DefaultView) baseView.findViewById(R.id.default_view);
        // Prepares the empty-order placeholder; the callback decides whether it is shown.
        defaultTv.showView(DefaultView.DEFAULT_NULL_ORDER);
    }

    private void initData() {
        requestOrderList();
    }

    private void initAdapter() {
        // The adapter is created once; later calls hand it the current list and ask it to redraw.
        if (listAdapter == null) {
            listAdapter = new CarOrderAdapter(getActivity());
            listAdapter.setList(orders);
            orderListView.setAdapter(listAdapter);
        } else {
            listAdapter.setList(orders);
            listAdapter.notifyDataSetChanged();
        }
    }

    //车卡订单列表
    private void requestOrderList() {
        OrderApi.orderCarList(orderStatue, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                orderListView.onRefreshComplete();
                List<CarOrder> orderRe = (List<CarOrder>) obj;
                if (orderRe.size() > 0) {
                    defaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (orders != null) {
                            orders.clear();
                        }
                        // Later pull-ups append into this returned list object.
                        orders = orderRe; //刷新数据
                    } else {
                        orders.addAll(orderRe); //加载更多
                    }
                    initAdapter();
                } else {
                    // An empty first page means there are no orders at all, so the placeholder
                    // shows and an empty list is installed.
                    if (currPage == 1) {
                        defaultTv.setVisibility(View.VISIBLE);
                        if (orders != null) {
                            orders.clear();
                        }
                        orders = orderRe; //刷新数据
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Example: on page 2 a pull-up moves to 3, page 3 comes back empty, and
                        // currPage returns to 2 so the next pull-up asks for 3 again.
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure the indicator closes and a pull-up's page increment is undone; the list
                // stays as it was.
                orderListView.onRefreshComplete();
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so one header turns position 1 into index 0.
        int p = position - orderListView.getRefreshableView().getHeaderViewsCount();
        if (orders.size() > p && p >= 0) {
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", orders.get(p).detail_url).putExtra("car_type", 1));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currPage = 1;
        isRefresh = true;
        // Rows are dropped before the reply arrives.
        orders.clear();
        requestOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage += 1;
        isRefresh = false;
        requestOrderList();
    }

    public void onRefresh() {
        // Lets the host trigger the same reload as a pull-down.
        onPullDownToRefresh(orderListView);
    }

    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.order_status":
                            // Reloads the first page and replaces the list with the result.
                            currPage = 1;
                            isRefresh = true;
                            requestOrderList();
                            break;
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.order_status");
        // Registered on the host activity, so onDestroy must unregister it there.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
