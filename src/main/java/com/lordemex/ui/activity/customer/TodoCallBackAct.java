package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.wheelview.DateChooseWheelViewDialog;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.bean.entity.TodoList;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;

/**
 * 意向客户跟进
 *
 */

public class TodoCallBackAct extends BaseActivity implements DialogBuilder.OnItemOptionListener{

    /* 用户意向选择*/
    public static final int CUS_STATUE_LOADING = 0;
    /**
     * Sent to the server as the status; intentionInit restyles the views only for 0, 1 and 2, so 4
     * changes currStatue but leaves the buttons as they were.
     */
    public static final int CUS_STATUE_HAS_INTENTION = 1;
    public static final int CUS_STATUE_NO_INTENTION = 2;
    public static final int CUS_STATUE_INVALID = 4;

    /* 客初类型*/
    public static final int CUS_TYPE_ORDINARY = 0;
    public static final int CUS_TYPE_SELECTED = 1;
    public static final int CUS_TYPE_GIVE = 2;
    public static final int CUS_TYPE_MONEY = 3;

    /*附带的客户信息*/
    public static final String EXTRA_CUSTOMER = "EXTRA_CUSTOMER";
    public static final String EXTRA_CUSTOMER_FOLLOW_MSG = "EXTRA_CUSTOMER_FOLLOW_MSG";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    private TodoList.TodoDetail todoDetail = new TodoList.TodoDetail();     //跟进信息

    private BaseTitle title;    //头部布局

    private UserIconView iconView;
    private TextView nameTv;
    private TextView mobileTv;

    private EditText descEt;

    private Customer customer;      //添加跟进的客户对象

    /**
     * Decides what requestTodo sends; for no intention, the next and reminder times are sent as 0.
     */
    private int currStatue = CUS_STATUE_HAS_INTENTION;  //客户意向状态

    private LinearLayout intentionLayout;   //下次跟进时间 & 提醒  布局
    private RelativeLayout promptLayout;    //下次提醒时间布局

    private TextView yTv;       //有意向
    private TextView nTv;       //无意向

    private DialogBuilder dialogBuilder;

    /**
     * Epoch seconds, not milliseconds; it is multiplied by 1000 wherever it is passed to format.
     */
    private long nextTime;      //下次跟进时间
    private TextView nextTimeTv;

    /**
     * 3600 * 24 * 2 = 172800 seconds, the two days added to the current time for the default next
     * follow-up.
     */
    private final long NEXT_TIME_DEF = 3600 * 24 * 2;
    private final long ONE_HOER_DEF = 3600;
    private final long ONE_DAY_DEF = 3600 * 24;

    /**
     * Epoch seconds; it is set directly by the custom picker or by a stored remind_at, and
     * otherwise derived from nextTime in requestTodo.
     */
    private long remindTime;
    private TextView remindTimeTv;
    /**
     * Indexes 0, 1 and 2 become the tag values that requestTodo and itemOption switch on, so order
     * matters.
     */
    private final String[] remindStr = {"提前一小时","提前一天","自定义"};

    private Button todoBtn;

    /**
     * Read from EXTRA_POSITION, defaulting to 0 when the extra is missing.
     */
    private int polition;           //客户在列表中的位置

