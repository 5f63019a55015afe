/*
 * Shows one list of insurance orders for a given orderStatue, fetched page by page from
 * InsApi.orderList into an IOrderAdapter inside a pull-to-refresh list. Pull-down sets currPage to
 * 1 and isRefresh so a response replaces insOrders; pull-up advances currPage and appends.
 * orderStatue comes from the constructor and is carried through saved state so a recreated
 * fragment asks for the same list.
 */
package com.lordemex.ui.activity.mine.insorder;

import android.annotation.SuppressLint;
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
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class InsuranceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private View baseView;

    private PullToRefreshListView orderListView;

    private DefaultView defaultView;

    private IOrderAdapter listAdapter;

    private List<InsOrder> insOrders = new ArrayList<>();

    private boolean isRefresh = false;

    private int currPage = 1;
    private int orderStatue;

    /**
     * The no-argument constructor is what the system uses on recreation; orderStatue is then read
     * back from saved state in onCreateView.
     */
    public InsuranceFragment() {
    }

    @SuppressLint("ValidFragment")
    public InsuranceFragment(int orderStatue){
        this.orderStatue = orderStatue;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the value written in onSaveInstanceState before any request uses it.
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

    private void initView(){
        orderListView = (PullToRefreshListView)baseView.findViewById(R.id.fragment_order_list_view);
        orderListView.setOnItemClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The shared layout's title bar is hidden in this list.
        baseView.findViewById(R.id.item_system_msg_title_layout).setVisibility(View.GONE);
        defaultView = (DefaultView)baseView.findViewById(R.id.default_view);
        defaultView.showView(DefaultView.DEFAULT_NULL_ORDER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The first load leaves isRefresh false and currPage 1, so its rows are appended to the
     * initially empty list, and a failure there changes no page.
     */
    private void initData(){
        requestOrderList();
    }


    private void requestOrderList(){

        InsApi.orderList(orderStatue, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                orderListView.onRefreshComplete();
                List<InsOrder> orders = (List<InsOrder>)obj;
                UIUtils.dismissLoadingDialog();
                // Rows arriving hide the empty view; a refresh replaces the list and a load-more
                // appends.
                if(orders.size()>0){
                    defaultView.setVisibility(View.GONE);
                    if(isRefresh){
                        if(insOrders !=null) insOrders.clear();
                        insOrders = orders;
                    }else{
                        insOrders.addAll(orders);
                    }
                    adapterData();
                }else{
                    // An empty first page clears the rows and shows the empty view. An empty later
                    // page keeps the rows, shows a toast and steps back, e.g. page 4 empty leaves
                    // currPage 3 so the next pull-up retries 4.
                    if(currPage == 1){
                        defaultView.setVisibility(View.VISIBLE);
                        if(insOrders !=null) insOrders.clear();
                        insOrders = orders;
                        adapterData();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                orderListView.onRefreshComplete();
                // Only a failed load-more rolls back its increment.
                if(!isRefresh && currPage > 1){
                    currPage--;
                }
            }
        });
    }

    private void adapterData(){
        // The first result creates and attaches the adapter; later ones pass the new list and
        // orderStatue and notify.
        if(listAdapter == null){
            listAdapter = new IOrderAdapter(getActivity());
            listAdapter.setInsOrders(insOrders,orderStatue);
            orderListView.setAdapter(listAdapter);
        }else{
            listAdapter.setInsOrders(insOrders,orderStatue);
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestOrderList();
    }

    /**
     * Increments before requesting; the callback undoes this if the page fails or comes back
     * empty.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestOrderList();
    }
}
