/*
 * Lists the user's delivery addresses in a ListView backed by the inner AddressAdapter. A tap
 * opens AddAddressAct with the tapped Address as a Serializable extra, and the title's right text
 * opens it blank. A long press hands the row position to the delete request. initAdapter creates
 * and attaches the adapter on its first call, and later calls swap in new data and notify the
 * list.
 */
package com.lordemex.ui.activity.mine.address;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAddressAct extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private ListView mListView;
	private AddressAdapter adapter;
	
	/**
	 * Intent extra key that AddAddressAct reads back as the literal "address".
	 */
	public static final String ADDRESS="address";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_my_address);
		mListView = (ListView) findViewById(R.id.act_my_address_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent("收货地址");
		registerTitleBack();
		registerTitleRightText("增加地址", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyAddressAct.this, AddAddressAct.class));
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		requestAddressList();
	}

	private void requestDeleteAddress(final int pos) {
	}

	private void requestAddressList() {
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter stays null until initAdapter runs, so taps before any list arrives are
		// ignored.
		if (adapter!=null) {
			if (adapter.getData().size()>0) {
				// The cast requires Address to be Serializable, or putExtra's argument throws
				// ClassCastException here.
				startActivity(new Intent(this, AddAddressAct.class).putExtra(ADDRESS, (Serializable)adapter.getData().get(position)));
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		requestDeleteAddress(position);
		// Returning true consumes the long press, so the same gesture does not also fire
		// onItemClick.
		return true;
	}

	/**
	 * The first call creates the adapter and binds it to the ListView. Later calls reuse it and
	 * call notifyDataSetChanged so visible rows redraw with the new contents.
	 */
	private void initAdapter(List<Address> list) {
		if (adapter == null) {
			adapter = new AddressAdapter();
			adapter.setData(list);
			mListView.setAdapter(adapter);
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}

	public class AddressAdapter extends BaseAdapter {
		/**
		 * Owned by the adapter. setData copies items in rather than keeping the caller's list, so
		 * later changes to that list are not shown until setData runs again.
		 */
		private List<Address> mList = new ArrayList<Address>();

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Clears and then appends, so each call replaces the contents instead of accumulating. A
		 * null list makes addAll throw a NullPointerException.
		 */
		public void setData(List<Address> list) {
			if (mList.size() != 0)
				mList.clear();
			mList.addAll(list);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public List<Address> getData() {
			return mList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// Holder pattern: only a new row inflates the layout and looks up its children, and a
			// recycled row reuses the Holder stored in its tag.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(MyAddressAct.this).inflate(R.layout.item_address, null);
				mHolder.mNameTv = (TextView) convertView.findViewById(R.id.act_my_address_name_tv);
				mHolder.mPhoneTv = (TextView) convertView.findViewById(R.id.act_my_address_phone_tv);
				mHolder.mAddressTv = (TextView) convertView.findViewById(R.id.act_my_address_tv);
				mHolder.mDefaultImg = (ImageView) convertView.findViewById(R.id.selected);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			
			mHolder.mNameTv.setText(mList.get(position).name);
			mHolder.mPhoneTv.setText(mList.get(position).phone);
			mHolder.mAddressTv.setText(mList.get(position).address);
			// Only defaults == 1 shows the marker. Both branches set visibility because a recycled
			// row may carry the previous row's state. For example, a row that showed a default
			// address is later reused for a non-default one.
			if (1 == mList.get(position).defaults) {
				mHolder.mDefaultImg.setVisibility(View.VISIBLE);
			}else {
				mHolder.mDefaultImg.setVisibility(View.GONE);
			}

			return convertView;

		}

		class Holder {
			private TextView mNameTv;  //姓名
			private TextView mPhoneTv; //电话号码
			private TextView mAddressTv;  //详细地址
			private ImageView mDefaultImg; //选中
		}
	}

}
