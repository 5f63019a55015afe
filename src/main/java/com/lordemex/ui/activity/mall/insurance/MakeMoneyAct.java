/*
 * Shows a paged, pull-to-refresh list of insurance goods below a header of four banner images,
 * filtered by a category id and a company id picked in InsuranceScreenListAct. initData starts
 * three separate requests: one page of goods, the banner pictures, and the message counts that
 * drive the red dot. A pull-down resets to page 1 and replaces insGoods. A pull-up advances
 * currPage and appends, and an empty or failed later page rolls currPage back. Filter choices come
 * back through onActivityResult, which updates cateId and companyId and both filter bars before
 * reloading through initData.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.BaseMsg;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.MoneyIconBanner;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MakeMoneyAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{

    /**
     * Keys read from the result Intent in onActivityResult for the chosen category Item and
     * company Item.
     */
    public static final String SELECT_INSURANCE = "SELECT_INSURANCE";//传参
    public static final String SELECT_COMPANY = "SELECT_COMPANY";//传参
    /**
     * Result keys holding the positions kept in select01 and select02, which are sent out again as
     * SELECT_ITEM on the next launch.
     */
    public static final String SELECT_ITEM_01 = "SELECT_ITEM_01";//传参
    public static final String SELECT_ITEM_02 = "SELECT_ITEM_02";//传参

    /**
     * Outgoing extras: SELECT_PAGES is 0 for the category screen and 1 for the company screen, and
     * SELECT_ITEM is the position to preselect.
     */
    public static final String SELECT_ITEM = "SELECT_ITEM";//传参
    public static final String SELECT_PAGES = "SELECT_PAGES";//传参



    public static final String MALL_INIT = "MALL_INIT" ;

    /**
     * Floating copy of the filter bar, toggled by the scroll listener at the end of the class.
     */
    private LinearLayout flowView;
    private View headView;
    private PullToRefreshListView listView;
    private BaseTitle titleView;
    private CheckBox eyeIcon;
    private InsuranceAdapter adapter;
    /**
     * True when the next non-empty reply should replace insGoods rather than be appended to it.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page sent by requestData; a pull-up increments it before the request, and it is
     * stepped back when that page is empty or fails.
     */
    private int currPage =1;
    private List<Goods> insGoods = new ArrayList<>();
    private String cateId = "";//险种Id  传空 全部险种
    private String companyId = "";//保险公司Id
    /**
     * One label pair per filter bar; onActivityResult always writes the same text into both pairs
     * so the two bars stay in step.
     */
    private TextView liftTv,rightTv,liftTv01,rightTv01;
    /**
     * Positions last chosen on the category and company screens, both starting at 0, passed back
     * out so those screens can preselect them.
     */
    private int select01 = 0;
    private int select02 = 0;
    /**
     * Unread-message dot in the title bar.
     */
    private ImageView redIv;

    /**
     * Adds two header views above the goods, the first holding the four banner images, and enables
     * pulling in both directions. Because of these headers, positions passed to onItemClick must
     * be offset by getHeaderViewsCount().
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.fragment_insurance_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_insurance_list_view);
        headView = LayoutInflater.from(this).inflate(R.layout.act_insurance_list_head,null);
        listView.getRefreshableView().addHeaderView(headView);
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.act_insurance_list_head_02,null));
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(listener);

        // The header filter bar and its floating copy open the same screens, so each pair shares a
        // case in onClick.
        findViewById(R.id.act_select_lift_layout).setOnClickListener(this);
        findViewById(R.id.act_select_right_layout).setOnClickListener(this);
        findViewById(R.id.act_select_lift_layout_01).setOnClickListener(this);
        findViewById(R.id.act_select_right_layout_01).setOnClickListener(this);
        flowView = (LinearLayout) findViewById(R.id.act_insurance_index_layout_01);
        liftTv = (TextView) findViewById(R.id.act_select_lift_tv);
        rightTv = (TextView) findViewById(R.id.act_select_right_tv);
        liftTv01 = (TextView) findViewById(R.id.act_select_lift_tv01);
        rightTv01 = (TextView) findViewById(R.id.act_select_right_tv01);

        // Order matters: imageList index i shows bannerList entry i in requestPicture and is
        // opened by openBanner(i).
        imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv01));
        imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv02));
        imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv03));
        imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv04));

        redIv = (ImageView) findViewById(R.id.title_right_red_new);

        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setOnClickListener(this);
        }

    }

    /**
     * The eye checkbox stores its state under SP_PRICE_CB, broadcasts the login action so
     * registered receivers refresh, and redraws the list.
     */
    @Override
    protected void initTitle() {
        super.initTitle();
        titleView = (BaseTitle) findViewById(R.id.title);
        titleView.setTitleContent("去赚钱");
        registerTitleBack();

        eyeIcon = (CheckBox) titleView.findViewById(R.id.fragment_eye_icon);
        eyeIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtil.putBoolean("SP_PRICE_CB",isChecked);
                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_action"));
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        titleView.findViewById(R.id.fragment_msg_icon).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Restores the checkbox, defaulting to checked when nothing is stored; setChecked fires
        // the listener above only when the state actually changes.
        if (PreferencesUtil.getBoolean("SP_PRICE_CB", true)){
            eyeIcon.setChecked(true);
        }else {
            eyeIcon.setChecked(false);
        }

        // Then reloads the current page and the banners and rechecks the message dot;
        // onActivityResult calls this method again after a filter change.
        if (adapter!=null)
        adapter.notifyDataSetChanged();
        requestData();
        requestPicture();
        initMsgRed();
    }

    /**
     * The dot is hidden only when the system, message and collection counts are all zero or below,
     * and any positive count shows it. The counts arrive as strings and are parsed with
     * Integer.valueOf.
     */
    private void initMsgRed() {

        MessageApi.msg(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                BaseMsg baseMsg = (BaseMsg) obj;
                Intent i = new Intent();
                if (Integer.valueOf(baseMsg.sys.count) <= 0 && Integer.valueOf(baseMsg.msg.count)<=0 && Integer.valueOf(baseMsg.collect.count) <=0) {
                    redIv.setVisibility(View.INVISIBLE);
                }else {
                    redIv.setVisibility(View.VISIBLE);
                }
                sendBroadcast(i);
            }
        });
    }


    /**
     * The first load creates the adapter, and later loads hand it insGoods again. This is needed
     * because requestData may have replaced insGoods with a different list object.
     */
    private void initAdapter() {
        if (adapter == null){
            adapter = new InsuranceAdapter();
            adapter.setData(insGoods,this);
            listView.setAdapter(adapter);
        }else {
            adapter.setData(insGoods,this);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracts the header count to get an index into insGoods. For example, if
        // getHeaderViewsCount() returns 2, position 2 maps to index 0, and taps on a header give a
        // negative p and are ignored.
        int p = i - listView.getRefreshableView().getHeaderViewsCount();
        if (insGoods != null && insGoods.size() >0 && p >=0 && i > 0){
            startActivity(new Intent(this,H5Act.class).putExtra("url",insGoods.get(p).goods_url));
        }

    }

    /**
     * A pull-down marks the reply as a replacement of page 1 and also reloads the banners.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestData();
        requestPicture();
    }

    /**
     * A pull-up appends. Because currPage is rolled back on an empty or failed page, a repeat pull
     * asks for the same page again.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestData();
    }

    /**
     * Fetches page currPage for the current cateId and companyId. An empty page 1 empties the
     * list, so a filter with no matches shows no rows. An empty later page shows a no-more-data
     * toast and steps back: from page 3 a pull-up requests page 4, gets nothing, and currPage
     * returns to 3.
     */
    private void requestData() {
        InsApi.list(cateId, companyId,currPage,new AsyncCallback(){
            @Override
            public void onSuccess(Object obj) {
                // The refresh animation is stopped first, whatever the reply holds.
                listView.onRefreshComplete();
                List<Goods> objs = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (objs.size() > 0){

                    if (isRefresh){
                        if (insGoods!=null)insGoods.clear();
                        // insGoods now points at the reply list itself, so later appends go into
                        // that list.
                        insGoods = objs;
                    }else {
                        insGoods.addAll(objs);
                    }

                    initAdapter();
                }else {
                    if (currPage == 1){
                        if (insGoods!=null)insGoods.clear();
                        insGoods = objs;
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
                // Only a pull-up advanced the page, so only that case is undone.
                if (!isRefresh && currPage > 1) currPage--;
            }
        });
    }

    /**
     * Banner entries from the server, index-aligned with imageList and replaced as a whole by each
     * requestPicture reply.
     */
    private List<MoneyIconBanner> bannerList = new ArrayList<>();
    private List<ImageView> imageList = new ArrayList<>();

    private void requestPicture(){
        InsApi.InsPicture(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                bannerList = (List<MoneyIconBanner>) obj;
                // Entry i is drawn center-cropped into imageList.get(i), so the server's order
                // decides which header image shows it; a null entry leaves its image untouched.
                for (int i = 0; i < bannerList.size(); i++) {
                    MoneyIconBanner banner = bannerList.get(i);
                    if (banner!=null){
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)

                                .build();
                        x.image().bind(imageList.get(i),banner.pic,imageOptions);
                    }
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Request code 1 goes to the category screen (page 0, preselect select01) and code 2 to
        // the company screen (page 1, preselect select02). onActivityResult reads the extras
        // without checking the code.
        switch (v.getId()) {
            case R.id.act_select_lift_layout:
            case R.id.act_select_lift_layout_01:
                startActivityForResult(new Intent(this,InsuranceScreenListAct.class).putExtra(SELECT_PAGES,0).putExtra(SELECT_ITEM,select01),1);
                break;
            case R.id.act_select_right_layout:
            case R.id.act_select_right_layout_01:
                startActivityForResult(new Intent(this,InsuranceScreenListAct.class).putExtra(SELECT_PAGES,1).putExtra(SELECT_ITEM,select02),2);
                break;
            // Taps before requestPicture has filled that index are ignored.
            case R.id.act_insurance_title_iv01:
                openBanner(0);
                break;
            case R.id.act_insurance_title_iv02:
                openBanner(1);
                break;
            case R.id.act_insurance_title_iv03:
                openBanner(2);
                break;
            case R.id.act_insurance_title_iv04:
                openBanner(3);
                break;

            // The message icon opens the inbox only for a logged-in user and otherwise starts the
            // login flow.
            case R.id.fragment_msg_icon:
                if (App.getsInstance().isLogin()){
                    startActivity(new Intent(this, MessageAct.class));
                }else {
                    App.getsInstance().goLogin();
                }
                break;
        }
    }
    private void openBanner(int index) {
        if (bannerList != null && index < bannerList.size() && bannerList.get(index) != null) {
            setTypeData(bannerList.get(index));
        }
    }

    /**
     * Applies whichever of the category and company Items came back. An Item named 全部 ("all") gets
     * the label 全部险种 or 全部公司 on both bars. Any returned data also resets paging to a fresh
     * replacement of page 1, but the reload runs only on RESULT_OK. BabyInsuranceListAct, also
     * started with request code 1, goes through this same handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!= null) {
            Item item = (Item) data.getSerializableExtra(SELECT_INSURANCE);
            if (item != null) {
                cateId = item.id;
                if (item.name.equals("全部")) {
                    liftTv.setText("全部险种");
                    liftTv01.setText("全部险种");
                } else {
                    liftTv.setText(item.name);
                    liftTv01.setText(item.name);
                }
            }
            Item companyItem = (Item) data.getSerializableExtra(SELECT_COMPANY);
            if (companyItem != null) {
                companyId = companyItem.id;
                if (companyItem.name.equals("全部")) {
                    rightTv.setText("全部公司");
                    rightTv01.setText("全部公司");
                }else {
                    rightTv.setText(companyItem.name);
                    rightTv01.setText(companyItem.name);
                }
            }
            // hasExtra guards keep the earlier position when a screen returns only one of the two
            // keys.
            if (data.hasExtra(SELECT_ITEM_01)) {
                select01 = data.getExtras().getInt(SELECT_ITEM_01);
            }
            if (data.hasExtra(SELECT_ITEM_02)) {
                select02 = data.getExtras().getInt(SELECT_ITEM_02);
            }

            isRefresh = true;
            currPage = 1;
        }
            if (resultCode == Activity.RESULT_OK) {
                initData();
            }
    }

    /**
     * Dispatches on action.type: "web" opens action.url in H5Act, "exclusive" opens
     * BabyInsuranceListAct with the action's title and key, and any other type does nothing.
     */
    public void setTypeData(MoneyIconBanner moneyIcon){
        if (moneyIcon.action.type.equals("web")){
            this.startActivity(new Intent(this,H5Act.class).putExtra("url",moneyIcon.action.url));
        }else if (moneyIcon.action.type.equals("exclusive")){
            this.startActivityForResult(new Intent(this,BabyInsuranceListAct.class).putExtra("ACT_TITLE",moneyIcon.action.title).putExtra("ACT_KEY",moneyIcon.action.key),1);
        }
    }

    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        // Shows the floating filter bar once firstVisibleItem passes 1 and hides it again when the
        // list is back at position 0 or 1.
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 1){
                flowView.setVisibility(View.VISIBLE);
            }else {
                flowView.setVisibility(View.GONE);
            }
        }
    };


}
