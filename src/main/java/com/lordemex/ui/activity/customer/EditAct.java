/*
 * Serves as a shared editor screen. The caller passes an EDIT_TYPE int and an optional
 * EDIT_CONTENT string. initView binds the views and a 60-character counter, and initData then uses
 * those views to set the title and show either a free-text field with a Save action or a
 * single-choice list. Save returns the trimmed text, and a list tap returns a row index or, for
 * sex, the label; both come back under EDIT_BACK_STRING with RESULT_OK before the screen finishes.
 * currEditType is set once in initData and drives every later branch.
 */
package com.lordemex.ui.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;

/**
 * 类描述：编辑页面(公共页面)
 */
public class EditAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 用于传递数据类型名称和内容，在编辑页面 */
    public static final String EDIT_TYPE = "EDIT_TYPE";
    /**
     * Optional starting value, placed in the edit field before the type switch so the nickname
     * case can test whether a value already exists.
     */
    public static final String EDIT_CONTENT = "EDIT_CONTENT";
    /** 编辑页面回传数据字段名称 */
    public static final String EDIT_BACK_STRING = "EDIT_BACK_STRING";
    /** 用于EDIT_TYPE定义(定义编辑类型) */
    public static final int EDIT_TYPE_NAME = 1;
    public static final int EDIT_TYPE_SEX = 2;
    public static final int EDIT_TYPE_MOBILE = 3;
    public static final int EDIT_TYPE_CARD_TYPE = 4;
    public static final int EDIT_TYPE_CARD_ID = 5;
    public static final int EDIT_TYPE_E_MAILL = 6;
    /**
     * Types with no case in initData, such as city or picture upload, get no title, hint or save
     * action.
     */
    public static final int EDIT_TYPE_CITY = 7;
    public static final int EDIT_TYPE_ADDRESS = 8;
    public static final int EDIT_TYPE_DESC = 9;
    public static final int EDIT_TYPE_MY_SIGN = 10;
    public static final int EDIT_TYPE_GROUP = 11;
    public static final int EDIT_TYPE_NACK_NAME = 12;
    public static final int EDIT_TYPE_UP_PICTURE = 13;
    /*证件类型*/
    public static final String[] cardType = new String[]{"身份证", "护照", "军官证", "驾驶证", "港澳通行证", "台胞证", "出生证明"};
    /*分组类型*/
    public static final String[] group = new String[]{"等待跟进", "准客户", "签单客户"};

    /** 输入内容 */
    private ClearEditText editText;
    /**
     * List for the single-choice types, made visible only by showListView.
     */
    private ListView listView;
    /** 当前编辑类型 */
    private int currEditType;
    /** 性别 */
    private String[] sex = new String[]{"男", "女"};
    /**
     * Labels made visible only for the nickname and personal profile types; individualTv shows how
     * many of 60 characters remain.
     */
    private TextView nickNameTv;
    private TextView individualTv;
    /**
     * Created anew in showListView with the array for the current type.
     */
    private ItemAdapter itemAdapter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_edit);
        editText = (ClearEditText) findViewById(R.id.act_edit_et);
        listView = (ListView) findViewById(R.id.act_edit_list);
        nickNameTv = (TextView) findViewById(R.id.act_nick_name_tv);
        individualTv = (TextView) findViewById(R.id.act_individual_tv);
        // The watcher applies to every text type, although the counter label is shown only for
        // EDIT_TYPE_MY_SIGN.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Past 60 characters, the last character of the whole text is removed. Replacing
                // text re-runs afterTextChanged, so the check repeats until the length is back to
                // 60, e.g. 61 characters lose one and the counter shows 0.
                if (s.length() > 60){
                    UIUtils.toastShort("最多只能输入60个字体或符号！");
                    s.replace(s.length() - 1, s.length(), "");
                }
                // Remaining count, e.g. 45 characters typed shows 15.
                individualTv.setText(String.valueOf(60 - s.length()));
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // Without EDIT_TYPE nothing is configured, and the getIntExtra default of 0 matches no
        // case either.
        if (getIntent().hasExtra(EDIT_TYPE)) {
            currEditType = getIntent().getIntExtra(EDIT_TYPE, 0);
            if (getIntent().hasExtra(EDIT_CONTENT)) {
                editText.setText(getIntent().getStringExtra(EDIT_CONTENT));
            }
            switch (currEditType) {
                case EDIT_TYPE_NAME:
                    setTitleContent("姓名");
                    editText.setHint("请输入姓名");
                    showEditText();
                    break;
                case EDIT_TYPE_MOBILE:
                    setTitleContent("联系电话");
                    showEditText();
                    editText.setHint("请输入联系电话");
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EDIT_TYPE_CARD_TYPE:
                    setTitleContent("证件类型");
                    showListView();
                    break;
                case EDIT_TYPE_CARD_ID:
                    setTitleContent("证件号码");
                    editText.setHint("请输入证件号码");
                    showEditText();
                    break;
                case EDIT_TYPE_E_MAILL:
                    setTitleContent("电子邮件");
                    editText.setHint("请输入电子邮件");
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    showEditText();
                    break;
                case EDIT_TYPE_GROUP:
                    setTitleContent("分组");
                    showListView();
                    break;
                case EDIT_TYPE_ADDRESS:
                    setTitleContent("详细地址");
                    editText.setHint("请输入详细地址");
                    showEditText();
                    break;
                case EDIT_TYPE_DESC:
                    setTitleContent("备注");
                    editText.setHint("请输入备注信息");
                    showEditText();
                    break;
                case EDIT_TYPE_MY_SIGN:
                    setTitleContent("个人简介");
                    editText.setHint("请输入个人简介");
                    individualTv.setVisibility(View.VISIBLE);
                    showEditText();
                    break;
                case EDIT_TYPE_SEX:
                    setTitleContent("性别");
                    showListView();
                    break;
                case EDIT_TYPE_NACK_NAME:
                    // The title depends on the prefilled EDIT_CONTENT: a non-empty value means an
                    // existing nickname is being changed.
                    if (editText.getText().toString().length() > 0){
                        setTitleContent("修改昵称");
                    }else {
                        setTitleContent("昵称");
                    }
                    editText.setHint("设置您的昵称");
                    nickNameTv.setVisibility(View.VISIBLE);
                    showEditText();
                    break;
            }
        }
    }

    /**
     * 方法描述：用于显示编辑框
     */
    private void showEditText(){
        // Registers the title-bar Save action that returns the text; only the text-type cases
        // reach here.
        editText.setVisibility(View.VISIBLE);
        registerTitleRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname limit counts untrimmed characters, so 11 characters fail even if
                // one is a trailing space. Other types return the trimmed text only when isNotNull
                // accepts it, and otherwise show a toast.
                if (currEditType == EDIT_TYPE_NACK_NAME && editText.getText().toString().length() > 10){
                    UIUtils.toastShort("字数不能大于10");
                }else if (isNotNull(editText.getText().toString().trim())) {
                    // Trimmed text is what the caller receives, so leading and trailing spaces are
                    // dropped.
                    setResult(Activity.RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, editText.getText().toString().trim()));
                    finish();
                }else{
                    UIUtils.toastShort("未输入");
                }
            }
        });
    }

    /**
     * 方法描述：用于显示列表
     */
    private void showListView(){
        listView.setVisibility(View.VISIBLE);
        // The activity handles taps itself, branching on currEditType in onItemClick.
        listView.setOnItemClickListener(this);
        itemAdapter = new ItemAdapter();
        switch (currEditType){
            case EDIT_TYPE_GROUP:
                itemAdapter.setItemStr(group);
                break;
            case EDIT_TYPE_CARD_TYPE:
                itemAdapter.setItemStr(cardType);
                break;
            case EDIT_TYPE_SEX:
                itemAdapter.setItemStr(sex);
                break;
        }
        listView.setAdapter(itemAdapter);
    }

    /**
     * 方法描述：设置item点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currEditType){
            case EDIT_TYPE_GROUP:
                // Group and card type return the row index as an int, matching the position in the
                // public group or cardType array; e.g. tapping 签单客户 returns 2.
                setResult(Activity.RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, position));
                finish();
                break;
            case EDIT_TYPE_CARD_TYPE:
                setResult(Activity.RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, position));
                finish();
                break;
            case EDIT_TYPE_SEX:
                // Sex returns the label itself, such as 女 for row 1, unlike the two
                // index-returning types.
                setResult(Activity.RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, sex[position]));
                finish();
                break;
        }
    }

    /**
     * Adapter over a plain string array that shows each label with a checkbox icon. setItemStr
     * must be called before the list asks for rows, since getCount reads itemStr.length.
     */
    class ItemAdapter extends BaseAdapter{

        private String[] itemStr;

        /**
         * Row drawn as selected; it starts at 0, so unless setDefIndex is called the first row
         * shows the checked icon.
         */
        private int defIndex;

        /**
         * 方法描述：设置默认比选
         * @param defIndex
         */
        public void setDefIndex(int defIndex){
            this.defIndex = defIndex;
        }

        public void setItemStr(String[] itemStr) {
            this.itemStr = itemStr;
        }

        @Override
        public int getCount() {
            return itemStr.length;
        }

        @Override
        public String getItem(int position) {
            return itemStr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates only for new rows and caches their child views in a holder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(EditAct.this).inflate(R.layout.item_edit_view, null);
                viewHolder = new ViewHolder();
                viewHolder.textTv = (TextView) convertView.findViewById(R.id.item_edit_view_tv);
                viewHolder.imgTv = (ImageView) convertView.findViewById(R.id.item_edit_view_cb);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textTv.setText(getItem(position));
            // Both branches set the image, so a recycled row never keeps another row's checked
            // state.
            if (defIndex == position){
                viewHolder.imgTv.setImageResource(R.mipmap.ic_checkbox_s);
            }else{
                viewHolder.imgTv.setImageResource(R.mipmap.ic_checkbox_n);
            }
            return convertView;
        }

        class ViewHolder{
            TextView textTv;
            ImageView imgTv;
        }

    }

}
