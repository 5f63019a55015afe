/*
 * Shows the state of three verification steps fetched from UserApi.authInfo: the ID name and
 * number, the ID photo and the profession. The data is refetched in initData and again on
 * onRestart, so changes made in child screens appear on return. showView sets each row's text and
 * colour and writes the results into the cached Account through App.setUser. onClick reads the
 * fields showView stored, plus the cached auth_status, to choose between AuthNameAct, AuthImgAct,
 * an alert that sends the user to name verification first, and an H5Act web page.
 */
package com.lordemex.ui.activity.mine.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AuthAct extends BaseActivity implements View.OnClickListener {

    private TextView authNameTv, authPapersTv;
    private TextView authNameStateTv, authPapersStateTv,authProfessionStateTv;
    private TextView authTitleNameTv, authTitleIdCardTv, authProfessionTv;
    private ImageView authAvatarIv;
    private RelativeLayout act_auth_item01, act_auth_item02;
    /**
     * auth holds the latest response, and autName and autIdCard are its idcard and pic parts. Both
     * stay null until the first response, which onClick checks before using them.
     */
    private Auth auth, autName, autIdCard;
    private BaseTitle baseTitle;

    public static final String AUTH_USER_NAME = "AUTH_USER_NAME";
    public static final String AUTH_USER_IDCARD = "AUTH_USEER_IDCARD";

    /**
     * Request codes passed to startActivityForResult for the child verification screens.
     */
    public static final int AUTH_ANME = 1;
    public static final int AUTH_PAPERS = 2;
    public static final int AUTH_PROFESSION = 3;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("实名认证");
        registerTitleBack();
        // baseTitle is assigned only in initView, so this line depends on initView having run
        // before initTitle.
        baseTitle.setTitleBgResource(R.color.color_transparent);
        baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_auth);
        authNameStateTv = (TextView) findViewById(R.id.act_auth_name_state_tv);
        authNameTv = (TextView) findViewById(R.id.act_auth_name_tv);
        authPapersStateTv = (TextView) findViewById(R.id.act_auth_papers_state_tv);
        authPapersTv = (TextView) findViewById(R.id.act_auth_papers_tv);
        authTitleNameTv = (TextView) findViewById(R.id.act_auth_name_title_tv);
        authTitleIdCardTv = (TextView) findViewById(R.id.act_auth_idcard_title_tv);
        act_auth_item01 = (RelativeLayout) findViewById(R.id.act_auth_item_layout_01);
        act_auth_item01.setOnClickListener(this);
        act_auth_item02 = (RelativeLayout) findViewById(R.id.act_auth_item_layout_02);
        act_auth_item02.setOnClickListener(this);
        findViewById(R.id.act_auth_item_layout_03).setOnClickListener(this);
        authProfessionStateTv = (TextView) findViewById(R.id.act_auth_profession_state_tv);
        authProfessionTv = (TextView) findViewById(R.id.act_auth_profession_tv);
        authAvatarIv = (ImageView) findViewById(R.id.act_auth_avatar_title_tv);
        baseTitle = (BaseTitle) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
        super.initData();
        requestAuthInfo();
        // The avatar loads only when the cached account has a non-empty URL. xUtils binds it into
        // the view, showing the default avatar while loading and on failure.
        if (!TextUtils.isEmpty(App.getsInstance().getUser_2().avatar)) {
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(2.1313622E09F)).setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatars).setFailureDrawableId(R.mipmap.ic_default_avatars)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(authAvatarIv, App.getsInstance().getUser_2().avatar, imageOptions);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetch on return so statuses changed in AuthNameAct, AuthImgAct or the web page are
        // shown.
        requestAuthInfo();
    }

    private void requestAuthInfo() {
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Only the success callback is handled, so on failure the views keep their
                // previous contents.
                auth = (Auth) obj;
                showView(auth);
            }
        });
    }

    /**
     * Profession status from the last response. It is 0 before any response, so onClick treats
     * that case like "not filled".
     */
    private int zhiyeStatus;

    private void showView(Auth auth) {
        autName = auth.idcard;
        // Status 1 means the name and ID number were submitted. The name then fills the header and
        // the row, and the code fills the ID line.
        if (autName.status == 1) { // 身份证认证
            authNameStateTv.setBackgroundResource(R.drawable.bg_shape_green);
            authTitleNameTv.setText(autName.text);
            authNameStateTv.setText("已填写");
            authNameTv.setText(autName.text);
            authTitleIdCardTv.setText(autName.code);
        } else {
            authNameStateTv.setBackgroundResource(R.drawable.bg_shape_orange);
            authTitleNameTv.setText("完成实名认证，您的账号将得到更完善的保护");
            authNameStateTv.setText("未填写");
            authNameTv.setText("点击实名");
        }
        autIdCard = auth.pic;
        // A photo status of 1 also caches member_name and auth_status = 1 in the stored Account,
        // which onClick later reads for the profession row. A photo status other than 0 or 1
        // leaves the photo row's texts unchanged.
        if (autIdCard.status == 1) { //身份证照片
            authPapersTv.setText("证件审核通过");
            authPapersStateTv.setBackgroundResource(R.drawable.bg_shape_green);
            authPapersStateTv.setText("已上传");
            //保存数据到本地
            Account account = App.getsInstance().getUser_2();
            account.member_name = autName.text;
            account.auth_status = 1;
            App.getsInstance().setUser(account);
        } else if (autIdCard.status == 0) {
            authPapersTv.setText("点击上传");
            authPapersStateTv.setBackgroundResource(R.drawable.bg_shape_orange);
            authPapersStateTv.setText("未上传");
        }
        // When both steps are done, rows 1 and 2 are disabled so they cannot be reopened. When
        // only the name is done, the name row instead offers to change the ID number.
        if (autName.status == 1 && autIdCard.status == 1) {
            act_auth_item01.setEnabled(false);
            act_auth_item02.setEnabled(false);
        } else {
            if (autName.status == 1 && autIdCard.status != 1) {
                authNameTv.setText("更改证件号码");
            }
            act_auth_item01.setEnabled(true);
            act_auth_item02.setEnabled(true);
        }

        // Status mapping: 0 is not filled, 1 is under review, 2 is passed (with darker text) and 3
        // is rejected. Any other value leaves the profession views as they were.
        zhiyeStatus = auth.zhiye_auth_status;
        if (zhiyeStatus == 0) {
            authProfessionStateTv.setText("未填写");
            authProfessionStateTv.setBackgroundResource(R.drawable.bg_shape_orange);
            authProfessionTv.setText("");
        } else if (zhiyeStatus == 1) {
            authProfessionStateTv.setText("已上传");
            authProfessionStateTv.setBackgroundResource(R.drawable.bg_shape_green);
            authProfessionTv.setText("审核中");
        } else if (zhiyeStatus == 2) {
            authProfessionStateTv.setText("已上传");
            authProfessionStateTv.setBackgroundResource(R.drawable.bg_shape_green);
            authProfessionTv.setText("审核已通过");
            authProfessionTv.setTextColor(Color.parseColor("#323233"));
        }else if (zhiyeStatus == 3) {
            authProfessionStateTv.setText("已上传");
            authProfessionStateTv.setBackgroundResource(R.drawable.bg_shape_green);
            authProfessionTv.setText("审核未通过");
        }

        // The profession status and number are cached on every response, whatever branch ran
        // above.
        Account account = App.getsInstance().getUser_2();
        account.zhiye_auth_status = zhiyeStatus;
        account.zhiye_no = auth.zhiye_no;
        App.getsInstance().setUser(account);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_auth_item_layout_01: // 实名认证
                startActivityForResult(new Intent(this, AuthNameAct.class), AUTH_ANME);
                break;
            case R.id.act_auth_item_layout_02: // 证件认证
                // Before the first response autName is null and the tap does nothing. Without a
                // verified name, the alert's button opens AuthNameAct instead of the photo screen.
                if (autName != null) {
                    if (autName.status == 1) {
                        startActivityForResult(new Intent(this, AuthImgAct.class).putExtra(AUTH_USER_NAME, autName.text), AUTH_PAPERS);
                    } else {
                        UIUtils.alert(AuthAct.this, "提示", "为了您的账号安全，您需要先完成实名认证", "去认证", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(AuthAct.this, AuthNameAct.class), AUTH_ANME);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                    }
                }
                break;
            case R.id.act_auth_item_layout_03: // 从事行业认证
                // Decided by the cached auth_status, not the fresh response. When it is not 1, the
                // name prompt takes priority over the photo prompt. If both parts are null or
                // already verified, the tap does nothing.
                if (App.getsInstance().getUser_2().auth_status!=1){ //未完成实名认证
                    if (autName != null && autName.status != 1) { // 身份证信息未认证
                        UIUtils.alert(AuthAct.this, "提示", "为了您的账号安全，您需要先完成实名认证", "去认证", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(AuthAct.this, AuthNameAct.class), AUTH_ANME);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                    } else if (autIdCard != null && autIdCard.status != 1) { // 身份证照片未认证
                        UIUtils.alert(AuthAct.this, "提示", "为了您的账号安全，您需要先完成实名认证", "去认证", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(AuthAct.this, AuthImgAct.class).putExtra(AUTH_USER_NAME, autName.text), AUTH_PAPERS);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                    }
                }else{
                    // Status 0 and status 3 both open the edit page, 1 opens the land page and 2
                    // opens the message page. Any other value leaves url empty, but H5Act is still
                    // started with it.
                    String url = "";
                    if(zhiyeStatus == 0){
                        url= BaseApi.WEB_HOME_PATH+"auth/license/edit";
                    }else if(zhiyeStatus==1){
                        url = BaseApi.WEB_HOME_PATH+"auth/license/land";
                    }else if(zhiyeStatus==2){
                        url = BaseApi.WEB_HOME_PATH+"auth/license/message";
                    }else if(zhiyeStatus==3){
                        url = BaseApi.WEB_HOME_PATH+"auth/license/edit";
                    }
                    startActivity(new Intent(this, H5Act.class).putExtra("url", url));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, against the value 1. A child screen
        // finishing with result code 1 makes this screen set RESULT_OK for its own caller, and any
        // other result changes nothing.
        if (resultCode == AUTH_ANME) {
            setResult(RESULT_OK);
        }
    }
}
