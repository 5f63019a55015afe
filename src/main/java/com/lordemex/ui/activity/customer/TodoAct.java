package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own item-click and two-way refresh listener: pull-down reloads page one and pull-up
 * loads the next page.
 */
public class TodoAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Log prefix passed to XLog when a call-phone activity result arrives.
     */
    private String TAG = "[TodoAct]";
    // 类型.,等待跟进、最近跟进、准客户、签单客户
    public final static int C_LOADING_TODO_TYPE = 1;
    public final static int C_LATELY_TODO_TYPE = 2;
    public final static int C_INTENTION_TYPE = 3;
    public final static int C_INS_ORDER_TYPE = 4;
    /**
     * Unlike the other type constants, this is compared against recentType, not currType, and
     * initTitle has no case for it.
     */
    public final static int C_RECENT_TODO_TYPE = 5;
    /**
     * Intent keys: the type selects the category, the follow extra carries a Customer whose
     * wait_count seeds the prompt, and the recent extra carries recentType.
     */
    public final static String EXTRA_CUSTOMER_TYPE = "EXTRA_CUSTOMER_TYPE";
    public final static String EXTRA_CUSTOMER_FOLLOW = "EXTRA_CUSTOMER_FOLLOW";
    public final static String EXTRA_CUSTOMER_FOLLOW_RECENT = "EXTRA_CUSTOMER_FOLLOW_RECENT";

    // 回话
    public static final int REQUEST_CALL_BACK_CODE = 1;
    /**
     * Defaults to the waiting type when the intent has no type extra, and is passed as the
     * category on every list request.
     */
    private int currType = 1;
    /**
     * 1-based page number; pull-up increments it before requesting and the callbacks step it back
     * when a load-more returns nothing or fails.
     */
    private int currPage = 1;
    /**
     * True for pull-down loads, so a non-empty page replaces the list; false for pull-up loads,
     * which append.
     */
    private boolean isRefresh;
    // 列表
    private PullToRefreshListView listView;
    private RelativeLayout bottomLayout;
    private TextView bottomTv;
    private TextView promptTv;// 提示
    private TextView rightTv;
    private EditText searchEt;
    private TextView customerMsgTv;//客户描述
    private TextView customerMsg;
    private LinearLayout dataLayout;
    private LinearLayout searchLayout;
    private TodoAdapter todoAdapter;
    private BaseTitle baseTitle;
    private DefaultView defaultView;
    private RelativeLayout bgLayout;
    private RelativeLayout dialogLayout;
    /**
     * Reassigned to the page list on a refresh, so initAdapter always passes the current reference
     * back into the adapter.
     */
    private List<Customer> customers = new ArrayList<Customer>();
    /**
     * Selected customers keyed by id; tapping an item in edit mode toggles its entry, so a
     * customer is counted at most once.
     */
    private Map<Long, Customer> customerMap = new HashMap<>();
    // 跟进标识
    private Customer customerFollow;
    /**
     * Customer whose phone button was pressed last; the dialog's call button dials this one.
     */
    private Customer cust;// 供拨打电话用
    /**
     * Reused buffer for the comma-joined ids sent by requestDel.
     */
    StringBuilder ids = new StringBuilder();
    private AlphaAnimation alphaDown;
    private AlphaAnimation alphaUp;
    private TranslateAnimation translateDown;
    private TranslateAnimation translateUp;
    /**
     * Stays 0 unless the intent supplies it; when it equals C_RECENT_TODO_TYPE, the prompt, search
     * bar and right title button are hidden.
     */
    private int recentType;



    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_todo);
        // hasExtra is checked so that a missing key keeps the field initializer rather than the
        // getter default.
        if (getIntent().hasExtra(EXTRA_CUSTOMER_TYPE)) {
            currType = getIntent().getIntExtra(EXTRA_CUSTOMER_TYPE, C_LOADING_TODO_TYPE);
        }
        if (getIntent().hasExtra(EXTRA_CUSTOMER_FOLLOW_RECENT)) {
            recentType = getIntent().getIntExtra(EXTRA_CUSTOMER_FOLLOW_RECENT, 0);
        }
        promptTv = (TextView) findViewById(R.id.act_todo_prompt_tv);
        listView = (PullToRefreshListView) findViewById(R.id.act_todo_prompt_lv);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        defaultView = (DefaultView)findViewById(R.id.act_todo_prompt_def);
        searchLayout = (LinearLayout) findViewById(R.id.act_todo_search_layout);
        baseTitle = (BaseTitle) findViewById(R.id.title);
        rightTv = baseTitle.getRightText();
        bottomLayout = (RelativeLayout) findViewById(R.id.act_todo_contacts_b_layout);
        bottomTv = (TextView) findViewById(R.id.act_todo_contacts_chose_count_tv);
        customerMsgTv=(TextView)findViewById(R.id.act_customer_msg_tv);
        customerMsg=(TextView)findViewById(R.id.act_customer_msg);
        findViewById(R.id.act_later_call).setOnClickListener(this);
        findViewById(R.id.act_now_call).setOnClickListener(this);
        dialogLayout=(RelativeLayout)findViewById(R.id.act_customer_dialog_layout);
        bgLayout=(RelativeLayout)findViewById(R.id.act_customer_dialog_bg_layout);
        bgLayout.setOnClickListener(this);
        dataLayout=(LinearLayout)findViewById(R.id.act_customer_dialog_data_layout);
        // The waiting type shows a count prompt instead of the search bar, and searchEt stays
        // null, which requestList relies on.
        if (currType == C_LOADING_TODO_TYPE) {
            // A follow Customer passed by the caller gives the count at once; otherwise
            // requestCustomerCount fetches it and sets the same prompt when it returns.
            if (getIntent().hasExtra(EXTRA_CUSTOMER_FOLLOW)) {
                customerFollow = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER_FOLLOW);
                if (customerFollow != null && customerFollow.wait_count != null)
                    promptTv.setText(Html.fromHtml("您当前还有<font color='#F86000'>" + customerFollow.wait_count.count + "</font>个客户等待跟进"));
                promptTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else {
                requestCustomerCount();
            }
        } else {
            // The recent variant hides the prompt, search bar and edit button, and also leaves
            // searchEt null.
            if (recentType==C_RECENT_TODO_TYPE){
                promptTv.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);

                rightTv.setVisibility(View.GONE);

            }else {
                // Only this branch wires the search field; pressing search or done on the keyboard
                // reloads page one through actionListener.
                searchEt = (EditText) findViewById(R.id.view_friend_search_et);
                searchEt.setHint("请输入客户名称/手机号");
                searchEt.setOnEditorActionListener(actionListener);
                promptTv.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
        // Given to the adapter in initAdapter and invoked with the tapped customer; null customers
        // are ignored.
        phoneWindow=new TodoAdapter.PhoneWindow() {
            @Override
            public void setWindow(Customer customer) {
                if (customer!=null){
                    cust=customer;
                    // Customers from one specific source that do not have is_policy equal to 1
                    // first see the slide-down dialog, with remarks shown only when non-empty; all
                    // others go straight to the call confirmation.
                    if (!TextUtils.isEmpty(customer.source)&&
                            customer.source.equals("喜从天降获客")
                            &&customer.is_policy!=1){
                       // The dialog's own buttons decide whether to dial; see onClick.
                       downDialog();
                        if (!TextUtils.isEmpty(customer.remarks)){
                            customerMsg.setVisibility(View.VISIBLE);
                            customerMsgTv.setVisibility(View.VISIBLE);
                            customerMsgTv.setText(customer.remarks);

                        }else {
                            customerMsg.setVisibility(View.GONE);
                            customerMsgTv.setVisibility(View.GONE);
                        }

                    }else {
                      // Skips the info dialog and goes straight to the number confirmation.
                      call(cust);
                    }
                }

            }
        };
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        // Reads currType, so it depends on initView having already read the intent; other values
        // leave the title unset.
        switch (currType) {
            case C_LOADING_TODO_TYPE:
                setTitleContent("等待跟进");
                break;
            case C_INTENTION_TYPE:
                setTitleContent("准客户");
                break;
            case C_LATELY_TODO_TYPE:
                setTitleContent("最近跟进");
                break;
            case C_INS_ORDER_TYPE:
                setTitleContent("签单客户");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // First load uses currPage 1 with isRefresh false, so the page is appended to the empty
        // list.
        requestList();
    }

    // 初始化数据
    private void initAdapter() {
            // Shows the placeholder view when the list is empty, including after a search with no
            // matches.
            if (customers.size() == 0) {
                defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
            } else {
                defaultView.hideView();
            }

            // The adapter is created and attached once; later calls push the current list and
            // selection map into it and refresh it in place.
            if (todoAdapter == null) {
                todoAdapter = new TodoAdapter(this);
                todoAdapter.setPhoneWindow(phoneWindow);
                todoAdapter.setCustomers(customers);
                if (currType == C_INS_ORDER_TYPE) {
                    // 签单
                    todoAdapter.setInsOrderCustomer(true);
                }
                todoAdapter.setCustomerType(currType);
                todoAdapter.setMapList(customerMap);
                listView.setAdapter(todoAdapter);
            } else {
                todoAdapter.setPhoneWindow(phoneWindow);
                todoAdapter.setCustomerType(currType);
                todoAdapter.setCustomers(customers);
                todoAdapter.setMapList(customerMap);
                todoAdapter.notifyDataSetChanged();
            }
            // Every rebuild drops out of edit mode and clears the selection, so selections never
            // outlive a reload.
            hideEdit();

    }

    private void requestList() {
        String editStr = "";
        // searchEt is null for the waiting and recent variants, and those always allow paging.
        if (searchEt !=null) {
            editStr = searchEt.getText().toString().trim();
            // A non-empty search disables pull-up, so search results are shown as a single page.
            if(editStr.length()>0){
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // Sends the category, a fixed 0, the page number and the search text (empty when there is
        // no search field).
        CustomerApi.typeList(currType,0, currPage, editStr, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Customer> pageCustomers = (List<Customer>) obj;
                // A non-empty page either replaces the list (refresh) or is appended (load more);
                // both end by rebuilding the adapter.
                if (pageCustomers.size() > 0) {
                    if (isRefresh) {
                        if (customers != null) {
                            customers.clear();
                        }
                        customers = pageCustomers;
                    } else {
                        customers.addAll(pageCustomers);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 means there is no data: the list becomes that empty page and
                    // the placeholder is shown.
                    if (currPage == 1) {
                        if (customers != null) {
                            customers.clear();
                        }
                        customers = pageCustomers;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // An empty later page rolls the page number back, so the next pull-up asks
                        // for the same page again.
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                super.onFail(errorCode, msg);
                listView.onRefreshComplete();
                // Only a failed load-more rolls back the increment; a failed refresh keeps
                // currPage at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
        // Runs as soon as the request is sent, before its callback, so edit mode ends even if the
        // request fails.
        hideEdit();
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search or done on the keyboard runs a full pull-down refresh with the current text,
            // then hides the keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                onPullDownToRefresh(listView);
                UIUtils.hideKeypad(TodoAct.this, searchEt);
            }
            // Returning false leaves the key event unconsumed, so the editor's default handling
            // still runs.
            return false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts its header rows in position, so they are subtracted:
        // with one header, position 1 is customers index 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        // Positions past the data, such as footer rows, are ignored.
        if (index < customers.size()) {
            if (todoAdapter.isEdit()) {
                todoAdapter.notifyDataSetChanged();
                // 编辑model
                if (!customerMap.containsKey(todoAdapter.getCustomers().get(index).id)) {
                    customerMap.put(todoAdapter.getCustomers().get(index).id, todoAdapter.getCustomers().get(index));
                } else {
                    customerMap.remove(todoAdapter.getCustomers().get(index).id);
                }
                bottomTv.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerMap.size() + "</font>个客户"));
            } else {
                // 跳转时需要判断是否为已失效客户
                if (customers.get(index).follow_status!=4) {
                    // The detail screen is opened for a result, so returning with RESULT_OK
                    // triggers a refresh in onActivityResult; customers with follow_status 4 get a
                    // toast instead.
                    startActivityForResult(new Intent(this, CustomerDetailAct.class).putExtra(
                            "EXTRA_CUSTOMER_ID", String.valueOf(customers.get(index).id)), REQUEST_CALL_BACK_CODE);
                } else {
                    UIUtils.toastShort("用户已失效");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_customer_dialog_bg_layout:
            case R.id.act_later_call:
            case R.id.act_now_call:
                // The backdrop, later and now buttons all close the dialog, and only the now
                // button dials cust first.
                if (v.getId()==R.id.act_now_call){
                    call(cust);
                }
                upDialog();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging and empties the list before the request is sent, so a refresh always
        // starts from page one.
        currPage = 1;
        isRefresh = true;
        customers.clear();
        requestList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances the page before requesting; requestList's callbacks undo this when nothing
        // comes back or the request fails.
        currPage++;
        isRefresh = false;
        requestList();
    }

    private void showEdit() {
        baseTitle.getLeftText().setTextColor(Color.parseColor("#464646"));
        // The left title becomes a cancel button that clears the selection, unchecks every adapter
        // row, hides the bottom bar and leaves edit mode.
        registerTitleLiftText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerMap.clear();
                bottomTv.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerMap.size() + "</font>个客户"));
                initChose(true);
                for (Customer contact : todoAdapter.getCustomers()) {
                    contact.isCb = false;
                }
                hideEdit();
            }
        });

        rightTv.setText("删除");
        // The right title turns into delete, which needs at least one selection and then asks for
        // confirmation before requestDel.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerMap.size() <= 0) {
                    UIUtils.toastShort("请选择至少一条记录");
                } else {
                    UIUtils.alert(TodoAct.this, "删除客户后将无法恢复", "是否继续删除", "暂不删除", "继续删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                    // Checks the map again before deleting, because requestDel
                                    // needs a non-empty selection.
                                    if (customerMap.size() > 0) {
                                        requestDel();
                                    }
                                }
                            });
                }
            }
        });
        // Switches the adapter's rows into selectable mode; the item clicks then toggle
        // customerMap instead of opening details.
        todoAdapter.setEdit(true);
        todoAdapter.notifyDataSetChanged();
    }

    private void hideEdit() {
        // Clears the selection and every customer's isCb flag so no row stays checked after edit
        // mode ends.
        customerMap.clear();
        for (Customer contact : customers) {
            contact.isCb = false;
        }
        bottomTv.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerMap.size() + "</font>个客户"));
        initChose(true);
        registerTitleBack();
        rightTv.setText("编辑");
        // Enables edit only when there is something to edit: waiting uses the passed wait count,
        // prospects and signed use the loaded size, and other types leave the button's state as it
        // was.
        switch (currType) {
            case C_LOADING_TODO_TYPE:
                // For the waiting type without a follow extra, setTouch is not called here.
                if (customerFollow != null && customerFollow.wait_count != null) {
                    setTouch(customerFollow.wait_count.count, rightTv);
                }
                break;
            case C_INTENTION_TYPE:
                setTouch(customers.size(), rightTv);
                break;
            case C_INS_ORDER_TYPE:
                setTouch(customers.size(), rightTv);
                break;
            default:
                break;
        }
        // Tapping edit enters edit mode and shows the bottom bar with the chosen count.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit();
                initChose(false);
            }
        });
        if (todoAdapter != null) {
            todoAdapter.setEdit(false);
            todoAdapter.notifyDataSetChanged();
        }
    }

    private void setTouch(int num, TextView tv) {
        // Any count of 0 or less greys the button out and disables it.
        if (num > 0) {
            tv.setTextColor(Color.parseColor("#464646"));
            tv.setEnabled(true);
        } else {
            tv.setTextColor(Color.parseColor("#CCCCCC"));
            tv.setEnabled(false);
        }
    }

    private void initChose(boolean isChose) {
        // true hides the bottom bar with the chosen count and false shows it.
        if (isChose) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    // 删除
    private void requestDel() {
        UIUtils.showLoadingDialog(this);
        // Empties the shared builder so ids from an earlier attempt are not sent again.
        ids.setLength(0);
        for (Customer customer : customerMap.values()) {
            ids.append(customer.id);
            ids.append(",");
        }
        // Ids are joined with a trailing comma that substring drops, e.g. ids 7 and 9 give "7,9,"
        // and send "7,9". The map must not be empty, or substring(0, -1) throws; both callers
        // check size first. The ids builder is a field and is emptied before each request.
        CustomerApi.del(ids.substring(0, ids.length() - 1), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the loading dialog shown at the start of requestDel.
                UIUtils.dismissLoadingDialog();
                ids.setLength(0);
                customerMap.clear();
                // Sets CustomerAllAct's static isRef flag, and RESULT_OK lets the caller of this
                // screen see that data changed.
                CustomerAllAct.isRef=true;
                setResult(RESULT_OK);
                // Reloads from page one so deleted customers disappear.
                onPullDownToRefresh(listView);
                bottomTv.setText("已选择了0个客户");
                // For the waiting type, this also shows the prompt and hides the search bar.
                if (currType == C_LOADING_TODO_TYPE) {
                    requestCustomerCount();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CallService runs its own permission request, so the outcome has to be forwarded for a
        // pending call to continue.
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used both for the detail screen and for the call feedback screen;
        // either returning OK reloads the list and passes RESULT_OK on.
        if (requestCode == REQUEST_CALL_BACK_CODE && resultCode == RESULT_OK) {
            //有修改时刷新
            onPullDownToRefresh(listView);//刷新数据
            setResult(RESULT_OK);
        } else {
            // Other results with CallService's request code go to CallService.
            if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
                XLog.d(TAG, "resultCode:" + resultCode);
                CallService.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void requestCustomerCount() {
        // Fetches the waiting count, then shows it in the prompt and hides the search bar, the
        // same as when a follow extra is supplied.
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Customer customer = (Customer) obj;
                assert customer != null;
                promptTv.setText(Html.fromHtml("您当前还有<font color='#F86000'>" + customer.wait_count.count + "</font>个客户等待跟进"));
                promptTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 关于dialog 动画集合
     */
    public AlphaAnimation getAlphaDown(){
        // Each animation is built on first use and cached in its field, so repeated dialogs reuse
        // the same instances.
        if (alphaDown==null){
            // Fade-in over 300 ms; fillAfter keeps the backdrop fully opaque once it ends.
            alphaDown=new AlphaAnimation(0f,1.0f);
            alphaDown.setDuration(300);
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }
    public AlphaAnimation getAlphaUp(){
        if (alphaUp==null){
            // Fade-out over 300 ms without fillAfter; upDialog hides the container once it has
            // run.
            alphaUp=new AlphaAnimation(1f,0f);
            alphaUp.setDuration(300);
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }
    public TranslateAnimation getDownTrans(){
        if (translateDown==null){
            // Slides the panel from one of its own heights above its place down into position, and
            // fillAfter keeps it there.
            translateDown =new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }
    public TranslateAnimation getUpTrans(){
        if (translateUp==null){
            // Slides the panel up by its own height over 300 ms, matching the delay upDialog waits
            // before hiding the container.
            translateUp =new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    /* =========================== 调用电话功能************************/
    TodoAdapter.PhoneWindow phoneWindow;

    private void call(final Customer customer) {
        // First shows the mobile number with cancel and call buttons, and nothing is dialled
        // unless call is pressed.
        UIUtils.alert(this, null, customer.mobile, "取消", "呼叫",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt is dismissed before dialling starts; CallService reports back
                        // through the callback below.
                        UIUtils.dismissAlertDialog();
                        // 执行拨打逻辑
                        CallService.getInstance().initCall(TodoAct.this, customer.mobile, new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                                // After a successful call, the feedback screen opens for a result
                                // with the customer, and an OK result reloads the list.
                                startActivityForResult(new Intent(TodoAct.this, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", customer), REQUEST_CALL_BACK_CODE);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // Code -1 offers the app's system settings page so the phone
                                // permission can be turned on; code -2 shows a toast; other codes
                                // do nothing.
                                if (code == -1) {
                                    UIUtils.alert(TodoAct.this, null, "你未允许云帆获取拨号权限，您可以在系统设置中打开电话权限"
                                            , "取消", "去开启", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent localIntent = new Intent();
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // From API 9 the app details settings action takes a
                                                    // package URI; the older branch opens the settings
                                                    // class directly with the package name as an extra.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                        // Not reached on API 9 and above, since the first
                                                        // branch handles those.
                                                        localIntent.setAction(Intent.ACTION_VIEW);
                                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                                    }
                                                    startActivity(localIntent);
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            });
                                }else if (code == -2) {
                                    UIUtils.toastShort("号码有误");
                                }

                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the info dialog first and only finishes the activity when the dialog is
        // hidden.
        if (dialogLayout.isShown()){
            upDialog();
        }else {
            finish();
        }
    }

    public void upDialog(){
        bgLayout.startAnimation(getAlphaUp());
        dataLayout.startAnimation(getUpTrans());
        // The container is hidden only after the 300 ms animations finish, so the fade and slide
        // are visible.
        dialogLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(View.GONE);
            }
        },300);
    }

    public void downDialog(){
        // The container must be visible before the animations start, or they would not be seen.
        dialogLayout.setVisibility(View.VISIBLE);
        bgLayout.startAnimation(getAlphaDown());
        dataLayout.startAnimation(getDownTrans());
    }
}
