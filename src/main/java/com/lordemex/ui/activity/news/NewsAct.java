package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAct extends BaseFragmentActivity {

    public final static String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    private BaseTitle baseTitle;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private View baseView;

    private ImageView materialRed, examRed;

    private NewsListFragment fragment01, fragment02, fragment03, fragment04;
    private Msg msg;
    private String TAG = "[NewsAct]";


    private List<String> titles = new ArrayList<>();
    private Map<Integer, NewsListFragment> cMap = new HashMap<>();
    private boolean isFirst = true;

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        baseTitle.setTitleContent("资讯");
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_search_s);
        baseTitle.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsAct.this, NewSearchAct.class));
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_new);
        pager = (ViewPager) findViewById(R.id.act_new_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_new_page_title_tab);
        materialRed = (ImageView) findViewById(R.id.material_title_right_red);
        examRed = (ImageView) findViewById(R.id.exam_title_right_red);
    }

    @Override
    protected void initData() {
        super.initData();
        if (App.getsInstance().isLogin()) {
            requestUnRead();
        } else {
            initTab();
        }
        requestTab();
    }

    private void requestTab() {
    }

    private void requestUnRead() {
        NewsApi.unRead(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                msg = (Msg) obj;
                if (PreferencesUtil.getBoolean("is_open_red_dot", true)) {
                    if (msg != null && msg.datum.size() > 0) {
                        materialRed.setVisibility(View.VISIBLE);
                    } else {
                        materialRed.setVisibility(View.GONE);
                    }
                    if (msg != null && msg.paper.size() > 0) {
                        examRed.setVisibility(View.VISIBLE);
                    } else {
                        examRed.setVisibility(View.GONE);
                    }
                }else{
                    materialRed.setVisibility(View.GONE);
                    examRed.setVisibility(View.GONE);
                }
                if (isFirst){
                    initTab();
                }
                if (msg != null && msg.datum.size() == 0 && msg.paper.size() == 0) {
                    sendBroadcast(new Intent().setAction("com.lordemex.ui.msg_train_read"));
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (App.getsInstance().isLogin()){
            isFirst = false;
            requestUnRead();
        }
    }

    private void initTab() {
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        initTabCurrent();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private class FragmPagerAdapter extends FragmentPagerAdapter {

        String[] titles = {"资讯", "课堂", "资料", "考试"};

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
            NewsListFragment fragment = null;
            XLog.d(TAG, position);
            switch (position) {
                case 0:
                    if (fragment01 == null) {
                        fragment01 = new NewsListFragment("3", null);
                    }
                    fragment = fragment01;
                    break;
                case 1:
                    if (fragment02 == null) {
                        fragment02 = new NewsListFragment("4", null);
                    }
                    fragment = fragment02;
                    break;
                case 2:
                    if (fragment03 == null) {
                        fragment03 = new NewsListFragment("5", msg);
                    }
                    fragment = fragment03;
                    break;
                case 3:
                    if (fragment04 == null) {
                        fragment04 = new NewsListFragment("6", msg);
                    }
                    fragment = fragment04;
                    break;
            }
            return fragment;
        }
    }

}
