/*
 * Shows the user's invitation QR code and friend count, and shares an invitation to one of three
 * targets. On start it fetches the QR code, stores its URL on the cached user account, and loads
 * the image. Each share button builds the same title, text, link and avatar from the cached user
 * and differs only in the share target constant. It then reports the share through ActionApi.
 */
package com.lordemex.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.QrCode;
import com.lordemex.ui.http.api.ActionApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShareAppAct extends BaseActivity {
    private ImageView QRCodeIv;
    private TextView countTv;
    public static String EXTRA_IS_TEMA_SHARE = "EXTRA_IS_TEMA_SHARE";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_share_app);
        QRCodeIv = (ImageView) findViewById(R.id.act_share_app_code_iv);
        countTv = (TextView) findViewById(R.id.act_share_app_count_tv);
        findViewById(R.id.act_share_app_wx_iv).setOnClickListener(this);
        findViewById(R.id.act_share_app_qq_iv).setOnClickListener(this);
        findViewById(R.id.act_share_app_wx_c_iv).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("邀请好友来赚钱");
    }

    @Override
    protected void initData() {
        super.initData();
        requestQrCode();
    }
    /**
     * Reused buffer for the share text; each branch fills it, reads it once, then empties it.
     */
    private StringBuilder shareContext = new StringBuilder();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_share_app_wx_iv:
                // The share title uses the cached user's nickname, the link is the user's team
                // URL, and the image is their avatar.
                shareContext.append("准客多，产品全，增员易，交易妥！");
                shareContext.append("武曲星-服务自由经纪人的移动互联网保险平台！");
                new ShareUtils.Builder().setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册武曲星！").setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar).build().openShare(this, ShareUtils.SHARE_WX);
                // Records the share action on the server; the reply is ignored.
                ActionApi.action(0, 5, 3, 0L, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }
                });
                // Clearing the buffer after use keeps the next share from repeating this text.
                shareContext.setLength(0);
                break;
            case R.id.act_share_app_qq_iv:
                shareContext.append("准客多，产品全，增员易，交易妥！");
                shareContext.append("武曲星-服务自由经纪人的移动互联网保险平台！");
                new ShareUtils.Builder().setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册武曲星！").setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar).build().openShare(this, ShareUtils.SHARE_WQX);
                ActionApi.action(0, 5, 3, 0L, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }
                });
                shareContext.setLength(0);
                break;
            case R.id.act_share_app_wx_c_iv:
                shareContext.append("准客多，产品全，增员易，交易妥！");
                shareContext.append("武曲星-服务自由经纪人的移动互联网保险平台！");
                new ShareUtils.Builder().setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册武曲星！").setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar).build().openShare(this, ShareUtils.SHARE_WX_F);
                ActionApi.action(0, 5, 3, 0L, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }
                });
                shareContext.setLength(0);
                break;
        }
    }

    private void requestQrCode() {
        UserApi.qrCode(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                QrCode qrCode = (QrCode) obj;
                Account account = App.getsInstance().getUser_2();
                // The QR code URL is written into the cached account and saved back, so other
                // screens reading the user see it.
                account.qrcode = qrCode.url;
                App.getsInstance().setUser(account);
                ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).
                        setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                x.image().bind(QRCodeIv, App.getsInstance().getUser_2().qrcode, imageOptions);
                // friend_count comes from the cached account, not from the QR code reply.
                countTv.setText(String.valueOf(account.friend_count));
            }
        });
    }
}
