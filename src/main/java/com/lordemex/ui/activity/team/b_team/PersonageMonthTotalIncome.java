/*
 * Shows one month of the user's personal premium totals: a month label, the total from the server,
 * and a pull-to-refresh list of daily rows drawn by TeamTotalMoneyAdapter in tier mode. initView
 * sets the label to the current month, and initData fires the first request with an empty date.
 * The title's right button opens a date picker whose choice is stored in years and months and
 * reused by every later request, including pull-down refreshes. Each response either replaces or
 * extends teamList depending on isRefresh, then initAdapter pushes the list into the adapter, and
 * tapping a row opens TeamTotalPremiumListAct for that row's date.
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

/**
 * 个人本月总保费
 */
public class PersonageMonthTotalIncome extends BaseActivity
		implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
	private BaseTitle baseTitle;
	private PullToRefreshListView listView;
	private TextView timeTv;
	private TextView totalMoneyTv;
	private int year;
	private int month;
	private int day;
	private DefaultView defaultView;
	private List<Team> teamList = new ArrayList<>();
	private TeamTotalMoneyAdapter adapter;
	/**
	 * Reset to 1 on pull-down and decremented when a later page comes back empty; the request
	 * itself does not send it.
	 */
	private int page = 1;
	/**
	 * When true, the next non-empty response replaces teamList instead of appending to it.
	 */
	private boolean isRefresh = false;
	/**
	 * Both stay null until a date is picked; months holds the one-based month without padding,
	 * e.g. "3".
	 */
	private String years, months;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_personage_month_total_income);
		listView = (PullToRefreshListView) findViewById(R.id.act_team_total_premium_list);
		// Only pull-down is enabled, so the empty onPullUpToRefresh is not reached from the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		defaultView = (DefaultView) findViewById(R.id.act_team_total_premium_default_view);
		totalMoneyTv = (TextView) findViewById(R.id.act_team_total_premium_money_tv);
		timeTv = (TextView) findViewById(R.id.act_person_total_list_tv);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based
		timeTv.setText(year + "年" + ((month + 1) < 10 ? "0" + (month + 1) + "月" : (month + 1) + "月"));
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle) findViewById(R.id.title);
		baseTitle.setTitleBgResource(R.color.color_transparent);
		registerTitleBack();
		baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
		baseTitle.setTitleContent("本月个人总保费");
		baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
		baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		baseTitle.getRightImage().setImageResource(R.mipmap.ic_chat_n);
		baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 此处设置开始日期
				Locale locale = getResources().getConfiguration().locale;
				Locale.setDefault(locale);
				// The picker opens on the stored year, month and day, so it starts on today or on
				// the previous choice.
				DatePickerDialog datePickerDialog = new DatePickerDialog(PersonageMonthTotalIncome.this,
						3, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
									int startDayOfMonth) {
								year = startYear;
								years = String.valueOf(startYear);
								month = startMonthOfYear;
								// DatePicker months are zero-based, so 0 becomes "1" for both the
								// request and the label.
								months = String.valueOf(startMonthOfYear + 1);
								day = startDayOfMonth;
								// isRefresh makes the response replace the list. Clearing and notifying
								// first removes the old month's rows before the new request
								// returns.
								isRefresh = true;
								teamList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								requestTotamMoney();
							}

						}, year, month, day);
				datePickerDialog.show();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		requestTotamMoney();
	}

	public void requestTotamMoney() {
		String date = "";
		// Before any pick both are null and an empty date is sent; after a pick the date is
		// unpadded, e.g. the year followed by "-3", while the label pads the month to "03月".
		if (years == null && months == null) {
			date = "";
		} else {
			date = years + "-" + months;
			timeTv.setText(years + "年"
					+ (Integer.valueOf(months) < 10 ? "0" + months + "月" : months + "月"));
		}
		TeamApi.requestPremiumListB(date, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				listView.onRefreshComplete();
				Team orderData = (Team) obj;
				if (orderData != null) {
					// The total is shown as the server sends it, without reformatting.
					totalMoneyTv.setText(orderData.total_premium);
					if (orderData.list.size() > 0) {
						defaultView.setVisibility(View.GONE);
						if (isRefresh) {
							teamList.clear();
							// The response's list object becomes teamList, so initAdapter must
							// call setData again for the adapter to see it.
							teamList = orderData.list;
						} else {
							teamList.addAll(orderData.list);
						}
						initAdapter();
					} else {
						// An empty first page clears the rows and shows the empty-state view; an
						// empty later page only shows a toast and steps page back.
						if (page == 1) {
							teamList.clear();
							initAdapter();
							defaultView.showTeamView("目前没有订单", R.mipmap.pic_order_default);
						} else {
							UIUtils.toastShort("无更多数据");
							page--;
						}
					}
				} else {
					// A null response is handled the same way as an empty first page.
					teamList.clear();
					initAdapter();
					defaultView.showTeamView("目前没有订单", R.mipmap.pic_order_default);
				}

			}

			@Override
			public void onFail(int ret, String msg) {
				// On failure only the refresh indicator stops; the current rows stay.
				super.onFail(ret, msg);
				listView.onRefreshComplete();
			}
		});
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new TeamTotalMoneyAdapter();
			// Passing tier true selects the adapter's date and daily-amount layout.
			adapter.setData(this, teamList, true);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(this, teamList, true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the list's header views, so with one header a tap at position 1 gives
		// p 0; the bounds check ignores taps on headers or past the last row.
		int p = position - listView.getRefreshableView().getHeaderViewsCount();
		if (teamList.size() > p && p >= 0) {
			startActivity(new Intent(this, TeamTotalPremiumListAct.class)
					.putExtra("order_time", teamList.get(p).date)
					.putExtra("order_url", "v6/team/b-premium-order-list"));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The request reuses the stored years and months, so a picked month survives a pull-down.
		isRefresh = true;
		page = 1;
		requestTotamMoney();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

}
