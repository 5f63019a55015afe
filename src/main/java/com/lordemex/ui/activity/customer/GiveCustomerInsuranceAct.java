package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.bean.entity.GiveCustomer;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class GiveCustomerInsuranceAct extends BaseFragmentActivity{
    
    /**
     * Intent extra key for the tab index to open first; initTabCurrent reads it once the adapter
     * exists.
     */
    public static final String EXTRA_CURR_ITEM="EXTRA_CURR_ITEM";
    
    private BaseTitle baseTitle;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    /**
     * Each of these three fragments is created lazily by the adapter the first time its position
     * is requested, then reused.
     */
    private GiveCustomerFragment ListPage00;
    private GiveCustomerFragment ListPage01;
    private GiveCustomerFragment ListPage02;
    
    /**
     * Tab labels, three per successful count request. Because getCount returns this list's size,
     * the pager shows no pages until the request has filled it.
     */
    private List<String> titleData=new ArrayList<String>();
    
    private TextView percentTv;
    private TextView percentIcon;
    private TextView noPercentTv;
    private GiveCustomer giveCustomer=new GiveCustomer();
    /**
     * Scratch buffer shared by the count callback. It is cleared with setLength(0) after every use
     * so that one label's text does not carry into the next.
     */
    private StringBuffer sb=new StringBuffer();
    
    private TextView customerMsgTv;
    private TextView customerMsg;
    
    private RelativeLayout dialogLayout;
    private RelativeLayout bgLayout;
    private LinearLayout dataLayout;
    
    /**
     * Customer last handed to phoneWindow. It is kept so that the panel's call button in onClick
     * can dial the same person.
     */
    private Customer cust;
    
    
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_give_customer_insurance);
        pager=(ViewPager) findViewById(R.id.act_give_customer_ins_pager);
        tabs=(PagerSlidingTabStrip) findViewById(R.id.act_give_customer_ins_title_tab);
        percentTv=(TextView) findViewById(R.id.act_give_customer_ins_percent);
        percentIcon=(TextView) findViewById(R.id.act_give_customer_ins_percent_icon);
        noPercentTv=(TextView) findViewById(R.id.act_give_customer_ins_percent_tex);
        customerMsgTv=(TextView) findViewById(R.id.act_customer_msg_tv);
        customerMsg=(TextView) findViewById(R.id.act_customer_msg);
        
        // Both panel buttons and the dimmed background are routed to this activity's onClick.
        findViewById(R.id.act_later_call).setOnClickListener(this);
        findViewById(R.id.act_now_call).setOnClickListener(this);
        
        dialogLayout=(RelativeLayout) findViewById(R.id.act_customer_dialog_layout);
        bgLayout=(RelativeLayout) findViewById(R.id.act_customer_dialog_bg_layout);
        bgLayout.setOnClickListener(this);
        dataLayout=(LinearLayout) findViewById(R.id.act_customer_dialog_data_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle=(BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Title text shown in the bar; it is a fixed literal, not a resource.
        baseTitle.setTitleContent("赠险获客");
    }
    
    @Override
    protected void initData() {
        super.initData();
        // The count request is sent before phoneWindow is assigned. The fragments only read
        // phoneWindow when getItem creates them, which happens after setData runs from the request
        // callback.
        requestGiveCustomerCount();
        // Entry point the list fragments use to start contacting a customer.
        phoneWindow=new GainCustomerAdapter.PhoneWindows() {
            @Override
            public void setWindow(Customer customer) {
                // A null customer is ignored, so nothing is shown.
                if (customer != null) {
                    cust = customer;
                    // The panel opens only when the source equals one specific literal and
                    // is_policy is not 1. Any other customer, including one with an empty source,
                    // goes straight to the dial prompt.
                    if (!TextUtils.isEmpty(customer.source) 
                            && customer.source.equals("喜从天降获客")
                            && customer.is_policy.intValue() !=1) {
                        // The layout is made visible before the fade and slide start, so both
                        // animations play on a shown view.
                        dialogLayout.setVisibility(View.VISIBLE);
                        bgLayout.startAnimation(getAlphaDown());
                        dataLayout.startAnimation(getDownTrans());
                        // The remarks row and its label are shown or hidden together, depending on
                        // whether the customer has remarks.
                        if(!TextUtils.isEmpty(customer.remarks)){
                            customerMsg.setVisibility(View.VISIBLE);
                            customerMsgTv.setVisibility(View.VISIBLE);
                            customerMsgTv.setText(customer.remarks);
                        }else{
                            customerMsg.setVisibility(View.GONE);
                            customerMsgTv.setVisibility(View.GONE);
                        }
                    } else {
                        call(customer);
                    }
                }
                
                
            }
        };
    }
    
    private void requestGiveCustomerCount(){
        // Fetches the counts and rate that feed the tab labels and the percentage header; 6 is
        // passed through to CustomerApi unchanged.
        CustomerApi.giveCustomer(6, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                giveCustomer=(GiveCustomer) obj;
                
                // Each label is a fixed caption, a line break, then a count. For example, an
                // all_num of 12 gives a first tab whose second line reads 12.
                sb.append("全部\n").append(giveCustomer.all_num);
                titleData.add(sb.toString());
                sb.setLength(0);
                sb.append("未签单\n").append(giveCustomer.nosign_num);
                titleData.add(sb.toString());
                sb.setLength(0);
                sb.append("已签单\n").append(giveCustomer.signed_num);
                titleData.add(sb.toString());
                sb.setLength(0);
                
                // A nonzero rate shows the number with a percent sign; for example, a sign_rate of
                // 25 renders "25%". A zero rate hides both percent views and shows the alternative
                // text view instead.
                if(giveCustomer.sign_rate != 0){
                    percentTv.setVisibility(View.VISIBLE);
                    percentIcon.setVisibility(View.VISIBLE);
                    noPercentTv.setVisibility(View.GONE);
                    sb.append(giveCustomer.sign_rate).append("%");
                    percentTv.setText(sb);
                    sb.setLength(0);
                }else {
                    percentTv.setVisibility(View.GONE);
                    percentIcon.setVisibility(View.GONE);
                    noPercentTv.setVisibility(View.VISIBLE);
                }
                
                // The adapter is attached only after titleData holds the three labels, so getCount
                // is nonzero from the start.
                setData();
            }
        });
    }
    
    public void setData(){
        dm=getResources().getDisplayMetrics();
        pager.setAdapter(new GiveCustomerInsAdapter(getSupportFragmentManager()));

        // A limit of 6 is larger than the three pages, so every fragment stays alive while the
        // user switches tabs.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2 dp into pixels for the current screen; at a density of 2.0 this gives 4 px.
        // The cast truncates any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The text size is given to the strip in pixels, so 14 sp becomes 28 px at a scaled
        // density of 2.0.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // Must follow setViewPager and the adapter, because setCurrentItem needs pages to select
        // from.
        initTabCurrent();
    }
    
    private void initTabCurrent(){
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            // Uses the index passed by the caller; when the key is missing, the first tab is used.
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }
    
    public GainCustomerAdapter.PhoneWindows phoneWindow;
    
    private class GiveCustomerInsAdapter extends FragmentPagerAdapter {
        public GiveCustomerInsAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return titleData.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return titleData.get(position);
        }
        
        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to fragments built with 4, 2 and 3 respectively. Any other
            // position leaves fragment null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (ListPage00 == null)
                        ListPage00 = new GiveCustomerFragment(4,phoneWindow);
                    fragment = ListPage00;
                    break;
                case 1:
                    if (ListPage01 == null)
                        ListPage01 = new GiveCustomerFragment(2,phoneWindow);
                    fragment = ListPage01;
                    break;
                case 2:
                    if (ListPage02 == null)
                        ListPage02 = new GiveCustomerFragment(3,phoneWindow);
                    fragment = ListPage02;
                    break;
            }
            return fragment;
        }
    }
    
    @Override
    public void onClick(View v) {
        // The base handler runs first, and then the three panel views share one close path.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.act_customer_dialog_bg_layout:
        case R.id.act_later_call:
        case R.id.act_now_call :
            // Only the call button dials, and it uses the customer saved in setWindow. The
            // background and the later button just close the panel.
            if (v.getId() == R.id.act_now_call) {
                call(cust);
            }
            bgLayout.startAnimation(getAlphaUp());
            dataLayout.startAnimation(getUpTrans());
            // The 300 ms delay matches the length of the fade-out and slide-up, so the panel
            // disappears only after they finish.
            dialogLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.setVisibility(View.GONE);
                }
            }, 300);
            break;
        default:
            break;
        }
    }
    
    /**
     * Two-step dial: first a confirmation dialog showing the number, then CallService places the
     * call.
     */
    private void call(final Customer customer){
        
        UIUtils.alert(this,
                null,
                customer.mobile,
                "取消",
                "呼叫",
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UIUtils.dismissAlertDialog();
                    }
                },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UIUtils.dismissAlertDialog();
                        CallService.getInstance().initCall(GiveCustomerInsuranceAct.this, customer.mobile, new CallService.PhoneCallback()
                        {
                            @Override
                            public void onCallSuccess()
                            {
                                startActivityForResult(new Intent(GiveCustomerInsuranceAct.this, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", customer), 1);
                            }
                            
                            @Override
                            public void onFailed(int code, String msg)
                            {
                                // A failure code of -1 offers to open the app's settings page so
                                // the user can grant phone permission. A code of -2 shows a short
                                // toast. Other codes produce no feedback.
                                if (code == -1) {
                                    UIUtils.alert(GiveCustomerInsuranceAct.this,
                                            null,
                                            "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消",
                                            "去开启",
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            },
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Intent localIntent = new Intent();
                                                    // NEW_TASK is added, so the settings screen starts
                                                    // in its own task.
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // From API 9 on, the standard application details
                                                    // action is used with a package URI. The older
                                                    // branch instead addresses the settings component by
                                                    // class name, passing the package as an extra.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                                    }
                                                    else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                        localIntent.setAction(Intent.ACTION_VIEW);
                                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                                    }
                                                    startActivity(localIntent);
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            });
                                } else if (code == -2) {
                                    UIUtils.toastShort("号码有误");
                                }
                            }
                        });
                    }
                });
    }
    
    private AlphaAnimation alphaDown;
    private AlphaAnimation alphaUp;
    
    /**
     * The fade-in is created once and cached. Its fillAfter keeps the background fully opaque
     * after the 300 ms run.
     */
    public AlphaAnimation getAlphaDown(){
        if(alphaDown==null){
            alphaDown = new AlphaAnimation(0.0f, 1.0f);
            alphaDown.setDuration(300);
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }
    
    /**
     * The fade-out does not fill after, so the view's own alpha returns once it ends. By then the
     * delayed runnable in onClick has hidden the panel.
     */
    public AlphaAnimation getAlphaUp(){
        if(alphaUp==null){
            alphaUp = new AlphaAnimation(1.0f, 0.0f);
            alphaUp.setDuration(300);
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }
    
    private TranslateAnimation translateDown;
    private TranslateAnimation translateUp;
    
    /**
     * With RELATIVE_TO_SELF, a Y value of -1.0 means one full view height above the resting place.
     * This animation therefore slides the data block down from just above into position.
     */
    public TranslateAnimation getDownTrans(){
        if(translateDown==null){
            translateDown = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }
    
    /**
     * This is the reverse of getDownTrans: it moves the block from its place up by its own height
     * over 300 ms, without keeping the end offset.
     */
    public TranslateAnimation getUpTrans(){
        if(translateUp==null){
            translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    
    
    
}
