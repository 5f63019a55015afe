/*
 * Screen for entering a delivery address's name, phone and detail text, with the fields prefilled
 * when it is opened with an Address extra under the key "address". initView binds the input
 * fields, and initData then fills them from the extra. The set-default button acts only when an
 * existing Address was passed in.
 */
package com.lordemex.ui.activity.mine.address;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Address;

/** 
 * @Desc: 添加收货地址
 */
public class AddAddressAct extends BaseActivity{

	private EditText mNameEt;  //姓名
	private EditText mPhoneEt; //手机
	private EditText mAddressEt; //详细地址
	/**
	 * Set only when the intent carries an Address, so it is null for a new entry and gates the
	 * set-default action.
	 */
	private Address mAddress;
	private Button defaultBtn;  //设为默认
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent("添加收货地址");
		registerTitleBack();
		registerTitleRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_add_address);
		mNameEt = (EditText) findViewById(R.id.act_add_address_name_et);
		mPhoneEt = (EditText) findViewById(R.id.act_add_address_phone_et);
		mAddressEt = (EditText) findViewById(R.id.act_add_address_full_et);
		defaultBtn = (Button) findViewById(R.id.act_add_address_set_defalut_btn);
		// The activity itself is the listener, so taps arrive in the onClick override below, which
		// calls super before handling this button.
		defaultBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Uses the same literal key as MyAddressAct.ADDRESS. The EditTexts must already be bound
		// by initView, or these setText calls throw a NullPointerException.
		if (getIntent().hasExtra("address")) {
			mAddress = (Address) getIntent().getSerializableExtra("address");
			mNameEt.setText(mAddress.name);
			mPhoneEt.setText(mAddress.phone);
			mAddressEt.setText(mAddress.address);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.act_add_address_set_defalut_btn:
			// For a new address there is no record to mark, so the tap is ignored.
			if (mAddress!=null) {
				requestSetDefaultAddress();  //设为默认地址
			}
			break;
		}
	}
	
	private void requestAddAddress(){
		Address address = new Address();
		address.countryid="中国";
		address.provinceid="广东省";
		address.cityid="深圳市";
		address.areaid="龙岗区";
		address.name=mNameEt.getText().toString().trim();
		address.phone=mPhoneEt.getText().toString().trim();
		address.address=mAddressEt.getText().toString().trim();
	}

	private void requestSetDefaultAddress() {
	}

}
