/*
 * Lists the user's own posted goods and handles the per-item actions that MyDealAdapter reports
 * through IOptionInterface: relist, take off shelf, delete and refresh. The activity is the
 * callback for the list request, which runs in every onResume, and each action that succeeds on
 * the server requests the list again and shows a confirmation dialog. Tapping a row opens the
 * product details for its goods_id; relisting and the title-bar action both open the release
 * screen, relisting with the goods id as "params".
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.MyDealAdapter;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.GoodsResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

public class MyDealActivity extends BaseFragmentActivity implements
		ResponseCallBack<GoodsResult>,TitleBar.TitleRightOnClickInterface,
		MyDealAdapter.IOptionInterface {
	private static final String TAG = "MyDealActivity.this";
	private ListView listview;
	private MyDealAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_deal_activity);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Reloading here refreshes the list whenever the user returns from the details or release
		// screen.
		sendMyDealRequest();
	}

	private void sendMyDealRequest() {
		OrderApi.getIntance().showDeal(this);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);

		adapter = new MyDealAdapter(this);
		listview.setAdapter(adapter);
		setListener();
	}

	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						ProductDetailsActivity.class);
				// goods_id is read from the adapter's data at tap time, so it matches the row as
				// currently displayed.
				intent.putExtra("goods_id",
						adapter.getData().get(position).goods_id);
				startActivity(intent);
			}
		});
	}

	public void sendShelveRequest(String goodsId) {
		// Relisting makes no server call here; the goods id is handed to the release screen under
		// the "params" extra.
		startActivity(new Intent(MyDealActivity.this,
				ReleaseTaskActivity.class).putExtra("params", goodsId));
	}

	public void sendOffShelveRequest(String goods_id) {
		// Unlike delete and refresh, no loading dialog is started for this request, though both
		// callbacks still call cancelLoadingDialog.
		OrderApi.getIntance().offShelveGoods(goods_id,
				new ResponseCallBack<BasicResult>() {
					@Override
					public void onResponseSuccess(BasicResult result) {
						if (result.result_code.equals("1")) {
							sendMyDealRequest();
							new AlertDialog.Builder(MyDealActivity.this).setMessage("下架成功").setNegativeButton("知道了", new AlertDialog.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}}).show();
						} else {
							ToastHelper.showToast(context, result.result_message);
						}
						cancelLoadingDialog();
					}

					@Override
					public void onResponseFail(VolleyError error) {
						cancelLoadingDialog();

					}
				});
	}
	
	private void sendDeleteGoodsRequest(String goods_id) {
		startLoadingDialog();
		OrderApi.getIntance().deleteGoods(goods_id,
				new ResponseCallBack<BasicResult>() {
					@Override
					public void onResponseSuccess(BasicResult result) {
						// Putting the literal first means a null result_code takes the else branch
						// instead of throwing.
						if ("1".equals(result.result_code)) {
							sendMyDealRequest();
							new AlertDialog.Builder(MyDealActivity.this).setMessage("删除成功").setNegativeButton("知道了", new AlertDialog.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}}).show();
						}else{
							ToastHelper.showToast(context, result.result_message);
						}
						cancelLoadingDialog();
					}

					@Override
					public void onResponseFail(VolleyError error) {
						cancelLoadingDialog();
					}
				});
	}
	
	private void sendRefreshRequest(String goods_id) {
		startLoadingDialog();
		OrderApi.getIntance().refreshGoods(goods_id,
				new ResponseCallBack<BasicResult>() {
					@Override
					public void onResponseSuccess(BasicResult result) {
						if (result.result_code.equals("1")) {
							sendMyDealRequest();
							new AlertDialog.Builder(MyDealActivity.this).setMessage("刷新成功").setNegativeButton("知道了", new AlertDialog.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}}).show();
						} else {
							ToastHelper.showToast(context, result.result_message);
						}
						cancelLoadingDialog();
					}

					@Override
					public void onResponseFail(VolleyError error) {
						cancelLoadingDialog();

					}
				});
	}

	@Override
	public void onResponseSuccess(GoodsResult result) {
		// Both "1" and "-1" replace the adapter data with result_data and redraw; any other code
		// leaves the previous list on screen.
		if (result.result_code.equals("1") || result.result_code.equals("-1")) {
			adapter.setData(result.result_data);
			adapter.notifyDataSetChanged();
		}
		cancelLoadingDialog();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		cancelLoadingDialog();
	}

	@Override
	public void onRightClick() {
		// Opens the release screen with no goods id, unlike the relist path.
		WQXUtil.gotoActivity(context,ReleaseTaskActivity.class);
	}

	@Override
	public void onUpShelve(String goodsId) {
		sendShelveRequest(goodsId);
	}

	@Override
	public void onOffShelve(String goodsId) {
		sendOffShelveRequest(goodsId);
	}

	@Override
	public void onDelete(final String goodsId) {
		// Delete is the only action confirmed by a dialog; goodsId is final so the positive
		// button's callback can pass it on.
		new AlertDialog.Builder(this).setMessage("确定删除?").setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendDeleteGoodsRequest(goodsId);
			}
		}).show();
	}

	@Override
	public void onRefresh(String goodsId) {
		sendRefreshRequest(goodsId);
	}
}
