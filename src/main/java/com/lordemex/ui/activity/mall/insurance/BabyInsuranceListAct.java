/*
 * Shows a paged pull-to-refresh list of SelectIns entries loaded by InsApi.selectInslist for a key
 * from the starting intent, and opens an entry's action URL in H5Act when it is tapped. currPage
 * and isRefresh are shared by the pull handlers and the request callback. A pull-down asks for
 * page 1 and replaces the list, and a pull-up asks for the next page and appends to it. An empty
 * or failed later page steps currPage back. The title's eye icon toggles a stored price
 * preference, sends a broadcast and redraws the list.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.SelectIns;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class BabyInsuranceListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{

    private BaseTitle baseTitle;
    private PullToRefreshListView insuranceListView;
    private DefaultView defaultView;
    private InsuranceProductAdapter adapter;

    /**
     * False at first, so the first load appends to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Pages are counted from 1, and page 1 is the only page that can show the empty-data view.
     */
    private int currPage = 1;

    private List<SelectIns> insGoods = new ArrayList<>();

    public static final String ACT_KEY = "ACT_KEY";
    public static final String ACT_TITLE = "ACT_TITLE";

    /**
     * Stays empty unless the intent carries ACT_KEY, and the key is sent with every page request.
     */
    private String key = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_baby_insurance_list);

        insuranceListView = (PullToRefreshListView)findViewById(R.id.act_baby_insurance_list_view);
        insuranceListView.setOnItemClickListener(this);
        insuranceListView.setOnRefreshListener(this);
        // BOTH turns on pull-down (refresh) and pull-up (next page).
        insuranceListView.setMode(PullToRefreshBase.Mode.BOTH);

        defaultView = (DefaultView) findViewById(R.id.act_baby_insurance_default_view);
        // This placeholder stays until a response with entries hides it.
        defaultView.showView(DefaultView.DEFAULT_NULL_ORDER);
    }

    private int eyeIconRes;

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle)findViewById(R.id.title);

        registerTitleBack();

        if (getIntent().hasExtra(ACT_TITLE)){
            setTitleContent(getIntent().getStringExtra(ACT_TITLE));
        }

        if (getIntent().hasExtra(ACT_KEY)){
            key = getIntent().getStringExtra(ACT_KEY);
        }

        // Defaults to true when the preference has never been saved, so the selected icon shows at
        // first.
        if (PreferencesUtil.getBoolean("SP_PRICE_CB",true)){
            eyeIconRes = R.mipmap.btn_eye_s_01;
            baseTitle.getRightImage().setSelected(true);
        }else {
            eyeIconRes = R.mipmap.btn_eye_n_01;
            baseTitle.getRightImage().setSelected(false);
        }
        registerTitleRightImg(eyeIconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the selection state; the new state is then saved, broadcast and shown by
                // the icon.
                baseTitle.getRightImage().setSelected(!baseTitle.getRightImage().isSelected()?true:false);
                boolean showPrice = baseTitle.getRightImage().isSelected();
                PreferencesUtil.putBoolean("SP_PRICE_CB",showPrice);
                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_action"));

                if (showPrice){
                    baseTitle.getRightImage().setImageResource(R.mipmap.btn_eye_s_01);
                }else{
                    baseTitle.getRightImage().setImageResource(R.mipmap.btn_eye_n_01);
                }
                // The adapter is null until the first successful response.
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });

       this.setResult(RESULT_OK);
    }

    @Override
    protected void initData() {
        super.initData();
        requestBabyInsuList();
    }

    private void requestBabyInsuList(){
        InsApi.selectInslist(key, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull spinner before either branch runs.
                insuranceListView.onRefreshComplete();
                List<SelectIns> selects = (List<SelectIns>)obj;
                UIUtils.dismissLoadingDialog();
                if (selects.size() > 0){
                    defaultView.setVisibility(View.GONE);
                    // A refresh clears the old list and takes the new page's list. Otherwise the
                    // page is appended to the current list.
                    if (isRefresh){
                        if (insGoods != null){
                            insGoods.clear();
                        }
                        insGoods = selects;
                    }else {
                        insGoods.addAll(selects);
                    }
                    initAdapter();
                }else{
                    // An empty first page shows the empty-data view and an empty list. An empty
                    // later page steps back: for example, an empty page 3 sets currPage back to 2,
                    // so the next pull-up asks for 3 again.
                    if (currPage == 1){
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insGoods != null){
                            insGoods.clear();
                        }
                        insGoods = selects;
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
                insuranceListView.onRefreshComplete();
                // A failed later page steps currPage back so the next pull-up asks for it again.
                if (currPage > 1){
                    currPage--;
                }
                // Only a ret of -11 switches the placeholder to the no-network view; other
                // failures leave the placeholder unchanged.
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    /**
     * Creates the adapter once and then only hands it the current list, because a refresh can
     * replace the insGoods reference.
     */
    private void initAdapter(){
        if (adapter == null){
            adapter = new InsuranceProductAdapter();
            adapter.setData(this, insGoods,false,"");
            insuranceListView.setAdapter(adapter);
        }else {
            adapter.setData(this, insGoods,false,"");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views. For example, with one header, position 1 maps to
        // entry 0.
        int index = position-insuranceListView.getRefreshableView().getHeaderViewsCount();
        // Taps on rows past the data, such as a footer, are ignored.
        if (index < insGoods.size()) {
            startActivity(new Intent(this,H5Act.class).putExtra("url",insGoods.get(index).action.url));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        this.isRefresh = true;
        this.currPage = 1;
        requestBabyInsuList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        this.isRefresh = false;
        // The page number is increased before the request, and the callback steps it back if that
        // page is empty or fails.
        currPage ++;
        requestBabyInsuList();
    }
}
