/*
 * Renders Team rows in one of two layouts chosen by the tier flag given to setData. Tier rows show
 * a date and a daily amount formatted to two decimals; other rows show a date, a title and a
 * premium that setBlankMoney can blank. Before binding, getView fills empty fields from alternate
 * ones and writes them back into the Team object. Row views are recycled through a Holder kept in
 * each view's tag.
 */
package com.lordemex.ui.activity.team.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Team;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamTotalMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<Team> teamList;
	private boolean tier;
	private boolean blankMoney;
	private DecimalFormat df;

	{
		teamList = new ArrayList<Team>();
		blankMoney = false;
		// The pattern "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5
		// becomes "0.50" and 12 becomes "12.00".
		df = new DecimalFormat("#0.00");
	}

	public TeamTotalMoneyAdapter() {
		super();
	}

	public void setData(Context context, List<Team> teamList, boolean tier) {
		this.context = context;
		this.teamList = teamList;
		this.tier = tier;
	}

	public void setBlankMoney(boolean blankMoney) {
		this.blankMoney = blankMoney;
	}

	@Override
	public int getCount() {
		return teamList.size();
	}

	@Override
	public Team getItem(int position) {
		return teamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_total_money, null);
			holder = new Holder();
			holder.time01Tv = (TextView) convertView.findViewById(R.id.item_team_total_time01_tv);
			holder.time02Tv = (TextView) convertView.findViewById(R.id.item_team_total_time02_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_team_total_title_tv);
			holder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_total_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Team team = getItem(position);
		// Only the views for the chosen mode are made visible here; the other mode's views keep
		// whatever visibility the layout gives them.
		if (tier) {
			holder.time01Tv.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(team.datetime) && TextUtils.isEmpty(team.date)) {
				team.date = team.datetime;
			}
			holder.time01Tv.setText(team.date);
			// The fallbacks run in order and each fills day_premium only while it is still empty,
			// so day_spread wins over money_count, which wins over premium.
			if (!TextUtils.isEmpty(team.day_spread) && TextUtils.isEmpty(team.day_premium)) {
				team.day_premium = team.day_spread;
			}
			if (!TextUtils.isEmpty(team.money_count) && TextUtils.isEmpty(team.day_premium)) {
				team.day_premium = team.money_count;
			}
			if (!TextUtils.isEmpty(team.premium) && TextUtils.isEmpty(team.day_premium)) {
				team.day_premium = team.premium;
			}
			// day_premium must parse as a number here, since Double.valueOf is applied to it;
			// blankMoney has no effect in tier mode.
			holder.moneyTv.setText(df.format(Double.valueOf(team.day_premium)) + "元");
		} else {
			holder.time02Tv.setVisibility(View.VISIBLE);
			holder.titleTv.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(team.create_at) && TextUtils.isEmpty(team.date)) {
				team.date = team.create_at;
			}
			holder.time02Tv.setText(team.date);
			holder.titleTv.setText(team.title);
			// Unlike tier mode, the premium is shown as stored, without reformatting.
			if (!TextUtils.isEmpty(team.spread_money) && TextUtils.isEmpty(team.premium)) {
				team.premium = team.spread_money;
			}
			// setBlankMoney(true) blanks the amount but keeps the row.
			if (blankMoney) {
				holder.moneyTv.setText("");
			} else {
				holder.moneyTv.setText(team.premium + "元");
			}
		}
		return convertView;
	}

	class Holder {
		private TextView time01Tv;
		private TextView time02Tv;
		private TextView titleTv;
		private TextView moneyTv;
	}
}
