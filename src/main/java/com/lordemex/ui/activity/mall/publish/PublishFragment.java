/*
 * Provides one page of the market publish form, for buying (type 2) or selling (type 1) as set
 * through setCurrPublishType. The user fills in title, description, price, count and an optional
 * discount, and picks validity, region and visibility through dialogs. Each attached image is
 * uploaded to Qiniu as soon as it arrives, and the returned key is stored on it. requestPublish
 * validates the form, waits for every image key, copies the values into the shared publishGoods
 * object and sends it through MarketApi. It then returns the new Goods to the host activity and
 * closes it.
 */
package com.lordemex.ui.activity.mall.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.dao.Friends;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.mall.pay.SuccessAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.InputUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布
 */
public class PublishFragment extends BaseFragment implements DialogBuilder.OnItemOptionListener {
    private String TAG = "[PublishFragment]";
    private View baseView;
    private EditText titleEt, countEt, contentEt, priceEt;
    private TextView validTv, cityTv, lookTv, noteTv;
    private WheelViewBuilder wheelViewBuilder;
    /**
     * Receives choices from the region wheel and handles only group 2. Non-empty names are joined,
     * each followed by a space, so ["A", "B", ""] becomes "A B ". The three position entries
     * become the province, city and area ids.
     */
    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {
        @Override
        public void itemOption(int optionGroup, String[] title, String[] position) {
            switch (optionGroup) {
                case 2:
                    StringBuffer titleStr = new StringBuffer();
                    for (int i = 0; i < title.length; i++) {
                        if (title[i] != null && title[i].length() > 0) {
                            titleStr.append(title[i]);
                            titleStr.append(" ");
                        }
                    }
                    cityTv.setText(titleStr.toString());
                    cityTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    publishGoods.provinceid = position[0];
                    publishGoods.cityid = position[1];
                    publishGoods.areaid = position[2];
                    break;
                default:
                    break;
            }
        }
    };

    private CImageManager cImageManager;

