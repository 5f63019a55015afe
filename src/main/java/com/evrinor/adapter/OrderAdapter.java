/*
 * Binds a list of orders to list rows, each showing the other party's name and avatar, the product
 * name, quantity, price, a status text and two buttons. The button labels and visibility depend on
 * the order status, the order type and whether the logged-in member is the order's maker. setData
 * copies orders into the adapter's own list, which getCount, getItem and getView read from. Rows
 * reuse their inflated child views through a Holder stored as the view tag. Button clicks go to
 * the hosting Activity when it implements IOrderInterface.
 */
package com.evrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.util.ImageLoaderManager;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list; setData replaces its contents but keeps the same object, so the
	 * reference returned by getData stays valid across reloads.
	 */
	private List<OrderResult.Order> mList = new ArrayList<OrderResult.Order>();
	/**
	 * Left null when the Activity passed to the constructor does not implement IOrderInterface.
	 */
	private IOrderInterface mInterface;

	private Context mContext;

	public OrderAdapter(Activity activity) {
		if (activity instanceof IOrderInterface) {
			mInterface = (IOrderInterface) activity;
		}
		mContext = activity;
	}

	/**
	 * Clears the current rows, then copies the given orders; a null argument leaves the adapter
	 * empty. Observers are not notified here, so the caller has to call notifyDataSetChanged to
	 * redraw the list.
	 */
	public void setData(List<OrderResult.Order> list) {
		if (mList.size() != 0) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Returns the live internal list, so changes made through it change what the rows show.
	 */
	public List<OrderResult.Order> getData() {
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
		// Every row reports id 0, so row ids cannot tell orders apart.
		return 0;
	}

	/**
	 * The right-button callback gets the order number, the button's current label and the
	 * displayed amount text; the left-button callback gets the order number, the maker id and the
	 * parsed status.
	 */
	public static interface IOrderInterface {
		void onRightBtnClick(String order_id, String buttonText, String amount);

		void onleftBtnClick(String order_id, String user_id, int status);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder viewHolder;
		if (convertView == null) {
			viewHolder = new Holder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_item, null);
			viewHolder.img_user = (ImageView) convertView
					.findViewById(R.id.img_user);
			viewHolder.textview_type = (TextView) convertView
					.findViewById(R.id.textview_type);
			viewHolder.textview_object = (TextView) convertView
					.findViewById(R.id.textview_object);
			viewHolder.textview_product_name = (TextView) convertView
					.findViewById(R.id.textview_product_name);
			viewHolder.textview_product_sum = (TextView) convertView
					.findViewById(R.id.textview_product_sum);
			viewHolder.textview_state = (TextView) convertView
					.findViewById(R.id.textview_state);
			viewHolder.btn_rigtht = (Button) convertView
					.findViewById(R.id.btn_pay);
			// Raw pixel size taken from the layout when the row is inflated. Later branches
			// restore it with COMPLEX_UNIT_PX after a recycled row's button was shrunk to 12.
			viewHolder.mRightTextSize = viewHolder.btn_rigtht.getTextSize();
			viewHolder.btn_cancle = (Button) convertView
					.findViewById(R.id.btn_cancle);
			viewHolder.mAmountTextView = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		String type = mList.get(position).goods_type;
		String sum = mList.get(position).buy_number;
		viewHolder.textview_product_name.setText(mList.get(position).goods_name);
		// A change_price of "-1" means the goods_amount is shown instead. Either way the text gets
		// a "￥" prefix.
		if(mList.get(position).change_price.equals("-1")){
			viewHolder.mAmountTextView.setText("￥"+mList.get(position).goods_amount);
		}else{
			viewHolder.mAmountTextView.setText("￥"+mList.get(position).change_price);
		}
		viewHolder.textview_product_sum.setText("X" + sum);
		String statusString = "";
		// A missing type becomes "-1" and so takes the same path as any type other than "1".
		if (type == null) {
			type = "-1";
		}
		// When maker_id is null, only the product name, price and quantity are bound; the labels,
		// avatar, status text, buttons and listeners keep whatever the reused view last had.
		if (mList.get(position).maker_id != null) {
			// For type "1", a member who is the maker sees the receiver labelled as buyer, and a
			// member who is the receiver sees the maker labelled as seller. If the member is
			// neither, the label, name and avatar are not set.
			if (type.equals("1")) {
				if (mList.get(position).maker_id.equals(AccountManager.getInstance().getMemberId())) {
					viewHolder.textview_type.setText("买家： ");

					String appendName;
					// An empty name falls back to the party's id passed through
					// WQXUtil.hideMobileNum. The avatar URL is NetWorkConfig.HOST joined to the
					// stored image path.
					if (!mList.get(position).receiver_name.equals("")) {
						appendName = mList.get(position).receiver_name;
					} else {
						appendName = WQXUtil.hideMobileNum(mList.get(position).receiver_id);
					}
					viewHolder.textview_object.setText(appendName);
					ImageLoaderManager.getInstance().displayAvatar
							(NetWorkConfig.HOST + mList.get(position).receiver_image, viewHolder.img_user);
				} else if (mList.get(position).receiver_id.equals(AccountManager.getInstance().getMemberId())) {
					viewHolder.textview_type.setText("卖家： ");
					String appendName;
					if (!mList.get(position).maker_name.equals("")) {
						appendName = mList.get(position).maker_name;
					} else {
						appendName = WQXUtil.hideMobileNum(mList.get(position).maker_id);
					}
					viewHolder.textview_object.setText(appendName);
					ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST
							+ mList.get(position).maker_image, viewHolder.img_user);
				}
			} else {
				// For every other type the roles are swapped: the maker sees the receiver labelled
				// as seller, and the receiver sees the maker labelled as buyer.
				if (mList.get(position).maker_id.equals(AccountManager.getInstance().getMemberId())) {
					viewHolder.textview_type.setText("卖家： ");
					String appendName;
					if (!mList.get(position).receiver_name.equals("")) {
						appendName = mList.get(position).receiver_name;
					} else {
						appendName = WQXUtil.hideMobileNum(mList.get(position).receiver_id);
					}
					viewHolder.textview_object.setText(appendName);
					ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST
							+ mList.get(position).receiver_image, viewHolder.img_user);
				} else if (mList.get(position).receiver_id.equals(AccountManager.getInstance().getMemberId())) {
					viewHolder.textview_type.setText("买家： ");
					String appendName;
					if (!mList.get(position).maker_name.equals("")) {
						appendName = mList.get(position).maker_name;
					} else {
						appendName = WQXUtil.hideMobileNum(mList.get(position).maker_id);
					}
					viewHolder.textview_object.setText(appendName);
					ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST
							+ mList.get(position).maker_image, viewHolder.img_user);
				}
			}
			// A status string that is not an integer makes parseInt throw NumberFormatException
			// out of getView.
			int status = Integer.parseInt(mList.get(position).status);
			// Each case sets the status text and the right button's label, size and visibility,
			// plus the cancel button's visibility. The maker branch and the other branch mirror
			// each other for type "2".
			switch (status) {
			case 1:
				// 买家已下单
				statusString = "买家已下单";
				viewHolder.btn_rigtht.setText("付款");
				// The label is reset to the layout size first, because a reused row may still
				// carry the 12-unit size set by another branch.
				viewHolder.btn_rigtht.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.mRightTextSize);
				if (mList.get(position).maker_id
						.equals(AccountManager.getInstance().getMemberId()))
				{

					// Example: a maker with type "2" at status 1 sees "卖家已应标" with a full-size
					// "付款" button and the cancel button shown. A maker with type "1" sees "提醒买家付款"
					// at size 12 and no cancel button.
					if (type.equals("2")) {
						statusString = "卖家已应标";
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.VISIBLE);
					} else {
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
						viewHolder.btn_rigtht.setText("提醒买家付款");
						// The single-argument setTextSize takes scaled pixels, unlike the
						// raw-pixel restore above.
						viewHolder.btn_rigtht.setTextSize(12);
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
					}
				} else {
					if (type.equals("2")) {
						statusString = "卖家已应标";
						viewHolder.btn_rigtht.setText("提醒买家付款");
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_rigtht.setTextSize(12);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					} else {
						statusString = "买家已下单";
						viewHolder.btn_rigtht.setText("付款");
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.VISIBLE);
					}
				}

				break;
			case 2:
				statusString = "订单取消";
				if (mList.get(position).maker_id
						.equals(AccountManager.getInstance().getMemberId())) {

				}
				// GONE removes the right button from the layout, while INVISIBLE keeps the cancel
				// button's space.
				viewHolder.btn_rigtht.setVisibility(View.GONE);
				viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
				break;
			case 3:
				statusString = "买家已付款";
				viewHolder.btn_rigtht.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.mRightTextSize);

				if (mList.get(position).maker_id
						.equals(AccountManager.getInstance().getMemberId())) {
					if (type.equals("2")) {
						viewHolder.btn_rigtht.setText("提醒卖家发货");
						viewHolder.btn_rigtht.setTextSize(12);
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.btn_rigtht.setText("发货");
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.VISIBLE);
					}
				} else {
					if (type.equals("2")) {
						viewHolder.btn_rigtht.setText("发货");
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.VISIBLE);
					} else {
						viewHolder.btn_rigtht.setText("提醒卖家发货");
						viewHolder.btn_rigtht.setTextSize(12);
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					}

				}

				break;
			case 4:
				statusString = "卖家已发货";
				viewHolder.btn_rigtht.setText("确认收货");
				viewHolder.btn_rigtht.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.mRightTextSize);
				// Only the maker of a type "2" order, or a non-maker of any other type, sees
				// "确认收货". Everyone else gets no right button.
				if (mList.get(position).maker_id
						.equals(AccountManager.getInstance().getMemberId())) {
					if (type.equals("2")) {
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.btn_rigtht.setVisibility(View.GONE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					}

				} else {
					if (type.equals("2")) {
						viewHolder.btn_rigtht.setVisibility(View.GONE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.btn_rigtht.setVisibility(View.VISIBLE);
						viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
					}

				}

				break;
			case 5:
				statusString = "交易完成";
				viewHolder.btn_cancle.setVisibility(View.INVISIBLE);
				viewHolder.btn_rigtht.setVisibility(View.GONE);
				break;
			// Any other status leaves the status text empty and both buttons as the reused view
			// had them.
			default:
				break;
			}
			viewHolder.textview_state.setText(statusString);

			// Listeners are set again on every bind so a reused view acts for its current
			// position. The order is looked up from mList when the click happens.
			viewHolder.btn_rigtht.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The amount is read from the TextView, so it includes the "￥" prefix.
					mInterface.onRightBtnClick(
							mList.get(position).ordersn, viewHolder.btn_rigtht.getText()
									.toString().trim(), viewHolder.mAmountTextView.getText().
									toString().trim());
				}
			});
			viewHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String user_id = mList.get(position).maker_id;
					// status is the value parsed when the row was bound, captured by the listener.
					mInterface.onleftBtnClick(
							mList.get(position).ordersn, user_id, status);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches a row's child views and the right button's original pixel text size, and is stored as
	 * the row view's tag.
	 */
	static class Holder {
		private ImageView img_user;
		private TextView textview_type;
		private TextView textview_object;
		private TextView textview_product_name;
		private TextView textview_product_sum;
		private TextView textview_state;
		private Button btn_rigtht;
		private float mRightTextSize;
		private Button btn_cancle;
		private TextView mAmountTextView;
	}

}
