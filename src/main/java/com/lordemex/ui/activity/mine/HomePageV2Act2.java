/*
 * Shows a person's business card: their avatar, sign, address, company, verification badge, team
 * statistics and photos, plus a QR code holding a vCard. initData decides whose card is shown from
 * the intent. It fills team numbers from an intent extra and, for another user, from TeamApi, then
 * loads the profile through UserApi; that profile's callback stores the Account that the phone,
 * message and QR actions read. One Dialog object is reused for both the QR popup and the remark
 * editor, and it is published through the static VersionManager.dialog while it is in use.
 */
package com.lordemex.ui.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;
import com.zxing.support.library.qrcode.QRCodeEncode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomePageV2Act2 extends BaseActivity {

    public static final String EXTRA_TEAM_DATA = "EXTRA_TEAM_DATA";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    /**
     * If this extra is present at all, team numbers returned by requestSum are ignored, so only
     * the EXTRA_TEAM_DATA values (if any) are shown.
     */
    public static final String EXTRA_TEAM_JS = "EXTRA_TEAM_JS";

    private LinearLayout imgLayout, photoLayout;

    private ImageView accountIcon;

    private TextView accountDescTv, accountNameTv, authTv, photoNumTv;

    private TextView companyTv, mlocation;
    private TextView crewTv, oneMonthNumTv, oneMonthMoneyTv, messageTv,mRemarks;

    private LinearLayout mInsertRamkLin;

    private EditText remarksEdit;
    private TextView cancelbtn, submitbtn;
    private TeamSum teamSum;
    private String mid;
    /**
     * Set only when the card belongs to someone other than the logged-in user; it makes the
     * message button open an IM chat instead of an SMS.
     */
    private boolean openIM = false;

    /**
     * Filled by requestUserInfo's callback and null until then; the dial, SMS and QR actions check
     * it and do nothing while it is null.
     */
    private Account account;
    /**
     * The vCard text encoded into the QR code, built in requestUserInfo after the account arrives.
     */
    private String url;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_home_page_v2_gerencard);
        accountIcon = (ImageView) findViewById(R.id.view_customer_icon);
        accountDescTv = (TextView) findViewById(R.id.act_profile_desc_tv);
        accountNameTv = (TextView) findViewById(R.id.view_customer_name);
        authTv = (TextView) findViewById(R.id.act_profile_acth_tv);
        mRemarks = (TextView) findViewById(R.id.home_remarks_tv);

        companyTv = (TextView) findViewById(R.id.view_customer_company_tv);
        mlocation = (TextView) findViewById(R.id.home_page_location_tv);
        crewTv = (TextView) findViewById(R.id.act_home_page_team_crew_tv);
        oneMonthNumTv = (TextView) findViewById(R.id.act_home_page_team_onemonth_num_tv);
        oneMonthMoneyTv = (TextView) findViewById(R.id.act_home_page_team_onemonth_money_tv);
        mInsertRamkLin = (LinearLayout) findViewById(R.id.home_insert_ramk);

        photoLayout = (LinearLayout) findViewById(R.id.act_profile_photo_layout);
        photoNumTv = (TextView) findViewById(R.id.act_profile_photo_num_tv);
        imgLayout = (LinearLayout) findViewById(R.id.act_profile_img_layout);
        // The single dialog reused by showCardQr and showInseremarks; it is also stored in the
        // static VersionManager.dialog, and onDestroy dismisses it and clears that reference.
        VersionManager.dialog = cardDialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
        findViewById(R.id.view_customer_back_iv).setOnClickListener(this);
        findViewById(R.id.view_customer_card_qr_tv).setOnClickListener(this);
        findViewById(R.id.view_customer_card_phone_tv).setOnClickListener(this);
        messageTv=(TextView)findViewById(R.id.view_customer_card_message_tv);
        messageTv.setOnClickListener(this);

        //备注
        mInsertRamkLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a remark needs a logged-in user, otherwise the login flow is started
                // instead of the editor.
                if (App.getsInstance().isLogin()) {
                    showInseremarks();
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });


    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("名片");
    }

    @Override
    protected void initData() {
        super.initData();
        // The user-id extra chooses the profile; without it the logged-in user's own card is
        // shown.
        if(getIntent().hasExtra(EXTRA_USER_ID)){
            mid = getIntent().getStringExtra(EXTRA_USER_ID);
            // Only for someone else's card do we request team totals, show the message bar and
            // relabel the button for IM; the own card hides the bar.
            if(!mid.equals(App.getsInstance().getUser_2().mid)){
                messageTv.setText("联系TA");
                openIM = true;
                requestSum(mid);
                findViewById(R.id.view_customer_msg_layout).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.view_customer_msg_layout).setVisibility(View.GONE);
            }
            requestUserInfo(mid);
        }else {
            requestUserInfo(App.getsInstance().getUser_2().mid);
        }


        if (getIntent().hasExtra(EXTRA_TEAM_DATA)) {
            teamSum = (TeamSum) getIntent().getSerializableExtra(EXTRA_TEAM_DATA);
            // The raw total is set first, then replaced by the abbreviated form from setNum when
            // it is not empty.
            crewTv.setText(teamSum.total_number);
            if (!TextUtils.isEmpty(teamSum.total_number)) {
                setNum(crewTv, teamSum.total_number);
            }
            if (!TextUtils.isEmpty(teamSum.month_order_num)) {
                setNum(oneMonthNumTv, teamSum.month_order_num);
            }
            if (!TextUtils.isEmpty(teamSum.month_premium)) {
                setNum(oneMonthMoneyTv, teamSum.month_premium);
            }
        }
    }

    /**
     * Shows a count or amount in short form. Any decimal part is dropped for the size test, and
     * the integer part picks the unit: below 10000 the original text is shown unchanged, so
     * "9999.5" stays "9999.5". Below 100000000 the value is divided by 10000 and cut (not rounded)
     * to one decimal, so "12345.67" gives 1.2345 and "1.2万". Larger values use 亿 the same way, so
     * 123456789 gives "1.2亿". The input must parse as an int after the decimal part is removed.
     */
    public void setNum(TextView tv, String num) {
        String money = num;
        if(num.contains(".")){
            String[] m = num.split("\\.");
            money = m[0];
        }
        if (Integer.valueOf(money) < 10000) {
            tv.setText(num);
        }else if (Integer.valueOf(money) < 100000000){
            String s = String.valueOf(Integer.valueOf(money)/10000.0);
            // Keeps everything up to one digit after the point; the division by a double always
            // yields a string containing ".", so indexOf never returns -1 here.
            s = s.substring(0,s.indexOf(".") + 2);
            tv.setText(s + "万");
        } else {
            String s = String.valueOf(Integer.valueOf(money) / 100000000.0);
            s = s.substring(0, s.indexOf(".") + 2);
            tv.setText(s + "亿");
        }
    }

    /**
     * Fetches team statistics for the shown user. The type code sent depends on the logged-in
     * viewer's member_type: "b" when it is 4, "a" for any other value.
     */
    private void requestSum(String mid) {
        String type;
        if (App.getsInstance().getUser_2().member_type != 4) {
            type = "a";
        } else {
            type = "b";
        }
        TeamApi.requestTeamHome(mid, type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Team team = (Team) obj;
                // A null result or the EXTRA_TEAM_JS extra leaves the views as initData set them;
                // each figure is updated only when its string is non-empty.
                if (team != null && !getIntent().hasExtra(EXTRA_TEAM_JS)) {
                    if (!TextUtils.isEmpty(team.total_number)) { //团队
                        setNum(crewTv, team.total_number);
                    }
                    if (!TextUtils.isEmpty(team.team_month_num)) { //本月单数
                        setNum(oneMonthNumTv, team.team_month_num);
                    }
                    if (!TextUtils.isEmpty(team.team_month_premium)) { //本月金额
                        setNum(oneMonthMoneyTv, team.team_month_premium);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_customer_card_qr_tv:
                showCardQr();
                break;
            case R.id.view_customer_card_phone_tv:
                // Dialling uses ACTION_DIAL, which opens the dialer with the number filled in
                // rather than placing the call; nothing happens until the profile with a mobile
                // number has loaded.
                if (account != null && account.mobile != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + account.mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.view_customer_card_message_tv:
                // For another user, the chat opens with their mid as the IM user id, and a toast
                // is shown if the IM kit is not ready. On the own card, the button falls back to
                // an SMS composer addressed to the account's mobile.
                if(openIM){
                    YWIMKit ywimKit = IMControl.getInstance().getIMKit();
                    if (ywimKit != null) {
                        Intent intent = ywimKit.getChattingActivityIntent(mid, "");
                        startActivity(intent);
                    }else {
                        UIUtils.toastShort("即时通讯暂时不可用");
                    }
                }else {
                    if (account != null && account.mobile != null) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + account.mobile));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.view_customer_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the profile for mid and fills every profile view from it in one callback. It also
     * builds the vCard used by showCardQr, so the QR action only works after this callback has
     * run.
     */
    private void requestUserInfo(String mid) {
        com.lordemex.ui.http.api.UserApi.getUserInfo(mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                account = (Account) obj;
                if (account.avatar != null) {
                    // The avatar is drawn with a 40dp corner radius and falls back to the default
                    // avatar both while loading and on failure.
                    ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(40)).setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                    x.image().bind(accountIcon, account.avatar, imageOptions);
                }
                if (TextUtils.isEmpty(account.self_sign)) {
                    accountDescTv.setText("这个人很懒什么也没留下");
                } else {
                    accountDescTv.setText(account.self_sign);
                }
                // Province, city, region and street are joined with no separator, and null parts
                // are treated as empty. If all four are empty, the placeholder text is shown.
                buffer.append(orEmpty(account.company_province)).append(orEmpty(account.company_city)).append(orEmpty(account.company_region)).append(orEmpty(account.company_address));
                if (TextUtils.isEmpty(buffer.toString())) {
                    mlocation.setText("地址: 暂无设置");
                } else {
                    mlocation.setText("地址: " + buffer.toString());
                    // The shared buffer is cleared after use so the next profile load starts from
                    // an empty address; in the other branch it is already empty.
                    buffer.setLength(0);
                }
                if (TextUtils.isEmpty(account.company)) {
                    companyTv.setText("暂无认证公司");
                } else {
                    companyTv.setText(account.company);
                }
                // Unverified accounts show a masked mobile number, or the nickname when there is
                // no mobile. Verified accounts show the real member_name. Any other status leaves
                // the name view and badge as the layout set them.
                if (account.auth_status == 0) {
                    authTv.setText("未实名");
                    authTv.setBackgroundResource(R.drawable.bg_shape_orange);
                    accountNameTv.setText(!TextUtils.isEmpty(account.mobile) ? maskMobile(account.mobile) : account.nick_name);
                } else if (account.auth_status == 1) {
                    authTv.setText("已实名");
                    authTv.setBackgroundResource(R.drawable.bg_shape_green);
                    accountNameTv.setText(account.member_name);
                }

                //二维码
                url = "BEGIN:VCARD" + "\r\n" +
                        "FN:" + account.nick_name + "\r\n" +
                        "TEL;CELL;VOICE:" + account.mobile + "\r\n" +
                        "URL:" + account.share_url + "\r\n" +
                        "ROLE:" + account.company + "\r\n" +
                        "TITLE:" + account.member_position + "\r\n" +
                        "ADR;WORK;POSTAL:" + account.company_province + account.company_city + account.company_region + account.company_address + "\r\n" +
                        "END:VCARD";
                //达人风采照片
                if (account.mien.size() > 0) {
                    // mien holds image URLs; when there are none, the whole photo section
                    // including its counter is hidden.
                    setImgs(imgLayout, account.mien);
                    photoNumTv.setText(account.mien.size() + "张");
                } else {
                    photoLayout.setVisibility(View.GONE);
                    imgLayout.setVisibility(View.GONE);
                    photoNumTv.setVisibility(View.GONE);

                }
                // An existing alias for this person is shown in place of the "添加备注" prompt.
                if (!TextUtils.isEmpty(account.alias)) {
                    mRemarks.setText(account.alias);
                } else {
                    mRemarks.setText("添加备注");
                }
            }
        });
    }

    /**
     * Reused across profile loads to join the address; see the reset after it is read.
     */
    private StringBuffer buffer = new StringBuffer();
    private Dialog cardDialog;

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog from outliving the activity's window. The
     * static reference is cleared only if it still points at this activity's dialog, so a dialog
     * set by another screen is left in place.
     */
    @Override
    protected void onDestroy() {
        cardDialog.dismiss();
        if (VersionManager.dialog == cardDialog) {
            VersionManager.dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Viewer entries for the photo strip; each thumbnail opens the viewer on this list at its own
     * index.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Rebuilds the horizontal strip of square thumbnails, each ds180 on a side with a 9dp right
     * margin. An empty list hides the container and returns before anything is added to medias.
     */
    public void setImgs(LinearLayout viewGroup, final List<String> files) {
        int fileHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.ds180);
        viewGroup.removeAllViews();
        if (files.size() == 0) {
            viewGroup.setVisibility(View.GONE);
            return;
        } else {
            viewGroup.setVisibility(View.VISIBLE);
        }
        // The Media list is filled before the thumbnails are created so that every click handler
        // sees the complete list.
        for (String url : files) {
            Media media = new Media();
            media.url = url;
            media.type = "image";
            medias.add(media);
        }
        for (int i = 0; i < files.size(); i++) {
            final ImageView goodsImg = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fileHeight, fileHeight);
            params.rightMargin = SizeUtils.dip2px(9);
            // A final copy of the loop index is needed for the anonymous listener; it becomes the
            // start position in ImageViewer.
            final int finalI = i;
            goodsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewer.getInstance().init(HomePageV2Act2.this).addFileList(medias).addPosition(finalI).show();
                }
            });

            goodsImg.setLayoutParams(params);
            goodsImg.setBackgroundResource(R.color.white);
            goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().bind(goodsImg, files.get(i), imageOptions);
            viewGroup.addView(goodsImg);
        }
    }

    /**
     * Shows the shared dialog as a full-width popup with the avatar, nickname and a 145dp QR
     * bitmap of the vCard in url. It does nothing until the profile has loaded.
     */
    public void showCardQr() {
        if (account == null) {
            return;
        }
        // The content view is set again on every call because the same dialog may last have shown
        // the remark layout.
        VersionManager.dialog = cardDialog;
        VersionManager.dialog.setContentView(R.layout.dialog_home_page);
        VersionManager.dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = VersionManager.dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        ImageView photoIv = (ImageView) VersionManager.dialog.findViewById(R.id.dialog_home_page_photo_iv);
        TextView nameDiaTv = (TextView) VersionManager.dialog.findViewById(R.id.dialog_home_page_name_tv);
        ImageView qrCodeIv = (ImageView) VersionManager.dialog.findViewById(R.id.dialog_home_page_code_tv);
        if (account.avatar != null) {
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(30)).setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(photoIv, account.avatar, imageOptions);
        }
        nameDiaTv.setText(account.nick_name != null ? account.nick_name : "");
        int size = SizeUtils.dip2px(145);
        QRCodeEncode.Builder builder = new QRCodeEncode.Builder();
        builder.setBackgroundColor(Color.parseColor("#ffffff"))
                .setOutputBitmapWidth(size)
                .setOutputBitmapHeight(size)
                .setOutputBitmapPadding(1);
        // The QR is encoded from the vCard text on each show, so it reflects the most recently
        // loaded profile.
        qrCodeIv.setImageBitmap(builder.build().encode(url));
        VersionManager.dialog.show();
    }

    /**
     * Turns the shared dialog into the remark editor. Its views are looked up again because
     * setContentView replaced them, and a new listener instance handles cancel and submit.
     */
    public void showInseremarks() {
        VersionManager.dialog = cardDialog;
        VersionManager.dialog.setContentView(R.layout.share_insert_remarks);
        VersionManager.dialog.setCanceledOnTouchOutside(true);//点击触摸对话框外面窗口是否消失
        Window dialogWindow = VersionManager.dialog.getWindow();//获得window窗口对象
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0); //消除对话框四边的空隙
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获得窗口属性
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   // 设置窗口高度
        dialogWindow.setAttributes(lp);
        remarksEdit = (EditText) VersionManager.dialog.findViewById(R.id.insert_remark_edt);

        cancelbtn = (TextView) VersionManager.dialog.findViewById(R.id.share_insert_cancel);
        submitbtn = (TextView) VersionManager.dialog.findViewById(R.id.share_insert_submit);
        cancelbtn.setOnClickListener(new onClickListener());
        submitbtn.setOnClickListener(new onClickListener());
        VersionManager.dialog.show();
    }

    /////备注监听
    private class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_insert_cancel:
                    // The button text colour is changed to the link colour as feedback for the
                    // press.
                    cancelbtn.setTextColor(getResources().getColor(R.color.aliwx_text_color_link));
                    if (VersionManager.dialog != null)
                        VersionManager.dialog.dismiss();
                    break;
                case R.id.share_insert_submit:
                    submitbtn.setTextColor(getResources().getColor(R.color.aliwx_text_color_link));
                    final String remark = remarksEdit.getText().toString().trim();
                    gerenCard(mid, remark);
                    break;
            }
        }
    }

    /**
     * Saves the remark for the shown user through UserApi. On success it clears the remark row's
     * background to transparent, shows the new text and closes whichever dialog VersionManager
     * currently holds.
     */
    private void gerenCard(String mid, final String remark) {
        UserApi.gerenCard(mid, remark, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                mInsertRamkLin.setBackgroundColor(Color.parseColor("#00000000"));
                mRemarks.setText(remark);
                if (VersionManager.dialog != null)
                    VersionManager.dialog.dismiss();
            }
        });
    }
}
