/*
 * Shows one status slice of the customer list as a pull-to-refresh list that loads page by page
 * through CustomerApi.typeList, passing 7, the status given to the constructor, and the current
 * page. Pulling down resets to page 1 and replaces the list; pulling up requests the next page and
 * appends it. An empty later page or a failed load-more rolls the page number back. Tapping a row
 * opens CustomerDetailAct, and the adapter receives the activity's phoneWindow callback for call
 * requests.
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

@SuppressLint("ValidFragment")
public class GodLockFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private View baseView;
    private PullToRefreshListView listView;
    private DefaultView defaultView;

    /**
     * True after pull-down, false after pull-up; onSuccess uses it to choose replacing over
     * appending.
     */
    private boolean isRefresh=false;
    /**
     * Page numbers start at 1; 1 is also what makes an empty result show the empty-state view.
     */
    private int currPage=1;
    private List<Customer> dataList=new ArrayList<Customer>();
    private int insStatue;
    private GainCustomerAdapter adapter;
    public GainCustomerAdapter.PhoneWindows phoneWindow;

    /**
     * Keeps the status sent with every list request and the callback passed on to the adapter.
     */
    public GodLockFragment(int insStatue, GainCustomerAdapter.PhoneWindows phoneWindow){
        this.insStatue=insStatue;
        this.phoneWindow=phoneWindow;
    }

    @SuppressLint("ValidFragment")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView= inflater.inflate(R.layout.fragment_god_lock_list,null);
        initView();
        return baseView;
    }

    private void initView(){
        listView=(PullToRefreshListView)baseView.findViewById(R.id.fragment_god_lock_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up loading.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        defaultView=(DefaultView)baseView.findViewById(R.id.default_view);
    }

    /**
     * The first page is requested once the host activity has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData(){
        requestCustomerList();
    }

    /**
     *获得客户信息
     */
    private void requestCustomerList() {
       CustomerApi.typeList(7, insStatue, currPage,"",new AsyncCallback() {
           @Override
           public void onSuccess(Object response) {
               listView.onRefreshComplete();

               List<Customer> customers=(List<Customer>)response;
               UIUtils.dismissLoadingDialog();
               // A non-empty page hides the empty-state view, then either replaces the list
               // (refresh) or appends to it (load more).
               if(customers.size()>0){
                        defaultView.setVisibility(View.GONE);
                        if(isRefresh){
                            if(dataList!=null){
                                dataList.clear();
                            }
                            dataList=customers;
                        }else{
                            dataList.addAll(customers);
                        }

                        adapterData();
                    } else{
                        // An empty first page shows the empty-state view and empties the list. An
                        // empty later page means there are no more pages: a toast is shown and the
                        // page number is set back, so the next pull-up asks for the same page
                        // again.
                        if(currPage==1){
                            defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                            if(dataList!=null){
                                dataList.clear();
                            }
                            dataList=customers;
                            adapterData();
                        }else{
                            UIUtils.toastShort("无更多数据");
                            currPage--;
                        }
                    }
           }

           @Override
           public void onFail(int errorCode, String msg) {
               super.onFail(errorCode, msg);
               listView.onRefreshComplete();
               // On failure only a load-more undoes its increment; a refresh has already reset the
               // page to 1.
               if(!isRefresh&&currPage>1){
                   currPage--;
               }
           }
       });
    }

    /**
     * 处理返回数据
     */
    private void adapterData() {
            // The first call creates the adapter and attaches it; later calls hand over the
            // current list and refresh the rows.
            if (adapter == null) {
                adapter = new GainCustomerAdapter(getActivity(),false);
                adapter.setData(dataList);
                adapter.setPhoneWindow(phoneWindow);
                listView.setAdapter(adapter);
            } else {
                adapter.setPhoneWindow(phoneWindow);
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count header views; with one header, position 3 maps to dataList index 2.
        // The bounds check ignores taps on rows past the data, such as footers.
        int realPostion=position-listView.getRefreshableView().getHeaderViewsCount();
        if(realPostion<dataList.size()){
            startActivity(new Intent(getActivity(),CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID",String.valueOf(dataList.get(realPostion).id)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to page 1 so onSuccess replaces the current data.
        isRefresh=true;
        currPage=1;
        requestCustomerList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Increments the page before the request; onSuccess and onFail undo this when nothing new
        // arrives.
        isRefresh=false;
        currPage++;
        requestCustomerList();
    }
}
