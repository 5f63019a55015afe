/*
 * Shows a person's income totals and a list of Team rows for one month. One of two endpoints is
 * picked in initData, depending on whether the launching Intent carries the
 * PERSONANGE_TOTAL_INCOME extra. initView records today's year, month and day, initTitle wires the
 * title's right button to a date picker, and initData sets the labels and makes the first request.
 * Every load goes through requestIncomeMoney, whose callback fills the three total fields and
 * hands teamList to initAdapter. The date picker and pull-down refresh reuse the same endpoint
 * choice through isPersonage.
 */
package com.lordemex.ui.activity.team.b_team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.team.TeamTotalPremiumListAct;
import com.lordemex.ui.activity.team.adapter.TeamTotalMoneyAdapter;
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

public class PersonageTotalIncomeAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    /**
     * True after a pull-down, so the next successful load replaces teamList. False, the starting
     * value, makes a load append, so the first load adds to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Never sent with the request; requestIncomeMoney only uses it to tell an empty first page (no
     * data at all) from an empty later page (no further rows).
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private TeamTotalMoneyAdapter adapter;
    private DefaultView defaultView;
    private BaseTitle baseTitle;
    private TextView totalMoneyTv;
    private TextView totalTitleTv;
    private TextView leftTitleTv;
    private TextView rightTitleTv;
    private TextView leftTv;
    private TextView rightTv;
    private TextView typeTv;
    /**
     * Only the presence of this Intent extra is checked, not its value; it selects the monthly
     * personal endpoint.
     */
    public static final String PERSONANGE_TOTAL_INCOME = "personage_total_income";
    private boolean isPersonage;
    /**
     * String forms of the selected year and 1-based month, which requestIncomeMoney joins into the
     * date parameter. The int fields below keep the picker's starting date, with month 0-based.
     */
    private String years;
    private String months;
    private int year;
    private int month;
    private int day;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_personage_total_income);
        listView = (PullToRefreshListView) findViewById(R.id.act_preson_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_preson_total_premium_default_view);
        defaultView.showView(2);

        totalTitleTv = (TextView) findViewById(R.id.act_personage_total_money_title_tv);
        totalMoneyTv = (TextView) findViewById(R.id.act_personage_total_money_tv);
        leftTitleTv = (TextView) findViewById(R.id.act_personage_left_money_title_tv);
        leftTv = (TextView) findViewById(R.id.act_personage_left_money_tv);
        rightTitleTv = (TextView) findViewById(R.id.act_personage_right_money_title_tv);
        rightTv = (TextView) findViewById(R.id.act_personage_right_money_tv);
        typeTv = (TextView) findViewById(R.id.act_preson_type_name_tv);

        // Calendar.MONTH is 0-based, so for September month is 8 and months becomes "9".
        Calendar c=Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        years = String.valueOf(year);
        months = String.valueOf(month+1);
        // Calendar months are 0-based; the label shows the 1-based month
        typeTv.setText(year+"年"+(month+1<10?"0"+(month+1)+"月":(month+1)+"月"));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the locale from the resource configuration into the JVM default locale
                // before the picker is built.
                Locale myLocale = getResources().getConfiguration().locale;
                Locale.setDefault(myLocale);
                // The picker opens on the last chosen date, or on today if nothing has been picked
                // yet.
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(PersonageTotalIncomeAct.this,
                        3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear,
                                          int startMonthOfYear, int startDayOfMonth) {
                        // Stores the pick the same way initView does: month stays 0-based for
                        // reopening the picker and months is 1-based for the request. Picking
                        // March gives month 2 and months "3".
                        year = startYear;
                        years = String.valueOf(startYear);
                        month = startMonthOfYear;
                        months = String.valueOf(startMonthOfYear + 1);
                        day = startDayOfMonth;
                        // Rows are cleared before the request. isRefresh keeps its last value, so
                        // the new rows are either appended to this empty list or replace it.
                        // Notifying the adapter now empties the list on screen until the reply
                        // arrives.
                        teamList.clear();
                        if (isPersonage) {
                            requestIncomeMoney("v6/team/month-income-count");
                        } else {
                            requestIncomeMoney("v6/team/income-count");
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, year, month, day);
                startDatePickerDialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(PERSONANGE_TOTAL_INCOME)) {
            isPersonage = true;
        } else {
            isPersonage = false;
        }
        if (isPersonage) {
            // Each branch sets the title and the three labels, then loads from the endpoint that
            // the date picker and pull-down refresh also use in this mode.
            baseTitle.setTitleContent("\u672c\u6708\u4e2a\u4eba\u603b\u6536\u5165");
            totalTitleTv.setText("\u672c\u6708\u4e2a\u4eba\u603b\u6536\u5165(\u5143)");
            leftTitleTv.setText("\u672c\u6708\u4e2a\u4eba\u603b\u63a8\u5e7f\u8d39(\u5143)");
            rightTitleTv.setText("\u672c\u6708\u56e2\u961f\u63a8\u8350\u5956\u52b1(\u5143)");
            requestIncomeMoney("v6/team/month-income-count");
        } else {
            baseTitle.setTitleContent("\u7d2f\u8ba1\u6536\u5165");
            totalTitleTv.setText("\u7d2f\u8ba1\u4e2a\u4eba\u603b\u6536\u5165(\u5143)");
            leftTitleTv.setText("\u7d2f\u8ba1\u4e2a\u4eba\u603b\u63a8\u5e7f\u8d39(\u5143)");
            rightTitleTv.setText("\u7d2f\u8ba1\u56e2\u961f\u63a8\u8350\u5956\u52b1(\u5143)");
            requestIncomeMoney("v6/team/income-count");
        }
    }

    public void requestIncomeMoney(String url) {
        String date = "";
        // initView fills both years and months, so once it has run this branch builds a dated
        // request. The empty date is used only if both are still null.
        if (years == null && months == null) {
            date = "";
        } else {
            // The date is sent with the month unpadded, for example the year followed by "-3",
            // while the label pads it to "03".
            date = years + "-" + months;
            typeTv.setText(years+"年"+(Integer.valueOf(months)<10?"0"+months+"月":months+"月"));
        }
        TeamApi.requestIncome(date, url, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Both callbacks end the pull-to-refresh indicator, so a failed request does not
                // leave the list stuck refreshing.
                listView.onRefreshComplete();
                Team team = (Team) obj;
                if (team != null) {
                    // The three totals are shown whenever a Team arrives, even when its list is
                    // empty.
                    totalMoneyTv.setText(team.monthTotalIncome);
                    leftTv.setText(team.self_month_spread);
                    rightTv.setText(team.self_month_bonus);
                    if (team.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        // A refresh swaps in the response's own list object; otherwise rows are
                        // appended. Either way initAdapter passes the current teamList to the
                        // adapter again.
                        if (isRefresh) {
                            teamList.clear();
                            teamList = team.list;
                        } else {
                            teamList.addAll(team.list);
                        }
                        initAdapter();
                    } else {
                        // On page 1 an empty reply clears the rows and shows the empty-state view.
                        // On a later page it shows a toast and steps currPage back, so the counter
                        // matches the last page that had rows.
                        if (currPage == 1) {
                            teamList.clear();
                            initAdapter();
                            defaultView.showTeamView("\u54ce\u5440\uff0c\u6682\u65f6\u6ca1\u6709\u6570\u636e", R.mipmap.pic_order_default);
                        } else {
                            UIUtils.toastShort("\u65e0\u66f4\u591a\u6570\u636e");
                            --currPage;
                        }
                    }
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
     * Creates and attaches the adapter only once. Later calls hand over teamList again because a
     * refresh may have replaced the list object, then notify the adapter.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TeamTotalMoneyAdapter();
            adapter.setData(this, teamList, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, teamList, true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows first, so the header count is subtracted to get an
        // index into teamList. The row's datetime and a fixed order-list endpoint go to the
        // premium list screen.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        startActivity(new Intent(this, TeamTotalPremiumListAct.class)
                .putExtra("order_time", teamList.get(p).datetime)
                .putExtra("order_url", "v6/team/b-order-list")
                .putExtra("order_type", ""));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets to page 1 and marks a refresh, so the reply replaces teamList instead of
        // appending to it.
        isRefresh = true;
        currPage = 1;
        if (isPersonage) {
            requestIncomeMoney("v6/team/month-income-count");
        } else {
            requestIncomeMoney("v6/team/income-count");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Only updates paging state. The mode set in initView allows pulling from the start only.
        isRefresh = false;
        ++currPage;
    }
}
