/*
 * Lists account fund details under three tabs that map to request steps 1, 2 and 3. The activity
 * is itself the ResponseCallBack for WalletApi.fundsDetail: each tab tap or pull-to-refresh shows
 * the loading dialog and sends a request. Each reply rebuilds the list adapter, toggles the empty
 * view and ends the refresh animation. currentStep remembers the selected tab so that a refresh
 * reloads the same one.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.FundsDetailAdapter;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.FundsDetailsResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.view.pullableview.MyListener;
import com.evrinor.view.pullableview.PullToRefreshLayout;
import com.lordemex.ui.R;

/**
 * 账户资金明细
 *
 */
public class FundsDetailActivity extends BaseFragmentActivity implements View.OnClickListener,ResponseCallBack<FundsDetailsResult>{
	private static final String TAG = "FundsDetailActivity.this";
	
	private TextView textview_left, textview_right,textview_middle, no_data;
	private FundsDetailAdapter adapter;
	/**
	 * Step of the selected tab, 1 to 3; it starts at 1 to match the left tab preselected in
	 * initView.
	 */
	private int currentStep = 1;
	private ListView listview;
	private PullToRefreshLayout refresh_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_detail_activity);
		initView();
	}
		
	private void initView(){
		textview_right = (TextView) findViewById(R.id.textview_right);
		textview_left = (TextView) findViewById(R.id.textview_left);
		textview_left.setSelected(true);
		textview_middle = (TextView) findViewById(R.id.textview_middle);
		
		textview_right.setOnClickListener(this);
		textview_left.setOnClickListener(this);
		textview_middle.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		no_data = (TextView) findViewById(R.id.no_data);
		
		initRefreshView();
		
		// Initial load; it runs after initRefreshView because both response handlers call
		// refresh_view.refreshFinish.
		sendFundDetailsRequest(currentStep);
	}
	
	private void initRefreshView() {
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		refresh_view.setOnRefreshListener(new MyListener());
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            	// Reloads whichever tab is currently selected.
            	sendFundDetailsRequest(currentStep);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more reports success at once without sending a request.
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        
        
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		// Each case sends its own step, stores it in currentStep for later refreshes, marks only
		// that tab as selected and colours it funds_details_blue, with the other two in
		// funds_details_black.
		case R.id.textview_left:
			sendFundDetailsRequest(1);
			currentStep =1;
			textview_middle.setSelected(false);
			textview_right.setSelected(false);
			textview_left.setSelected(true);
			textview_left.setTextColor(getResources().getColor(R.color.funds_details_blue));
			textview_middle.setTextColor(getResources().getColor(R.color.funds_details_black));
			textview_right.setTextColor(getResources().getColor(R.color.funds_details_black));
			break;
		case R.id.textview_middle:
			sendFundDetailsRequest(2);
			currentStep =2;
			textview_middle.setSelected(true);
			textview_left.setSelected(false);
			textview_right.setSelected(false);
			textview_middle.setTextColor(getResources().getColor(R.color.funds_details_blue));
			textview_left.setTextColor(getResources().getColor(R.color.funds_details_black));
			textview_right.setTextColor(getResources().getColor(R.color.funds_details_black));
			break;
		case R.id.textview_right:
			sendFundDetailsRequest(3);
			currentStep =3;
			textview_middle.setSelected(false);
			textview_left.setSelected(false);
			textview_right.setSelected(true);
			textview_right.setTextColor(getResources().getColor(R.color.funds_details_blue));
			textview_left.setTextColor(getResources().getColor(R.color.funds_details_black));
			textview_middle.setTextColor(getResources().getColor(R.color.funds_details_black));
			break;
		default:
			break;
		}
		
	}
	public void sendFundDetailsRequest( int step){
		// The dialog is closed in both onResponseSuccess and onResponseFail.
		startLoadingDialog();
		WalletApi.getIntance().fundsDetail(step,this);
	}
	@Override
	public void onResponseSuccess(FundsDetailsResult result) {
		if(result != null){
			if(result.result_code.equals("1")){
				// A new adapter replaces the old one on each successful reply, so switching tabs
				// shows only the new step's data.
				adapter = new FundsDetailAdapter(FundsDetailActivity.this,result.result_data);
				listview.setAdapter(adapter);
				// The empty view shows only when result_data holds exactly one group and that
				// group's data list is empty; two groups, even empty ones, or one non-empty group
				// hide it.
				if(result != null && result.result_data != null && result.result_data.size() == 1){
					if(result.result_data.get(0) != null && result.result_data.get(0).data.size() == 0){
						no_data.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.GONE);
					}
				}else{
					no_data.setVisibility(View.GONE);
				}
				
			}
		}
		// Runs even for a null or non-"1" result, so the pull animation always stops and the
		// dialog closes; the list keeps its previous adapter in that case.
		refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
		cancelLoadingDialog();
	}
	@Override
	public void onResponseFail(VolleyError error) {
		// On failure the refresh ends with status 0 and the empty view is shown, while the
		// previous adapter stays attached.
		refresh_view.refreshFinish(0);
		no_data.setVisibility(View.VISIBLE);
		cancelLoadingDialog();
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

	}
	
	

}
