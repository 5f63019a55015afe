/*
 * Shows one month's team management allowance: header totals, a rate hint and a list of entries
 * from TeamApi.requestManageList. initView binds the views and seeds year/month/day from today's
 * calendar. initTitle puts a month picker on the right title button. initData sets the rate hint's
 * visibility from the intent extra, then makes the first request with an empty period. Picking a
 * month or pulling down clears or replaces teamList and re-requests; a successful response fills
 * the header and hands the list to the shared adapter. Tapping a row opens TeamTotalPremiumListAct
 * for that row's date, and the hint layout opens a web page.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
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
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.DatePickerDialog;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

//团队管理津贴
public class TeamManageTotalPremiumAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * Intent extra key; initData shows teamPercentTv only when its int value is 3 and hides it
     * otherwise, while with no extra the layout's own visibility stays.
     */
    public final static String TEAM_LEADER = "team_leader";
    private BaseTitle baseTitle;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private TextView totalMoneyTv;
    private TextView teamPercentTv;
    private TextView timeTv;
    private TextView basisTv;
    private TextView activityTv;

    /**
     * Set true only on pull-down and never reset here, so from then on every successful load
     * replaces teamList instead of appending to it.
     */
    private boolean isRefresh = false;
    private TeamTotalMoneyAdapter adapter;
    /**
     * Page counter kept locally: reset to 1 on pull-down, decremented when a later page comes back
     * empty; it is not passed to the request.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    /**
     * Selected year and 1-based month as strings; both stay null until a date is picked, which
     * keeps the request period an empty string.
     */
    private String years, months;
    /**
     * Current picker selection, with month 0-based as Calendar returns it; used to preselect the
     * dialog.
     */
    private int year, month, day;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_manage_total_premium);
        listView = (PullToRefreshListView) findViewById(R.id.act_preson_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView)findViewById(R.id.act_preson_total_premium_default_view);
        totalMoneyTv = (TextView)findViewById(R.id.act_team_manage_premium_money_tv);
        basisTv = (TextView)findViewById(R.id.act_team_manage_total_basics_tv);
        activityTv = (TextView)findViewById(R.id.act_team_total_activity_tv);
        teamPercentTv = (TextView)findViewById(R.id.act_team_manage_look_tv);
        timeTv = (TextView)findViewById(R.id.act_preson_type_name_tv);
        findViewById(R.id.act_team_manage_look_layout).setOnClickListener(this);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);//从0开始，所以要加1
        day = c.get(Calendar.DAY_OF_MONTH);
        // Label uses month+1 zero-padded below 10, e.g. month index 2 gives "03月".
        timeTv.setText(year+"年"+((month+1)>=10?(month+1)+"月" : "0"+(month+1)+"月"));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle)findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("团队管理津贴");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = getResources().getConfiguration().locale; //zh-rTW,zh-rCN...
                // Makes the configuration locale the JVM default before the dialog is built, so
                // the picker formats with the app's language.
                Locale.setDefault(locale);
                new DatePickerDialog(TeamManageTotalPremiumAct.this, 3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        TeamManageTotalPremiumAct.this.year = year;
                        TeamManageTotalPremiumAct.this.years = String.valueOf(year);
                        TeamManageTotalPremiumAct.this.month = monthOfYear;
                        // monthOfYear is 0-based, so index 11 is stored as "12"; the int field
                        // keeps the raw index for the next dialog.
                        TeamManageTotalPremiumAct.this.months = String.valueOf(monthOfYear+1);
                        TeamManageTotalPremiumAct.this.day = dayOfMonth;
                        // Clearing before the request drops the old period's rows at once, so an
                        // appended result is not mixed with them.
                        TeamManageTotalPremiumAct.this.teamList.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        requestTotamMoney();
                    }
                }, year, month, day).show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(TEAM_LEADER)){
            if (getIntent().getIntExtra(TEAM_LEADER, 0) == 3)
                teamPercentTv.setVisibility(View.VISIBLE);
            else
                teamPercentTv.setVisibility(View.GONE);
        }
        requestTotamMoney();
    }

    public void requestTotamMoney(){
        String period = "";
        // Builds "years-months" with the month unpadded, e.g. months "3" gives a period ending in
        // "-3", while the label parses it and shows "03月".
        if (years != null || months !=null){
            period = years+"-"+months;
            timeTv.setText(years+"年"+(Integer.valueOf(months)>=10?months+"月" : "0"+months+"月"));
        }
        TeamApi.requestManageList(period, new AsyncCallback(){

            @Override
            public void onSuccess(Object o) {
                // Stops the pull indicator first so it ends whatever the response holds.
                listView.onRefreshComplete();
                Team team = (Team)o;
                if (team != null){
                    totalMoneyTv.setText(team.manage_allowance);
                    basisTv.setText(team.spread_money);
                    activityTv.setText(team.ratio);
                    teamPercentTv.setText(Html.fromHtml("目前团队出单您将享有" + "<font color='#FFE900'>" + team.active_rate + "</font>" + "团队管理津贴"));
                    if (team.list.size()>0){
                        defaultView.setVisibility(View.GONE);
                        // On refresh the list reference is swapped for the response list;
                        // initAdapter passes the new reference to the adapter through setData.
                        if (isRefresh){
                            teamList.clear();
                            teamList = team.list;
                        }else{
                            teamList.addAll(team.list);
                        }
                        initAdapter();
                    }else {
                        // An empty first page clears the rows and shows the placeholder; an empty
                        // later page only toasts and steps currPage back.
                        if(currPage == 1){
                            teamList.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            defaultView.showTeamView("目前没有订单",R.mipmap.pic_order_default);
                        }else {
                            UIUtils.toastShort("无更多数据");
                            currPage--;
                        }
                    }
                }else{
                    // A null response clears the rows and shows a different placeholder, but the
                    // header texts keep their previous values.
                    teamList.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    defaultView.showTeamView("哎呀，暂时没有数据",R.mipmap.pic_order_default);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Delegates to AsyncCallback's default failure handling, then stops the indicator;
                // the list and header are left as they were.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first data. Later calls rebind teamList, because a
     * refresh may have replaced the list object, and then notify.
     */
    private void initAdapter(){
        if (adapter == null){
            adapter = new TeamTotalMoneyAdapter();
            adapter.setData(this,teamList,true);
            listView.setAdapter(adapter);
        }else {
            adapter.setData(this,teamList,true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down marks the next load as a replace and resets the page before re-requesting the
        // same period.
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so these are subtracted; the bounds check ignores
        // taps on headers or on rows no longer in teamList.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if(teamList.size() > p && p>=0) {
            // The detail screen gets the row's date plus the "manage" type and the allowance
            // order-list path.
            startActivity(new Intent(TeamManageTotalPremiumAct.this, TeamTotalPremiumListAct.class).putExtra("order_time",teamList.get(p).date)
            .putExtra("order_a_type","manage").putExtra("order_url","v6/team/a-allowance-order-list"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_team_manage_look_layout:
                // Opens the benefit page under BaseApi.WEB_HOME_PATH in the in-app web activity.
                startActivity(new Intent(this, H5Act.class).putExtra("url", BaseApi.WEB_HOME_PATH + "team/benefit-a"));
                break;
        }
    }
}
