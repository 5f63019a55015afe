/*
 * Shows one category of acquired customers as a tabbed list and lets the user call them. Startup
 * first requests summary counts through CustomerApi.giveCustomer; only when that succeeds are the
 * four tab labels and follow/sign rates filled in and the ViewPager wired up, because the
 * adapter's page count is the size of titleData. Every GodLockFragment page receives the same
 * phoneWindow callback, which is built in initData. When a row asks to call, the callback either
 * opens an animated dialog showing the customer's remarks or goes straight to the confirm-and-dial
 * alert in call(). The dialog's buttons and background close it through onClick.
 */
package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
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

/**
 *喜从天降获客
 */
public class GodLockAct extends BaseFragmentActivity {
    /**
     * Intent extra holding the tab index to open first; read in initTabCurrent, and defaults to 0
     * when absent.
     */
    public static final String EXTRA_CURR_ITEM="EXTRA_CURR_ITEM";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private BaseTitle baseTitle;

    private LinearLayout followPercentView;
    private TextView noFollowTv,followTv,writtenTv,customerMsgTv,customerMsg;

    private DisplayMetrics dm;

    /**
     * One label per page, in getItem's position order; getCount returns its size, so the pager
     * shows no pages until the count request succeeds.
     */
    private List<String> titleData= new ArrayList<>();

    /**
     * Callback handed to every page fragment when getItem creates it, so it has to be assigned
     * before the pager builds its pages.
     */
    public GainCustomerAdapter.PhoneWindows phoneWindow;

    /**
     * Pages are cached per position so that getItem returns the same instance for a position on
     * every call.
     */
    private GodLockFragment ListPage00;
    private GodLockFragment ListPage01;
    private GodLockFragment ListPage02;
    private GodLockFragment ListPage03;

    /**
     * Replaced by the response object once the count request succeeds.
     */
    private GiveCustomer giveCustomer=new GiveCustomer();
    /**
     * Scratch buffer shared by every label and rate string; each use ends with setLength(0),
     * otherwise the next text would be appended to the previous one.
     */
    private StringBuffer sb=new StringBuffer();


