/*
 * Collects a customer's details on one screen and sends them to the server as a new or an updated
 * customer record. initData reads the mode from the launching intent, and in edit mode it fills
 * the rows from the passed Customer through initCustomerData. Each row tap opens EditAct, the
 * region wheel or the phone contacts picker. onActivityResult then writes the returned value into
 * the row's TextView and into customerNew. The avatar path is: option dialog, then CImageManager,
 * then backFile, then an upload token, then an upload, after which the returned key is stored. The
 * done button sends customerNew through CustomerApi.add or CustomerApi.update.
 */
package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.Customer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 添加客户
 */
public class AddOrEditCustomerAct extends BaseActivity implements DialogBuilder.OnItemOptionListener, CImageManager.OnImageBackListener {

    private String TAG = "[AddOrEditCustomerAct]";

    /**
     * Values passed in EXTRA_IS_TYPE. initData reads that extra with a default of 0, which matches
     * neither value, so a launch without a valid mode sets no title.
     */
    public static final int CUSTOMER_ADD = 0x01;  //添加
    public static final int CUSTOMER_EDIT = 0x02;  //修改
    public static final String EXTRA_IS_TYPE = "EXTRA_IS_TYPE";
    public static final String EXTRA_CUSTOMER = "EXTRA_CUSTOMER";

    private int currCustomerType; // 当前客户类型，添加｜修改

    private ImageView iconIv;
    private TextView nameTv, sexTv, mobileTv, cardTypeTv, cardIdTv, emailTv,
            cityTv, addressTv, descTv, groupTv;

    /**
     * The record passed in by the caller in edit mode. It is read to fill the rows, to prefill the
     * description editor and to supply id, age and the unchanged group on update.
     */
    private Customer customer;
    /**
     * Holds the values that were set in this session and is the object actually sent to the
     * server. Fields the user never touched stay unset, except sex, which initData presets.
     */
    private Customer customerNew = new Customer();

    /**
     * Created anew on every avatar tap and null until the first one, which is why the result and
     * permission forwarding below both check it first.
     */
    private CImageManager cImageManager;
    private DialogBuilder dialogBuilder;  // 图片选项
    private WheelViewBuilder wheelViewBuilder; // 省，市，区选择
    /**
     * Option group id given to dialogBuilder with the photo choices. It comes back as optionGroup
     * in itemOption.
     */
    private final int OPTION_UPDATE_AVATAR = 0x01;

    /**
     * Order matters: itemOption treats position 0 as the camera and position 1 as the album.
     */
    private final String[] photoStr = {"拍照", "从手机相册选择"};  // 拍照，从手机相册选择

