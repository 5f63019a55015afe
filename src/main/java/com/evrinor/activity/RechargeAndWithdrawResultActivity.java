/*
 * Shows the result screen after a top-up or a withdrawal. onCreate reads a type and two string
 * params, then initView binds the views and showUI fills them. Type 1 fills the top-up texts and
 * type 2 the withdrawal texts; params1 goes in the way line and params2 in the amount line after a
 * ￥ sign. Any other type leaves the layout's own texts. The balance line is filled through
 * AccountApi for every type, and the finish button closes the screen.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinor.network.api.AccountApi;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**提现，充值结果页*/
public class RechargeAndWithdrawResultActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private int mType = 0;  //0:默认；1：充值；2：提现
	/**
	 * Text for the way line: the top-up method for type 1, or the card for type 2.
	 */
	private String mParams1;
	/**
	 * Amount string, shown with a ￥ prefix, so "100.00" becomes "￥100.00".
	 */
	private String mParams2;
			
	private TitleBar mTitleBar;
	private ImageView mIconImageview;
	private TextView mResultTextView;
	private TextView mWayTextView;   //充值方式
	private TextView mWayTitleTextView;//充值方式
	private TextView mMoneyTextView;  //充值金额
	private TextView mMoneyTitleTextView;//充值金额
	private TextView mAccountBalanceTextView; //账户余额
	private Button mFinishBtn;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_withdraw_result_activity);
		
		// getType must run before initView, because initView ends in showUI, which reads mType and
		// both params.
		getType();
		initView();
	}
	
	
	private void getType() {
		mType  = (Integer) WQXUtil.getActivityParams(this, "type");
		mParams1  = (String) WQXUtil.getActivityParams(this, "params1");
		mParams2  = (String) WQXUtil.getActivityParams(this, "params2");
	}
	
	
	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mResultTextView = (TextView) findViewById(R.id.tv_result);
		mWayTextView = (TextView) findViewById(R.id.tv_way);
		mWayTitleTextView = (TextView) findViewById(R.id.tv_way_title);
		mMoneyTextView = (TextView) findViewById(R.id.tv_money);
		mMoneyTitleTextView = (TextView) findViewById(R.id.tv_money_title);
		mAccountBalanceTextView = findView(R.id.tv_account_balance);
		mFinishBtn = (Button) findViewById(R.id.btn_finish);
		mFinishBtn.setOnClickListener(this);
		mIconImageview = (ImageView) findViewById(R.id.iv);
		showUI();
	}
	
	//根据type显示不同的数据
	private void showUI() {
		if (mType == 1) {
			mTitleBar.getCenterTextView().setText("充值详情");
			mIconImageview.setBackgroundResource(R.drawable.recharge_success);
			mResultTextView.setText("充值成功");
			mWayTextView.setText(mParams1);
			mWayTitleTextView.setText("充值方式");
			mMoneyTextView.setText("￥"+mParams2);
			mMoneyTitleTextView.setText("充值金额");
		}else if (mType == 2) {
			mTitleBar.getCenterTextView().setText("提现详情");
			mIconImageview.setBackgroundResource(R.drawable.withdraw_success);
			mResultTextView.setText("提现申请已提交");
			mWayTitleTextView.setText("储蓄卡");
			mWayTextView.setText(mParams1);
			mMoneyTitleTextView.setText("提现金额");
		    mMoneyTextView.setText("￥"+mParams2);
		}
		
		// This call is outside the type branches, so the balance is requested even when the type
		// is neither 1 nor 2.
		AccountApi.getIntance().showMoney(mAccountBalanceTextView);
		
	}


	@Override
	public void onClick(View v) {
		// The finish button is the only view given this listener, so any click here closes the
		// screen.
		finish();
	}
}
