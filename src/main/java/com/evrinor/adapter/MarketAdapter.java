/*
 * Binds MarketList.MarketResult entries to item_market rows: avatar, product name, buy/sell badge,
 * poster name, price, view count and a relative time. Recycled rows keep their views in the Holder
 * tag, and every field is set again on each bind, so no text carries over from a previous row. The
 * list field is public and is the caller's own reference, so callers can swap it before notifying
 * the adapter.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.evrinor.network.bean.MarketList;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.view.RoundedImageView;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarketAdapter extends BaseAdapter {

	public List<MarketList.MarketResult> list = new ArrayList<MarketList.MarketResult>();
	public Context context;

	public MarketAdapter(Context context, List<MarketList.MarketResult> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		if(convertView==null){
			mHolder=new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_market, null);
			mHolder.imgAvator = (RoundedImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.tvProName = (TextView) convertView.findViewById(R.id.textview_product_name);
			mHolder.textviewType=(TextView)convertView.findViewById(R.id.textview_type);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.textview_name);
			mHolder.tvPrice = (TextView) convertView.findViewById(R.id.textview_price);
			mHolder.tvClickNum = (TextView) convertView.findViewById(R.id.textview_click_num);
			mHolder.textview_time=(TextView)convertView.findViewById(R.id.textview_time);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}

		// The avatar URL is the server HOST joined with the relative member_image path. The
		// default person drawable is set first, then displayAvatar is asked to load the URL, and
		// the tag records which URL this view expects.
		final String image_url = NetWorkConfig.HOST + list.get(position).member_image;
		mHolder.imgAvator.setImageResource(R.drawable.person);
		mHolder.imgAvator.setTag(image_url);
		mHolder.imgAvator.setImageResource(R.drawable.person);
		if (mHolder.imgAvator.getTag() != null
				&& mHolder.imgAvator.getTag().equals(image_url)) {
			ImageLoaderManager.getInstance().displayAvatar(image_url,
					mHolder.imgAvator);
		}
		mHolder.tvProName.setText(list.get(position).goods_name);
		String nameStr=list.get(position).member_username;
		String phoneStr=list.get(position).member_phone;
		// Username first, then the phone through hideMobileNum; with neither, the name is cleared.
		if(!TextUtils.isEmpty(nameStr)){
			mHolder.tvName.setText(nameStr);
		}else if(!TextUtils.isEmpty(phoneStr)){
			mHolder.tvName.setText(WQXUtil.hideMobileNum(phoneStr));
		}else{
			mHolder.tvName.setText("");
		}
		mHolder.tvClickNum.setText("浏览（" + list.get(position).goods_hit+ "）");
		// parseInt needs an integer string, so a price such as 12.5 throws. Dividing by 10000.0
		// keeps the fraction: 15000 gives 1.5, shown through subZeroAndDot as ￥1.5万, whereas
		// integer division would give 1.
		int price=Integer.parseInt(list.get(position).goods_sale_price);
		if(price>=10000){
			double m=price/10000.0;
			mHolder.tvPrice.setText("￥"+WQXUtil.subZeroAndDot(String.valueOf(m))+"万");
		}else{
			mHolder.tvPrice.setText("￥"+price);
		}
		String type=list.get(position).goods_type;
		// Only goods_type 1 gets the sell badge; every other value, null included, gets the buy
		// badge.
		if("1".equals(type)){
			mHolder.textviewType.setText("卖");
			mHolder.textviewType.setBackgroundResource(R.drawable.icon_sale_shape);
		}else{
			mHolder.textviewType.setText("买");
			mHolder.textviewType.setBackgroundResource(R.drawable.icon_buy_shape);
		}
		// register_date holds seconds and is scaled to milliseconds for Date, so 1500000000
		// becomes 1500000000000. A null string falls back to 0, the epoch, and a non-numeric
		// string makes parseLong throw.
		String timestampStr=list.get(position).register_date;
		long timestamp=0;
		if(timestampStr!=null){
			timestamp=Long.parseLong(timestampStr)*1000;
		}
		mHolder.textview_time.setText(DateUtils.getTimestampString(new Date (timestamp)));
		return convertView;
	}

	class Holder {
		private RoundedImageView imgAvator;
		private TextView tvProName,textviewType,
						tvPrice,tvName,tvClickNum,textview_time;
	}
}
