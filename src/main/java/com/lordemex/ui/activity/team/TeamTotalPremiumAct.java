/*
 * Shows the team's total premium for a chosen month, with a per-row breakdown list. initView puts
 * the current month in the header and initData loads with an empty date. Picking a month from the
 * title-bar dialog stores the year and month and reloads in replace mode, and pull-down reloads
 * the same month. requestTotamMoney builds the date from the years and months strings, updates the
 * header and total, and fills teamList, which initAdapter binds. Tapping a row opens that row's
 * order list, and the look-team text opens the per-person totals screen.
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
 * 队伍的总保费
 */
public class TeamTotalPremiumAct extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private TextView notDataTv;
    private TextView timeTv;
    private TextView totalMoneyTv;
    private List<Team> teamList = new ArrayList<Team>();
    private int page = 1;
    private TeamTotalMoneyAdapter adapter;
    private BaseTitle baseTitle;
    /**
     * Picked month as a 1-based unpadded string and picked year. Both stay null until a date is
     * chosen, and until then requests send an empty date.
     */
    private String months;
    private String years;
    private boolean isRefresh = false;
    /**
     * Calendar fields of the shown date, with a 0-based month; they seed the picker, so it reopens
     * at the last choice.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_total_premium);
        listView = (PullToRefreshListView) findViewById(R.id.act_team_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_total_premium_default_view);
        totalMoneyTv = (TextView) findViewById(R.id.act_team_total_premium_money_tv);
        notDataTv = (TextView) findViewById(R.id.act_team_total_premium_not_data_tv);
        timeTv = (TextView) findViewById(R.id.act_person_total_list_tv);
        findViewById(R.id.act_person_total_look_team_tv).setOnClickListener(this);
        // Calendar months are 0-based, so month + 1 is shown, padded to two digits: index 2 gives
        // 03月.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        timeTv.setText(year + "年" + ((month + 1 < 10) ? ("0" + (month + 1) + "月") : ((month + 1) + "月")));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("团队总保费");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the locale of the resource configuration into the process default before
                // the picker dialog is created.
                Locale locale = TeamTotalPremiumAct.this.getResources().getConfiguration().locale;
                Locale.setDefault(locale);
                new DatePickerDialog(TeamTotalPremiumAct.this, 3,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker startDatePicker, int startYear,
                                    int startMonthOfYear, int startDayOfMonth) {
                                // Stores the pick as ints for reopening the dialog and as strings
                                // for the request; months is startMonthOfYear + 1, so index 10
                                // gives "11".
                                year = startYear;
                                years = String.valueOf(startYear);
                                month = startMonthOfYear;
                                months = String.valueOf(startMonthOfYear + 1);
                                day = startDayOfMonth;
                                // Switches to replace mode and clears the old month's rows at
                                // once, before the new month loads.
                                isRefresh = true;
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
        // onDateSet sets both strings together, so either both are null or neither is. The request
        // date is the year, a dash and the unpadded month, while the header pads it: months "3"
        // sends Y-3 and shows 03月.
        if (years == null && months == null) {
            date = "";
        } else {
            date = years + "-" + months;
            timeTv.setText(years + "年" + ((Integer.valueOf(months) < 10) ? ("0" + months + "月") : (months + "月")));
        }
        TeamApi.requestPremiumList(date, "team", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team orderData = (Team) obj;
                if (orderData != null) {
                    // Every non-null response updates the total, even when its list is empty.
                    totalMoneyTv.setText(orderData.total_premium);
                    if (orderData.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        if (isRefresh) {
                            teamList.clear();
                            teamList = orderData.list;
                        } else {
                            teamList.addAll(orderData.list);
                        }
                        initAdapter();
                    } else if (page == 1) {
                        teamList.clear();
                        initAdapter();
                        defaultView.showTeamView("目前没有订单", R.mipmap.pic_order_default);
                    } else {
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                } else {
                    // A null response is handled like an empty month: rows cleared and placeholder
                    // shown.
                    teamList.clear();
                    initAdapter();
                    defaultView.showTeamView("哎呀，暂时没有数据", R.mipmap.pic_order_default);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Failure only stops the spinner, leaving the current rows and total.
                listView.onRefreshComplete();
            }
        });
    }

    private void initAdapter() {
        // Built once; later calls pass teamList again, because a refresh may have replaced that
        // list object.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long l) {
        // Subtracts the inner ListView's header count so the position indexes teamList; header
        // taps give a negative index and are ignored.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            // The detail screen gets the row's date, the team type and the request path for its
            // order list.
            startActivity(new Intent(this, TeamTotalPremiumListAct.class).putExtra("order_time",
                    teamList.get(p).date).putExtra("order_a_type", "team")
                    .putExtra("order_url", "v6/team/a-premium-order-list"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_person_total_look_team_tv:
                startActivity(new Intent(TeamTotalPremiumAct.this, TeamPersonTotalPremiumAct.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Reloads the selected month in replace mode; unlike a date pick, old rows stay visible
        // until the response arrives.
        isRefresh = true;
        page = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
    }

}