    /**
     * Set to false in initData when the passed customer has is_policy == 1. onClick checks it
     * before opening the group editor.
     */
    private boolean canChangeGroup = true; //是不是保单客户 true 不是

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_add_and_edit);
        findViewById(R.id.act_customer_item_icon_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_name_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_sex_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_tel_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_card_class_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_card_num_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_mall_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_city_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_address_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_desc_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_group_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_more_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_btn).setOnClickListener(this);
        findViewById(R.id.act_customer_btn_02).setOnClickListener(this);

        iconIv = (ImageView) findViewById(R.id.act_customer_item_icon_iv);
        nameTv = (TextView) findViewById(R.id.act_customer_item_name_tv);
        sexTv = (TextView) findViewById(R.id.act_customer_item_sex_tv);
        mobileTv = (TextView) findViewById(R.id.act_customer_item_tel_tv);
        cardTypeTv = (TextView) findViewById(R.id.act_customer_item_card_class_tv);
        cardIdTv = (TextView) findViewById(R.id.act_customer_item_card_num_tv);
        emailTv = (TextView) findViewById(R.id.act_customer_item_mall_tx);
        cityTv = (TextView) findViewById(R.id.act_customer_item_city_tv);
        addressTv = (TextView) findViewById(R.id.act_customer_item_address_tv);
        descTv = (TextView) findViewById(R.id.act_customer_item_desc_tv);
        groupTv = (TextView) findViewById(R.id.act_customer_item_group_tv);

        wheelViewBuilder = WheelViewBuilder.start(this);
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);

        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        registerTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add mode requires both name and mobile in customerNew. Only the name/mobile
                // editor results or the contacts picker set them, so text shown in a row does not
                // count. Edit mode skips the check.
                if (currCustomerType == CUSTOMER_ADD) {
                    if (customerNew.getName() == null || customerNew.getMobile() == null) {
                        UIUtils.toastShort("请输入客户基本信息");
                    } else {
                        requestAddCustomer();
                    }
                } else {
                    requestUpdateCustomer();
                }

            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        // Without the extra, currCustomerType stays 0, so no title is set and the done button
        // takes the non-add branch.
        if (getIntent().hasExtra(EXTRA_IS_TYPE)) {
            currCustomerType = getIntent().getIntExtra(EXTRA_IS_TYPE, 0);
            switch (currCustomerType) {
                case CUSTOMER_ADD:
                    setTitleContent("添加客户");
                    // A new customer always carries sex 0 ("未知"), so the request has a sex even
                    // when the sex row is never edited.
                    customerNew.setSex(0);
                    break;

                case CUSTOMER_EDIT:
                    setTitleContent("编辑客户");
                    if (getIntent().hasExtra(EXTRA_CUSTOMER)){
                        customer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER);
                        // The original sex is copied up front so that an update keeps it unless
                        // the sex editor returns a new one.
                        customerNew.setSex(customer.getSex());
                        if (  customer.getIs_policy() == 1  ){
                            canChangeGroup = false;
                        }else {
                            canChangeGroup = true;
                        }
                        initCustomerData();
                    }
                    break;
            }

        }
    }

    /**
     * 设置当前用户信息
     */
    private void initCustomerData() {
        // Any exception here, such as Integer.valueOf on a non-numeric card type, is printed. The
        // rows after the failing field are then left unfilled.
        try {
            if ( customer != null ){
               if (customer.getImg() != null ){
                   x.image().bind(iconIv , customer.getImg(), ImageUtils.getImageOptions(3));
               }

                if (isNotNull(customer.getName()))
                {
                    nameTv.setText(customer.getName());
                    // Each row switches to text_color_9 only once a value is written. A row left
                    // empty keeps the colour and text it had in the layout.
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                // Sex codes: null or 0 shows "未知" and keeps the default colour, 1 shows "男", and
                // every other value shows "女".
                if ( customer.getSex() == null || customer.getSex() == 0 ){
                    sexTv.setText("未知");
                }else {
                    // 性别1：男；2：女
                    if ( customer.getSex() == 1 ){
                        sexTv.setText("男");
                    }else {
                        sexTv.setText("女");
                    }

                    sexTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }


                if (isNotNull(customer.getMobile()))
                {
                    mobileTv.setText(customer.getMobile());
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                if ( isNotNull(customer.getCard_type()) )
                {
                    // The card type is a 1-based numeric string. For example, "03" parses to 3 and
                    // shows EditAct.cardType[2], which matches what onActivityResult stores for
                    // picked index 2. A value of 0 or less leaves the row untouched.
                    if ( Integer.valueOf(customer.getCard_type()) > 0 ){
                        cardTypeTv.setText(EditAct.cardType[Integer.valueOf(customer.getCard_type()) - 1]);
                        cardTypeTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    }

                }

                if ( isNotNull(customer.getId_card()) )
                {
                    cardIdTv.setText(customer.getId_card());
                    cardIdTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                if (isNotNull(customer.getEmail())) {
                    emailTv.setText(customer.getEmail());
                    emailTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                // The province field holds the whole space-joined province/city/district string
                // built by the wheel listener, so it is shown as is.
                if (isNotNull(customer.getProvince())) {
                    cityTv.setText(customer.getProvince());
                    cityTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                if (isNotNull(customer.getAddress())) {
                    addressTv.setText(customer.getAddress());
                    addressTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                if (isNotNull(customer.getRemarks())) {
                    descTv.setText(customer.getRemarks());
                    descTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

                // getGroup returns a boxed value, so a null group throws on unboxing here and is
                // caught below. Codes 1, 3 and 4 mirror the index mapping in onActivityResult. Any
                // other non-zero code recolours the row without changing its text.
                if (customer.getGroup() != 0) {
                    XLog.d(TAG, "group " + customer.getGroup() );
                    switch (customer.getGroup()) {
                        case 1:
                            groupTv.setText("等待跟进");
                            break;
                        case 3:
                            groupTv.setText("准客户");
                            break;
                        case 4:
                            groupTv.setText("签单客户");
                            break;
                    }
                    groupTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.act_customer_item_icon_layout:
                // The crop is 1:1 with a 200×200 output. The listener is attached before the
                // dialog opens, so the chosen image reaches backFile.
                cImageManager = new CImageManager.Builder()
                        .setAspectX(1).setAspectY(1).setOutputX(200).setOutputY(200).build(this);
                cImageManager.setOnImageBackListener(this);
                // The choice made in this dialog returns through itemOption with optionGroup
                // OPTION_UPDATE_AVATAR.
                dialogBuilder.addOptionArray(OPTION_UPDATE_AVATAR, photoStr).done().show();
                break;

            case R.id.act_customer_item_name_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_NAME);
                // Text editors receive the row's current text as EDIT_CONTENT so the editor starts
                // with it. The request code equals the edit type, and onActivityResult switches on
                // that code.
                if (isNotNull(nameTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", nameTv.getText().toString());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_NAME);
                break;
            }

            case R.id.act_customer_item_sex_layout:
                // The sex and card type pickers are started with no current value.
                startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_SEX), EditAct.EDIT_TYPE_SEX);
                break;

            case R.id.act_customer_item_tel_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_MOBILE);
                if (isNotNull(mobileTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", mobileTv.getText().toString());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_MOBILE);
                break;
            }

            case R.id.act_customer_item_card_class_layout:
                startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_CARD_TYPE), EditAct.EDIT_TYPE_CARD_TYPE);
                break;
            case R.id.act_customer_item_card_num_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_CARD_ID);
                if (isNotNull(cardIdTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", cardIdTv.getText().toString());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_CARD_ID);
                break;
            }

            case R.id.act_customer_item_mall_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_E_MAILL);
                if (isNotNull(emailTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", emailTv.getText().toString());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_E_MAILL);
                break;
            }

            case R.id.act_customer_item_city_layout:
                // The wheel opens only once DBManager.cacheList has been loaded. Until then the
                // tap does nothing. Option group 2 is the one the wheel listener handles.
                if (DBManager.cacheList != null) {
                    if (wheelViewBuilder != null) {
                        wheelViewBuilder.addCacheList(DBManager.cacheList).show(2, 3, this);
                    }
                }
                break;

            case R.id.act_customer_item_address_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_ADDRESS);
                if (isNotNull(addressTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", addressTv.getText().toString());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_ADDRESS);
                break;
            }

            case R.id.act_customer_item_desc_layout: {
                Intent intent = new Intent(this, EditAct.class);
                intent.putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_DESC);
                // Unlike the other rows, the prefill comes from the original customer's remarks,
                // not from the row text. In add mode, and after a description edit, it is
                // therefore not the shown text.
                if (customer != null && isNotNull(customer.getRemarks())) {
                    intent.putExtra("EDIT_CONTENT", customer.getRemarks());
                }
                startActivityForResult(intent, EditAct.EDIT_TYPE_DESC);
                break;
            }

            case R.id.act_customer_item_group_layout:
                // Policy customers (is_policy == 1) only get a toast. Their group can change only
                // through the original value copied in requestUpdateCustomer.
                if ( canChangeGroup ){ // 不是签单客户时才可更改分组
                    startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", EditAct.EDIT_TYPE_GROUP), EditAct.EDIT_TYPE_GROUP);
                }else {
                    UIUtils.toastShort("当前为签单客户，不可更改分组");
                }

                break;

            case R.id.act_customer_item_more_layout:
                // Started without a result, so nothing entered there flows back into customerNew.
                startActivity(new Intent(this, AddOrEditCustomerAct02.class));
                break;

            case R.id.act_customer_btn:
            case R.id.act_customer_btn_02:
                // Both buttons open the contacts picker in choose mode under request code 20,
                // which onActivityResult handles.
                startActivityForResult(new Intent(this, PhoneContactsAct.class).putExtra("is_chose_type", true), 20);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the image manager first for its camera, album or crop steps, and
        // then also through the switch below.
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }

        XLog.d(TAG, "requestCode ："+requestCode);
        switch (requestCode) {
            // name
            case EditAct.EDIT_TYPE_NAME:
                if (resultCode == RESULT_OK) {
                    // Every text editor returns its value in the EDIT_BACK_STRING extra. The same
                    // value goes both to the row and to customerNew.
                    nameTv.setText(data.getStringExtra("EDIT_BACK_STRING"));
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setName(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // sex
            case EditAct.EDIT_TYPE_SEX:
                if (resultCode == RESULT_OK) {
                    String sexStr = data.getStringExtra("EDIT_BACK_STRING");
                    sexTv.setText(sexStr);
                    sexTv.setTextColor(getResources().getColor(R.color.text_color_9));

                    // Only the exact text "男" maps to 1. Any other returned text is stored as 2.
                    if (sexStr.equals("男")) {
                        customerNew.setSex(1);
                    } else {
                        customerNew.setSex(2);
                    }
                }
                break;

            // mobile
            case EditAct.EDIT_TYPE_MOBILE:
                if (resultCode == RESULT_OK) {
                    mobileTv.setText(data.getStringExtra("EDIT_BACK_STRING"));
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setMobile(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // cardType
            case EditAct.EDIT_TYPE_CARD_TYPE:
                if (resultCode == RESULT_OK) {
                    // The card type picker returns an int index under the same extra key,
                    // defaulting to 0. For example, index 1 shows cardType[1] and is stored as "0"
                    // + 2 = "02", which initCustomerData later reads back as 2, giving
                    // cardType[1].
                    String str = EditAct.cardType[data.getIntExtra("EDIT_BACK_STRING", 0)];
                    cardTypeTv.setText(str);
                    cardTypeTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setCard_type("0"+(String.valueOf(data.getIntExtra("EDIT_BACK_STRING",0) +1)));
                }
                break;

            // cardId
            case EditAct.EDIT_TYPE_CARD_ID:
                if (resultCode == RESULT_OK) {
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    cardIdTv.setText(str);
                    cardIdTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setId_card(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // mall
            case EditAct.EDIT_TYPE_E_MAILL:
                if (resultCode == RESULT_OK) {
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    emailTv.setText(str);
                    emailTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setEmail(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // address
            case EditAct.EDIT_TYPE_ADDRESS:
                if (resultCode == RESULT_OK) {
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    addressTv.setText(str);
                    addressTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setAddress(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // desc
            case EditAct.EDIT_TYPE_DESC:
                if (resultCode == RESULT_OK) {
                    String str = data.getStringExtra("EDIT_BACK_STRING");
                    descTv.setText(str);
                    descTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setRemarks(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;

            // 分组
            case EditAct.EDIT_TYPE_GROUP:
                if (resultCode == RESULT_OK) {
                    // The editor returns a list index. Indexes 0, 1 and 2 become group codes 1, 3
                    // and 4, the codes initCustomerData turns back into labels. An index outside
                    // 0–2 sets no group.
                    int groupIndex = data.getIntExtra("EDIT_BACK_STRING", 0);
                    XLog.d(TAG,"group num" + groupIndex);
                    groupTv.setText(EditAct.group[groupIndex]);
                    groupTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    switch (groupIndex)
                    {
                        case 0:
                            customerNew.setGroup(1);

                            break;
                        case 1:
                            customerNew.setGroup(3);
                            break;
                        case 2:
                            customerNew.setGroup(4);
                            break;
                    }

                }
                break;

            case 20:
                if (resultCode == RESULT_OK) {
                    // One pick fills both name and mobile, which is enough on its own to pass the
                    // add-mode check in the done button.
                    Contacts contacts = (Contacts)data.getExtras().get("contacts");
                    assert contacts != null;
                    nameTv.setText(contacts.getUserName());
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    mobileTv.setText(contacts.getUserMobile());
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setName(contacts.getUserName());
                    customerNew.setMobile(contacts.getUserMobile());
                }
                break;
        }
    }

    // 添加客户
    private void requestAddCustomer(){
        // The screen reports RESULT_OK and closes only inside onSuccess. It also sets the static
        // CustomerAllAct.isRef flag, which the update path does not touch.
        CustomerApi.add(customerNew, new AsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                UIUtils.toastShort("添加成功");
                setResult(RESULT_OK);
                CustomerAllAct.isRef = true;
                finish();
            }
        });
    }

    // 修改客户
    private void requestUpdateCustomer(){
        // Depends on customer having been set from EXTRA_CUSTOMER in initData. Only id, age and,
        // when no group was picked, the group are copied from it. The other fields carry only what
        // was edited on this screen.
        customerNew.setId(customer.getId());
        customerNew.setAge(customer.getAge());
        // A null group means the group editor never returned a value in this session.
        if ( customerNew.getGroup() == null ){
            customerNew.setGroup(customer.getGroup()); // 未修改分组时沿用原分组
        }else {
            customerNew.setGroup(customerNew.getGroup());
        }

        CustomerApi.update(customerNew, new AsyncCallback() {
            @Override
            public void onSuccess(Object o) {
                UIUtils.toastShort("修改成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    // 弹框选项回调
    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_UPDATE_AVATAR: //拍照或者相册
                // Positions follow the order of photoStr.
                if (position == 0) {
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
        }
    }

    /**
     * 获取拍照／选择后的图片
     */
    @Override
    public void backFile(CImageManager.LocalFile localFile) {
        final File f = new File(localFile.path);
        // If the returned path does not exist, nothing happens: no preview, no upload.
        if (f.exists()) {
            // 显示本地选择 或者拍摄的图片
            x.image().bind(iconIv, "file://" + localFile.path, ImageUtils.getImageOptions(3));
            FileApi.getUploadToken("image", new AsyncCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The token fetched for "image" authorises a Qiniu upload. The object key is
                    // passed as null, and the key the service reports in its JSON response is the
                    // one stored.
                    App.getsInstance().uploadManager.put(f, null, (String) result,
                            new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (info.isOK()) {
                                        // 上传成功，获得key，更新 icon
                                        try {
                                            customerNew.setImg(res.getString("key"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A failed upload is only logged, and customerNew keeps
                                        // whatever img it had.
                                        XLog.e("upload err :" + info.error);
                                    }
                                }
                            }, null);
                }
            });
        }
    }

    @Override
    public void getFileErr(String err) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cImageManager != null) {
            // Permission results reach the image manager only once an avatar pick has created one.
            cImageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {

        /**
         * @param title  选中的标题分 省 市 区（如广东 深圳 南山区）
         */
        @Override
        public void itemOption(int optionGroup, String[] title, String[] position) {
            // Option group 2 comes from the show(2, …) call in onClick. Non-empty parts are
            // joined, each followed by a space. For example, {"广东", "深圳", "南山区"} becomes "广东 深圳
            // 南山区 ", and {"A", "", "B"} becomes "A B ". The whole string goes into province.
            switch (optionGroup) {
                case 2:  // 选择地址 省 市 区
                    StringBuffer titleStr = new StringBuffer();
                    for (int i = 0; i < title.length; i++) {
                        if (title[i] != null && title[i].length() > 0) {
                            titleStr.append(title[i]);
                            titleStr.append(" ");
                        }
                    }
                    cityTv.setText(titleStr.toString());
                    cityTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setProvince(titleStr.toString());
                    break;
            }
        }
    };


}
