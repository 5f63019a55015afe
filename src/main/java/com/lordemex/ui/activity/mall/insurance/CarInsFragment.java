/*
 * Shows a car insurance page with two clickable views, and each opens H5Act with a URL from
 * Constant. App.IS_DEBUG chooses between the test URL and the other URL. The main button needs a
 * logged-in user and appends that user's mid to the URL; without a login it starts the login flow
 * instead.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.html.H5Act;

public class CarInsFragment extends BaseFragment {

    private View baseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_car_ins,null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Both clicks go to this fragment's onClick, where the view id chooses the action.
     */
    protected void initView() {
        baseView.findViewById(R.id.fragment_car_ins_rule).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_car_ins_btn).setOnClickListener(this);
    }

    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the id switch runs.
        super.onClick(v);
        switch (v.getId()){
            case R.id.fragment_car_ins_rule:
                if (App.IS_DEBUG){
                    startActivity(new Intent(getActivity(),H5Act.class).putExtra("url", Constant.CAR_INS_RULE_TEST));
                }else {
                    startActivity(new Intent(getActivity(),H5Act.class).putExtra("url", Constant.CAR_INS_RULE));
                }

                break;
            case R.id.fragment_car_ins_btn:

                // The login check comes first because the URL needs the mid of the logged-in user
                // from getUser_2.
                if (App.getsInstance().isLogin()){
                    if (App.IS_DEBUG){
                        startActivity(new Intent(getActivity(),H5Act.class).putExtra("url", Constant.CAR_INS_TEST+App.getsInstance().getUser_2().mid));
                    }else {
                        startActivity(new Intent(getActivity(),H5Act.class).putExtra("url", Constant.CAR_INS+App.getsInstance().getUser_2().mid));
                    }

                }else {
                    App.getsInstance().goLogin();
                }

                break;
        }
    }
}
