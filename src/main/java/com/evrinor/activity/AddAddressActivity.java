/*
 * Form for adding or editing a delivery address. If a MyAddress is passed as the activity
 * parameter, the fields are prefilled and saving becomes an edit keyed by that address's id. The
 * district field opens a wheel popup whose callback stores the chosen codes in mPcd, and the
 * default field sets 是 or 否 through a dialog. The title bar's right button validates the five
 * fields, builds a new MyAddress and sends it through OrderApi, and the page closes when the
 * server returns result_code "1".
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrinor.business.BaseDialogCallBack;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.MyAddress;
import com.evrinor.network.bean.ProvinceCityDistricBean;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SelectCityWheelPopupWindowUtils;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/*
 * 添加地址页面
 */
public class AddAddressActivity extends BaseFragmentActivity implements TitleBar.TitleRightOnClickInterface{
	private EditText mNameEditText,mPhoneEditText,mAddressEditText,mPostcodeEditText;
	private TextView mDefaultTextView,mDistricTextView;
	private MyAddress myAddress;
	private ProvinceCityDistricBean mPcd=new ProvinceCityDistricBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		// Null when adding a new address. This null check decides both whether the fields are
		// prefilled and whether the request is an edit.
		myAddress=(MyAddress) WQXUtil.getActivityParams(this);
		initView();
	}

	private void initView() {
		mNameEditText=(EditText) findViewById(R.id.et_name);
		mPhoneEditText=(EditText) findViewById(R.id.et_mobile);
		mDistricTextView=(TextView) findViewById(R.id.tv_distric);
		mAddressEditText=(EditText) findViewById(R.id.et_address);
		mPostcodeEditText=(EditText) findViewById(R.id.et_postalcode);
		mDefaultTextView=(TextView) findViewById(R.id.tv_default);
		if(myAddress!=null){
			mNameEditText.setText(myAddress.accept_name);
			mPhoneEditText.setText(myAddress.telephone);
			mPostcodeEditText.setText(myAddress.zip);
			mDistricTextView.setText(myAddress.province_name+" "+myAddress.city_name+" "+myAddress.area_name);
			mAddressEditText.setText(myAddress.address);
			// When the address is already the default, the default row is hidden so it cannot be
			// unset here. The label stays 是, so saving keeps is_default_address "1".
			if("1".equals(myAddress.is_default_address)){
				mDefaultTextView.setText("是");
				mDefaultTextView.setVisibility(View.GONE);
				findViewById(R.id.default_line).setVisibility(View.GONE);
				((TextView)findViewById(R.id.is_default)).setVisibility(View.GONE);
			}else{
				mDefaultTextView.setText("否");
			}
		}
		mDistricTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cityListenter();
			}
		});
		mDefaultTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // The dialog only changes the label; onRightClick reads the label back to set
				 // is_default_address.
				 new AlertDialog.Builder(context).setMessage("是否设为默认地址？")
				 .setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDefaultTextView.setText("否");
					}
				 }).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDefaultTextView.setText("是");
					}
				 }).show();
			}
		});
	}

	/**
	 * 提交添加地址请求
	 */
	private void sendAddAddressRequest(MyAddress ad,final boolean isEdit,String id) {
		// Both callbacks cancel this loading dialog.
		startLoadingDialog();
		OrderApi.getIntance().editAddress(ad, isEdit, id, new ResponseCallBack<BasicResult>() {

					@Override
					public void onResponseSuccess(BasicResult result) {
						cancelLoadingDialog();
						// The server message is shown on any non-null result, but only code "1"
						// closes the form. On failure the form stays open for another try.
						if (result != null) {
							ToastHelper.showToast(context, result.result_message);
							if ("1".equals(result.result_code)) {
								finish();
							}
						}
					}

					@Override
					public void onResponseFail(VolleyError mError) {
						cancelLoadingDialog();
					}
				});
	}
	
	private BaseDialogCallBack selectCityCallBack = new BaseDialogCallBack() {
        @Override
        public void onConfirm(ProvinceCityDistricBean selectProvinceCityDistrict) {
        	// Replacing mPcd records the pick; onRightClick uses the codes from it in place of the
        	// original address's codes.
        	mPcd=selectProvinceCityDistrict;
        	mDistricTextView.setText(selectProvinceCityDistrict.provinceName
					+ " "
					+ selectProvinceCityDistrict.cityName
					+ " "
					+ selectProvinceCityDistrict.districtName);
        }

		@Override
		public void onRadiusConfirm(String centerPointName) {
		}
    };
    
    private void cityListenter() {
    	SelectCityWheelPopupWindowUtils popup=new SelectCityWheelPopupWindowUtils();
    	popup.showSelectWheelPopupWindow(this, mDistricTextView,null, selectCityCallBack,
                true, false);
	}
	@Override
	public void onRightClick() {
		// If any of the five fields is empty, the user gets a toast and no request is sent.
		if(TextUtils.isEmpty(mNameEditText.getText())||TextUtils.isEmpty(mPhoneEditText.getText())
				||TextUtils.isEmpty(mDistricTextView.getText())||TextUtils.isEmpty(mAddressEditText.getText())
				||TextUtils.isEmpty(mPostcodeEditText.getText())){
			ToastHelper.showToast(context, "请填写完整信息");
		}else{
			MyAddress ad=new MyAddress();
			ad.member_id=SharedPreferencesManager.getInstance().getString("member_id");
			ad.accept_name=mNameEditText.getText().toString().trim();
			ad.zip=mPostcodeEditText.getText().toString().trim();
			ad.telephone=mPhoneEditText.getText().toString().trim();
			// A wheel pick supplies the codes through mPcd. Otherwise the codes are copied from
			// the prefilled address, so an edit that leaves the region alone keeps it.
			if(mPcd.provinceCode!=null){
				ad.province=mPcd.provinceCode;
				ad.city=mPcd.cityCode;
				ad.area=mPcd.districtCode;
			}else{
				ad.province=myAddress.province;
				ad.city=myAddress.city;
				ad.area=myAddress.area;
			}
			// Every saved address gets this fixed country value.
			ad.country="中国";
			ad.address=mAddressEditText.getText().toString().trim();
			// The dialog label maps to the API flag: 是 becomes "1", anything else becomes "0".
			if(mDefaultTextView.getText().toString().trim().equals("是")){
				ad.is_default_address="1";
			}else{
				ad.is_default_address="0";
			}
			// In edit mode the original address's id is sent with isEdit true; a new address is
			// sent with isEdit false and an empty id.
			if(myAddress!=null){
				sendAddAddressRequest(ad,true,myAddress.id);
			}else{
				sendAddAddressRequest(ad,false,"");
			}
		}
	}
}
