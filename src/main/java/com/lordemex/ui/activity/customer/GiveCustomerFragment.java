/*
 * Shows a paged, pull-to-refresh list of customers for one insStatue value, loaded through
 * CustomerApi and drawn by GainCustomerAdapter in give-customer mode. Pulling down reloads page 1
 * and replaces dataList; pulling up requests the next page and appends it. currPage is moved
 * before each request and stepped back when a later page comes back empty or fails. isRefresh
 * tells the shared callback which kind of pull started the request. Tapping a row opens
 * CustomerDetailAct with that customer's id.
 */
package com.lordemex.ui.activity.customer;

import android.annotation.SuppressLint;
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
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称: 描述：保险客户(已签单、未签单)
 */
@SuppressLint("ValidFragment")
public class GiveCustomerFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {
    /**
     * Set by each pull handler before its request; the first load leaves it false and so appends
     * to the empty list.
     */
    private boolean isRefresh = false;
    private View baseView;
    private PullToRefreshListView orderListView;
    private GainCustomerAdapter adapter;
    /**
     * Page most recently requested, starting at 1.
     */
    private int currPage = 1;
    private DefaultView defaultView;

    private List<Customer> dataList = new ArrayList<Customer>();
    private int insStatue;
    public GainCustomerAdapter.PhoneWindows phoneWindow;

    @SuppressLint("ValidFragment")
    public GiveCustomerFragment(int insStatue, GainCustomerAdapter.PhoneWindows phoneWindow) {
        this.insStatue = insStatue;
        this.phoneWindow = phoneWindow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_give_customer_ins_list, null);
        initView();
        return baseView;
    }

    private void initView() {
        orderListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_give_customer_ins_list_view);
        orderListView.setOnItemClickListener(this);
        orderListView.setOnRefreshListener(this);
        // BOTH enables pull down to refresh and pull up to load more.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView = (DefaultView) baseView.findViewById(R.id.default_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has bound the list and the default view.
        initData();

    }

    private void initData() {
        requestGiveCustomerList();
    }

    private void requestGiveCustomerList() {
        CustomerApi.typeList(6, insStatue, currPage, "", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull animation before the result is handled.
                orderListView.onRefreshComplete();
                List<Customer> customers = (List<Customer>) obj;
                UIUtils.dismissLoadingDialog();
                if (customers.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // A refresh clears the old list and adopts the returned one; a load-more
                    // appends, e.g. a first page of 10 rows plus a second page of 10 gives 20.
                    if (isRefresh) {
                        if (dataList != null) {
                            dataList.clear();
                        }
                        dataList = customers;
                    } else {
                        dataList.addAll(customers);
                    }
                    adapterData();
                } else {
                    // An empty first page shows the empty-state view and empties the list. An
                    // empty later page undoes the pull-up increment, so the next pull asks for the
                    // same page again.
                    if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (dataList != null) {
                            dataList.clear();
                        }
                        dataList = customers;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                super.onFail(errorCode, msg);
                orderListView.onRefreshComplete();
                // Only a failed load-more steps the page back; a failed refresh leaves currPage at
                // 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * dataList may now be a different list object, so setData runs every time to keep the adapter
     * pointing at the current list; the adapter itself is created lazily on the first result.
     */
    private void adapterData() {
        if (adapter == null) {
            adapter = new GainCustomerAdapter(getActivity(),true);
            adapter.setPhoneWindow(phoneWindow);
            adapter.setData(dataList);
            orderListView.setAdapter(adapter);
        } else {
            adapter.setPhoneWindow(phoneWindow);
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows added by the pull-to-refresh list so the position indexes
        // dataList.
        position = position - orderListView.getRefreshableView().getHeaderViewsCount();
        if (position < dataList.size()) {
            startActivity(new Intent(getActivity(), CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID",
                    String.valueOf(dataList.get(position).id)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        this.isRefresh = true;
        currPage = 1;
        requestGiveCustomerList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        this.isRefresh = false;
        currPage += 1;
        requestGiveCustomerList();
    }
}