    /**
     * Side length of each square thumbnail: a third of the screen width after subtracting 29 dp.
     */
    private int fileLength = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(29)) / 3;
    private LinearLayout fileLayout;
    /** 发布 */
    private Button publishBtn;
    /** 折扣 */
    private EditText discountEt;
    /** 折扣布局 */
    private LinearLayout discountLayout;

    private DialogBuilder dialogBuilder;
    /**
     * Group ids passed to the single-select dialog, so that itemOption can tell which list a
     * choice came from.
     */
    protected final int OPTION_VALID_GROUP = 1;
    protected final int OPTION_LOOK_GROUP = 2;
    protected final int OPTION_FILE_GROUP = 3;
    protected final String[] validStr = new String[]{"30天(默认)","15天","7天", "6天", "5天", "4天", "3天", "2天", "1天"};
    /**
     * Positions 0 and 1 are stored directly as the secrecy value. Position 2 opens the friend
     * picker instead.
     */
    protected final String[] lookStr = new String[]{"全部可见(默认)","仅好友可见","选择好友"};
    protected final String[] fileStr = new String[]{"拍照","从手机相册选择"};

    private CImageManager.OnImageBackListener onImageBackListener = new CImageManager.OnImageBackListener() {
        @Override
        public void backFile(final CImageManager.LocalFile file) {
            fileLayout.setVisibility(View.VISIBLE);

            // 只允许有3张图片
            if (fileLayout.getChildCount() <= 3){
                XLog.d(TAG, "file.path : " + file.path);
                // The decoded bitmap is kept on the LocalFile so that onDestroy can recycle it.
                file.bitmap = ImageUtils.getDiskBitmap(file.path);
                localFile.add(file);
                XLog.d(TAG, "localFile.size : " + localFile.size());
                final UploadView uploadView = new UploadView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fileLength, fileLength);
                uploadView.setLayoutParams(layoutParams);
                if (file.bitmap != null && !file.bitmap.isRecycled()){
                    uploadView.setImgView(file.bitmap);
                }else{
                    XLog.e("bitmap is recycled");
                }
                fileLayout.addView(uploadView);
                // Closing a thumbnail removes both its view and its file, so the image is not sent
                // with the post. The layout is hidden again once it is empty.
                uploadView.setOnCloseListener(new UploadView.OnCloseListener() {
                    @Override
                    public void onClose() {
                        fileLayout.removeView(uploadView);
                        localFile.remove(file);
                        if (fileLayout.getChildCount() == 0){
                            fileLayout.setVisibility(View.GONE);
                        }
                    }
                });

                // 上传文件到七牛请求token
                FileApi.getUploadToken("image", new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        String upToken = (String) obj;
                        /**
                         * 上传文件
                         * key   文件保存key
                         * token 上传token
                         */
                        App.getsInstance().uploadManager.put(file.path, null, upToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // On success the key from the response JSON is stored on the file,
                                // and requestPublish treats a null key as an upload still in
                                // progress. On failure the file and its thumbnail are dropped, as
                                // if the user had closed them.
                                if (info.isOK()){
                                    try {
                                        file.key = res.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    localFile.remove(file);
                                    fileLayout.removeView(uploadView);
                                    if (fileLayout.getChildCount() == 0){
                                        fileLayout.setVisibility(View.GONE);
                                    }
                                    UIUtils.toastShort("图片上传失败");
                                    XLog.e("upload err :" + info.error);
                                }
                            }
                        }, null);

                    }
                });
            }
        }
        @Override
        public void getFileErr(String errMsg) {

        }
    };

    /**
     * A single Goods object is reused for every publish attempt. Its secrecy and region fields are
     * set as the user picks them, and requestPublish fills in the rest just before sending.
     */
    private Goods publishGoods = new Goods();

    /**
     * Request code for the friend picker, started from the visibility dialog.
     */
    private final int REQUEST_CODE_FRIEND = 1;
    private final int REQUEST_CODE_VIDEO = 2;

    public PublishFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound at once, so the fields exist before onActivityCreated
        // calls initData.
        baseView = inflater.inflate(R.layout.fragment_goods_publish, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData relies on the views bound in initView, so it runs only after onCreateView.
        initData();

    }

    private void initView() {
        titleEt = (EditText) baseView.findViewById(R.id.act_goods_publish_title);
        priceEt = (EditText) baseView.findViewById(R.id.act_goods_publish_price);
        countEt = (EditText) baseView.findViewById(R.id.act_goods_publish_count);
        contentEt = (EditText) baseView.findViewById(R.id.act_goods_publish_desc);
        contentEt.setSingleLine(false);
        validTv = (TextView) baseView.findViewById(R.id.act_goods_publish_valid_time);
        cityTv = (TextView) baseView.findViewById(R.id.act_goods_publish_city);
        lookTv = (TextView) baseView.findViewById(R.id.act_goods_publish_look);
        noteTv = (TextView) baseView.findViewById(R.id.act_goods_publish_note_tv);
        discountEt = (EditText) baseView.findViewById(R.id.act_goods_publish_discount_et);

        publishBtn = (Button) baseView.findViewById(R.id.act_goods_publish_btn);
        discountLayout = (LinearLayout) baseView.findViewById(R.id.act_goods_publish_discount_layout);
        fileLayout = (LinearLayout) baseView.findViewById(R.id.act_goods_publish_file_todo_layout);

        baseView.findViewById(R.id.act_goods_publish_valid_layout).setOnClickListener(this);
        baseView.findViewById(R.id.act_goods_publish_looks_layout).setOnClickListener(this);
        baseView.findViewById(R.id.act_goods_publish_file_layout).setOnClickListener(this);

        publishBtn.setOnClickListener(this);
        cityTv.setOnClickListener(this);

        // The region wheel is set to single selection and reports through onItemOptionListener.
        wheelViewBuilder = WheelViewBuilder.start(getActivity());
        wheelViewBuilder.setSelectOne(true);
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);
    }

    private void initData() {
        // Crop output uses a 2:3 aspect ratio: width fileViewW and height one and a half times
        // that. With fileViewW at 330 the output is 330 by 495.
        cImageManager = new CImageManager.Builder()
                .setAspectX(2).setAspectY(3)
                .setOutputX(fileViewW).setOutputY(fileViewW * 3 / 2)
                .build(getActivity());
        cImageManager.setOnImageBackListener(onImageBackListener);
        dialogBuilder = DialogBuilder.start(getActivity(), DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);

        // The publish type given by the adapter decides the hints and tip text. Only the sell type
        // shows the discount field.
        if (currPublishType == 2) {
            contentEt.setHint("详细描述的需求内容能够加快成交");
            priceEt.setHint("你所需要支付的诚意金");
            noteTv.setText("小秘籍：可以求购定向的产品，也可求购客户资源。");
            discountLayout.setVisibility(View.GONE);
        }else if(currPublishType == 1){
            contentEt.setHint("详细的产品内容成交率更高");
            priceEt.setHint("产品售价");
            noteTv.setText("小秘籍：可以出售你的产品，也可出售你的客户资源。");
            discountLayout.setVisibility(View.VISIBLE);
        }
        // 金额上限 500,0000，最多二位小数点
        InputUtil.setPriceEt(priceEt, 5000000, (byte)2);
        // The discount field uses the same limits as the price. The count field is limited to
        // 10000 with no decimal places.
        InputUtil.setPriceEt(discountEt, 5000000, (byte)2);
        InputUtil.setPriceEt(countEt, 10000, (byte)0);
        // These tags set the defaults that requestPublish casts back. The validity tag must stay
        // an Integer (30 days) and the visibility tag a String, or those casts fail.
        cityTv.setTag("0");
        validTv.setTag(30);
        lookTv.setTag("0");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_goods_publish_city:
                // The region wheel opens only once DBManager's cached region list is loaded; until
                // then the tap does nothing.
                if (DBManager.cacheList != null && wheelViewBuilder != null) {
                    wheelViewBuilder.addCacheList(DBManager.cacheList).show(2, 3, getActivity());
                }
                break;
            case R.id.act_goods_publish_valid_layout:
                dialogBuilder.addOptionArray(OPTION_VALID_GROUP, validStr).done().show();
                break;
            case R.id.act_goods_publish_looks_layout:
                dialogBuilder.addOptionArray(OPTION_LOOK_GROUP, lookStr).done().show();
                break;
            case R.id.act_goods_publish_file_layout:
                // The attach dialog is offered only while fewer than three thumbnails are shown.
                if (fileLayout.getChildCount() < 3){
                    dialogBuilder.addOptionArray(OPTION_FILE_GROUP, fileStr).done().show();
                }else{
                    UIUtils.toastShort("已经达到附件最大上限");
                }
                break;
            case R.id.act_goods_publish_btn:
                requestPublish();
                break;
            default:
                break;
        }
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_VALID_GROUP:
                validTv.setText(title);
                validTv.setTextColor(getResources().getColor(R.color.text_color_3));
                XLog.d(TAG, position);
                // Position 0 maps to the 30-day default. Other positions drop the label's last
                // character and parse the rest, so position 1, "15天", gives 15.
                if (position == 0){
                    validTv.setTag(30);
                }else{
                    validTv.setTag(Integer.valueOf(validStr[position].substring(0, validStr[position].length() - 1)));
                }
                break;
            case OPTION_LOOK_GROUP:
                // 选择可见好友
                if (position == 2){
                    // Choosing specific friends leaves the label and secrecy unchanged until the
                    // picker returns through onActivityResult.
                    startActivityForResult(new Intent(getActivity(), FriendListAct.class).putExtra("choose_friends", true), REQUEST_CODE_FRIEND);
                }else{
                    /** 权限 0：全部可见  1：仅好友可见  2：部分好友可见 */
                    publishGoods.secrecy = String.valueOf(position);
                    lookTv.setText(title);
                    lookTv.setTag(String.valueOf(position));
                }
                lookTv.setTextColor(getResources().getColor(R.color.text_color_3));
                break;
            case OPTION_FILE_GROUP:
                // Camera and album choices are handed to CImageManager. Its result comes back
                // through onActivityResult and then reaches onImageBackListener.
                if (position == 0){
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                }else if (position == 1){
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CImageManager sees every result first, so camera and album results are handled even when
        // the friend branch below does not apply.
        if (cImageManager != null){
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == REQUEST_CODE_FRIEND){
            if (data != null && data.hasExtra("choose_friends")){
                List<Friends> friends = (List<Friends>) data.getExtras().getSerializable("choose_friends");
                if (friends != null && friends.size() > 0){
                    // Names and ids are joined with commas in the same order. Friends A (id 7) and
                    // B (id 9) give the label "A,B" and the tag "7,9", which requestPublish sends
                    // as allow_uid. An empty list only sets secrecy back to "0".
                    StringBuffer fName = new StringBuffer();
                    StringBuffer fNameID = new StringBuffer();
                    for(int i = 0; i < friends.size(); i++){
                        fName.append(friends.get(i).getUserName());
                        fNameID.append(friends.get(i).getMId());
                        if (i != friends.size() - 1){
                            fName.append(",");
                            fNameID.append(",");
                        }
                    }
                    lookTv.setText(fName.toString());
                    lookTv.setTag(fNameID.toString());

                    publishGoods.secrecy = "2";
                }else{
                    publishGoods.secrecy = "0";
                }
            }
        }
    }

    /**
     * Validates the form, builds publishGoods and sends it. The button is disabled first so
     * repeated taps cannot send twice. Each early return restores the button and its label and
     * shows the reason in a toast.
     */
    public void requestPublish(){
        // 设置为不可点击状态
        publishBtn.setEnabled(false);
        publishBtn.setText("发布中");
        String titleStr;
        String contentStr;
        float price;
        String priceStr;
        int num;
        String numStr;

        titleStr = titleEt.getText().toString().trim();
        if (titleStr.length() == 0){
            publishBtn.setEnabled(true);
            publishBtn.setText("发布到集市");
            UIUtils.toastShort("请输入标题");
            return;
        }

        contentStr = contentEt.getText().toString().trim();
        if (contentStr.length() == 0){
            publishBtn.setEnabled(true);
            publishBtn.setText("发布到集市");
            UIUtils.toastShort("请输入描述");
            return;
        }

        priceStr = priceEt.getText().toString().trim();
        if (priceStr.length() <= 0) {
            publishBtn.setEnabled(true);
            publishBtn.setText("发布到集市");
            UIUtils.toastShort("请输入金额");
            return;
        }
        // The price is parsed as a float and later sent as String.valueOf(price), so an entry of
        // "12" is sent as "12.0".
        price = Float.valueOf(priceStr);

        numStr = countEt.getText().toString().trim();
        if (numStr.length() <= 0) {
            publishBtn.setEnabled(true);
            publishBtn.setText("发布到集市");
            UIUtils.toastShort("请输入数量");
            return;
        }
        // A count of 0 passes the empty check but is rejected here with the same message.
        num = Integer.valueOf(numStr);
        if (num <= 0){
            publishBtn.setEnabled(true);
            publishBtn.setText("发布到集市");
            UIUtils.toastShort("请输入数量");
            return;
        }

        String tag = (String)cityTv.getTag();
        int validDays = (Integer)validTv.getTag();
        String allow_uid = (String) lookTv.getTag();
        String discount = null;
        // An empty discount stays null, and the discount is copied onto publishGoods only for the
        // sell type.
        if (discountEt.getText().toString().trim().length() > 0) {
            discount = discountEt.getText().toString().trim();
        }

        // medias is cleared first so that a retry does not add the same images twice. A file
        // without a key stops the whole publish, because its upload has not finished.
        publishGoods.medias.clear();
        for (CImageManager.LocalFile file : localFile) {
            if (file.key == null) {
                publishBtn.setEnabled(true);
                publishBtn.setText("发布到集市");
                UIUtils.toastShort("图片上传中，请稍后");
                return;
            }
            Media media = new Media();
            media.key = file.key;
            media.type = "image";
            publishGoods.medias.add(media);
        }

        publishGoods.type = currPublishType;
        publishGoods.title = titleStr;
        publishGoods.content = contentStr;
        publishGoods.num = num;
        publishGoods.allow_uid = allow_uid;
        publishGoods.price = String.valueOf(price);

        if (currPublishType == 1){
            publishGoods.discount = discount;
        }

        // 有效期限 （天）默认30天
        publishGoods.validity = validDays;

        // 发布集市请求
        MarketApi.getInstance();
        MarketApi.publishGoods(publishGoods, new AsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                // 发布商品成功
                Goods _goods = (Goods) o;

                Intent intent = new Intent();
                intent.putExtra(GoodsPublishAct.EXTRA_GOODS, _goods);
                // The new Goods goes into the host activity's result under EXTRA_GOODS, and the
                // success screen opens with the same Goods. The host activity then finishes, which
                // closes both publish pages.
                getActivity().setResult(1, intent);

                startActivity(new Intent(getActivity(), SuccessAct.class).putExtra("EXTRA_TYPE_PUB_SUCCESS", true).putExtra("EXTRA_TYPE_MSG", _goods));
                getActivity().overridePendingTransition(R.anim.zoom_enter, 0);

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure only the button is restored. publishGoods keeps its fields, and the
                // next attempt overwrites them.
                publishBtn.setEnabled(true);
                publishBtn.setText("发布到集市");
            }
        });
    }

    private List<CImageManager.LocalFile> localFile = new ArrayList<>();

    /**
     * Crop output width: a third of the screen width after subtracting 30 dp. Field initializers
     * run before the constructor body, so the value is set by the time initData reads it.
     */
    private int fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30f)) / 3;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Thumbnail bitmaps are recycled when the fragment is destroyed, and the file list is then
        // cleared.
        for (CImageManager.LocalFile file : localFile) {
            if (file.bitmap != null){
                file.bitmap.recycle();
            }
        }
        UIUtils.hideKeypad(getActivity());
        localFile.clear();
    }

    /** 发布类型 2:求购  1:卖 */
    private int currPublishType = 2;

    /**
     * Must be called before the fragment reaches onActivityCreated, because initData reads the
     * type once to set hints and the discount field. The adapter calls it right after
     * construction.
     */
    public void setCurrPublishType(int currPublishType) {
        this.currPublishType = currPublishType;
    }
}
