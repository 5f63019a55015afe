/*
 * Hosts the message screen: a ViewPager of fragments under a PagerSlidingTabStrip, with a title
 * bar whose back area closes the activity. initData builds and styles the pager and tabs, picks
 * the start tab from the launching Intent, starts and logs in the IM client when no IMKit exists
 * yet, and then calls requestMsg. A BroadcastReceiver, created once and kept in a field, is
 * registered in onResume and unregistered in onStop. It calls requestMsg whenever the
 * "com.lordemex.ui.msg_update" action arrives. The pager adapter has one "系统" tab backed by a
 * single SystemMessageFragment.
 */
package com.lordemex.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.BaseMsg;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.MD5;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.PagerSlidingTabStrip;

/**
 * 消息界面
 */
public class MessageAct extends BaseFragmentActivity {
    private String TAG = "[MessageAct]";

    /**
     * Intent extra holding the index of the tab to open first; without it tab 0 is selected.
     */
    public final static String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";//选中item

    private ViewPager pager;

    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;

    private BaseTitle baseTitle;
    private BaseFragment ListPage01;
    private BaseFragment ListPage02;
    private SystemMessageFragment imFragment;

    private ImageView systemMsgRedIv;//红点

    private BaseMsg baseMsg;
    /**
     * Created on the first registration and reused for every later one.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_message);
        pager = (ViewPager) findViewById(R.id.act_message_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_message_page_title_tab);

        systemMsgRedIv = (ImageView) findViewById(R.id.act_message_page_tab_red_iv_01);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area of the title finishes the activity directly.
                finish();
            }
        });
        baseTitle.setTitleContent("消息");
    }

    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // Keeps up to six pages on each side of the current one alive, so moving between tabs does
        // not rebuild their fragments.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // The dp and sp sizes are converted to pixels with the screen metrics; e.g. 2 dp at
        // density 2.0 gives 4 px, and 14 sp at scaled density 2.0 gives 28 px, with the int cast
        // dropping any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        // A transparent indicator and underline leave the selected tab marked only by its blue
        // text color.
        tabs.setIndicatorColor(getResources().getColor(R.color.color_transparent));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(R.drawable.bg_item_shape_middle);

        initTabCurrent();
        // The IM client is started and logged in only when no IMKit exists yet, using the current
        // user's mid and an MD5 digest of a fixed string.
        if (IMControl.getInstance().getIMKit() == null) {
            IMControl.getInstance().iniOpenIM(App.getsInstance());
            IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("<IM_PASSWORD>"));
            XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
        }
        requestMsg();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            // The extra's value is used as the page index; 0 is the fallback if it cannot be read
            // as an int.
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    public void requestMsg() {
    }


    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the "com.lordemex.ui.msg_update" action leads to a reload through
                    // requestMsg; any other action is ignored.
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.msg_update":
                            requestMsg();
                            break;
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.msg_update");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered from onResume and unregistered in onStop, so update broadcasts are received
        // only during that span.
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        /**
         * The length of this array sets the tab count, so the pager has one page.
         */
        private final String[] titles = {"系统"};

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
            // that position. Caching the instance in imFragment makes a repeat call return the
            // same SystemMessageFragment, and any other position gets null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (imFragment == null) {
                        imFragment = new SystemMessageFragment();
                    }
                    fragment = imFragment;
                    break;
            }
            return fragment;
        }
    }

}
