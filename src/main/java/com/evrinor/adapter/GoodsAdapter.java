/*
 * Binds a list of MemberDetails.GoodsDetail entries to item_goods rows, showing name, price, stock
 * and hit count. The adapter holds the caller's list by reference, so any change to that list
 * shows once the adapter is notified. getView reuses recycled rows through the Holder stored as
 * the view tag. The type string given at construction decides whether the stock text is written.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinor.network.bean.MemberDetails;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter{
	private List<MemberDetails.GoodsDetail> list=new ArrayList<MemberDetails.GoodsDetail>();
	private Context context;
	private String type;

	public GoodsAdapter(Context context,String type,List<MemberDetails.GoodsDetail> list){
		this.context=context;
		this.list=list;
		this.type = type;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		if(convertView==null){
			mHolder=new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
			mHolder.textview_pro_name = (TextView) convertView.findViewById(R.id.textview_pro_name);
			mHolder.textview_price = (TextView) convertView.findViewById(R.id.textview_price);
			mHolder.textview_change_num = (TextView) convertView.findViewById(R.id.textview_change_num);
			mHolder.textview_click_num = (TextView) convertView.findViewById(R.id.textview_click_num);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		mHolder.textview_pro_name.setText(list.get(position).goods_name);
		// Prices of 10000 or more are shown in units of 万: 25000 becomes 2.5 and displays as
		// ￥2.5万, while 9800 shows the raw string ￥9800. A null or non-numeric goods_sale_price
		// makes parseDouble throw.
		double price=Double.parseDouble(list.get(position).goods_sale_price);
		if(price>=10000){
			double m=price/10000;
			mHolder.textview_price.setText("￥"+m+"万");
		}else{
			mHolder.textview_price.setText("￥"+list.get(position).goods_sale_price);
		}
		// For any type other than these two strings, the stock field keeps whatever text the
		// layout or a recycled row already had.
		if("在卖".equals(type)){
			mHolder.textview_change_num.setText(list.get(position).goods_stock+"份");
		}else if("在买".equals(type)){
			mHolder.textview_change_num.setText(list.get(position).goods_stock+"份");
		}
		mHolder.textview_click_num.setText(list.get(position).goods_hit+"人浏览");
		return convertView;
	}
	class Holder {
		private TextView textview_pro_name, textview_click_num,
				textview_price, textview_change_num;
	}
}
