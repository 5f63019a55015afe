/*
 * Screen with a back-enabled title whose tapped views either open an H5Act web page or show a
 * toast. The rule link and the purchase button pick a test or production URL constant based on
 * App.IS_DEBUG. The purchase button also needs a logged-in user.
 */
package com.lordemex.ui.activity.money;

import android.content.Intent;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.utils.UIUtils;

/**
 * 汽车保险
 */
public class InsCarAct extends BaseActivity{
    @Override
    protected void initView() {
        super.initView();
        // The view lookups in initData need this layout, so initData must run after this.
        setContentView(R.layout.fragment_car_ins);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("车险");
    }

    @Override
    protected void initData() {
        super.initData();

        // The activity itself is the listener for all four views, and onClick tells them apart by
        // view id.
        findViewById(R.id.fragment_car_ins_rule).setOnClickListener(this);
        findViewById(R.id.fragment_car_ins_btn).setOnClickListener(this);
        findViewById(R.id.fragment_car_ins_vip_layout).setOnClickListener(this);
        findViewById(R.id.fragment_car_ins_offer_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fragment_car_ins_rule:
                if(App.IS_DEBUG){
                    // H5Act receives the address under the extra key "url".
                    startActivity(new Intent(this,H5Act.class).putExtra("url", Constant.CAR_INS_RULE_TEST));
                }else{
                    startActivity(new Intent(this,H5Act.class).putExtra("url",Constant.CAR_INS_RULE));
                }
                break;
            case R.id.fragment_car_ins_btn:
                // Without a login, the login flow starts and no page opens, so getUser_2 is only
                // reached for a logged-in user.
                if(App.getsInstance().isLogin()){
                    if(App.IS_DEBUG){
                        // The user's mid is appended straight onto the base constant, with no
                        // separator added here.
                        startActivity(new Intent(this,H5Act.class).putExtra("url",Constant.CAR_INS_TEST+App.getsInstance().getUser_2().mid));
                    }else{
                        startActivity(new Intent(this,H5Act.class).putExtra("url",Constant.CAR_INS+App.getsInstance().getUser_2().mid));
                    }
                }else{
                    App.getsInstance().goLogin();
                }
                break;
            case R.id.fragment_car_ins_vip_layout:
                // These two entries only show a short toast.
                UIUtils.toastShort("vip服务");
                break;
            case R.id.fragment_car_ins_offer_layout:
                UIUtils.toastShort("出单服务");
                break;
        }
    }


}
