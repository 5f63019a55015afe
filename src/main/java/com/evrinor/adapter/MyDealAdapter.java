/*
 * Lists the user's own goods in deal_item rows with price, title, dealt and stock counts, a badge,
 * and action buttons. Button taps go to the hosting Activity through IOptionInterface, together
 * with the row's goods_id. goods_status decides which buttons show: down and refresh for listed
 * goods, delete and up for off-shelf ones.
 */
package com.evrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evrinor.network.bean.GoodsResult;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDealAdapter extends BaseAdapter {
	private List<GoodsResult.Goods> mList = new ArrayList<GoodsResult.Goods>();
	private Context context;
	private IOptionInterface mInterface;

	/**
	 * The Activity becomes the callback target only if it implements IOptionInterface. Layouts are
	 * inflated from its application context.
	 */
	public MyDealAdapter(Activity activity) {
		if (activity instanceof IOptionInterface) {
			mInterface = (IOptionInterface) activity;
		}
		this.context = activity.getApplicationContext();
	}

	/**
	 * Copies the items into the adapter's own list, so later changes to the argument do not show.
	 * A null argument leaves the list empty.
	 */
	public void setData(List<GoodsResult.Goods> list) {

		if (mList.size() != 0) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<GoodsResult.Goods> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	} 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.deal_item, null);
			holder.textview_money = (TextView) convertView
					.findViewById(R.id.textview_money);
			holder.textview_title = (TextView) convertView
					.findViewById(R.id.textview_title);
			holder.textview_sum = (TextView) convertView
					.findViewById(R.id.textview_sum);
			holder.textview_stock = (TextView) convertView
					.findViewById(R.id.textview_stock);
			holder.img_type = (TextView) convertView.findViewById(R.id.img_type);
			holder.mDownTextView = (Button) convertView.findViewById(R.id.down);
			holder.mUpTextView = (Button) convertView.findViewById(R.id.up);
			holder.mDeleteView = (Button) convertView.findViewById(R.id.delete);
			holder.mRefreshTextView = (Button) convertView.findViewById(R.id.refresh);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.textview_money.setText("￥" + mList.get(position).goods_sale_price);
		// 25000 gives 2.5 and shows as ￥2.5万 after subZeroAndDot, while lower prices show the raw
		// string. A null or non-numeric price makes parseDouble throw.
		double price = Double.parseDouble(mList.get(position).goods_sale_price);
		if(price >= 10000){
			double m = price/10000;
			holder.textview_money.setText("￥"+ WQXUtil.subZeroAndDot(String.valueOf(m)) +"万");
		}else{
			holder.textview_money.setText("￥" + mList.get(position).goods_sale_price);
		}
		
		holder.textview_title.setText(mList.get(position).goods_name);
		holder.textview_stock.setText(mList.get(position).goods_stock + "份");

		holder.textview_sum.setText(mList.get(position).deal_num + "份");
		// type and status are compared by calling equals on the field, so a null value in either
		// throws.
		String type = mList.get(position).goods_type;
		String status = (mList.get(position).goods_status);
		if(type.equals("2")){
			holder.img_type.setBackgroundResource(R.drawable.icon_buy_shape);
			holder.img_type.setText("买");
		}else if(type.equals("1")){
			holder.img_type.setBackgroundResource(R.drawable.icon_sale_shape);
			holder.img_type.setText("卖");
		}
		// Status 1 marks off-shelf goods and replaces the buy/sell badge with a grey one; every
		// other status counts as listed and sets white badge text. Both branches set all four
		// buttons because recycled rows keep the previous row's visibility.
		if (status.equals("1")) {
			// 已下架
			holder.img_type.setBackgroundResource(R.drawable.icon_grey_shape);
			holder.img_type.setTextColor(context.getResources().getColor(R.color.off_shelve_grey));
			holder.img_type.setText("下架");
			holder.mDownTextView.setVisibility(View.GONE);
			holder.mRefreshTextView.setVisibility(View.GONE);
			holder.mDeleteView.setVisibility(
					View.VISIBLE);
			holder.mUpTextView.setVisibility(View.VISIBLE);
		} else {
			//上架
			holder.img_type.setTextColor(context.getResources().getColor(R.color.white));
			holder.mDownTextView.setVisibility(
					View.VISIBLE);
			holder.mRefreshTextView.setVisibility(View.VISIBLE);
			holder.mDeleteView.setVisibility(View.GONE);
			holder.mUpTextView.setVisibility(View.GONE);
		}

		// down
		holder.mDownTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterface.onOffShelve(mList.get(position).goods_id);
			}
		});
		// refresh
		holder.mRefreshTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mInterface.onRefresh(mList.get(position).goods_id);
			}
		});
		// delete
		holder.mDeleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mInterface.onDelete(mList.get(position).goods_id);

			}
		});
		// up
		holder.mUpTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterface.onUpShelve(mList.get(position).goods_id);
			}
		});

		return convertView;
	}

	private class Holder {
		private TextView textview_money, textview_title, img_type, textview_sum,
				textview_stock;
		private Button mDownTextView,mDeleteView,mUpTextView,mRefreshTextView;
	}

	/**
	 * These are the actions the host handles for one goods item, identified by its goods_id: take
	 * it off the shelf, delete it, put it back on the shelf, or refresh it.
	 */
	public interface IOptionInterface {
		void onOffShelve(String goodsId);

		void onDelete(String goodsId);

		void onUpShelve(String goodsId);

		void onRefresh(String goodsId);
	}
}
