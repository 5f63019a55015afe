/*
 * Shows the message-reminder settings screen. initView inflates the layout and looks up the order
 * checkbox, and initTitle sets the title with a back action. onCheckedChanged tells events from
 * that checkbox apart by comparing references.
 */
package com.lordemex.ui.activity.mine.set;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;

public class MessageSetAct  extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private CheckBox orderCB;


    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.act_message_set);

        // The cast throws ClassCastException if the view with this id in the layout is not a
        // CheckBox.
        orderCB = (CheckBox) findViewById(R.id.act_message_order_cb);


    }

    @Override
    protected void initTitle() {
        super.initTitle();

        registerTitleBack();

        setTitleContent("消息提醒");


    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == orderCB){

        }
    }
}
