/*
 * Shows the user's team page in an embedded web view and lets the user invite people to the team.
 * The title's right-hand "邀请" text opens a share panel built from the current user's nickname,
 * team link and avatar. The panel's custom entry opens FriendListAct for a result.
 * onActivityResult joins the chosen friends' member ids with commas and sends them through
 * UserApi.shareTeam, showing a toast on success. Back presses step back through the web view's
 * history before the activity is left.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Intent;
import android.view.View;

import com.green.dao.Friends;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.html.XWebView;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.List;

/**
 * 功能说明：团队管理界面
 */
public class TeamAct extends BaseActivity {

    private XWebView webView;

    private final String TAG = "[TeamAct]";

    /**
     * Request code that onActivityResult checks to recognise the result coming back from the
     * friend picker.
     */
    private final int REQUEST_FRIEND_CODE = 1;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("我的团队");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_management);

        webView = (XWebView) findViewById(R.id.act_team_list_view);
    }

    @Override
    protected void initData() {
        super.initData();

        // App.IS_DEBUG picks which of two hosts serves the same team page path.
        if (App.IS_DEBUG) {
            webView.loadUrl("http://app.test-server.example/tpl/friend/myteam.html");
        }else {
            webView.loadUrl("https://app.live-server.example/tpl/friend/myteam.html");
        }

        initShareInfo();
    }

    /**
     * Invitation text built by initShareInfo and read each time the invite button is clicked.
     */
    private StringBuffer shareContext = new StringBuffer();
    private void initShareInfo() {
        //分享消息
        shareContext.append("您的好友");
        // The nickname is appended only when it is present. Otherwise StringBuffer.append would
        // insert the literal text "null".
        if (App.getsInstance().getUser_2().nick_name != null)
            shareContext.append(App.getsInstance().getUser_2().nick_name);
        shareContext.append("在武曲星上邀请您加入他的团队，跟他一起赚大钱，赶紧下载武曲星跟他一起组团赚钱吧！");
        registerTitleRightText("邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出分享
                ShareUtils shareUtils = new ShareUtils.Builder()
                        .setTitle("团队邀请")
                        .setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build().share(TeamAct.this);
                // The custom share entry opens FriendListAct with the boolean extra choose_friends
                // set to true, under REQUEST_FRIEND_CODE.
                shareUtils.setCustomOnClick(new ShareUtils.CustomOnClick() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(TeamAct.this, FriendListAct.class).putExtra("choose_friends", true), REQUEST_FRIEND_CODE);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only when the request code matches, FriendListAct.TYPE_FRIEND_CHOOSE comes back
        // as the result code, and data is present.
        if (requestCode == REQUEST_FRIEND_CODE && resultCode == FriendListAct.TYPE_FRIEND_CHOOSE
                && data != null) {
            if (data.hasExtra("choose_friends")) {
                List<Friends> friends = (List<Friends>) data.getExtras().getSerializable("choose_friends");
                // Joins the member ids with commas and no trailing separator. For example, ids 5,
                // 8 and 12 become "5,8,12".
                StringBuffer memberIds = new StringBuffer();
                for (int i = 0; i < friends.size(); i++) {
                    memberIds.append(friends.get(i).getMId());
                    if (i != friends.size() - 1)
                        memberIds.append(",");
                }
                XLog.d(TAG, memberIds.toString());
                UserApi.shareTeam(memberIds.toString(), new AsyncCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        UIUtils.toastShort("邀请成功");
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the web view's history; the activity closes only when there is
        // no earlier page.
        if (webView.getWebView().canGoBack())
            webView.getWebView().goBack();
        else
            super.onBackPressed();
    }
}
