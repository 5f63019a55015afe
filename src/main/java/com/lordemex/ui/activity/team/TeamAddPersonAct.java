/*
 * Shows a header with direct and indirect new-member counts above a two-page ViewPager of
 * TeamAddPersonFragment pages built for "direct" and "indirect". Header-tab clicks and pager
 * callbacks both go through switchPage, which keeps tab, the pager item, the header colors and
 * type in step; updateIndicator slides the tab indicator while the user drags. initData makes one
 * request that fills both header numbers. The current type goes to the search screen opened from
 * the title's right button.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.util.AsyncCallback;

/**
 * 描述：新增人力
 */
public class TeamAddPersonAct extends BaseFragmentActivity {

    private BaseTitle baseTitle;

    private ViewPager viewPager;

    private LinearLayout view01,view02;

    private TextView directTitleTv,directTv;
    private TextView inDirectTitleTv,inDirectTv;
    /**
     * Starts at -1 so the first switchPage(0) passes the change guard and applies the colors.
     */
    private int tab = -1;

    /**
     * Cached by MsgPagerAdapter.getItem so each page reuses one fragment.
     */
    TeamAddPersonFragment fragment01,fragment02;
    private ImageView tabIndicator;
    /**
     * Per-page indicator travel in pixels, taken from view01's width after layout. It is 0 before
     * then.
     */
    private int transDiss = 0;
    /**
     * "direct" for page 0 and "indirect" for page 1.
     */
    private String type = "direct";


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_add_person);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        view01 = (LinearLayout) findViewById(R.id.act_presson_total_add_layout01);
        view01.setOnClickListener(this);
        view02 = (LinearLayout) findViewById(R.id.act_presson_total_add_layout02);
        view02.setOnClickListener(this);

        tabIndicator = (ImageView) findViewById(R.id.tab_indictor);

        directTitleTv = (TextView) findViewById(R.id.act_team_direct_add_person_title_tv);
        directTv = (TextView) findViewById(R.id.act_team_direct_add_person_tv);
        inDirectTitleTv = (TextView) findViewById(R.id.act_team_indirect_add_person_title_tv);
        inDirectTv = (TextView) findViewById(R.id.act_team_indirect_add_person_tv);

        MsgPagerAdapter adapter = new MsgPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Drag offsets move the indicator continuously, and a settled page goes through
        // switchPage.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                switchPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Deferred with post because view01 has no width until it is laid out. It also sets the
        // indicator's 15dp starting x.
        view01.post(new Runnable() {

            @Override
            public void run() {
                ViewHelper.setX(tabIndicator, SizeUtils.dip2px(15));
                transDiss = view01.getWidth();
            }
        });

        // Selects the first page and colors the header.
        switchPage(0);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("本月新增人力");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_search_white);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "add" and the current type so the search matches the visible page.
                startActivity(new Intent(TeamAddPersonAct.this, TeamSearchAct.class).putExtra("search_type", "add").putExtra("data_type",type));
            }
        });
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Sets type and switches the page. switchPage sets the same type, so both paths agree.
        switch (v.getId()) {
            case R.id.act_presson_total_add_layout01:
                type = "direct";
                switchPage(0);
                break;
            case R.id.act_presson_total_add_layout02:
                type = "indirect";
                switchPage(1);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        requestTotamMoney();
    }

    public void requestTotamMoney() {
        // A single request with "direct" fills both header numbers, since the reply carries
        // direct_num and indirect_num together.
        TeamApi.requestNewsList("", "direct",new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Team team = (Team) obj;
                if (team != null) {
                    directTv.setText(team.direct_num);
                    inDirectTv.setText(team.indirect_num);
                }
            }

            // Failure only goes to the inherited handler, and the header text stays unchanged.
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }

    /**
     * x = dip2px(15) + (page + per) * transDiss. For example, page 1 with per 0 and transDiss 360
     * puts the indicator 360 px right of its start.
     */
    private void updateIndicator(int page,float per){
        int transX = (int) ((page + per) * transDiss);
        ViewHelper.setX(tabIndicator,SizeUtils.dip2px(15) + transX);
    }



    /**
     * The guard plus assigning tab before setCurrentItem stops the onPageSelected re-entry from
     * repeating this work. The selected side turns white and the other side light blue.
     */
    public void switchPage(int pos){
        if(tab != pos){
            tab = pos;
            viewPager.setCurrentItem(tab,false);

            if(pos == 0){
                type = "direct";
                directTitleTv.setTextColor(Color.parseColor("#ffffff"));
                directTv.setTextColor(Color.parseColor("#ffffff"));
                inDirectTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
                inDirectTv.setTextColor(Color.parseColor("#B6C6FF"));
            }else
            if(pos == 1){
                type ="indirect";
                directTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
                directTv.setTextColor(Color.parseColor("#B6C6FF"));
                inDirectTitleTv.setTextColor(Color.parseColor("#ffffff"));
                inDirectTv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Returns the cached fragment for position 0 or 1, creating it on first use, and null for any
     * other position.
     */
    private class MsgPagerAdapter extends FragmentStatePagerAdapter {

        public MsgPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
                case 0:
                    if (fragment01 == null) {
                        fragment01 = new TeamAddPersonFragment("direct");
                    }
                    fragment = fragment01;
                    break;
                case 1:
                    if (fragment02 == null) {
                        fragment02 = new TeamAddPersonFragment("indirect");
                    }
                    fragment = fragment02;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two positions handled in getItem.
            return 2;
        }
    }
}
