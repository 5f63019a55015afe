/*
 * Shows the logged-in user's name card and QR code, with a share button in the title bar. initData
 * fills the card from the cached Account and binds the cached QR image at once. requestQrCode then
 * fetches a fresh QR URL, writes it back into the stored user and rebinds the image. The share
 * action builds its title and text from the same cached account.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.QrCode;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 * 我的二维码
 */
public class MyQrCodeAct extends BaseActivity {
    private ImageView mQrCodeImg;
    private ImageView avatar;
    private TextView mNameTv;
    private TextView mCompanyTv;
    private TextView mSelfSignTv;

    private RelativeLayout nameCardLayout;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("我的二维码");
        // Reuses the base title bar: its right image becomes the share icon, and taps on the whole
        // right area trigger sharing.
        final BaseTitle baseTitle = (BaseTitle) findViewById(R.id.title);

        baseTitle.getRightImage().setImageResource(R.mipmap.ic_share);

        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title falls back to the mobile number plus "的名片" only when nick_name equals
                // the empty string; the share text always inserts nick_name as it is.
                new ShareUtils.Builder()
                        .setTitle("".equals(App.getsInstance().getUser_2().nick_name) ?
                                (App.getsInstance().getUser_2().mobile + "的名片") : App.getsInstance().getUser_2().nick_name)
                        .setShareText("我是" +
                                App.getsInstance().getUser_2().nick_name
                                + "，我在武曲星拓客赚钱，是朋友我才告诉你的，这是我的名片。")
                        .setUrl(App.getsInstance().getUser_2().share_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build().share(MyQrCodeAct.this,new int[]{1, 2});

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_qrcode);

        avatar = (ImageView) findViewById(R.id.act_my_qrcode_avatar);

        mNameTv = (TextView) findViewById(R.id.act_my_qrcode_name_tv);
        mCompanyTv = (TextView) findViewById(R.id.act_my_qrcode_company_tv);
        mQrCodeImg = (ImageView) findViewById(R.id.act_qr_code_img);
        mSelfSignTv = (TextView) findViewById(R.id.act_my_qr_code_sign_tv);
        nameCardLayout = (RelativeLayout) findViewById(R.id.act_my_qrcode_name_card_rl);
    }


    @Override
    protected void initData() {
        super.initData();
        // Without login the method stops before touching the account, leaving the card empty and
        // skipping the QR request.
        if (!App.getsInstance().isLogin()) {
            return;
        }

        Account account = App.getsInstance().getUser_2();

        // An empty nickname shows account.mobile passed through maskMobile.
        if ("".equals(account.nick_name)) {
            mNameTv.setText(maskMobile(account.mobile));
        } else {
            mNameTv.setText(account.nick_name);
        }


        mCompanyTv.setText(account.company);
        mSelfSignTv.setText(account.self_sign);

        x.image().bind(avatar, account.avatar, ImageUtils.getImageOptions(1));

        // The cached QR URL is bound first so the screen has an image while requestQrCode is
        // pending.
        x.image().bind(mQrCodeImg, App.getsInstance().getUser_2().qrcode);

        requestQrCode();


    }

    private void requestQrCode() {

        // Only onSuccess is handled here, so on failure the cached image stays.
        UserApi.qrCode(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                QrCode qrCode = (QrCode) data;

                Account account = App.getsInstance().getUser_2();
                // Writing the URL into the account and saving it with setUser lets the next visit
                // show it from cache.
                account.qrcode = qrCode.url;

                App.getsInstance().setUser(account);

                x.image().bind(mQrCodeImg, App.getsInstance().getUser_2().qrcode);

            }
        });
    }


}
