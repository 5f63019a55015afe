/*
 * Binds Team records to list rows: each row shows a round avatar loaded through xUtils, a name, a
 * member count and, depending on flags, an amount in yuan. Callers hand over the list and flags
 * through setData, setBlankMoney and setSearch. The hosting list view then calls getView for each
 * row, which reuses a Holder stored in the row's tag. When a search string is set, the first
 * occurrence of it in the name is drawn bold in blue through Html.fromHtml.
 */
package com.lordemex.ui.activity.team.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeamBreedAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 before setData is called; setData then swaps in the
	 * caller's own list object.
	 */
	private List<Team> teamList = new ArrayList<>();
	private boolean isShow;
	private boolean blankMoney = false;
	/**
	 * Null means no highlighting; any non-null value, even one not found in the name, makes
	 * getView take the highlight branch.
	 */
	private String search;

	public TeamBreedAdapter() {
		super();
	}

	public void setData(Context context, List<Team> teamList, boolean isShow) {
		this.context = context;
		this.teamList = teamList;
		this.isShow = isShow;
	}
	
	public void setBlankMoney(boolean blankMoney){
		this.blankMoney = blankMoney;
	}

	public void setSearch(String search){
		this.search = search;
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
		// Row ids are just positions, so they do not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row, so the row is inflated and its child
		// views are cached in a Holder; later calls then skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_breed_view, null);
			holder = new Holder();
			holder.avaterIv = (ImageView) convertView.findViewById(R.id.item_team_user_avatar_iv);
			holder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
			holder.crewTv = (TextView) convertView.findViewById(R.id.item_team_user_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Team team = getItem(position);
		// The avatar is cropped with a 20dp corner radius, and the default avatar drawable shows
		// while loading and on failure.
		ImageOptions options = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(20))
				.setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatars).setFailureDrawableId(R.mipmap.ic_default_avatars).
				setImageScaleType(ImageView.ScaleType.FIT_XY).build();
		x.image().bind(holder.avaterIv, team.img, options);
		// isShow false hides the money view; with isShow true, setBlankMoney(true) blanks the text but
		// keeps the view.
		if(isShow){
			if(blankMoney){
				holder.moneyTv.setText("");
			} else {
				holder.moneyTv.setText(team.profit_spread+"元");
			}
		} else {
			holder.moneyTv.setVisibility(View.GONE);
		}
		// Empty fields fall back to alternate ones and are written back into the Team object, so
		// later calls and anyone else holding this list see the filled values.
		if (TextUtils.isEmpty(team.name) && !TextUtils.isEmpty(team.leader_name)) {
			team.name = team.leader_name;
		}
		if (TextUtils.isEmpty(team.member_num) && !TextUtils.isEmpty(team.user_number)) {
			team.member_num = team.user_number;
		}
		holder.nameTv.setText(team.name);
		holder.crewTv.setText("组员:"+team.member_num+"人");
		if(search != null){
			// highlight the matched part of the name
			if(team.name.startsWith(search)){
				// An exact match highlights the whole name.
				if(team.name.equals(search)){
					holder.nameTv.setText(Html.fromHtml("<font color='#3598FE'>" + "<bold>"+search+"</bold>" + "</font>"));
				} else {
					// Name "abcd" with search "ab" shows "cd", the text after the match, unhighlighted.
					holder.nameTv.setText(Html.fromHtml("<font color='#3598FE'>" + "<bold>"+search+"</bold>" + "</font>"+team.name.substring(search.length())));		
				}
			} else if(team.name.endsWith(search)){
				// Suffix match: name "abcd" with search "cd" shows "ab" plain, followed by the
				// highlighted "cd".
				holder.nameTv.setText(Html.fromHtml(team.name.substring(0, team.name.length() - search.length())+"<font color='#3598FE'>" + "<bold>"+search+"</bold>" + "</font>"));
			} else if(team.name.contains(search)){
				// Only the first occurrence is highlighted: name "abcba" with search "b" gives idx
				// 1, so it shows "a", then a highlighted "b", then "cba".
				int idx = team.name.indexOf(search);
				holder.nameTv.setText(Html.fromHtml(team.name.substring(0, idx)+"<font color='#3598FE'>" + "<bold>"+search+"</bold>" + "</font>"+team.name.substring(idx + search.length())));
			} else {
				holder.nameTv.setText(team.name);
			}
		}
		return convertView;
	}

	class Holder {
		private ImageView avaterIv;
		private TextView moneyTv;
		private TextView nameTv;
		private TextView crewTv;
	}
}
