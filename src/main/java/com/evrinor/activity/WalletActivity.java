/*
 * Shows the wallet: the balance, the first bound bank card or a "bind card" row, and entries to
 * recharge, withdraw, bind a card, fund details and the card list. Each onResume fetches card info
 * again, and its answer or cached fallback goes through showData. It also re-checks whether a
 * payment password exists and fills the balance view through AccountApi. The isSetPay flag is set
 * only by the password check's callback and gates recharge, withdraw and binding: while it is
 * false they open a prompt leading to the password page. Withdraw also needs a card, judged by
 * whether the bind-card row is currently shown.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BankCard;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.MySecurityManager;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 钱包
 */
public class WalletActivity extends BaseFragmentActivity implements View.OnClickListener, TitleBar.TitleRightOnClickInterface, ResponseCallBack<BankCard> {

	private TitleBar titleBar;
	
	private Button btn_recharege,btn_withdraw;
	private RelativeLayout layout_fund,layout_bind_card,layout_bankcard;
	private TextView textview_bank_name,textview_account,textview_money;
	private ImageView img_logo;
	/**
	 * Starts false, so until the first password check answers, gated actions show the set-password
	 * prompt. A failed check leaves the previous value.
	 */
	private boolean isSetPay=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		initTitleBar();
		initView();
		// onResume sends this check again, so on first launch it goes out twice.
		sendIsSetPayRequest();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendRequest();
		sendIsSetPayRequest();
		AccountApi.getIntance().showMoney(textview_money);
	}
	
	private void initTitleBar(){
		titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.getTopLayout().setBackgroundResource(R.drawable.title_bg_shape);
		titleBar.getCenterTextView().setVisibility(View.GONE);
		
	}
	
	private void initView(){
		img_logo=(ImageView)findViewById(R.id.img_logo);
		btn_recharege=(Button)findViewById(R.id.btn_recharege);
		btn_recharege.setOnClickListener(this);
		btn_withdraw=(Button)findViewById(R.id.btn_withdraw);
		btn_withdraw.setOnClickListener(this);
		layout_fund=(RelativeLayout)findViewById(R.id.layout_fund);
		layout_fund.setOnClickListener(this);
		layout_bind_card=(RelativeLayout)findViewById(R.id.layout_bind_card);
		layout_bind_card.setOnClickListener(this);
		textview_bank_name=(TextView)findViewById(R.id.textview_bank_name);
		textview_account=(TextView)findViewById(R.id.textview_account);
		layout_bankcard=(RelativeLayout)findViewById(R.id.layout_bankcard);
		layout_bankcard.setOnClickListener(this);
		textview_money=(TextView)findViewById(R.id.textview_money);
	}
	
	
	private void sendRequest(){
		WalletApi.getIntance().getBankCardInfo(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharege:
			if(!isSetPay){
				gotoSetPassWord();
				return;
			}
			WQXUtil.gotoActivity(context, RechargeActivity.class);
			break;
		case R.id.btn_withdraw:
			if(!isSetPay){
				gotoSetPassWord();
				return;
			}
			// Card presence is read from the layout state showData left behind, where a visible
			// bind row means no card was found.
			if(layout_bind_card.isShown()){
				new AlertDialog.Builder(this).setMessage("由于您还未绑定银行卡，所以不能提现")
				.setNegativeButton("以后提醒我", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
					}
				}).setPositiveButton("现在绑定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						WQXUtil.gotoActivity(WalletActivity.this, BindCardActivity.class);
					}
				})
				.show();
				return;
			}
			WQXUtil.gotoActivity(context, WithDrawActivity.class);
			break;
		case R.id.layout_bind_card:
			if(!isSetPay){
				gotoSetPassWord();
				return;
			}
			WQXUtil.gotoActivity(context, BindCardActivity.class);
			break;
		case R.id.layout_fund:
			WQXUtil.gotoActivity(context, FundsDetailActivity.class);
			break;
		case R.id.layout_bankcard:
			WQXUtil.gotoActivity(context, MyBankCardActivity.class);
			break;
		}
	}
	
	private void showData(BankCard result){
		if(result!=null){
			// Code "-2", "1" with an empty list, and any other code all show the bind row and hide
			// the card row.
			if(result.result_code.equals("-2")){
				layout_bind_card.setVisibility(View.VISIBLE);
				layout_bankcard.setVisibility(View.GONE);
			}
			else if(result.result_code.equals("1")){
			if(result.result_data==null||result.result_data.size()==0){
				layout_bind_card.setVisibility(View.VISIBLE);
				layout_bankcard.setVisibility(View.GONE);
			}else{
				String cardNum=result.result_data.get(0).card_num;
				// Only the last four digits are shown, e.g. card_num "1234567890123456" gives
				// "**** **** **** **** 3456".
				textview_account.setText("**** **** **** **** "+cardNum.substring(cardNum.length()-4));
				textview_bank_name.setText(result.result_data.get(0).card_style);
				layout_bind_card.setVisibility(View.GONE);
				layout_bankcard.setVisibility(View.VISIBLE);
				// The logo is looked up by card_style, the same value shown as the bank name.
				ImageLoaderManager.getInstance().displayBankLogo(img_logo, result.result_data.get(0).card_style);
			}
			}else{
				// Any other code is treated as no card bound.
				layout_bind_card.setVisibility(View.VISIBLE);
				layout_bankcard.setVisibility(View.GONE);
			}
		
		}
	}

	@Override
	public void onRightClick() {
		WQXUtil.gotoActivity(context, FundsDetailActivity.class);
		
	}

	@Override
	public void onResponseSuccess(BankCard bankCard) {
		showData(bankCard);
		cancelLoadingDialog();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		cancelLoadingDialog();
		// When the request fails, the last cached get_bank response is shown instead. A null cache
		// makes showData do nothing.
		showData(WQXUtil.<BankCard>getRequestCache(NetWorkConfig.get_bank,BankCard.class));
		
	}
	
	private void gotoSetPassWord(){
		new AlertDialog.Builder(this).setMessage("为了您的账户安全，请前往设置支付密码")
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				
			}
		}).setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After the password page returns, onResume re-runs the check, so the gate opens
				// once a password exists.
				WQXUtil.gotoActivityWithParams(WalletActivity.this, PwdManagerActivity.class, MySecurityManager.SET_PAY_PWD_REQUEST_CODE);
				
			}
		}).show();
	}
	
	/**
	 * 判断是否有支付密码
	 */
	private void sendIsSetPayRequest() {
		PwdApi.getIntance().getIsSetPay(new ResponseCallBack<BasicResult>() {

			@Override
			public void onResponseSuccess(BasicResult result) {
				// Only "1" counts as having a payment password, and any other code clears the
				// flag.
				if(result.result_code.equals("1")){
				isSetPay=true;
				}else{
					isSetPay=false;
				}
			}
			
			@Override
			public void onResponseFail(VolleyError error) {
				
			}
		});
	}
}
