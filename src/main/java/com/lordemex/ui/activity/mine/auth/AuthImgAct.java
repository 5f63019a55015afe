/*
 * Runs identity-card photo verification. initData shows the prompt with the user's name and
 * fetches the stored auth record, and only then does initSubmitData wire the card views and the
 * submit button. Tapping a card side launches the scanning activity in front or back mode and
 * records the side in isFront. onActivityResult checks the scan (name and ID number for the front,
 * validity end for the back), previews the rectified image, gets an upload token and uploads the
 * bytes. Each successful upload puts the returned key into uploadAuth, and submitAuthInfo sends
 * uploadAuth only once both keys are set.
 */
package com.lordemex.ui.activity.mine.auth;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.ValidateUtil;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class AuthImgAct extends BaseActivity {

    private final String TAG = "[AuthImgAct]";

    private TextView nameText;
    private ImageView frontIv;
    private ImageView backIv;
    private TextView frontText;
    private TextView backText;
    private DialogBuilder dialogBuilder;

    private CImageManager cImageManager;
    private int imageType;
    private final int IMAGE_TYPE_FRONT = 1;
    private final int IMAGE_TYPE_BACK = 2;
    private final String[] photoStr = new String[]{"拍照", "从手机相册选择"};

    // activity request code
    private int EXAMPLE_REQUEST_CODE = 0x1;

    // scan rect offset
    private int scanRectOffset = 0;

    /**
     * Holds the storage keys returned by this screen's uploads; submitAuthInfo sends it only when
     * both idcard_front_img and idcard_back_img are non-empty.
     */
    private Auth uploadAuth;

    /**
     * Auth record loaded by requestAuthInfo; here only its two image URLs are read, to pre-fill
     * the card views.
     */
    private Auth auth;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("证件认证");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_auth_view_add_info);
        nameText = (TextView) findViewById(R.id.act_auth_name_tv);

    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra("AUTH_USER_NAME")) {
            String name = getIntent().getStringExtra("AUTH_USER_NAME");
            // Html.fromHtml renders the name in the given font colour while the rest of the prompt
            // keeps the default style.
            nameText.setText(Html.fromHtml("请上传<font color='#3574E0'>" + name + "</font>的有效身份证"));
        }
        // A fresh object on each initData, so images already on the server do not count toward
        // submission; both sides must be scanned and uploaded again on this screen.
        uploadAuth = new Auth();
        // Click listeners are bound only inside this request's success callback, so until it
        // succeeds, taps on the card images and the submit button are not routed to onClick.
        requestAuthInfo();
    }

    private void requestAuthInfo() {
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                auth = (Auth) obj;
                initSubmitData();
            }
        });
    }

    /**
     * Looks up the card views and status texts, binds their clicks to onClick, and shows any
     * images already on file; it runs only after auth is loaded because it reads auth fields.
     */
    private void initSubmitData() {
        frontIv = (ImageView) findViewById(R.id.act_auth_front_iv);
        backIv = (ImageView) findViewById(R.id.act_auth_back_iv);
        frontText = (TextView) findViewById(R.id.act_auth_front_tv);
        backText = (TextView) findViewById(R.id.act_auth_back_tv);
        frontIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        findViewById(R.id.act_auth_submit_btn).setOnClickListener(this);

        // Existing images are loaded from their URLs with xUtils, and the back and front use
        // different option presets from ImageUtils.
        if (isNotNull(auth.idcard_back_img)) {
            x.image().bind(backIv, auth.idcard_back_img, ImageUtils.getImageOptions(7));
        }

        if (isNotNull(auth.idcard_front_img)) {
            x.image().bind(frontIv, auth.idcard_front_img, ImageUtils.getImageOptions(5));
        }
    }

    /**
     * One scanner Intent is built for every click, but only the two card views fill in extras and
     * launch it; the submit button leaves it unused.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 启动扫描Activity
        Intent intent = new Intent(this,
                IDCardActivity.class);
        switch (v.getId()){
            case R.id.act_auth_submit_btn:
                submitAuthInfo();
                break;
            case R.id.act_auth_front_iv:
                // setAccredit only raises a settings prompt when the camera check fails; the
                // scanning activity is still started right after it.
                setAccredit();
                intent.putExtra("com.sensetime.idcard.recognizeMode",
                        IDCardRecognizer.Mode.FRONT); // 设置为正面识别模式，必填

                // Face recognition is requested only for the front side; the back branch leaves
                // this extra out.
                intent.putExtra("com.sensetime.idcard.face", true); // 设置为识别人脸，选填
                intent.putExtra("com.sensetime.card.scanTips",
                        "请将身份证正面放入扫描框内"); // 设置提示语，选填
                intent.putExtra("com.sensetime.card.orientation",1);
                intent.putExtra("com.sensetime.card.rectifiedImage", true); // 设置为识别时返回异形矫正后的身份证图像，可选择返回的结果
                // Both the rectified image and the card image are requested, but onActivityResult
                // reads only the rectifiedImage byte array.
                intent.putExtra("com.sensetime.card.image", true);
                intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
                // isFront must be set before launching, because onActivityResult decides which
                // side came back from this flag and not from the request code.
                isFront = true;
                startActivityForResult(intent, EXAMPLE_REQUEST_CODE);
                break;
            case R.id.act_auth_back_iv:
                setAccredit();
                intent.putExtra("com.sensetime.idcard.recognizeMode",
                        IDCardRecognizer.Mode.BACK); // 设置为反面识别模式，必填
                intent.putExtra("com.sensetime.card.scanTips",
                        "请将身份证反面放入扫描框内"); // 设置提示语，选填
                intent.putExtra("com.sensetime.card.orientation",1);
                intent.putExtra("com.sensetime.card.rectifiedImage", true); // 设置为识别时返回异形矫正后的身份证图像，可选择返回的结果
                intent.putExtra("com.sensetime.card.image", true);
                intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
                isFront = false;
                startActivityForResult(intent, EXAMPLE_REQUEST_CODE);
                break;
        }
    }

    /**
     * 相机不可用时，提示用户跳转到应用设置页面开启相机权限
     */
    public void setAccredit()
    {
        // Shows an alert whose button opens this app's settings page; if the camera check passes,
        // nothing happens.
        if(!ValidateUtil.isCameraCanUse())
        {
            UIUtils.alert(this, "摄像头权限未开启", "拍照前需要您授予相机权限，否则拍照不可用，如果不能正常开启\n建议设置路径：系统设置->授权管理->示例应用->权限", "开启", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From GINGERBREAD on, the standard app-details settings action is used with a
                    // package: URI; the FROYO-or-older branch targets the legacy
                    // InstalledAppDetails component and passes the package name as an extra.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", AuthImgAct.this.getPackageName(), null));
                    }
                    else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        localIntent.setAction("android.intent.action.VIEW");
                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", AuthImgAct.this.getPackageName());
                    }

                    // The alert is dismissed before startActivity so it is closed when the
                    // settings screen opens.
                    UIUtils.dismissAlertDialog();
                    AuthImgAct.this.startActivity(localIntent);
                }
            });
        }
    }

    /**
     * Checks only keys collected on this screen, front first, so with both missing only the front
     * message appears.
     */
    private void submitAuthInfo() {
        if (!isNotNull(uploadAuth.idcard_front_img)) {
            UIUtils.toastShort("请上传身份证正面");
            return;
        }

        if (!isNotNull(uploadAuth.idcard_back_img)) {
            UIUtils.toastShort("请上传身份证反面");
            return;
        }

        UserApi.uploadAuthInfo(uploadAuth, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // RESULT_OK tells the caller that both images were submitted; the activity then
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // 正反面标记
    private boolean isFront = true;
    /**
     * Dispatches on the scanner's result code: 0 is a cancel, 1 a finished scan, 2 is ignored
     * silently, 3 and 4 are logged as setup and account errors, and any other code is logged as
     * unknown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                // 识别取消
                UIUtils.toastShort("扫描被取消");
                break;
            case 1:
                // 识别正常结束
                if (isFront) {
                    // A front scan passes only if the recognised name equals the stored account's
                    // member_name exactly and the ID number matches ignoring case, so a trailing x
                    // matches X; otherwise nothing is shown or uploaded.
                    try {

                        IDCard idcard = data
                                .getParcelableExtra("com.sensetime.card.scanResult");
                        final byte[] imageBytes = data
                                .getByteArrayExtra("com.sensetime.card.rectifiedImage");
                        String idNumber = idcard.getStrID();
                        String name = idcard.getStrName();
                        XLog.d(TAG, idNumber+"--"+name);
                        XLog.d(TAG, App.getsInstance().getUser_2().member_name+"--"+App.getsInstance().getUser_2().id_card);
                        if (App.getsInstance().getUser_2().member_name.equals(name) &&
                                App.getsInstance().getUser_2().id_card.equalsIgnoreCase(idNumber)) {
                            frontText.setText("上传中");
                            // The preview is shown at once from the scanned bytes, before the
                            // upload ends; frontText carries the upload status meanwhile.
                            frontIv.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length));
                            // Upload takes two steps: fetch a token requested with the "idcard"
                            // argument, then put the bytes without a key of our own; the key read
                            // back from the response is what gets stored.
                            FileApi.getUploadToken("idcard", new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    App.getsInstance().uploadManager.put(imageBytes, null, (String)obj, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                                            if(info.isOK()) {
                                                try {
                                                    XLog.d(TAG, response.toString());
                                                    // Only this assignment makes the front count as
                                                    // uploaded for submitAuthInfo; hiding the status
                                                    // text marks success.
                                                    uploadAuth.idcard_front_img = response.getString("key");
                                                    frontText.setVisibility(View.INVISIBLE);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Failure paths leave idcard_front_img untouched, so
                                                    // a key from an earlier successful scan on this
                                                    // screen still counts at submit.
                                                    frontText.setText("上传失败");
                                                    UIUtils.toastShort("身份证正面上传失败，请重新扫描");
                                                }
                                            } else {
                                                XLog.e("upload err :" + info.error);
                                                frontText.setText("上传失败");
                                                UIUtils.toastShort("身份证正面上传失败，请重新扫描");
                                            }
                                        }
                                    }, null);
                                }
                            });
                        } else {
                            UIUtils.toastShort(
                                    "很抱歉，实名验证不一致，本次验证失败，请重新上传");
                            // A mismatch keeps any earlier front key and preview in place; only a
                            // new scan can replace them.
                            return;
                        }

                    }catch (Exception e) {
                        // Catches exceptions thrown while reading the result and requesting the
                        // token; failures inside the later asynchronous callbacks are not covered
                        // by this try.
                        e.printStackTrace();
                        UIUtils.toastShort("验证失败");
                    }
                } else {
                    try {
                        IDCard idcard = data
                                .getParcelableExtra("com.sensetime.card.scanResult");
                        final  byte[] imageBytes = data
                                .getByteArrayExtra("com.sensetime.card.rectifiedImage");
                        // The validity text is split on '-' and element 1 is taken as the end: for
                        // "start-end" the check uses "end", parsed as yyyyMMdd and compared with
                        // the current time in milliseconds.
                        String expirationDate = idcard.getStrValidity();
                        XLog.d(TAG, expirationDate);
                        XLog.d(TAG, expirationDate.split("-")[1]);
                        // The card passes if that end lies in the future or equals the literal 长期
                        // (long-term); the date comparison is evaluated first.
                        if (TimeUtils.getStringToDate(expirationDate.split("-")[1], "yyyyMMdd")> System.currentTimeMillis()
                                || expirationDate.split("-")[1].equals("长期")) {
                            backText.setText("上传中");
                            // As on the front, the preview appears before the upload finishes and
                            // backText shows the status.
                            backIv.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length));
                            FileApi.getUploadToken("idcard", new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    App.getsInstance().uploadManager.put(imageBytes, null, (String)obj, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                                            if(info.isOK()) {
                                                try {
                                                    XLog.d(TAG, response.toString());
                                                    // Only this assignment makes the back count as
                                                    // uploaded; on any failure below, an earlier back
                                                    // key is kept.
                                                    uploadAuth.idcard_back_img = response.getString("key");
                                                    backText.setVisibility(View.INVISIBLE);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    backText.setText("上传失败");
                                                    UIUtils.toastShort("身份证反面上传失败，请重新扫描");
                                                }
                                            } else {
                                                XLog.e("upload err :" + info.error);
                                                backText.setText("上传失败");
                                                UIUtils.toastShort("身份证反面上传失败，请重新扫描");
                                            }
                                        }
                                    }, null);
                                }
                            });
                        } else {
                            // An expired card is neither previewed nor uploaded, and any earlier
                            // back key stays in uploadAuth.
                            UIUtils.toastShort("很抱歉，身份证已过期，请重新上传");
                            return;
                        }
                    }catch (Exception e) {
                        // Any exception while reading the back result, such as a validity text
                        // with no '-' part, ends here with a generic failure toast.
                        e.printStackTrace();
                        UIUtils.toastShort("验证失败");
                    }
                }
                break;
            // Result code 2 is accepted with no message or log.
            case 2:
                break;
            case 3:
                // 算法SDK初始化失败：可能是模型路径错误 SDK权限过期 包名绑定错误
                XLog.e("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                break;
            case 4:
                // API账户验证错误：请检查网络以及您的API_KEY和API_SECRET信息
                XLog.e(TAG, "API账户验证错误：请检查网络以及您的API ID和API Secret信息");
                break;
            default:
                // 未知结果
                XLog.e(TAG, "未知结果");
                break;
        }

    }
}
