/*
 * Shows a header with two counts (active and total) above a two-page ViewPager, where each page is
 * a TeamActivityPersonFragment built for "active" or "all". initView wires header-tab clicks and
 * page-change callbacks into switchPage and updateIndicator, and initData fetches the header
 * numbers once. The type field follows the visible page and is passed to the search screen opened
 * from the title's right button. The fields tab and transDiss are shared by these paths: tab stops
 * repeated switches, and transDiss is the per-page slide distance measured after layout.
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
import android.widget.RelativeLayout;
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
 * 描述：活动人力
 */
public class TeamActivityPersonAct extends BaseFragmentActivity {

    private BaseTitle baseTitle;

    private ViewPager viewPager;

    private RelativeLayout activityHintLayout;  //活动人力提示布局
    private TextView activityTitleTv, activityTv;  //活动人力、活动人力数量
    private TextView allPersonTitleTv, allPersonTv;  //总人力、总人力数量
    private TextView hintTv;        //提示

    private LinearLayout view01, view02;

    /**
     * Starts at -1 so the first switchPage(0) differs from it and applies the header colors.
     */
    private int tab = -1;

    /**
     * Created lazily and cached by MsgPagerAdapter.getItem, so each page keeps one fragment
     * instance.
     */
    TeamActivityPersonFragment fragment01, fragment02;
    private ImageView tabIndicator;
    /**
     * Width in pixels of the first header tab. It stays 0 until the Runnable posted in initView
     * runs, so drags before layout leave the indicator at its start.
     */
    private int transDiss = 0;
    /**
     * "active" for page 0 and "all" for page 1, kept in step by both onClick and switchPage.
     */
    private String type = "active";


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_activity_person);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (ImageView) findViewById(R.id.tab_indictor);

        view01 = (LinearLayout) findViewById(R.id.act_presson_total_add_layout01);
        view01.setOnClickListener(this);
        view02 = (LinearLayout) findViewById(R.id.act_presson_total_add_layout02);
        view02.setOnClickListener(this);

        activityHintLayout = (RelativeLayout) findViewById(R.id.act_team_activity_hint_layout);
        activityTitleTv = (TextView) findViewById(R.id.act_team_activity_person_title_tv);
        activityTv = (TextView) findViewById(R.id.act_team_activity_person_tv);
        allPersonTitleTv = (TextView) findViewById(R.id.act_team_all_person_title_tv);
        allPersonTv = (TextView) findViewById(R.id.act_team_all_person_tv);
        hintTv = (TextView) findViewById(R.id.act_team_activity_hint_tv);

        MsgPagerAdapter adapter = new MsgPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // onPageScrolled moves the indicator continuously during a drag, and onPageSelected
        // updates the header colors and type once a page settles.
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

        // post defers the work until view01 has been measured, because getWidth returns 0 before
        // layout. It also places the indicator at its 15dp starting offset.
        view01.post(new Runnable() {

            @Override
            public void run() {
                ViewHelper.setX(tabIndicator, SizeUtils.dip2px(15));
                transDiss = view01.getWidth();
            }
        });

        // Works on the first call only because tab is still -1.
        switchPage(0);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("本月活动人力");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_search_white);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets "activity" plus the current type, so it searches the same
                // list as the visible page.
                startActivity(new Intent(TeamActivityPersonAct.this, TeamSearchAct.class).putExtra("search_type", "activity").putExtra("data_type", type));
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
    protected void initData() {
        super.initData();
        requestTotamMoney();
    }

    /**
     * Fills only the header counts, using the "active" list request with an empty first argument.
     * The list rows themselves are loaded by each fragment.
     */
    public void requestTotamMoney() {
        TeamApi.requestActiveList("", "active", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Team team = (Team) obj;
                if (team != null) {
                    activityTv.setText(team.active_number);
                    allPersonTv.setText(String.valueOf(team.total_number));

                    // Both counts must be non-"0" before dividing, which avoids a zero divisor.
                    // The float cast applies to the numerator, so for active "12" and total "40"
                    // the result is 12f / 40 * 100 = 30.0, shown as 30%, not 0 from integer
                    // division.
                    if (!team.active_number.equals("0") && !team.total_number.equals("0")) {
                        double percent = (float) (Integer.valueOf(team.active_number)) / Integer.valueOf(team.total_number) * 100;
                        hintTv.setText("当前人力活动系数为" + Math.round(percent) + "%,还需再接再厉");
                    }
                }
            }

            // On failure only the inherited handling runs, and the header keeps whatever text it
            // had.
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A header tab sets type and then switches the page; switchPage sets the same type, so
        // both paths agree.
        switch (v.getId()) {
            case R.id.act_presson_total_add_layout01:
                type = "active";
                switchPage(0);
                break;
            case R.id.act_presson_total_add_layout02:
                type = "all";
                switchPage(1);
                break;
        }
    }

    /**
     * Offset = (page + per) * transDiss. With transDiss 360 and a drag halfway from page 0 (per
     * 0.5), the indicator moves 180 px past its dip2px(15) start.
     */
    private void updateIndicator(int page, float per) {
        int transX = (int) ((page + per) * transDiss);
        ViewHelper.setX(tabIndicator, SizeUtils.dip2px(15) + transX);
    }


    /**
     * tab is assigned before setCurrentItem, so the onPageSelected callback that re-enters this
     * method finds tab == pos and returns. Passing false jumps without animation. The chosen
     * side's labels turn white and the other side's turn light blue.
     */
    public void switchPage(int pos) {
        if (tab != pos) {
            tab = pos;
            viewPager.setCurrentItem(tab, false);

            if (pos == 0) {
                type = "active";
                activityTitleTv.setTextColor(Color.parseColor("#ffffff"));
                activityTv.setTextColor(Color.parseColor("#ffffff"));
                allPersonTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
                allPersonTv.setTextColor(Color.parseColor("#B6C6FF"));
            } else if (pos == 1) {
                type = "all";
                activityTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
                activityTv.setTextColor(Color.parseColor("#B6C6FF"));
                allPersonTitleTv.setTextColor(Color.parseColor("#ffffff"));
                allPersonTv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Supplies the two pages from the cached fragment fields. Any position other than 0 or 1
     * yields null.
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
                        fragment01 = new TeamActivityPersonFragment("active");
                    }
                    fragment = fragment01;
                    break;
                case 1:
                    if (fragment02 == null) {
                        fragment02 = new TeamActivityPersonFragment("all");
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
            // Must match the two cases handled in getItem.
            return 2;
        }
    }
}