    /**
     * Formats milliseconds, so values held in seconds, such as next_at, are multiplied by 1000
     * first.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");

    /**
     * True only when a follow-up record came in the intent; it picks which confirmation the cancel
     * button shows.
     */
    private boolean isTodeList = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_todo_call_back);

        iconView = (UserIconView) findViewById(R.id.item_todo_c_icon);
        nameTv = (TextView) findViewById(R.id.item_todo_c_name_tv);
        mobileTv = (TextView) findViewById(R.id.item_todo_c_mobile_tv);

        yTv = (TextView) findViewById(R.id.act_todo_has_intention);
        nTv = (TextView) findViewById(R.id.act_todo_no_intention);
        intentionLayout = (LinearLayout) findViewById(R.id.act_todo_has_intention_layout);
        descEt = (EditText) findViewById(R.id.act_todo_et);
        nextTimeTv = (TextView) findViewById(R.id.act_todo_call_back_next_time_tv);
        remindTimeTv = (TextView) findViewById(R.id.act_todo_call_back_remind_time_tv);

        findViewById(R.id.item_todo_call).setOnClickListener(this);
        findViewById(R.id.act_todo_call_back_time_01).setOnClickListener(this);
        findViewById(R.id.act_todo_call_back_time_02).setOnClickListener(this);

        todoBtn = (Button) findViewById(R.id.item_todo_btn);
        todoBtn.setOnClickListener(this);
        yTv.setOnClickListener(this);
        nTv.setOnClickListener(this);
        title = (BaseTitle) findViewById(R.id.title);
        promptLayout = (RelativeLayout) findViewById(R.id.item_todo_prompt_layout);
        // Seconds now plus two days: a current time of 1,000,000 s gives nextTime 1,172,800.
        // initData may overwrite this with a stored next_at.
        nextTime = System.currentTimeMillis()/1000 + NEXT_TIME_DEF;
        nextTimeTv.setText(TimeUtils.getDateToString(nextTime, "yyyy年MM月dd日 HH时mm分"));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        TextView leftTv = title.getLeftText();
        leftTv.setText("取消");
        leftTv.setTextColor(Color.parseColor("#464646"));
        leftTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Edit mode asks only whether to discard; new-entry mode treats yes on leaving as
                // save, so it submits instead of simply finishing.
                if(isTodeList){
                    UIUtils.alert(TodoCallBackAct.this, "反馈内容尚未保存", "是否继续取消？", "否", "是",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                    finish();
                                }
                            });
                }else {
                    UIUtils.alert(TodoCallBackAct.this, "跟进反馈将按照页面显示\n内容进行保存。",
                            "是否保存并离开此页？", "否", "是",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                    // Disabling the button guards against a second submit while
                                    // the request runs; requestTodo re-enables it on every path,
                                    // including early returns and onFail.
                                    todoBtn.setEnabled(false);
                                    requestTodo();
                                }
                            });
                }
            }
        });
        setTitleContent("跟进反馈");
    }

    @Override
    protected void initData() {
        super.initData();
        // The dialog builder and the reminder tag are set up only here, so they exist only when a
        // customer extra was passed.
        if(getIntent().hasExtra(EXTRA_CUSTOMER)){
            customer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER);
            nameTv.setText(customer.name);
            // Status 0 is shown as has intention, and intentionInit also sets currStatue to 1. Any
            // other status is passed through unchanged.
            if(customer.status == 0){
                intentionInit(CUS_STATUE_HAS_INTENTION);
            }else{
                intentionInit(customer.status);
            }

            iconView.showIcon(3, customer.img, customer.name);
            mobileTv.setText(customer.mobile);
            dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
            dialogBuilder.setListener(this);
            // Tag 3 marks that no reminder option has been picked yet; requestTodo reads it later
            // with an int cast, after returning early if there is no customer.
            remindTimeTv.setTag(3);
        }
        if(getIntent().hasExtra(EXTRA_POSITION)) {
            polition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        }
        if(getIntent().hasExtra(EXTRA_CUSTOMER_FOLLOW_MSG)){        //来自随访
            // The record's intention is not reapplied here, so currStatue stays as derived from
            // customer.status; the no-record branch below forces has intention instead.
            isTodeList = true;
            todoDetail = (TodoList.TodoDetail) getIntent().getExtras().get(EXTRA_CUSTOMER_FOLLOW_MSG);
            // The empty-record placeholder text is not kept as a note; it is swapped for the
            // default has-intention text.
            if(!TextUtils.isEmpty(todoDetail.msg)
                    && !todoDetail.msg.equals("暂时没有跟进记录，点击添加新的跟进记录")){
                descEt.setText(todoDetail.msg);
            }else{
                descEt.setText("有意向用户，可以进一步跟进");
            }
            descEt.setSelection(descEt.getText().length());
            // next_at is a string of epoch seconds, and empty or "0" means no next time was set.
            if(TextUtils.isEmpty(todoDetail.next_at)
                    || Integer.valueOf(todoDetail.next_at) == 0){       //没有下次回访时间
                nextTime = System.currentTimeMillis()/1000 + NEXT_TIME_DEF; //默认下次跟进时间
                nextTimeTv.setText(TimeUtils.getDateToString(nextTime, "yyyy年MM月dd日 HH时mm分"));
            }else {
                nextTimeTv.setText(format.format(Long.valueOf(todoDetail.next_at) * 1000));
                // Stored in seconds, matching what the date picker and requestTodo produce.
                nextTime = Long.valueOf(todoDetail.next_at);
            }
            if(!TextUtils.isEmpty(todoDetail.remind_at)
                    && Integer.valueOf(todoDetail.remind_at) != 0) {
                remindTimeTv.setText(format.format(Long.valueOf(todoDetail.remind_at) * 1000));
                remindTime = (Long.valueOf(todoDetail.remind_at));
            }else{
                // "0" signals no stored reminder, so requestTodo falls back to one hour before
                // nextTime when no option is chosen.
                todoDetail.remind_at = "0";
            }
        }else{      //非随访来的，默认有意向反馈
            descEt.setText("有意向用户，可以进一步跟进");
            descEt.setSelection(descEt.getText().length());
            // Set here because requestTodo parses remind_at with Long.valueOf whenever the tag is
            // still 3.
            todoDetail.remind_at = "0";
            intentionInit(CUS_STATUE_HAS_INTENTION);
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.item_todo_call:
                call();
                break;
            case R.id.act_todo_has_intention:
                intentionInit(CUS_STATUE_HAS_INTENTION);
                // Starts from the default text, then brings back the record's own note unless that
                // note is either placeholder, so switching back from no intention restores real
                // content.
                descEt.setText("有意向用户，可以进一步跟进");
                if(todoDetail != null && !TextUtils.isEmpty(todoDetail.msg)) {
                    if (todoDetail.msg.equals("暂时没有跟进记录，点击添加新的跟进记录")
                            || todoDetail.msg.equals("无意向用户，不需要继续跟进了")) {
                        descEt.setText("有意向用户，可以进一步跟进");
                    } else {
                        descEt.setText(todoDetail.msg);
                    }
                }
                descEt.setSelection(descEt.getText().length());
                intentionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.act_todo_no_intention:
                intentionInit(CUS_STATUE_NO_INTENTION);
                descEt.setText("无意向用户，不需要继续跟进了");
                descEt.setSelection(descEt.getText().length());
                // Hiding the time and reminder section matches requestTodo zeroing both times for
                // this status.
                intentionLayout.setVisibility(View.GONE);
                break;
            case R.id.act_todo_call_back_time_01:
                DateChooseWheelViewDialog myDateChooseDialog = new DateChooseWheelViewDialog(this,
                        new DateChooseWheelViewDialog.DateChooseInterface() {
                            @Override
                            public void getDateTime(String time, boolean longTimeChecked) {
                                XLog.d("[TodoCallBackAct]", time + "long time"
                                        + TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm"));

                                // The picker returns "yyyy-MM-dd HH:mm"; the parsed milliseconds
                                // are divided by 1000 to keep nextTime in seconds.
                                nextTime = TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm")/1000;
                                nextTimeTv.setText(TimeUtils.getDateToString(nextTime, "yyyy年MM月dd日 HH时mm分"));
                            }
                        }, 20);
                myDateChooseDialog.setDateDialogTitle("下次跟进时间");
                myDateChooseDialog.showDateChooseDialog();
                break;
            case R.id.act_todo_call_back_time_02:
                // Group 1 is the value itemOption checks to treat the chosen index as a reminder
                // option.
                dialogBuilder.addOptionArray(1, remindStr).done().show();
                break;
            case R.id.item_todo_btn:
                requestTodo();
                break;
            default:break;
        }
    }

    /**
     * Saves the state first and then restyles the pair so the selected one is filled, and shows
     * the time section only for intention.
     */
    private void intentionInit(int currState){
        currStatue = currState;
        switch (currState){
            case CUS_STATUE_LOADING:
            case CUS_STATUE_HAS_INTENTION:
                intentionLayout.setVisibility(View.VISIBLE);
                nTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                yTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                yTv.setTextColor(getMyColor(R.color.color_white));
                nTv.setTextColor(getMyColor(R.color.text_color_blue));
                break;
            case CUS_STATUE_NO_INTENTION:
                intentionLayout.setVisibility(View.GONE);
                nTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                yTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                yTv.setTextColor(getMyColor(R.color.text_color_blue));
                nTv.setTextColor(getMyColor(R.color.color_white));
                break;
            default:break;
        }
    }

    /**
     * Returns early with the button re-enabled when no customer was passed, because the request
     * needs customer.id.
     */
    private void requestTodo(){
        if(null == customer){
            todoBtn.setEnabled(true);
            return;
        }
        if(currStatue == CUS_STATUE_LOADING){
            UIUtils.toastShort("您还未标记该用户为意向客户");
            todoBtn.setEnabled(true);
        }else {
            // Tag 3 with remind_at "0" means no reminder was picked or stored: a nextTime of
            // 1,172,800 gives remindTime 1,169,200.
            if((int)remindTimeTv.getTag() == 3
                    && Long.valueOf(todoDetail.remind_at) == 0){        //未选择提醒方式，默认提前1小时
                remindTime = nextTime - ONE_HOER_DEF;
            }else{
                // Options 0 and 1 are computed from nextTime at submit time, so they follow any
                // later change to the follow-up time; option 2 and a stored reminder keep
                // remindTime as it was set. Option 1 with nextTime 1,172,800 gives 1,086,400.
                switch ((int)remindTimeTv.getTag()) {
                    case 0: //提前1小时
                        remindTime = nextTime - ONE_HOER_DEF;
                        break;
                    case 1: //提前一天
                        remindTime = nextTime - ONE_DAY_DEF;
                        break;
                    case 2: //自定义
                        break;
                    case 3: //初始
                    default:
                }
            }
            // Applied after the reminder calculation so no intention always sends 0 for both
            // times, whatever was picked.
            if(currStatue == CUS_STATUE_NO_INTENTION) {
                remindTime = 0;
                nextTime = 0;
            }
            // The note is trimmed before sending, and the record id is that of the incoming
            // record, or of the empty default record when none was passed.
            CustomerApi.todo(currStatue, customer.id, todoDetail.id, descEt.getText().toString().trim(), nextTime,
                    remindTime, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only success sets RESULT_OK. On failure the page stays open so the
                            // user can submit again.
                            setResult(RESULT_OK);
                            todoBtn.setEnabled(true);
                            finish();
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            super.onFail(ret, msg);
                            // Calls the base callback before re-enabling the button, so a failed
                            // request leaves the form ready to submit again.
                            todoBtn.setEnabled(true);
                        }
                    });
        }
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        if(optionGroup == 1){
            remindTimeTv.setTag(position);
            switch (position){
                case 0:
                case 1:
                    // For the fixed choices the label shows the option text, and the time itself
                    // is worked out later in requestTodo.
                    remindTimeTv.setText(title);
                    break;
                case 2:
                    DateChooseWheelViewDialog myDateChooseDialog = new DateChooseWheelViewDialog(this,
                            new DateChooseWheelViewDialog.DateChooseInterface() {
                                @Override
                                public void getDateTime(String time, boolean longTimeChecked) {
                                    XLog.d("[TodoCallBackAct]", time + "long time"
                                            + TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm"));

                                    // Custom reminders become an absolute time in seconds,
                                    // independent of nextTime, and requestTodo keeps them
                                    // unchanged.
                                    remindTime = TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm")/1000;
                                    remindTimeTv.setText(TimeUtils.getDateToString(remindTime, "yyyy年MM月dd日 HH时mm分"));
                                }
                            }, 20);
                    myDateChooseDialog.setDateDialogTitle("下次提醒时间");
                    myDateChooseDialog.showDateChooseDialog();
                    break;
                default:break;
            }
        }
    }

    /**
     * Asks for confirmation with the number as the message, then hands the call to CallService;
     * only failure codes -1 and -2 get a response, and a successful call does nothing here.
     */
    private void call(){
        UIUtils.alert(this, null, customer.mobile, "取消", "呼叫",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        CallService.getInstance().initCall(TodoCallBackAct.this, customer.mobile, new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                if(code == -1){     //没有拨号权限
                                    UIUtils.alert(TodoCallBackAct.this, null
                                            , "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消", "去开启",
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtils.dismissAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent localIntent = new Intent();
                                            // The settings screen is started with a new-task flag.
                                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Newer platforms open the app details screen by
                                            // action and package URI; the else branch targets the
                                            // settings class directly with a package extra, which
                                            // covers the older versions.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                localIntent.setAction(Intent.ACTION_VIEW);
                                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                            }
                                            startActivity(localIntent);
                                            // The alert is dismissed after the settings screen
                                            // starts.
                                            UIUtils.dismissAlertDialog();
                                        }
                                    });
                                } else if(code == -2){      //号码有误
                                    // Any failure code other than -1 or -2 is ignored without
                                    // feedback.
                                    UIUtils.toastShort("号码有误");
                                }
                            }
                        });
                    }
                });
    }

}
