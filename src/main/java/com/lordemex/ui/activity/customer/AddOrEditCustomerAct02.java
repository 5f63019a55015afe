/*
 * Shows the "more" customer screen, opened from AddOrEditCustomerAct without a result. It sets a
 * fixed "添加客户" title, registers this activity as the click listener for five rows and looks up
 * their text views. There is no onClick override here, so row taps go to BaseActivity.onClick. The
 * done button, the dialog callback and the image callbacks have empty bodies, so nothing typed
 * here is stored or sent.
 */
package com.lordemex.ui.activity.customer;

import android.view.View;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.view.DialogBuilder;

/**
 * 添加客户more
 */
public class AddOrEditCustomerAct02 extends BaseActivity implements DialogBuilder.OnItemOptionListener, CImageManager.OnImageBackListener {

    /**
     * Only cardIdTv, emailTv, cityTv, addressTv and descTv are assigned in initView. The other
     * five fields stay null.
     */
    private TextView nameTv, sexTv, mobileTv, cardTypeTv, cardIdTv, emailTv,
            cityTv, addressTv, descTv, groupTv;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_add_or_edit_customers);
        findViewById(R.id.act_customer_item_card_num_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_mall_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_city_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_address_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_desc_layout).setOnClickListener(this);

        cardIdTv = (TextView) findViewById(R.id.act_customer_item_card_num_tv);
        emailTv = (TextView) findViewById(R.id.act_customer_item_mall_tx);
        cityTv = (TextView) findViewById(R.id.act_customer_item_city_tv);
        addressTv = (TextView) findViewById(R.id.act_customer_item_address_tv);
        descTv = (TextView) findViewById(R.id.act_customer_item_desc_tv);

    }


    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("添加客户");
        registerTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

    }


    @Override
    public void itemOption(int optionGroup, String title, int position) {

    }

    @Override
    public void backFile(CImageManager.LocalFile localFile) {

    }

    @Override
    public void getFileErr(String errMsg) {

    }
}
