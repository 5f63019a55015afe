/*
 * Edits the user's company address: the area is picked from a three-level wheel, the street detail
 * is typed in, and the save action sends the Account through CompanyAddressPresenter. Picked names
 * and codes and the typed detail all go into the single account field, which starts from an
 * intent-supplied Account when one is passed. The presenter reports back through setActivityResult
 * and closes the screen.
 */
package com.lordemex.ui.activity.mine.companyAddress;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;

public class CompanyAddressAct extends BaseActivity implements CompanyAddressContract.View {
    private TextView locationTv;
    private EditText locationEt;
    private CompanyAddressContract.Presenter mPresneter;

    private Account account = new Account();

    public static final int COMPANY_ADDRESS = 3;

    public static final String COMPANY_ADDRESS_MESSAGE = "company_address_message";

    public static final String COMPANY_ADDRESS_DATA = "company_address_data";


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.company_address_act);
        mPresneter = new CompanyAddressPresenter(this);
        locationTv = (TextView)findViewById(R.id.act_company_location_tv);
        locationTv.setOnClickListener(this);
        locationEt = (EditText)findViewById(R.id.act_company_location_et);

        // The wheel is built here but only shown from onClick, and only when DBManager.cacheList
        // is already loaded.
        wheelViewBuilder = WheelViewBuilder.start(this);
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent(getResources().getString(R.string.company_address_title));
        registerTitleRightText(getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save checks the area text first, then the trimmed detail, and only sends the
                // request when both are non-empty; the area itself is filled into account by the
                // wheel or initData, not here.
                if(locationTv.getText().toString().length() == 0){
                    UIUtils.toastShort(getResources().getString(R.string.company_address_edit_area));
                }else if(locationEt.getText().toString().trim().length() == 0){
                    UIUtils.toastShort(getResources().getString(R.string.company_address_edit_detail));
                }else{
                    account.company_address = locationEt.getText().toString().trim();
                    mPresneter.requestUpdateUserInfo(account);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().hasExtra(COMPANY_ADDRESS_DATA)){
            Account ac = (Account) getIntent().getSerializableExtra(COMPANY_ADDRESS_DATA);
            // Null parts of the passed area are shown as empty text rather than the word null, via
            // orEmpty.
            locationTv.setText(orEmpty(ac.company_province)+orEmpty(ac.company_city)+orEmpty(ac.company_region));
            locationEt.setText(ac.company_address);
            // Only province, city and county are copied here; the company area fields of account
            // stay unset unless the wheel is used.
            account.province = ac.company_province;
            account.city = ac.company_city;
            account.county = ac.company_region;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_company_location_tv:
                if(DBManager.cacheList != null && wheelViewBuilder != null){
                    // Show is called with option group 2, which is the case itemOption handles.
                    wheelViewBuilder.addCacheList(DBManager.cacheList)
                            .show(2, 3,this);
                }
                break;
        }
    }

    private WheelViewBuilder wheelViewBuilder;

    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {
        @Override
        public void itemOption(int optionGroup, String[] str, String[] code) {
            switch (optionGroup){
                case 2:
                    // Non-empty names are joined with a trailing space each, so names P, C and an
                    // empty third entry display as "P C ".
                    StringBuffer sb = new StringBuffer();
                    for(int i=0;i<str.length;i++){
                        if(str[i] != null && str[i].length() > 0){
                            sb.append(str[i]).append(" ");
                        }
                    }
                    locationTv.setText(sb);
                    // Codes and names are stored only when both arrays hold exactly three entries;
                    // otherwise just the label changes.
                    if(code.length==3 && str.length==3){
                        account.company_province = code[0];
                        account.company_city = code[1];
                        account.company_region = code[2];
                        account.province = str[0];
                        account.city = str[1];
                        account.county = str[2];
                    }
                    break;
            }
        }
    };


    @Override
    public void setActivityResult(int resultCode, Intent data) {
        setResult(resultCode,data);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
