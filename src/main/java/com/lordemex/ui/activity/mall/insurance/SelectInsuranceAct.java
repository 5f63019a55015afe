/*
 * Lets the user search a paged list of insurance products and pick some, keeping the picks in
 * addInss keyed by product id. The mode depends on whether the RECOMMENT_INS extra is present. If
 * it is, the passed-in goods start out selected, any number may be chosen, and confirming uploads
 * the comma-joined ids through UserApi.updateIns. Otherwise at most three may be chosen, and the
 * ids go back to the caller as an "&ins=" string. Searching from the keyboard reruns the page-1
 * load with the trimmed text.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.SelectIns;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInsuranceAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {


    /**
     * Extra carrying a List<Goods> to preselect; its presence alone turns on isComment.
     */
    public static final String RECOMMENT_INS = "recomment_ins";//传参
    private BaseTitle titleView;
    private PullToRefreshListView listView;
    private InsuranceProductAdapter adapter;
    private DefaultView defaultView;



    private EditText searchEt;
    private boolean isRefresh = false;
    private int currPage =1;
    private List<SelectIns> insList = new ArrayList<>();
    private String keywrd = "";
    /**
     * Shared buffer for joining ids, reset around each join so a second confirm does not repeat
     * earlier ids.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Chosen products keyed by id, so a product is held at most once; HashMap iteration means the
     * joined ids come out in no fixed order.
     */
    private Map<String,SelectIns> addInss = new HashMap<>();
    private boolean isComment = false ;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_select_insurance);
        titleView = (BaseTitle) findViewById(R.id.title);
        listView = (PullToRefreshListView) findViewById(R.id.act_select_insurance_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_select_insurance_def_view);
        searchEt = (EditText) findViewById(R.id.act_insurance_search_et);
        searchEt.setOnEditorActionListener(actionListener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("选择产品");
        registerTitleRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isComment){
                    // substring drops the trailing comma; for example, ids 12 and 40 give "12,40",
                    // in map order.
                    if (addInss.size()>0){
                        for (SelectIns goods:addInss.values()){
                            sb.append(goods.data.id);
                            sb.append(",");
                        }
                        uploadInsurance(sb.substring(0,sb.length()-1));
                        sb.setLength(0);
                    }else {
                        UIUtils.toastShort("请选择至少一款产品哦！");
                    }

                }else {
                    if (addInss.size()>0){
                        Intent intent = new Intent();
                        sb.setLength(0);
                        // The result string has the form "&ins=12,40", again with the trailing
                        // comma removed.
                        sb.append("&ins=");
                        for (SelectIns goods:addInss.values()){
                            sb.append(goods.data.id);
                            sb.append(",");
                        }
                        intent.putExtra("ins",sb.substring(0,sb.length()-1));
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else {
                        // With nothing chosen the user may still leave: confirming returns
                        // RESULT_OK with no data, so the caller gets no ins extra.
                        UIUtils.alert(SelectInsuranceAct.this, "", "您未选择一款产品，确认现在分享资讯吗？", "现在分享", "继续选择", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SelectInsuranceAct.this.setResult(Activity.RESULT_OK);
                                SelectInsuranceAct.this.finish();
                            }
                        },null);

                    }
                }
            }
        });
    }

    /**
     * Only on success does it clear the selection, dismiss the loading dialog, and close with
     * RESULT_OK.
     */
    private void uploadInsurance(String id) {
        UIUtils.showLoadingDialog(this);
        UserApi.updateIns(id,"",new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                addInss.clear();
                UIUtils.toastShort("上传成功");
                UIUtils.dismissLoadingDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * In recommend mode each passed Goods is wrapped in a SelectIns and keyed by its id before the
     * first load, so those rows start out selected.
     */
    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(RECOMMENT_INS)){
            isComment = true;
            List<Goods> list = (List<Goods>) getIntent().getSerializableExtra(RECOMMENT_INS);
            for (int i = 0; i <list.size(); i++) {
                SelectIns s = new SelectIns();
                s.data = list.get(i);
                addInss.put(list.get(i).id,s);
            }
        }

        requestData();
    }

    /**
     * The search box is read on every request, so a pull-up uses whatever text is there now. A
     * non-empty reply replaces or appends by isRefresh. An empty page 1 shows the empty-data
     * placeholder, and an empty later page steps currPage back.
     */
    private void requestData() {
        keywrd = searchEt.getText().toString().trim();
        InsApi.selectInslist(keywrd,currPage,new AsyncCallback(){
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<SelectIns> objs = (List<SelectIns>) obj;
                UIUtils.dismissLoadingDialog();
                if (objs.size() > 0){
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh){
                        if (insList!=null)insList.clear();
                        insList = objs;
                    }else {
                        insList.addAll(objs);
                    }

                    initAdapter();
                }else {
                    if (currPage == 1){
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insList!=null)insList.clear();
                        insList = objs;
                        initAdapter();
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
                if (!isRefresh && currPage > 1){
                    currPage--;
                }
                // A failure code of -11 switches the placeholder to the no-network view.
                if (ret == -11){
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    /**
     * Every load passes insList, the keyword, addInss and the mode to the adapter, so selection
     * marks reflect the current map after notifyDataSetChanged.
     */
    private void initAdapter() {
        if (adapter == null){
            adapter = new InsuranceProductAdapter();
            adapter.setData(this,insList,true,keywrd);
            adapter.setMapSelect(addInss,isComment);
            listView.setAdapter(adapter);
        }else {
            adapter.setData(this,insList,true,keywrd);
            adapter.setMapSelect(addInss,isComment);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestData();
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Done, search, go and send all start a fresh page-1 search; returning false leaves
            // the keyboard's default handling in place.
            if (i == EditorInfo.IME_ACTION_DONE || i== EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_SEND){
                onPullDownToRefresh(listView);
                UIUtils.hideKeypad(SelectInsuranceAct.this,searchEt);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping a row toggles its id in addInss, and the index is taken against
        // adapter.getData(), the list the adapter currently shows.
        i -= listView.getRefreshableView().getHeaderViewsCount();
        if (isComment){
            if (!addInss.containsKey(adapter.getData().get(i).id)) {
                addInss.put(adapter.getData().get(i).id, adapter.getData().get(i));
            }else {
                addInss.remove(adapter.getData().get(i).id);
            }
        }else {
            if (!addInss.containsKey(adapter.getData().get(i).id)){
                // Size above 2 means three are already chosen, so a fourth addition is refused,
                // while removing is always allowed.
                if (addInss.size()>2){
                    UIUtils.toastShort("最多只能选择三份哦！");
                    return;
                }
                addInss.put(adapter.getData().get(i).id,adapter.getData().get(i));
            }else {
                addInss.remove(adapter.getData().get(i).id);
            }
        }
        adapter.notifyDataSetChanged();
    }




}
