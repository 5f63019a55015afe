/*
 * Shows one message's title, time and body fetched by id, and reports that message as read.
 * initData starts both requests from the EXTRA_MSG_ID extra. The detail callback fills the three
 * text views, and the read callback sets RESULT_OK, which MessageListAct uses to redraw its list.
 */
package com.lordemex.ui.activity.message;

import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.util.AsyncCallback;

public class SystemMsgDetailAct extends BaseActivity {
    public static final String EXTRA_MSG_ID = "EXTRA_MSG_ID";
    public static final String EXTRA_MSG_TITLE = "EXTRA_MSG_TITLE";
    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mContentTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_detail);
        mTitleTv=(TextView)findViewById(R.id.act_system_msg_detail_title_tv);
        mTimeTv=(TextView)findViewById(R.id.act_system_msg_detail_time_tv);
        mContentTv=(TextView)findViewById(R.id.act_system_msg_detail_content_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        // Default heading; initData calls setTitleContent again with EXTRA_MSG_TITLE when the
        // caller supplies it.
        setTitleContent("系统消息详情");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without an id neither request is made and the views keep their layout text.
        if(getIntent().hasExtra(EXTRA_MSG_ID)){
            requestMsgDetail(getIntent().getStringExtra(EXTRA_MSG_ID));
            requestRead(getIntent().getStringExtra(EXTRA_MSG_ID));
        }
        if(getIntent().hasExtra(EXTRA_MSG_TITLE)){
            setTitleContent(getIntent().getStringExtra(EXTRA_MSG_TITLE));
        }

    }

    private void requestMsgDetail(String msg_id){
        MessageApi.systemMsgDetail(msg_id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Msg msg=(Msg)obj;
                mTitleTv.setText(msg.title);
                mContentTv.setText(msg.text);
                mTimeTv.setText(msg.create_at);
            }
        });

    }
    private void requestRead(String msg_id){
        MessageApi.read(msg_id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Only a successful read call sets RESULT_OK; otherwise the caller gets the
                // default RESULT_CANCELED and does not redraw.
                setResult(RESULT_OK);
               }
        });

    }
}
