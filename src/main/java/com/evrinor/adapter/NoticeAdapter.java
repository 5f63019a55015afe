/*
 * Feeds a ListView with notices, one row per notice showing its content and date. setList swaps in
 * the new list and refreshes the view at once. Rows are reused through a Holder kept in the view's
 * tag.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinor.network.bean.Notice;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统/交易通知列表：内容与时间
 */
public class NoticeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Notice> mList = new ArrayList<Notice>();

	public NoticeAdapter(Context context) {
		this.mContext = context;
	}

	/** A null list empties the adapter. */
	public void setList(List<Notice> list) {
		// The list is held by reference, so changing it later without another setList or
		// notifyDataSetChanged leaves the ListView out of step.
		mList = list == null ? new ArrayList<Notice>() : list;
		notifyDataSetChanged();
	}

	public List<Notice> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, parent, false);
			holder = new Holder();
			holder.textview_content = (TextView) convertView.findViewById(R.id.textview_content);
			holder.textview_date = (TextView) convertView.findViewById(R.id.textview_date);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its Holder, so only the text changes and the inflate
			// cost is paid once per visible row.
			holder = (Holder) convertView.getTag();
		}
		Notice notice = mList.get(position);
		holder.textview_content.setText(notice.content);
		holder.textview_date.setText(notice.date);
		return convertView;
	}

	private static class Holder {
		TextView textview_content;
		TextView textview_date;
	}
}
