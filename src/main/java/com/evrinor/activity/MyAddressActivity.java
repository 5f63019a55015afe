/*
 * Shows the user's saved addresses in a list and lets them open, add or delete one. The list is
 * fetched from the server in every onResume, so it is reloaded whenever the screen comes back into
 * view, including after the add/edit screen closes. A long press asks for confirmation and sends a
 * delete request; a "1" result then reloads the whole list through the same fetch. The adapter
 * field is shared by the click handlers and both network callbacks, and it is created in onCreate,
 * which runs before the first onResume request.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.evrinor.adapter.AddressAdapter;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.bean.AddressResult;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 我的地址
 * 
 */
public class MyAddressActivity extends BaseFragmentActivity {
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_activity);

		initTitleBar();
		listview = (ListView) findViewById(R.id.listview);
		// The adapter exists before the listeners are attached, and each listener indexes
		// adapter.getData() by the clicked position.
		adapter = new AddressAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row opens the add-address screen with that row's address as its
				// parameter, so the same screen serves editing; the title-bar add button opens it
				// with null instead.
				WQXUtil.gotoActivityWithParams(context,
						AddAddressActivity.class,
						adapter.getData().get(position));

			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// position is final so the dialog callback can use it; the address id is looked up
				// only when "是" is pressed, from the adapter's data at that moment.
				new AlertDialog.Builder(context).setMessage("删除地址").setPositiveButton("是",new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDeleteAddressRequest(adapter.getData().get(position).id);
					}
				}).setNegativeButton("否", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}

	private void sendDeleteAddressRequest(String id) {
		OrderApi.getIntance().deleteAddress(id,
				new ResponseCallBack<BasicResult>() {
					@Override
					public void onResponseSuccess(BasicResult result) {
						// result_code is compared as the string "1" here; on success the list is
						// fetched again rather than removing the row locally, otherwise the
						// server's message is toasted. A network failure shows nothing.
						if ("1".equals(result.result_code)) {
							sendAddressRequest();
						}else{
							ToastHelper.showToast(context, result.result_message);
						}
					}

					@Override
					public void onResponseFail(VolleyError error) {

					}
				});
	}

	private AddressAdapter adapter;

	private void sendAddressRequest() {
		OrderApi.getIntance().getAddressList(
				new ResponseCallBack<AddressResult>() {
					@Override
					public void onResponseSuccess(AddressResult result) {
						if (result != null) {
							// Unlike the delete callback, this compares result_code with the
							// number 1, so the two result beans give it different types.
							if (result.result_code == 1) {
								// The adapter's data is replaced wholesale by result_data and then
								// redrawn.
								adapter.setData(result.result_data);
								adapter.notifyDataSetChanged();
							} else {
								ToastHelper.showToast(context, result.result_message);
							}
						}
					}

					@Override
					public void onResponseFail(VolleyError error) {

					}
				});
	}

	private void initTitleBar() {
		TitleBar titlebar = (TitleBar) findViewById(R.id.titleBar);
		ImageView rightImg = titlebar.getRightImageView();
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setBackgroundResource(R.drawable.add_selector);
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WQXUtil.gotoActivityWithParams(context,
						AddAddressActivity.class, null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate makes the list refresh each time the user returns
		// from AddAddressActivity.
		sendAddressRequest();
	}

}