    private RelativeLayout dialogLayout,bgLayout;
    private LinearLayout dataLayout;
    /**
     * Customer whose dialog is open; the "call now" button dials this one.
     */
    private Customer cust;
    /**
     * Animation objects are created lazily by their getters and then reused.
     */
    private AlphaAnimation alphaDown,alphaUp;
    private TranslateAnimation translateDown,translateUp;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_god_lock);
        pager =(ViewPager)findViewById(R.id.act_god_lock_pager);
        tabs =(PagerSlidingTabStrip)findViewById(R.id.act_god_lock_title_tab);

        followPercentView=(LinearLayout)findViewById(R.id.act_god_lock_follow_percent_layout);
        noFollowTv=(TextView)findViewById(R.id.act_god_lock_ins_percent_tex);
        followTv=(TextView)findViewById(R.id.act_god_lock_follow_percent);
        writtenTv=(TextView)findViewById(R.id.act_god_lock_written_percent);

        customerMsgTv=(TextView)findViewById(R.id.act_customer_msg_tv);
        customerMsg=(TextView)findViewById(R.id.act_customer_msg);
        // Both dialog buttons and the background below are routed to onClick.
        findViewById(R.id.act_later_call).setOnClickListener(this);
        findViewById(R.id.act_now_call).setOnClickListener(this);

        dialogLayout=(RelativeLayout)findViewById(R.id.act_customer_dialog_layout);
        bgLayout=(RelativeLayout)findViewById(R.id.act_customer_dialog_bg_layout);
        // Tapping the dimmed background closes the dialog in the same way as the buttons.
        bgLayout.setOnClickListener(this);

        dataLayout=(LinearLayout)findViewById(R.id.act_customer_dialog_data_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle=(BaseTitle)findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setTitleContent("喜从天降获客");
    }

    /**
     * All three ids share one close path; only the call-now button dials cust before it.
     * Background and panel then fade and slide out, and the layout is hidden afterwards.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.act_now_call:
            case R.id.act_later_call:
            case R.id.act_customer_dialog_bg_layout://背景
                if(view.getId()==R.id.act_now_call){//立即呼叫
                    call(cust);
                }

                bgLayout.startAnimation(getAlphaUp());
                dataLayout.startAnimation(getUpTrans());

                // The 300 ms delay equals the duration of getAlphaUp and getUpTrans; hiding the
                // layout at once would cut the exit animation short.
                dialogLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogLayout.setVisibility(View.GONE);
                    }
                },300);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        requestGiveCustomerCount();


        // Invoked by the list adapter with the customer to call; a null customer does nothing.
        phoneWindow=new GainCustomerAdapter.PhoneWindows() {
            @Override
            public void setWindow(Customer customer) {
                if(customer!=null){
                    cust=customer;
                    // The dialog appears only when the source equals this screen's title string
                    // and is_policy is not 1; every other customer goes straight to call().
                    // is_policy is unboxed here, so it must be set whenever source matches.
                    if(!TextUtils.isEmpty(customer.source) && customer.source.equals("喜从天降获客") && customer.is_policy.intValue()!=1){
                        dialogLayout.setVisibility(View.VISIBLE);
                        bgLayout.startAnimation(getAlphaDown());
                        dataLayout.startAnimation(getDownTrans());

                        // Remarks label and text are shown only for non-empty remarks and hidden
                        // otherwise, so text left from an earlier customer is not shown.
                        if(!TextUtils.isEmpty(customer.remarks)){
                            customerMsg.setVisibility(View.VISIBLE);
                            customerMsgTv.setVisibility(View.VISIBLE);
                            customerMsgTv.setText(customer.remarks);
                        }else{
                            customerMsg.setVisibility(View.GONE);
                            customerMsgTv.setVisibility(View.GONE);
                        }
                    }else{
                        call(customer);
                    }

                }
            }
        };
    }

    /**
     * Requests the summary counts with the argument 7. On success it builds the four labels in the
     * order all, followed, not followed, signed, shows either the rate row or the no-follow text,
     * and then calls setData. That order has to match getItem, whose positions 0 to 3 create
     * fragments with status values 4, 1, 0 and 3.
     */
    private void requestGiveCustomerCount(){
        CustomerApi.giveCustomer(7,new AsyncCallback() {
            @Override
            public void onSuccess(Object response) {
                giveCustomer=(GiveCustomer)response;

                // Each label is the word, a line break, then the count; an all_num of 25 puts the
                // word on the first line of the tab and 25 on the second.
                sb.append("全部\n").append(giveCustomer.all_num);
                titleData.add(sb.toString());
                sb.setLength(0);

                sb.append("已跟进\n").append(giveCustomer.follow_num);
                titleData.add(sb.toString());
                sb.setLength(0);

                sb.append("未跟进\n").append(giveCustomer.wait_num);
                titleData.add(sb.toString());
                sb.setLength(0);

                sb.append("已签单\n").append(giveCustomer.signed_num);
                titleData.add(sb.toString());
                sb.setLength(0);

                // When both rates are zero the percentage row is replaced by the no-follow text.
                if(giveCustomer.follow_rate==0 && giveCustomer.sign_rate==0){
                    followPercentView.setVisibility(View.GONE);
                    noFollowTv.setVisibility(View.VISIBLE);
                }else{
                    followPercentView.setVisibility(View.VISIBLE);
                    noFollowTv.setVisibility(View.GONE);
                    // The rate is shown with a percent sign: a follow_rate of 40 displays as 40%.
                    followTv.setText(sb.append(giveCustomer.follow_rate).append("%"));

                    sb.setLength(0);
                    writtenTv.setText(sb.append(giveCustomer.sign_rate).append("%"));

                    sb.setLength(0);
                }

                // Runs only after titleData is filled, because the adapter built in setData takes
                // its page count and titles from that list.
                setData();

            }
        });

    }

    /**
     * Attaches the page adapter, links the tab strip to the pager, styles the strip, and then
     * selects the starting tab.
     */
    private void setData(){
        dm=getResources().getDisplayMetrics();
        pager.setAdapter(new GiveCustomerInsAdapter(getSupportFragmentManager()));
        // ViewPager keeps this many pages on each side of the current one; with four pages, all of
        // them stay alive, so swiping does not rebuild a page and reload its list.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2 dp to pixels and truncates; at a density of 3.0 this is 6 px.
        tabs.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,dm));
        tabs.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,dm));
        // Converts 14 sp using the scaled density; with a scaledDensity of 2.0 the size passed is
        // 28.
        tabs.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);

        initTabCurrent();

    }

    /**
     * Selects the tab given by EXTRA_CURR_ITEM, or the first tab when the extra is absent.
     */
    private void initTabCurrent(){
        if(getIntent().hasExtra(EXTRA_CURR_ITEM)){
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM,0));
        }else{
            pager.setCurrentItem(0);
        }

    }



    /**
     * Pages come from the four cached GodLockFragment fields, and titles from titleData.
     */
    private class GiveCustomerInsAdapter extends FragmentPagerAdapter{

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
            // Only positions 0 to 3 are handled, matching the four labels built in
            // requestGiveCustomerCount.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (null == ListPage00) {
                        ListPage00 = new GodLockFragment(4, phoneWindow);
                    }
                    fragment = ListPage00;
                    break;
                case 1:
                    if (null == ListPage01) {
                        ListPage01 = new GodLockFragment(1, phoneWindow);
                    }
                    fragment = ListPage01;
                    break;
                case 2:
                    if (null == ListPage02) {
                        ListPage02 = new GodLockFragment(0, phoneWindow);
                    }
                    fragment = ListPage02;
                    break;
                case 3:
                    if (null == ListPage03) {
                        ListPage03 = new GodLockFragment(3, phoneWindow);
                    }
                    fragment = ListPage03;
                    break;
            }
            return fragment;
        }
    }

   private void call(final Customer customer){
       UIUtils.alert(GodLockAct.this, null, customer.mobile, "取消",
               "呼叫", new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       UIUtils.dismissAlertDialog();
                   }
               }, new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       UIUtils.dismissAlertDialog();
                       CallService.getInstance().initCall(GodLockAct.this,
                               customer.mobile, new CallService.PhoneCallback() {

                                   @Override
                                   public void onCallSuccess() {
                                       startActivityForResult(
                                               new Intent(GodLockAct.this,
                                                       TodoCallBackAct.class)
                                                       .putExtra("EXTRA_CUSTOMER",
                                                               customer), 1);
                                   }

                                   @Override
                                   public void onFailed(int errorCode, String message) {
                                       if(errorCode==-1){
                                           UIUtils.alert(
                                                   GodLockAct.this,
                                                   null,
                                                   "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
                                                   "取消",
                                                   "去开启",
                                                   new View.OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           UIUtils.dismissAlertDialog();
                                                       }
                                                   },
                                                   new View.OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           Intent settingsIntent = new Intent();
                                                           settingsIntent
                                                                   .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                           // SDK 9 and newer use the application-details
                                                           // settings action with a package URI. SDK 8 and
                                                           // older start the settings app's
                                                           // installed-app-details component explicitly and
                                                           // pass the package name as an extra. The two
                                                           // branches cover every SDK level.
                                                           if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) { // 2.3
                                                               // （Gingerbread）
                                                               settingsIntent
                                                                       .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                               settingsIntent
                                                                       .setData(Uri.fromParts("package",
                                                                               getPackageName(), null));
                                                           } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) { // 2.2
                                                               // Extra key and component class name of the settings
                                                               // app's own app-details screen on those older
                                                               // versions.
                                                               final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
                                                               final String APP_PKG_NAME_21_END = "com.android.settings.InstalledAppDetails";
                                                               final String APP_NAME = getPackageName();
                                                               settingsIntent
                                                                       .setAction(Intent.ACTION_VIEW);
                                                               settingsIntent
                                                                       .setClassName(
                                                                               "com.android.settings",
                                                                               APP_PKG_NAME_21_END);
                                                               settingsIntent
                                                                       .putExtra(
                                                                               APP_PKG_NAME_21,
                                                                               APP_NAME);
                                                           }
                                                           startActivity(settingsIntent);
                                                           UIUtils.dismissAlertDialog();
                                                       }
                                                   });
                                       }else if(errorCode==-2){
                                           UIUtils.toastShort("号码有误");
                                       }
                                   }
                               });
                   }
               });
   }

    /**
     * Fade-in for the background; fill-after keeps it fully opaque once the animation ends.
     */
    public AlphaAnimation getAlphaDown(){
        if(alphaDown==null){
            alphaDown=new AlphaAnimation(0, 1);
            alphaDown.setDuration(300);
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }

    /**
     * Fade-out; fill-after is off because the layout is set to GONE after 300 ms.
     */
    public AlphaAnimation getAlphaUp(){
        if(alphaUp==null){
            alphaUp=new AlphaAnimation(1, 0);
            alphaUp.setDuration(300);
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }

    public TranslateAnimation getDownTrans(){
        if(translateDown==null){
            // Moves the panel from one of its own heights above its place down to its resting
            // position, so it slides in from the top.
            translateDown=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }

    public TranslateAnimation getUpTrans(){
        if(translateUp==null){
            // Reverse of getDownTrans: moves the panel up by its own height.
            translateUp=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    /**
     * Only the call-permission request code is forwarded to CallService; every other result stops
     * at the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

}
