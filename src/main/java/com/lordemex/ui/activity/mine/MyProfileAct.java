/*
 * Profile screen that shows the logged-in account and lets the user edit its avatar, nickname,
 * signature, email, sex, company, position, district and up to three attachment photos. The cached
 * account is rendered at once, then refreshed from the server, and each refresh re-renders
 * everything through initUserInfo. Edits arrive from dialogs, the wheel picker, CImageManager or
 * EditAct results and are written into the partial updateAccount record. requestUpdateUserInfo
 * sends that record and then reloads the profile. localFile mirrors the attachment views in
 * fileLayout, and its upload keys or existing URLs are joined into the saved photo list.
 */
package com.lordemex.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.customer.EditAct;
import com.lordemex.ui.activity.mall.publish.UploadView;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.activity.mine.product.SelectProductList;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的资料
 *
 */
public class MyProfileAct extends BaseActivity implements View.OnClickListener, CImageManager.OnImageBackListener, DialogBuilder.OnItemOptionListener {

    /**
     * Prefix passed to XLog so this screen's log lines can be told apart.
     */
    private final String TAG = "[MyProfileAct]";
    /**
     * Latest copy of the user, replaced on every successful requestUserInfo and handed to
     * MyPhotoAct and CompanyMessageHomeAct.
     */
    private Account account;// 用户信息
    /**
     * Used both as the result code set after a successful save and as a request code that
     * onActivityResult answers with a profile reload.
     */
    public static final int UPDATE_PROFILE = 1;
    /**
     * Rebuilt for every image pick in itemOption; its imageType (1 avatar, 3 attachment) tells
     * backFile which flow the returned file belongs to. It stays null until the first pick.
     */
    private CImageManager cImageManager;

    // 个人信息
    private ImageView mAvatarImg; // 头像
    private TextView suggestTv;// 建议上传头像
    private TextView mNickNameEt; // 昵称
    private TextView mSelfSignEt;// 个性签名
    private TextView mCompanyTv;// 公司
    private TextView mPositionTv;// 职位
    private TextView mDistrictv;// 地址
    private TextView authTv;// 个人的认证信息
    private TextView mSexTv;// 性别
    private TextView mobileTv;// 手机端账号
    private TextView mallTv;// 邮箱

    /**
     * Holds the attachment UploadViews, with the newest inserted at index 0; its child count gates
     * adding more.
     */
    private LinearLayout fileLayout;

    private TextView recommentNumTv;// 推荐的数量
    private ImageView reIconIv01;// 推荐的第一个商品
    private ImageView reIconIv02;// 推荐的第二个商品
    private ImageView reIconIv03;// 推荐的第三个商品

    private TextView photoNumTv;// 照片数量
    private ImageView phIconIv01;// 照片
    private ImageView phIconIv02;
    private ImageView phIconIv03;

    private DialogBuilder dialogBuilder; // 弹出提示
    /**
     * Option-group ids are given to dialogBuilder and come back in itemOption to route the chosen
     * row.
     */
    private final int OPTION_UPDATE_AVATAR = 1; // 头像弹出层
    protected final int OPTION_FILE_GROUP = 3;// 传图的弹出层
    /**
     * Row 0 is the camera and row 1 the album, matching the position checks in itemOption.
     */
    private final String[] photoStr = {"拍照", "从手机相册选择"};// 图片选择类型

    private final int OPTION_UPDATE_SEX = 2; // 更新性别
    /**
     * Row index plus one becomes the sex code, so 0 gives 1 and 1 gives 2, which matches the sex
     * == 1 check in initUserInfo.
     */
    private final String[] sexStr = {"男", "女"}; // 性别

    /**
     * One picker is shared by company (group 0), position (group 1) and district (group 2);
     * onItemOptionListener tells them apart by group.
     */
    private WheelViewBuilder wheelViewBuilder;// 滚轮插件

    private TextView previewTv;

    /**
     * Both lists are filled asynchronously and stay null until their responses arrive, so the
     * pickers that need them do nothing before then.
     */
    private List<WheelViewBuilder.WheelItem> companies;// 公司列表
    private List<WheelViewBuilder.WheelItem> positions;// 职位列表

