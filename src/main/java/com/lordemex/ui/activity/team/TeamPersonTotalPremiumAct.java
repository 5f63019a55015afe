/*
 * Shows one month's personal premium total and its entries from TeamApi.requestPremiumList with
 * the "personal" type. initView binds the views, sets this screen's labels and seeds the picker
 * from today. initTitle installs the month picker, which marks a refresh, clears the list and
 * re-requests. Success fills the total and either replaces or appends teamList before handing it
 * to the shared adapter. Tapping a row opens TeamTotalPremiumListAct for that date, and the team
 * link goes back.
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

//本月个人保费
public class TeamPersonTotalPremiumAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{
    private BaseTitle baseTitle;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private TextView totalMoneyTv,notDataTv;

    private List<Team> teamList = new ArrayList<>();
    private TeamTotalMoneyAdapter adapter;
    private String years, months;
    /**
     * Picker selection; month is 0-based and is only used to preselect the dialog.
     */
    private int year, month, day;
    /**
     * Only reset on pull-down and decremented when a later page is empty; it is not sent with the
     * request.
     */
    private int page = 1;
    /**
     * Once set by a date pick or pull-down it stays true, so later successes replace teamList.
     */
    private boolean isRefresh = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_total_premium);
        listView = (PullToRefreshListView)findViewById(R.id.act_team_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView)findViewById(R.id.act_team_total_premium_default_view);
        totalMoneyTv = (TextView)findViewById(R.id.act_team_total_premium_money_tv);
        notDataTv = (TextView)findViewById(R.id.act_team_total_premium_not_data_tv);
        ((TextView)findViewById(R.id.act_person_total_title_tv)).setText("本月个人总保费(元)");
        ((TextView)findViewById(R.id.act_person_total_list_tv)).setText("个人本月保费列表");
        TextView lookTeamTv = (TextView)findViewById(R.id.act_person_total_look_team_tv);
        lookTeamTv.setText("查看团队总保费");
        // Handled in onClick, which goes back instead of opening a new screen.
        lookTeamTv.setOnClickListener(this);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);//从0开始，所以要加1
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle)findViewById(R.id.title);
        baseTitle.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.setTitleContent("个人总保费");
        baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = getResources().getConfiguration().locale; //zh-rTW,zh-rCN...
                // Sets the default locale from the app configuration so the picker formats in the
                // app's language.
                Locale.setDefault(locale);
                new DatePickerDialog(TeamPersonTotalPremiumAct.this, 3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        TeamPersonTotalPremiumAct.this.year = year;
                        TeamPersonTotalPremiumAct.this.years = String.valueOf(year);
                        TeamPersonTotalPremiumAct.this.month = monthOfYear;
                        // Stored 1-based, e.g. index 0 becomes "1"; it is used unpadded in the
                        // period.
                        TeamPersonTotalPremiumAct.this.months = String.valueOf(monthOfYear+1);
                        TeamPersonTotalPremiumAct.this.day = dayOfMonth;
                        // Marks the load as a replace and clears the old rows first, so the new
                        // month's list is not appended to the previous one.
                        isRefresh = true;
                        teamList.clear();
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
        requestTotamMoney();
    }

    public void requestTotamMoney(){
        String period = "";
        // Period stays empty until a date is picked, then becomes "years-months"; the month label
        // is not updated here.
        if (years != null || months !=null)
            period = years+"-"+months;
        TeamApi.requestPremiumList(period, "personal", new AsyncCallback(){

            @Override
            public void onSuccess(Object o) {
                // Ends the pull indicator before looking at the response.
                listView.onRefreshComplete();
                Team orderData = (Team)o;
                // A null response changes nothing beyond stopping the indicator.
                if (orderData != null){
                    totalMoneyTv.setText(orderData.total_premium);
                if (orderData.list.size()>0){
                    defaultView.setVisibility(View.GONE);
                    // On refresh the response list replaces the reference; initAdapter rebinds it
                    // to the adapter.
                    if (isRefresh){
                        teamList.clear();
                        teamList = orderData.list;
                    }else{
                        teamList.addAll(orderData.list);
                    }
                    initAdapter();
                }else {
                    // An empty first page shows the placeholder without clearing teamList; an
                    // empty later page toasts and steps page back.
                    if(page == 1){
                        defaultView.showTeamView("哎呀，暂时没有数据",R.mipmap.pic_order_default);
                    }else {
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Runs the callback's default failure handling, then stops the indicator; the
                // shown data stays.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Attaches a new adapter on the first data; afterwards it rebinds the possibly replaced list
     * and notifies.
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
        // Pull-down forces a replace and restarts from page 1 for the same period.
        isRefresh = true;
        page = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are counted in ListView positions; the range check skips headers and stale
        // positions.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if(teamList.size() > p && p>=0) {
            // The detail screen gets the row's date, the "personal" type and the premium
            // order-list path.
            startActivity(new Intent(TeamPersonTotalPremiumAct.this, TeamTotalPremiumListAct.class).putExtra("order_time",teamList.get(p).date)
                    .putExtra("order_a_type","personal").putExtra("order_url","v6/team/a-premium-order-list"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_person_total_look_team_tv:
                // The team total link returns to the previous screen through back navigation.
                onBackPressed();
        }
    }
}
