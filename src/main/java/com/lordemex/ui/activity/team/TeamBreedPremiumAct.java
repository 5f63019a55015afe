/*
 * Shows a month's allowance totals and a per-member list with pull-down refresh. initView sets up
 * the views and seeds the selected year, month and day from the current date. initData shows or
 * hides the hint banner from the TEAM_LEADER extra and makes the first request. requestTotamMoney
 * builds a "year-month" string from years and months, updates the month label and calls
 * TeamApi.requestRaiseList; its callback fills the two totals and replaces or appends teamList.
 * The title's right button opens a date picker that changes the month and reloads. Tapping a row
 * opens TeamTotalPremiumListAct for that member and month.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.team.adapter.TeamBreedAdapter;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.DatePickerDialog;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xutils.x;

public class TeamBreedPremiumAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private BaseTitle baseTitle;
    /**
     * The popup is built once in showPop and reused on later taps; onDestroy dismisses it if it is
     * still showing.
     */
    PopupWindow window;
    private TextView totalBreedTv;
    private TextView totalBasicTv;
    private TextView timeTv;
    /**
     * String forms used in the request date and in the row intent. months is 1-based and unpadded,
     * for example "3" for March.
     */
    private String years;
    private String months;
    private PullToRefreshListView listView;
    private TeamBreedAdapter adapter;
    private boolean isRefresh = false;
    private DefaultView defaultView;
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private TextView breedHintTv;
    private RelativeLayout hintLayout;
    /**
     * Int forms passed back to the picker as its starting selection. month is 0-based, like
     * Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Intent extra key. A value of 3 hides the hint layout and any other int value shows it;
     * without the extra, the layout keeps its inflated visibility.
     */
    public static final String TEAM_LEADER = "team_leader";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_breed_premium);
        listView = (PullToRefreshListView) findViewById(R.id.act_preson_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_preson_total_premium_default_view);
        defaultView.showView(2);
        hintLayout = (RelativeLayout) findViewById(R.id.act_team_breed_hint_layout);
        findViewById(R.id.act_team_breed_hint_del_iv).setOnClickListener(this);
        breedHintTv = (TextView) findViewById(R.id.act_team_breed_total_hint_tv);
        breedHintTv.setOnClickListener(this);
        totalBreedTv = (TextView) findViewById(R.id.act_team_breed_total_tv);
        totalBasicTv = (TextView) findViewById(R.id.act_team_total_basic_tv);
        timeTv = (TextView) findViewById(R.id.act_preson_type_name_tv);
        // Calendar.MONTH is 0-based, so 1 is added. For example, MONTH 2 gives months "3" and a
        // label ending in "03月".
        Calendar c = Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        years = String.valueOf(year);
        months = String.valueOf(month + 1);
        timeTv.setText(year + "年" + (month + 1 < 10 ? "0" + (month + 1) + "月" : (month + 1) + "月"));

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("育成津贴");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the process-wide default Locale to the app's resource locale before the
                // picker is built. This changes Locale.getDefault() for all code that runs
                // afterwards.
                Locale myLocale = getResources().getConfiguration().locale;
                Locale.setDefault(myLocale);
                DatePickerDialog dialog = new DatePickerDialog(TeamBreedPremiumAct.this, 3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        // Stores the picked date in both forms, keeping month 0-based and months
                        // 1-based. The list is cleared and the adapter notified before reloading,
                        // so the previous month's rows disappear right away.
                        year = startYear;
                        years = String.valueOf(startYear);
                        month = startMonthOfYear;
                        months = String.valueOf(startMonthOfYear + 1);
                        day = startDayOfMonth;
                        teamList.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        requestTotamMoney();
                    }
                }, year, month, day);
                dialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(TEAM_LEADER)) {
            if (getIntent().getIntExtra(TEAM_LEADER, 0)==3) {
                hintLayout.setVisibility(View.GONE);
            } else {
                hintLayout.setVisibility(View.VISIBLE);
            }
        }
        // The first load happens here. initView has already set years and months, so the request
        // carries the current month.
        requestTotamMoney();
    }

    public void requestTotamMoney() {
        String date = "";
        // The date is empty only when both strings are null. Otherwise the label is rebuilt with a
        // two-digit month, so months "3" shows as "03月" and "11" as "11月".
        if (years == null && months == null) {
            date = "";
        } else {
            date = years + "-" + months;
            timeTv.setText(years + "年" +
                    (Integer.valueOf(months) < 10 ? "0" + months + "月" : months + "月"));
        }
        TeamApi.requestRaiseList(date, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team team = (Team) obj;
                if (team != null) {
                    // The totals come from the response as strings and are shown unchanged.
                    totalBreedTv.setText(team.raise_allowance);
                    totalBasicTv.setText(team.spread_money);
                    if (team.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        if (isRefresh) {
                            teamList.clear();
                            teamList = team.list;
                        } else {
                            teamList.addAll(team.list);
                        }
                        initAdapter();
                    } else {
                        // On an empty first page, old rows are cleared and the adapter refreshed,
                        // so the previous month's members do not stay next to the empty-state
                        // view.
                        if (currPage == 1) {
                            teamList.clear();
                            initAdapter();
                            defaultView.showTeamView("目前没有订单",R.mipmap.pic_order_default);
                        } else {
                            UIUtils.toastShort("无更多数据");
                            // Undoes the page increment so a later request asks for the same page
                            // again.
                            currPage--;
                        }
                    }
                } else {
                    // With a null response, the existing list is simply rebound to the adapter.
                    initAdapter();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The adapter is created on the first call and reused after that. Each call passes teamList
     * again, because a refresh may have replaced that list object, and reapplies
     * setBlankMoney(true).
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TeamBreedAdapter();
            adapter.setData(this, teamList, true);
            adapter.setBlankMoney(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, teamList, true);
            adapter.setBlankMoney(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header offset in the same way as the search screen. The next screen gets the
        // selected "year-month" with an unpadded month, the member's mid, the type "raise" and the
        // endpoint path for its own list.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(this, TeamTotalPremiumListAct.class)
                    .putExtra("order_time", years + "-" + months)
                    .putExtra("order_id", teamList.get(p).mid)
                    .putExtra("order_a_type", "raise")
                    .putExtra("order_url", "v6/team/a-allowance-order-list")
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_team_breed_hint_del_iv:
                hintLayout.setVisibility(View.GONE);
                break;
            case R.id.act_team_breed_total_hint_tv:
                showPop();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads the currently selected month from page 1 in replace mode.
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    /**
     * The list mode is PULL_FROM_START, so the list's own gestures do not reach this handler.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible popup before the activity is destroyed.
        if (window != null && window.isShowing())
            window.dismiss();
        super.onDestroy();
    }

    /**
     * Builds a fixed 650 by 140 popup that does not take focus and closes on outside touches. It
     * appears below the hint text, shifted 138 right and 16 up. A task posted through xutils
     * closes it after 2000 ms if it is still showing, since the user may already have dismissed
     * it.
     */
    private void showPop() {
        if (window == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.icon_team_breed_premium, null);
            window = new PopupWindow(popView, 650, 140);
            window.setFocusable(false);
            window.setOutsideTouchable(true);
            window.update();
        }
        window.showAsDropDown(breedHintTv, 138, -16);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.isShowing())
                    window.dismiss();
            }
        }, 2000);
    }
}
