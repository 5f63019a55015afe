/*
 * Builds the fixed menu of the Me screen from the main_me_item_title_new string array, pairing
 * each title with the icon at the same index of imgRes. Positions 2 and 4 render a line_divider
 * view instead of a menu row. Each Holder records which of the two layouts its view came from.
 * currentConvertView lets getView reuse a recycled view only when that layout matches the
 * position.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;

public class MeAdapter extends BaseAdapter {
	private String[] title;
	private Context mContext;
	/**
	 * Read with the same index as title, so a non-empty title at index 7 or beyond would run past
	 * the end of this array. The zeros sit at the divider positions and at index 6.
	 */
	private int[] imgRes = new int[] { R.drawable.me_order, R.drawable.me_sale,
			0, R.drawable.me_wallet, 0, R.drawable.me_setting, 0 };
	private final static int TITLE_LABEL = 0;
	private final static int LINE_LABEL = 1;

	private int FIRST_DIVIDER_POSITION = 2;
	private int SECOND_DIVIDER_POSITION = 4;

	public MeAdapter(Context ctx) {
		mContext = ctx;
		title = mContext.getResources().getStringArray(
				R.array.main_me_item_title_new);
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return title[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean iscurr = currentConvertView(position, convertView);
		if (position == FIRST_DIVIDER_POSITION
				|| position == SECOND_DIVIDER_POSITION) {
			// 添加分割线
			if (!iscurr) {
				Holder holder1 = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.line_divider, null);
				holder1.type = LINE_LABEL;
				convertView.setTag(holder1);
				return convertView;
			}
			return convertView;
		} else {
			if (!iscurr) {
				Holder holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_me_item, null);
				holder.type = TITLE_LABEL;
				convertView.setTag(holder);
			}
		}
		// The title and icon views are looked up again on every bind. An empty title hides the row
		// with GONE but still counts toward getCount.
		Holder holder = (Holder) convertView.getTag();
		holder.textview_title = (TextView) convertView
				.findViewById(R.id.textview_title);
		holder.img_icon = (ImageView) convertView
				.findViewById(R.id.img_icon);
		if (!title[position].equals("")) {
			convertView.setVisibility(View.VISIBLE);
			holder.textview_title.setText(title[position]);
			holder.img_icon.setBackgroundResource(imgRes[position]);
		} else {
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 获取item类型
	 */
	public int getItemType(int position) {
		if (position == FIRST_DIVIDER_POSITION
				|| position == SECOND_DIVIDER_POSITION) {
			return LINE_LABEL;
		} else {
			return TITLE_LABEL;
		}
	}

	/**
	 * Returns true only for a non-null view whose tag Holder has the type that getItemType gives
	 * for this position. For example, a divider view offered for position 0 returns false, so a
	 * new main_me_item is inflated.
	 */
	public boolean currentConvertView(int position, View convertView) {
		boolean iscurr = false;
		int type = getItemType(position);
		if (convertView != null) {
			Holder mHolder = (Holder) convertView.getTag();
			if (mHolder != null && mHolder.type == type) {
				iscurr = true;
			} else {
				iscurr = false;
			}
		}
		return iscurr;
	}

	private class Holder {
		private TextView textview_title;
		private ImageView img_icon;
		private int type;
	}
}
