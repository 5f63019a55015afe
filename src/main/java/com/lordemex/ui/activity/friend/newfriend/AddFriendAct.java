/*
 * Shows the add-friend menu with four rows: search, my QR code, phone contacts and invite. Each
 * row is routed to onClick, which opens the matching screen or the share sheet. Every row except
 * search first requires a logged-in user and otherwise sends the user to login.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Intent;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.thirdparty.share.ShareUtils;

/**
 * 添加朋友
 */
public class AddFriendAct extends BaseActivity {
    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("添加好友");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_add_friend);
        // All four rows use the activity as their listener, so their clicks arrive in the switch
        // in onClick; a new row needs both a listener here and a case there.
        findViewById(R.id.act_add_friend_code_item).setOnClickListener(this);
        findViewById(R.id.act_add_friend_phone_item).setOnClickListener(this);
        findViewById(R.id.act_add_friend_search_et).setOnClickListener(this);
        findViewById(R.id.act_add_friend_invite_item).setOnClickListener(this);


    }


    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            // Search is the only entry that opens without a login check.
            case R.id.act_add_friend_search_et:
                startActivity(new Intent(this, SearchUserAct.class));

                break;

            case R.id.act_add_friend_code_item:
                // The return ends onClick at the login redirect, so the QR screen is never started
                // for a logged-out user; the next two cases repeat the same check.
                if(!App.getsInstance().isLogin()){
                    App.getsInstance().goLogin();
                    return;
                }
                startActivity(new Intent(this,MyQrCodeAct.class));

                break;
            case R.id.act_add_friend_phone_item:
                if(!App.getsInstance().isLogin()){
                    App.getsInstance().goLogin();
                    return;
                }
                startActivity(new Intent(this, PhoneContactsAct.class));
                break;

            case R.id.act_add_friend_invite_item:

                if(!App.getsInstance().isLogin()){
                    App.getsInstance().goLogin();
                    return;

                }


                // The invitation carries the current user's invite_url and avatar, which is why
                // the login check above must come first; the channel array {1, 2} is the same one
                // MyQrCodeAct passes for its share.
                new ShareUtils.Builder()
                        .setTitle("好友邀请")
                        .setShareText("我正在武曲星赚大钱，这么好的事情，别说我没有告诉你！")
                        .setUrl(App.getsInstance().getUser_2().invite_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build()
                        .share(this,new int[]{1, 2});


                break;

        }
    }


}
