/*
 * Shows one month of the current user's spread earnings: four totals at the top and a list of
 * per-day rows below, fetched through TeamApi.requestSpreadList with the "personal" type. initView
 * puts the current month into the header label, and initData makes the first request with an empty
 * date. Picking a date from the title's right button stores year and month strings, which
 * requestTotamMoney then turns into the request date and the label. Responses fill teamList, which
 * initAdapter hands to a single TeamTotalMoneyAdapter, and tapping a day opens
 * TeamTotalPremiumListAct for that day. Only pull-down refresh is enabled, and it reloads the same
 * month.
 */
package com.lordemex.ui.activity.team;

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

/**
 * 个人总推广费
 */
public class PersonTotalPremiumAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private TeamTotalMoneyAdapter adapter;
    private TextView totalMoneyTv;
    private TextView basisTv;
    private TextView addTv;
    private TextView activityTv;
    /**
     * Set true by pull-down refresh and never cleared, so after the first pull every later
     * non-empty response replaces teamList instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Page counter; it is only compared with 1 when a response is empty and is not sent with the
     * request.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private DefaultView defaultView;
    /**
     * year, month and day seed the date picker; month is zero-based as in Calendar, so the display
     * and request code add 1.
     */
    private int year;
    private int month;
    private int day;
    private TextView timeTv;
    /**
     * Stays null until a date is picked; while both years and months are null the request uses an
     * empty date string.
     */
    private String years;
    private String months;
    private BaseTitle baseTitle;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_preson_total_premium);
        listView = (PullToRefreshListView) findViewById(R.id.act_preson_total_premium_list);
        // Only the pull-down gesture is enabled on this list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_preson_total_premium_default_view);
        totalMoneyTv = (TextView) findViewById(R.id.act_preson_total_premium_money_tv);
        basisTv = (TextView) findViewById(R.id.act_presson_total_basis_tv);
        addTv = (TextView) findViewById(R.id.act_presson_total_add_tv);
        activityTv = (TextView) findViewById(R.id.act_presson_total_activity_tv);
        timeTv = (TextView) findViewById(R.id.act_preson_type_name_tv);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // The label pads the month to two digits: a Calendar month of 2 prints as 03月, and a month
        // of 10 prints as 11月.
        timeTv.setText(year + "年" + (month + 1 < 10 ? "0" + (month + 1) + "月" : ((month + 1) + "月")));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = ((BaseTitle) findViewById(R.id.title));
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("个人总推广费");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);

        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the resource locale into the JVM default before the dialog is built, so
                // locale-dependent formatting follows the app's configured locale.
                Locale myLocale = getResources().getConfiguration().locale;
                Locale.setDefault(myLocale);
                // The picker opens at the last chosen year, month and day, or at today on first
                // use.
                new DatePickerDialog(PersonTotalPremiumAct.this, 3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        year = startYear;
                        years = String.valueOf(startYear);
                        month = startMonthOfYear;
                        // months is one-based text without padding, e.g. a picked month index of 2
                        // becomes "3".
                        months = String.valueOf(startMonthOfYear + 1);
                        day = startDayOfMonth;
                        // Clearing first matters because a response appends unless a pull-down has
                        // set isRefresh; without it, the new month's rows would follow the old
                        // ones.
                        teamList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        requestTotamMoney();
                    }
                }, year, month, day).show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestTotamMoney();
    }

    public void requestTotamMoney() {
        String date;
        if (years == null && months == null) {
            date = "";
        } else {
            // The request date is unpadded, e.g. months "3" gives "<year>-3", while the label
            // below pads it to 03月; Integer.valueOf works here because months comes from
            // String.valueOf of an int.
            date = years + "-" + months;
            timeTv.setText(years + "年" + (Integer.valueOf(months) < 10 ? "0" + months + "月" : months + "月"));
        }
        TeamApi.requestSpreadList("personal", date, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stops the refresh spinner before parsing, so it ends even when the result is
                // empty.
                listView.onRefreshComplete();
                Team team = (Team) obj;
                if (team != null) {
                    // The totals are shown for any non-null response, even when its day list is
                    // empty.
                    totalMoneyTv.setText(team.total_spread_money);
                    basisTv.setText(team.total_personal_spread);
                    addTv.setText(team.total_platform_allowance);
                    activityTv.setText(team.total_plan_reward);
                    if (team.day_list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        if (isRefresh) {
                            teamList.clear();
                            // Replaces the reference rather than copying, and initAdapter then
                            // passes the new list object to the adapter.
                            teamList = team.day_list;
                        } else {
                            teamList.addAll(team.day_list);
                        }
                        initAdapter();
                    } else {
                        // An empty first page clears stale rows and shows the empty-state view; on
                        // a later page the counter steps back instead.
                        if (currPage == 1) {
                            teamList.clear();
                            initAdapter();
                            defaultView.showTeamView("目前没有订单", R.mipmap.pic_order_default);
                        } else {
                            UIUtils.toastShort("无更多数据");
                            currPage--;
                        }
                    }
                } else {
                    // A null result clears the rows and shows the empty-state view.
                    teamList.clear();
                    initAdapter();
                    defaultView.showTeamView("哎呀，暂时没有数据", R.mipmap.pic_order_default);
                }

            }

            @Override
            public void onFail(int ret, String msg) {
                // Only the spinner is stopped; the existing rows and totals stay as they were.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates and attaches the adapter once, and later calls pass teamList again because a refresh
     * may have swapped it for a new list object.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // ListView positions count header views, so the header count is subtracted, and the bounds
        // check ignores taps outside the data rows.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && (p) >= 0) {
            // Passes the tapped day's date and a fixed endpoint path for that day's order list.
            startActivity(new Intent(this, TeamTotalPremiumListAct.class)
                    .putExtra("order_time", teamList.get(p).date)
                    .putExtra("order_url", "v6/team/a-spread-order-list"));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads the month currently held in years and months, and the response replaces the rows
        // rather than appending.
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
