/*
 * Feeds a ListView with shipping addresses. Each row shows the receiver's name, the mobile number,
 * the province, city, area and street joined with no separator, and a default marker when
 * is_default_address is "1". Rows are reused through a Holder stored as the view's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinor.network.bean.MyAddress;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表：收货人、手机、省市区加详细地址，默认地址带标记
 */
public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyAddress> mList = new ArrayList<MyAddress>();

	public AddressAdapter(Context context) {
		this.mContext = context;
	}

	/** A null list empties the adapter. */
	public void setData(List<MyAddress> list) {
		// setData does not call notifyDataSetChanged, so the caller must do that afterwards. The
		// list is kept by reference, so later changes to it show up the next time rows are drawn.
		mList = list == null ? new ArrayList<MyAddress>() : list;
	}

	public List<MyAddress> getData() {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
			holder = new Holder();
			holder.textview_name = (TextView) convertView.findViewById(R.id.textview_name);
			holder.textview_phone = (TextView) convertView.findViewById(R.id.textview_phone);
			holder.textview_address = (TextView) convertView.findViewById(R.id.textview_address);
			holder.textview_default = (TextView) convertView.findViewById(R.id.textview_default);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MyAddress address = mList.get(position);
		holder.textview_name.setText(address.accept_name);
		holder.textview_phone.setText(address.mobile);
		// text() turns null parts into empty strings, so a missing city joins as nothing rather
		// than as the word null.
		holder.textview_address.setText(text(address.province_name) + text(address.city_name)
				+ text(address.area_name) + text(address.address));
		// is_default_address is "1" for the default address.
		holder.textview_default.setVisibility("1".equals(address.is_default_address) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static class Holder {
		TextView textview_name;
		TextView textview_phone;
		TextView textview_address;
		TextView textview_default;
	}
}