    /**
     * Holds only the edited fields. It is created once and never reset, so a value set by one edit
     * is sent again with every later save.
     */
    private Account updateAccount;//更新用户资料内容


    /**
     * Inflates the layout, caches the views and routes all their clicks to onClick. The nickname
     * and signature views are only clickable labels that open EditAct.
     */
    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.act_profile);

        mAvatarImg = (ImageView) findViewById(R.id.act_profile_avatar);
        suggestTv = (TextView) findViewById(R.id.act_profile_suggest_tv);
        mNickNameEt = (TextView) findViewById(R.id.act_profile_nickname_et);
        mSelfSignEt = (TextView) findViewById(R.id.act_profile_sign_title_tv);
        mCompanyTv = (TextView) findViewById(R.id.act_profile_company_tv);
        mDistrictv = (TextView) findViewById(R.id.act_profile_district_tv);
        mPositionTv = (TextView) findViewById(R.id.act_profile_position_tv);
        authTv = (TextView) findViewById(R.id.act_profile_acth_tv);
        mSexTv = (TextView) findViewById(R.id.act_profile_sex);
        mobileTv = (TextView) findViewById(R.id.act_profile_mobile);
        mallTv = (TextView) findViewById(R.id.act_profile_mall_tv);

        fileLayout = (LinearLayout) findViewById(R.id.act_profile_img_layout);

        findViewById(R.id.act_profile_avatar_item).setOnClickListener(this);
        findViewById(R.id.act_profile_img_add_btn).setOnClickListener(this);

        recommentNumTv = (TextView) findViewById(R.id.act_profile_recomment_num_tv);
        reIconIv01 = (ImageView) findViewById(R.id.act_profile_recomment_icon_01);
        reIconIv02 = (ImageView) findViewById(R.id.act_profile_recomment_icon_02);
        reIconIv03 = (ImageView) findViewById(R.id.act_profile_recomment_icon_03);

        photoNumTv = (TextView) findViewById(R.id.act_profile_recomment_photo_tv);
        phIconIv01 = (ImageView) findViewById(R.id.act_profile_photo_icon_01);
        phIconIv02 = (ImageView) findViewById(R.id.act_profile_photo_icon_02);
        phIconIv03 = (ImageView) findViewById(R.id.act_profile_photo_icon_03);

        findViewById(R.id.act_profile_recomment_layout).setOnClickListener(this);
        findViewById(R.id.act_profile_photo_layout).setOnClickListener(this);

        mCompanyTv.setOnClickListener(this);
        mPositionTv.setOnClickListener(this);
        mDistrictv.setOnClickListener(this);
        mSexTv.setOnClickListener(this);
        mAvatarImg.setOnClickListener(this);
        authTv.setOnClickListener(this);
        mallTv.setOnClickListener(this);

        mSelfSignEt.setOnClickListener(this);
        mNickNameEt.setOnClickListener(this);
    }


    @Override
    protected void initTitle() {
        super.initTitle();

        setTitleContent("我的资料");

        registerTitleBack();

        // The right-hand title text opens the card preview screen.
        previewTv = registerTitleRightText("名片预览", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 名片预览
                startActivity(new Intent(MyProfileAct.this, HomePageV2Act.class));
            }
        }).getRightText();
    }


    /**
     * The account is loaded and the remote lists are requested only when a user is logged in.
     * Without a login, account stays null.
     */
    @Override
    protected void initData() {
        super.initData();

        if (App.getsInstance().isLogin()) {
            account = App.getsInstance().getUser_2();
            initUserInfo();// 初始化用户信息
            requestUserInfo();// 获取用户信息
            requestPositions();// 请求职位列表

            requestCompanies();// 请求公司列表
        }

        // These run after initUserInfo, so the sex tag reads 0 until the requestUserInfo callback
        // re-renders the screen and sets it from the account again. A tag of "0" or 0 means "not
        // chosen", and requestUpdateUserInfo skips such fields.
        mCompanyTv.setTag("0");// 设置公司初始值
        mPositionTv.setTag("0");// 设置职位初始值
        mSexTv.setTag(0);// 设置性别初始值

        // One single-select dialog serves the avatar, sex and attachment choices. Each show adds
        // its own option group, and the choice comes back through itemOption.
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);// 创建头像弹出框
        dialogBuilder.setListener(this);
        wheelViewBuilder = WheelViewBuilder.start(this);// 创建滚轮
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);

        // Must exist before any callback or activity result writes into it.
        updateAccount = new Account();
    }


    /**
     * 初始化用户信息
     */
    private void initUserInfo() {

        // Rounded 20dp corners, with the default avatar used while loading and on failure, so an
        // empty avatar URL still shows a picture.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setRadius(SizeUtils.dip2px(20))
                .setCrop(true)
                .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                .setFailureDrawableId(R.mipmap.ic_default_avatars)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        x.image().bind(mAvatarImg, account.avatar, imageOptions);

        // The upload-suggestion label appears only while the account has no avatar.
        if (account.avatar != null && account.avatar.length() > 0) {
            suggestTv.setVisibility(View.GONE);
        } else {
            suggestTv.setVisibility(View.VISIBLE);
        }

        mNickNameEt.setText(account.nick_name);
        mSelfSignEt.setText(account.self_sign);

        // This raw address is overwritten below whenever province, city or county is present.
        mDistrictv.setText(account.address);

        if (account.member_position != null) {
            mPositionTv.setTextColor(getResources().getColor(R.color.text_color_3));
        }

        mPositionTv.setText(account.member_position);

        // Sex 0 means unset and keeps the placeholder colour. Any other value shows as male when 1
        // and as female otherwise, and is copied into the tag for saving.
        if (account.sex != 0) {
            mSexTv.setTextColor(getResources().getColor(R.color.text_color_3));
            mSexTv.setText(account.sex == 1 ? "男" : "女");
            mSexTv.setTag(account.sex);
        } else {
            mSexTv.setTextColor(getResources().getColor(R.color.text_color_c));
        }

        // Joins the non-empty parts with a trailing space each. For example, province "A", city
        // "B" and an empty county give "A B ".
        StringBuffer disStr = new StringBuffer();

        if (account.province != null && account.province.length() > 0) {
            disStr.append(account.province + " ");
        }

        if (account.city != null && account.city.length() > 0) {
            disStr.append(account.city + " ");
        }

        if (account.county != null && account.county.length() > 0) {
            disStr.append(account.county + " ");
        }

        if (disStr.length() > 0) {
            mDistrictv.setText(disStr.toString());
            mDistrictv.setTextColor(getResources().getColor(R.color.text_color_3));
        }

        if (isNotNull(account.mobile)) {
            mobileTv.setText(account.mobile);
        }

        if (isNotNull(account.mail)) {
            mallTv.setText(account.mail);
        }

        // Clearing both the views and localFile first keeps repeated re-renders from duplicating
        // attachments. Each server URL becomes an entry with a url and no key, so a later save
        // sends the URL back unchanged.
        if (account.mien.size() > 0) {
            fileLayout.removeAllViews();
            localFile.clear();

            for (final String url : account.mien) {
                final UploadView uploadView = new UploadView(MyProfileAct.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fileLength, fileLength);
                uploadView.setLayoutParams(layoutParams);
                if (url != null)
                    uploadView.setImgView(url);

                // Inserting at index 0 reverses the display order: mien [a, b, c] shows as c, b,
                // a, while localFile keeps a, b, c.
                fileLayout.addView(uploadView, 0);

                final CImageManager.LocalFile file = new CImageManager.LocalFile();
                file.url = url;
                localFile.add(file);

                // Removing the view and the entry together keeps fileLayout and localFile in step
                // for the next save.
                uploadView.setOnCloseListener(new UploadView.OnCloseListener() {

                    @Override
                    public void onClose() {
                        fileLayout.removeView(uploadView);
                        localFile.remove(file);

                        if (fileLayout.getChildCount() == 0) {
                        }
                    }
                });
            }
        }

        ImageOptions imageOption = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        // 推荐的数量
        reIconIv01.setImageDrawable(null);
        reIconIv02.setImageDrawable(null);
        reIconIv03.setImageDrawable(null);
        if (account != null && account.rec_product.size() > 0) {
            if (account.rec_product.size() >= 3) {
                x.image().bind(reIconIv01, account.rec_product.get(0).list_img, imageOption);
                x.image().bind(reIconIv02, account.rec_product.get(1).list_img, imageOption);
                x.image().bind(reIconIv03, account.rec_product.get(2).list_img, imageOption);
            } else if (account.rec_product.size() == 2) {
                x.image().bind(reIconIv01, account.rec_product.get(0).list_img, imageOption);
                x.image().bind(reIconIv02, account.rec_product.get(1).list_img, imageOption);
            } else {
                x.image().bind(reIconIv01, account.rec_product.get(0).list_img, imageOption);
            }
        }
        // The label shows the full count, which can be more than the three thumbnails shown.
        recommentNumTv.setText(account.rec_product.size() + "款");

        // 照片数量
        phIconIv01.setImageDrawable(null);
        // Same pattern as the recommendations: up to the first three photo URLs fill the slots,
        // and the label carries the total.
        phIconIv02.setImageDrawable(null);
        phIconIv03.setImageDrawable(null);
        if (account.mien != null && account.mien.size() > 0) {
            if (account.mien.size() >= 3) {
                x.image().bind(phIconIv01, account.mien.get(0), imageOption);
                x.image().bind(phIconIv02, account.mien.get(1), imageOption);
                x.image().bind(phIconIv03, account.mien.get(2), imageOption);
            } else if (account.mien.size() == 2) {
                x.image().bind(phIconIv01, account.mien.get(0), imageOption);
                x.image().bind(phIconIv02, account.mien.get(1), imageOption);
            } else {
                x.image().bind(phIconIv01, account.mien.get(0), imageOption);
            }
        }
        photoNumTv.setText(account.mien.size() + "张");
    }

    /**
     * 初始化公司列表
     */
    private void initCompanies() {
        // Returns early when the company list has not arrived yet. Otherwise it shows group 0 with
        // one column.
        if (companies == null) {
            return;
        }
        if (wheelViewBuilder == null) {
            return;
        }
        wheelViewBuilder.addMap("0", companies).show(0, 1, this);
    }

    /**
     * 初始化职位列表
     */
    private void initPositions() {
        if (positions == null) {
            return;
        }
        if (wheelViewBuilder == null) {
            return;
        }
        // Shows the positions as group 1 with one column. onClick calls it only once the list has
        // loaded.
        wheelViewBuilder.addMap("0", positions).show(1, 1, this);
    }


    /**
     * Called by CImageManager with the cropped file. In both flows the upload first fetches a
     * token through FileApi, then puts the file with the app's upload manager, and the server's
     * "key" field becomes the stored reference.
     */
    @Override
    public void backFile(final CImageManager.LocalFile file) {
        if (cImageManager.imageType == 1) {
            // 修改头像
            final File f = new File(file.path);
            // The avatar is previewed from the local file right away, while the upload continues
            // in the background. If the file is missing, nothing happens.
            if (f.exists()) {
                XLog.d(TAG, "file://" + file.path);
                x.image().bind(mAvatarImg, "file://" + file.path, ImageUtils.getImageOptions(3));

                FileApi.getUploadToken("image", new AsyncCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        App.getsInstance().uploadManager.put(f, null, (String) obj, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Only a successful upload stores the new key and saves the
                                // profile. On failure the error is logged and the local preview
                                // stays on screen.
                                if (info.isOK()) {
                                    try {
                                        XLog.d(TAG, response.getString("key"));
                                        updateAccount.avatar = response.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    requestUpdateUserInfo(false);
                                } else {
                                    XLog.e("upload err :" + info.error);
                                }
                            }

                        }, null);
                    }
                });
            }

        } else if (cImageManager.imageType == 3) {
            // 更新附件资料
            if (fileLayout.getChildCount() <= 3) {

                // The attachment branch runs only while fileLayout has at most three children.
                XLog.d(TAG, "file.path : " + file.path);

                // Decodes the bitmap for the preview. If it is null or recycled, the view is added
                // without an image.
                file.bitmap = ImageUtils.getDiskBitmap(file.path);
                // The entry is added before the upload, so its key is filled in later. A save made
                // before the upload finishes gives this entry no text, only its comma.
                localFile.add(file);
                XLog.d(TAG, "localFile.size : " + localFile.size());

                final UploadView uploadView = new UploadView(MyProfileAct.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fileLength, fileLength);
                uploadView.setLayoutParams(layoutParams);
                if (file.bitmap != null && !file.bitmap.isRecycled()) {
                    uploadView.setImgView(file.bitmap);
                } else {
                    XLog.e("bitmap is recycled");
                }
                fileLayout.addView(uploadView, 0);

                uploadView.setOnCloseListener(new UploadView.OnCloseListener() {

                    @Override
                    public void onClose() {
                        fileLayout.removeView(uploadView);
                        localFile.remove(file);

                        if (fileLayout.getChildCount() == 0) {
                        }
                    }
                });

                // 上传至七牛
                FileApi.getUploadToken("image", new AsyncCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        App.getsInstance().uploadManager.put(file.path, null, (String) obj, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    try {
                                        // The attachment key is not saved here; it is sent with
                                        // the next requestUpdateUserInfo call.
                                        file.key = response.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A failed upload removes the view and the entry again, so no
                                    // failed file is ever sent.
                                    fileLayout.removeView(uploadView);
                                    localFile.remove(file);
                                    UIUtils.toastShort("图片上传失败");
                                    XLog.e("upload err :" + info.error);
                                }
                            }

                        }, null);
                    }
                });
            }
        }
    }

    @Override
    public void getFileErr(String errMsg) {
    }

    /**
     * Request codes: 7 for authentication, 13 shared by photos, company and recommended products,
     * 12 for nickname, 6 for email and 10 for signature. onActivityResult dispatches on these
     * codes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_profile_acth_tv:// 实名认证或去认证
                startActivityForResult(new Intent(this, AuthAct.class), 7);
                break;
            case R.id.act_profile_photo_layout://我的照片
                startActivityForResult(new Intent(this, MyPhotoAct.class)
                        .putExtra("photo_list", (account != null ? (Serializable) account : "")), 13);
                break;
            case R.id.act_profile_avatar_item:
            case R.id.act_profile_avatar:// 点击更换头像
                dialogBuilder.addOptionArray(OPTION_UPDATE_AVATAR, photoStr).done().show();
                break;
            case R.id.act_profile_nickname_et:// 设置昵称
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_NACK_NAME);
                // The current text is passed as EDIT_CONTENT only when it is non-empty, so the
                // editor opens blank for an unset field.
                if (isNotNull(mNickNameEt.getText().toString())){
                    intent.putExtra("EDIT_CONTENT",mNickNameEt.getText().toString());
                }
                startActivityForResult(intent,12);
                break;
            case R.id.act_profile_sex:// 设置性别
                dialogBuilder.addOptionArray(OPTION_UPDATE_SEX, sexStr).done().show();
                break;
            case R.id.act_profile_district_tv:// 设置地区
                // The district picker needs the region cache in DBManager.cacheList. It shows
                // group 2 with three columns.
                if (DBManager.cacheList != null) {
                    if (wheelViewBuilder != null) {
                        wheelViewBuilder.addCacheList(DBManager.cacheList).show(2, 3, this);
                    }
                }
                break;
            case R.id.act_profile_mall_tv:// 邮箱
                intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_E_MAILL);
                if (isNotNull(mallTv.getText().toString())){
                    intent.putExtra("EDIT_CONTENT",mallTv.getText().toString());
                }
                startActivityForResult(intent,6);
                break;
            case R.id.act_profile_company_tv:// 更换公司
                if (account != null) {
                    startActivityForResult(new Intent(this, CompanyMessageHomeAct.class).putExtra("account_message", account), 13);
                }
                break;
            case R.id.act_profile_position_tv:// 更换职位
                if (positions != null) {
                    initPositions();
                }
                break;
            case R.id.act_profile_sign_title_tv:// 签名
                intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_MY_SIGN);
                if (isNotNull(mSelfSignEt.getText().toString())){
                    intent.putExtra("EDIT_CONTENT",mSelfSignEt.getText().toString());
                }
                startActivityForResult(intent,10);
                break;
            case R.id.act_profile_img_add_btn:// 上传图片
                // Allows at most three attachments; a fourth attempt only shows a toast.
                if (fileLayout.getChildCount() < 3) {
                    dialogBuilder.addOptionArray(OPTION_FILE_GROUP, photoStr).done().show();
                } else {
                    UIUtils.toastShort("已经达到附件最大上限");
                }
                break;
            case R.id.act_profile_recomment_layout:///推荐数量
                startActivityForResult(new Intent(this, SelectProductList.class), 13);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the chosen row of the single-select dialog by option group.
     */
    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_UPDATE_AVATAR:// 更换头像
                // The avatar crop is square, 200 x 200, with imageType 1.
                cImageManager = new CImageManager.Builder().setAspectX(1).setAspectY(1).setOutputX(200).setOutputY(200).setImageType(1).build(this);
                cImageManager.setOnImageBackListener(this);
                if (position == 0) {// 拍照
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {// 从相册
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
            case OPTION_FILE_GROUP:// 更新附件资料
                // The attachment crop is 2:3 at width fileViewW. For example, a fileViewW of 330
                // px gives an output height of 330 * 3 / 2 = 495 px, with imageType 3.
                cImageManager = new CImageManager.Builder().setAspectX(2).setAspectY(3).setOutputX(fileViewW).setOutputY(fileViewW * 3 / 2).setImageType(3).build(this);
                cImageManager.setOnImageBackListener(this);
                if (position == 0) {// 拍照
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {// 从相册
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
            case OPTION_UPDATE_SEX:// 更新性别
                mSexTv.setTextColor(getResources().getColor(R.color.text_color_3));
                mSexTv.setText(sexStr[position]);
                // Stores the sex code (row + 1) in the tag, where requestUpdateUserInfo reads it,
                // and saves immediately.
                mSexTv.setTag(position + 1);
                requestUpdateUserInfo(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-picker results are forwarded first, so camera and album returns reach backFile
        // before the request-code switch.
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 7:// 更新认证资料
                requestAuthInfo();
                break;
            case UPDATE_PROFILE:// 个人资料
            case 13:// 公司、照片、推荐
                requestUserInfo();
                break;
            case 6:// 邮箱
                // EditAct results are applied only on RESULT_OK; data is read only on that path.
                if (resultCode == RESULT_OK){
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    mallTv.setText(str);
                    mallTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    // Each editor result updates the label and updateAccount, then saves right
                    // away.
                    updateAccount.mail = data.getStringExtra("EDIT_BACK_STRING");
                    requestUpdateUserInfo(false);
                }
                break;
            case 10:// 签名
                if (resultCode == RESULT_OK){
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    mSelfSignEt.setText(str);
                    mSelfSignEt.setTextColor(getResources().getColor(R.color.text_color_3));
                    updateAccount.self_sign = data.getStringExtra("EDIT_BACK_STRING");
                    requestUpdateUserInfo(false);
                }
                break;
            case 12:// 昵称
                if (resultCode == RESULT_OK){
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    mNickNameEt.setText(str);
                    mNickNameEt.setTextColor(getResources().getColor(R.color.text_color_3));
                    updateAccount.nick_name = data.getStringExtra("EDIT_BACK_STRING");
                    requestUpdateUserInfo(false);
                }
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void requestUpdateUserInfo(final boolean isFinish) {
        updateAccount.nick_name = mNickNameEt.getText().toString().trim();

        if ((int) mSexTv.getTag() > 0) {
            updateAccount.sex = (int) mSexTv.getTag();
        }

        if (!mCompanyTv.getTag().equals("0")){
            updateAccount.company = (String) mCompanyTv.getTag();
        }
        if (!mPositionTv.getTag().equals("0")){
            updateAccount.member_position = (String) mPositionTv.getTag();
        }

        final StringBuilder builder = new StringBuilder();
        // Each entry contributes its new upload key if it has one, otherwise its existing URL,
        // with commas between entries. For example, [url u1, key k2] gives "u1,k2", and an empty
        // list gives "".
        for (int i=0;i<localFile.size();i++){
            if (isNotNull(localFile.get(i).key)){
                builder.append(localFile.get(i).key);
            }else if (isNotNull(localFile.get(i).url)){
                builder.append(localFile.get(i).url);
            }

            if (i < localFile.size() - 1){
                builder.append(",");
            }
        }

        updateAccount.mienStr = builder.toString();

        if (isFinish) {
            UIUtils.showLoadingDialog(this);
        }

        UserApi.updateUserInfo(updateAccount, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // On success the profile is reloaded, and UPDATE_PROFILE is set as the result so
                // the opening screen can refresh. Only onSuccess is handled here.
                UIUtils.dismissLoadingDialog();
                requestUserInfo();
                setResult(UPDATE_PROFILE);

                UIUtils.hideKeypad(MyProfileAct.this,mAvatarImg);

                if (isFinish) {
                    finish();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Uses the member id of the app's cached user, then replaces both the local and the
        // app-wide account with the response.
        UserApi.getUserInfo(App.getsInstance().getUser_2().mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                account = (Account) obj;
                App.getsInstance().setUser(account);
                // Two broadcasts tell other screens that the user changed.
                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_update_action"));
                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_info_alter"));

                // Re-renders only while the activity is not finishing, since the response can
                // arrive after the user has left.
                if (!isFinishing()) {
                    initUserInfo();
                }

                requestAuthInfo();// 刷新认证状态
            }
        });
    }

    /**
     * 获取认证信息
     */

    private void requestAuthInfo() {
        // Reads the app-wide user, not the local field. Status 0 shows a placeholder and status 1
        // shows the member's real name; any other value leaves the label unchanged.
        switch (App.getsInstance().getUser_2().auth_status) {
            case 0:
                authTv.setText("未实名");
                authTv.setTextColor(getResources().getColor(R.color.text_color_cc));
                break;
            case 1:
                authTv.setText(App.getsInstance().getUser_2().member_name);
                authTv.setTextColor(getResources().getColor(R.color.text_color_3));
                break;
        }
    }

    /**
     * 获取公司列表
     */

    private void requestCompanies() {
        UserApi.companies(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Only stores the list; the company row opens CompanyMessageHomeAct instead of
                // this picker.
                companies = (List<WheelViewBuilder.WheelItem>) obj;
            }
        });
    }

    /**
     * 获取职位列表
     */

    private void requestPositions() {
        UserApi.positions(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Also dismisses any loading dialog that is showing.
                UIUtils.dismissLoadingDialog();
                positions = (List<WheelViewBuilder.WheelItem>) obj;
            }
        });
    }

    /**
     * Parallel to the attachment views; it is the source of mienStr on every save.
     */
    private List<CImageManager.LocalFile> localFile = new ArrayList<CImageManager.LocalFile>(); // 存储本地文件

    /**
     * Both widths are computed when the activity is constructed, so the App instance must already
     * be set up. For example, on a 1080 px screen at density 3, 30dp is 90 px, giving (1080 - 90)
     * / 3 = 330 for the crop width, and 29dp is 87 px, giving 331 for the view size.
     */
    private int fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30)) / 3;// 附件图片裁剪宽度
    private int fileLength = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(29)) / 3;

    /**
     * 滚轮选择回调
     */
    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {
        // Receives parallel arrays of labels and ids, one element per wheel column.
        @Override
        public void itemOption(int optionGroup, String[] title, String[] position) {
            switch (optionGroup) {
                case 0:// 选择公司
                    mCompanyTv.setText(title[0]);
                    // The company id goes into the tag and is saved at once.
                    mCompanyTv.setTag(position[0]);
                    mCompanyTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    requestUpdateUserInfo(false);
                    break;
                case 1:// 选择职位
                    mPositionTv.setText(title[0]);
                    // The position id goes into the tag; it is sent with the next save.
                    mPositionTv.setTag(position[0]);
                    mPositionTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case 2:// 选择地址
                    StringBuffer titleStr = new StringBuffer();
                    // Joins the non-empty labels for display. For example, ["A", "B", ""] shows as
                    // "A B ".
                    for (int i = 0; i < title.length; i++) {
                        if (title[i] != null && title[i].length() > 0) {
                            titleStr.append(title[i]).append(" ");
                        }
                    }
                    mDistrictv.setText(titleStr);
                    // The three region ids are stored for the next save; this branch does not save
                    // on its own.
                    updateAccount.province = position[0];
                    updateAccount.city = position[1];
                    updateAccount.county = position[2];
                    mDistrictv.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                default:
                    break;
            }
        }

    };


}
