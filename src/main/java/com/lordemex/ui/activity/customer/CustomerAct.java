package com.lordemex.ui.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.view.BackEventListener;
import com.lordemex.util.AsyncCallback;

import java.util.List;

/**
 * Customer management screen: per-category counts, unread badges, a flipping list of course links,
 * and a drop-down dialog shown when there are no customers at all.
 */
public class CustomerAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, BackEventListener {

    private final String TAG = "[CustomerFragment]";
    private PullToRefreshScrollView scrollView;
    /**
     * Shared builder for the "(n)" labels. It is cleared with setLength(0) after each use, or the
     * next label would start with the previous one.
     */
    private StringBuilder sb = new StringBuilder();
    private TextView itemNumTv01, itemNumTv02, itemNumTv03, itemNumTv04, itemNumTv05, redNumTv;
    private ImageView itemInsDot, itemLootDot;
    private TextView itmeInsTv, itmeLootTv;
    private RelativeLayout dialogLayout, blackBgLayout;
    private LinearLayout blackDataLayout;
    private TextView msgDot01, msgDot04;
    private BroadcastReceiver receiver;

    private TranslateAnimation translateUp, translateDown;
    private AlphaAnimation alphaUp, alphaDown;
    private ViewFlipper vf;
    /**
     * Starts empty so click handlers can run before the first count response. They null-check each
     * sub-count before reading it.
     */
    private Customer customer = new Customer();
    private BaseTitle baseTitle;

    private View vfView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.fragment_customer);
        findViewById(R.id.fragment_customer_add_tv).setOnClickListener(this);
        findViewById(R.id.fragment_customer_input_tv).setOnClickListener(this);
        findViewById(R.id.fragment_customer_list_item_layout).setOnClickListener(this);
        findViewById(R.id.fragment_customer_list_item_layout_01).setOnClickListener(this);
        findViewById(R.id.fragment_customer_list_item_layout_02).setOnClickListener(this);
        findViewById(R.id.fragment_customer_list_item_layout_03).setOnClickListener(this);
        findViewById(R.id.fragment_customer_list_item_layout_04).setOnClickListener(this);
        itemNumTv01 = (TextView) findViewById(R.id.fragment_customer_item_num_01);
        itemNumTv02 = (TextView) findViewById(R.id.fragment_customer_item_num_02);
        itemNumTv03 = (TextView) findViewById(R.id.fragment_customer_item_num_03);
        itemNumTv04 = (TextView) findViewById(R.id.fragment_customer_item_num_04);
        itemNumTv05 = (TextView) findViewById(R.id.fragment_customer_item_num_05);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.fragment_customer_sv);
        // Only pull-down refresh is enabled; onPullUpToRefresh does nothing.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(CustomerAct.this);

        findViewById(R.id.fragment_give_insurance_layout).setOnClickListener(this);
        itmeInsTv = (TextView) findViewById(R.id.fragment_give_insurance_tv);
        itemInsDot = (ImageView) findViewById(R.id.fragment_give_insurance_dot);
        findViewById(R.id.fragment_loot_layout).setOnClickListener(this);
        itmeLootTv = (TextView) findViewById(R.id.fragment_loot_tv);
        itemLootDot = (ImageView) findViewById(R.id.fragment_loot_dot);

        msgDot01 = (TextView) findViewById(R.id.fragment_customer_item_msg_01);
        msgDot04 = (TextView) findViewById(R.id.fragment_customer_item_msg_04);

        dialogLayout = (RelativeLayout) findViewById(R.id.fragment_customer_dialog_layout);
        blackBgLayout = (RelativeLayout) findViewById(R.id.fragment_customer_dialog_bg_layout);
        blackBgLayout.setOnClickListener(this);
        blackDataLayout = (LinearLayout) findViewById(R.id.fragment_customer_dialog_data_layout);
        findViewById(R.id.fragment_customer_dialog_input_tv).setOnClickListener(this);
        findViewById(R.id.fragment_customer_dialog_add_tv).setOnClickListener(this);

        findViewById(R.id.fragment_loot_dialog_tv).setOnClickListener(this);

        findViewById(R.id.fragment_small_date).setOnClickListener(this);
        vf = (ViewFlipper) findViewById(R.id.vf);
        vfView = (LinearLayout) findViewById(R.id.vf_layout);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        registerTitleBack();
        redNumTv = (TextView) findViewById(R.id.item_im_list_red_tv);
        baseTitle.setTitleContent("客户管理");
    }

    @Override
    protected void initData() {
        super.initData();
        registerReceivers();
        // Signed-out users keep the static layout. Any tap on it goes to login instead.
        if (App.getsInstance().isLogin()) {
            requestCustomerCount();
            requestCustomerCourse();
        }
    }

    private void requestCustomerCount() {
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (sb == null) {
                    return;
                }
                // Ends the spinner whether this load came from a pull or from initData.
                scrollView.onRefreshComplete();
                customer = (Customer) obj;

                // not_read_count is parsed from a string, so a non-numeric value throws
                // NumberFormatException. Badges cap at two digits: 7 shows "7", 150 shows "99+".
                int waitUnread = Integer.valueOf(customer.wait_count.not_read_count);
                if (waitUnread > 0) {
                    msgDot01.setVisibility(View.VISIBLE);
                    if (waitUnread <= 99) {
                        msgDot01.setText(String.valueOf(customer.wait_count.not_read_count));
                    } else {
                        msgDot01.setText("99+");
                    }
                } else {
                    msgDot01.setVisibility(View.GONE);
                }

                // A count of 12 renders as "(12)".
                itemNumTv01.setText(sb.append("(").append(customer.wait_count.count).append(")").toString());
                sb.setLength(0);
                itemNumTv02.setText(sb.append("(").append(customer.nearest_count.count).append(")").toString());
                sb.setLength(0);
                itemNumTv03.setText(sb.append("(").append(customer.attention_count.count).append(")").toString());
                sb.setLength(0);
                int policyUnread = Integer.valueOf(customer.policy_count.not_read_count);
                if (policyUnread > 0) {
                    msgDot04.setVisibility(View.VISIBLE);
                    if (policyUnread <= 99) {
                        msgDot04.setText(String.valueOf(customer.policy_count.not_read_count));
                    } else {
                        msgDot04.setText("99+");
                    }
                } else {
                    msgDot04.setVisibility(View.GONE);
                }
                itemNumTv04.setText(sb.append("(").append(customer.policy_count.count).append(")").toString());
                sb.setLength(0);
                itemNumTv05.setText(sb.append("(").append(customer.all_count.count).append(")").toString());
                sb.setLength(0);
                // The empty-state dialog drops only when there are no customers and it is not
                // already showing, so repeat refreshes don't replay the animation.
                if (customer.all_count.count <= 0 && !dialogLayout.isShown()) {
                    downDialog();
                }

                // These two counters show a bare number, and their unread marker is a dot with no
                // count.
                itmeInsTv.setText(String.valueOf(customer.gift_count.count));
                if (Integer.valueOf(customer.gift_count.not_read_count) > 0) {
                    itemInsDot.setVisibility(View.VISIBLE);
                } else {
                    itemInsDot.setVisibility(View.GONE);

                }

                itmeLootTv.setText(String.valueOf(customer.drop_count.count));
                if (Integer.valueOf(customer.drop_count.not_read_count) > 0) {
                    itemLootDot.setVisibility(View.VISIBLE);
                } else {
                    itemLootDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }

    private void requestCustomerCourse() {
        CustomerApi.customerCourse(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Customer> dataList = (List<Customer>) obj;
                // An empty list hides the whole flipper block.
                if (dataList.size() > 0) {
                    vfView.setVisibility(View.VISIBLE);
                    setCourse(dataList);
                } else {
                    vfView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One row per entry is added to the flipper. Rows already in it are kept.
     */
    public void setCourse(List<Customer> course) {
        for (int i = 0; i < course.size(); i++) {
            Customer cus = course.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.follow_view, null);
            TextView textView = (TextView) view.findViewById(R.id.fv_text);
            textView.setText(cus.title);
            // The URL rides on the view tag, so one shared listener serves every row.
            textView.setTag(cus.url);
            textView.setOnClickListener(clickListener);
            vf.addView(view);
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            // Rows without a URL ignore taps.
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(CustomerAct.this, H5Act.class).putExtra("url", url));
            }
        }
    };

    /**
     * Marks one category as read on the server, then reloads the counts so the badges refresh. The
     * click handler sends 1 for wait, 4 for policy, 6 for gift and 7 for drop.
     */
    public void requestReadStatus(int type) {
        CustomerApi.readStatus(type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                requestCustomerCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every action needs a login. Otherwise the tap only opens login.
        if (App.getsInstance().isLogin()) {
            switch (v.getId()) {
                case R.id.fragment_customer_add_tv://添加
                case R.id.fragment_customer_dialog_add_tv:
                    startActivityForResult(new Intent(CustomerAct.this, AddOrEditCustomerAct.class).putExtra("EXTRA_IS_TYPE", AddOrEditCustomerAct.CUSTOMER_ADD), 3);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientAdd");
                    // Dismissal waits 300 ms, so the new screen starts before the dialog slides
                    // away.
                    if (dialogLayout.isShown()) {
                        dialogLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upDialog();
                            }
                        }, 300);
                    }
                    break;
                case R.id.fragment_customer_input_tv://导入
                case R.id.fragment_customer_dialog_input_tv:
                    startActivityForResult(new Intent(CustomerAct.this, PhoneContactsAct.class).putExtra("is_chose_type", false), 1);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientImport");

                    if (dialogLayout.isShown()) {
                        dialogLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upDialog();
                            }
                        }, 300);
                    }
                    break;
                case R.id.fragment_customer_list_item_layout://全部
                    startActivityForResult(new Intent(CustomerAct.this, CustomerAllAct.class), 5);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientAll");
                    break;
                case R.id.fragment_customer_dialog_bg_layout://点击空白
                case R.id.fragment_small_date://dialog_点击消失
                    upDialog();
                    break;
                case R.id.fragment_customer_list_item_layout_01://未跟进
                    // Read status is sent only when something is unread, but the screen opens
                    // either way. The whole Customer goes as an extra, so it must stay
                    // serializable or parcelable.
                    if (customer.wait_count != null && Integer.valueOf(customer.wait_count.not_read_count) > 0) {
                        requestReadStatus(1);
                    }
                    startActivityForResult(new Intent(CustomerAct.this, TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW", customer).putExtra("EXTRA_CUSTOMER_TYPE", 1), 6);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientWait");
                    break;
                case R.id.fragment_customer_list_item_layout_02://即时
                    startActivityForResult(new Intent(CustomerAct.this, TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW_RECENT", 5).putExtra("EXTRA_CUSTOMER_FOLLOW", customer).putExtra("EXTRA_CUSTOMER_TYPE", 2), 7);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientRecently");
                    break;
                case R.id.fragment_customer_list_item_layout_03://可能性
                    startActivityForResult(new Intent(CustomerAct.this, TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW", customer).putExtra("EXTRA_CUSTOMER_TYPE", 3), 8);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientPossible");
                    break;
                case R.id.fragment_customer_list_item_layout_04://保单

                    if (customer.policy_count != null && Integer.valueOf(customer.policy_count.not_read_count) > 0) {
                        requestReadStatus(4);
                    }
                    startActivityForResult(new Intent(CustomerAct.this, TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW", customer).putExtra("EXTRA_CUSTOMER_TYPE", 4), 9);
                    AppMobclickAgent.onEvent(CustomerAct.this, "clientOrder");
                    break;
                case R.id.fragment_give_insurance_layout:
                    if (customer.gift_count != null && Integer.valueOf(customer.gift_count.not_read_count) > 0) {
                        requestReadStatus(6);
                    }
                    startActivity(new Intent(CustomerAct.this, GiveCustomerInsuranceAct.class));
                    break;
                case R.id.fragment_loot_layout:
                    if (customer.drop_count != null && Integer.valueOf(customer.drop_count.not_read_count) > 0) {
                        requestReadStatus(7);
                    }
                    startActivity(new Intent(CustomerAct.this, GodLockAct.class));
                    break;
                case R.id.fragment_loot_dialog_tv:
                    startActivity(new Intent(CustomerAct.this, MainAct.class));
                    if (dialogLayout.isShown()) {
                        dialogLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upDialog();
                            }
                        }, 300);
                    }
                    break;
            }
        } else {
            App.getsInstance().goLogin();
        }
    }

    /**
     * Built lazily and reused on every show. The 300 ms duration matches the hide delay in
     * upDialog and the click handlers.
     */
    public AlphaAnimation getAlphaDown() {
        if (alphaDown == null) {
            alphaDown = new AlphaAnimation(0.0f, 1.0f);
            alphaDown.setDuration(300);
            // fillAfter keeps the backdrop fully opaque once the fade-in ends.
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }

    public AlphaAnimation getAlphaUp() {
        if (alphaUp == null) {
            alphaUp = new AlphaAnimation(1.0f, 0.0f);
            alphaUp.setDuration(300);
            // Without fillAfter, views snap back when it ends, so upDialog hides the layout after
            // the same 300 ms.
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }


    public TranslateAnimation getDownTrans() {
        if (translateDown == null) {
            // Slides the panel from one own height above down into place.
            translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }

    public TranslateAnimation getUpTrans() {
        if (translateUp == null) {
            // Reverse of getDownTrans: moves the panel up by its own height.
            translateUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    /**
     * GONE is set only after both 300 ms exit animations. Hiding first would cut them off.
     */
    public void upDialog() {
        blackBgLayout.startAnimation(getAlphaUp());
        blackDataLayout.startAnimation(getUpTrans());
        dialogLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(View.GONE);
            }
        }, 300);
    }

    public void downDialog() {
        // Must be visible before the animations start, or they would not be seen.
        dialogLayout.setVisibility(View.VISIBLE);
        blackBgLayout.startAnimation(getAlphaDown());
        blackDataLayout.startAnimation(getDownTrans());
    }

    /**
     * true: 显示红点
     * false: 隐藏红点
     * @param isShow
     */
    public void updateTitleMsg(boolean isShow) {
        if (isShow) {
            baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the title keeps its layout space.
            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public boolean handleBackEvent() {
        // Back is consumed only to close the dialog. Returning false leaves normal back handling
        // to run.
        boolean isProcessed = false;
        if (dialogLayout.isShown()) {
            upDialog();
            isProcessed = true;
        }
        return isProcessed;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (App.getsInstance().isLogin()) {
            requestCustomerCount();
        } else {
            // No request will end the spinner here, so it is stopped directly.
            scrollView.onRefreshComplete();
            App.getsInstance().goLogin();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            requestCustomerCount();
        }
    }

    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The message extra is optional. A null msg is its own case below.
                    Message msg = null;
                    if (intent.hasExtra("message")) {
                        msg = (Message) intent.getExtras().get("message");
                    }
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.sns_unread_count_action":
                        case "com.lordemex.ui.sns_unread_count_message":
                            if (msg != null) {
                                // content is a numeric string. A positive count shows the number
                                // badge and hides the plain dot. Zero hides the badge and leaves
                                // the dot as it was.
                                if (msg.content != null && Integer.valueOf(msg.content) > 0) {
                                    redNumTv.setVisibility(View.VISIBLE);
                                    baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                                    if (Integer.valueOf(msg.content) > 99) {
                                        redNumTv.setText("99+");
                                    } else {
                                        redNumTv.setText(msg.content);
                                    }
                                } else {
                                    redNumTv.setVisibility(View.GONE);
                                }
                            } else {
                                // No message at all: the number badge is hidden and only the plain
                                // dot shows.
                                redNumTv.setVisibility(View.GONE);
                                baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
                            }
                            break;
                        case "com.lordemex.ui.sns_unread_count_no_message":
                            // Hides only the dot; the number badge stays as it was.
                            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                            break;

                    }
                }

            };
        }
        // Registered from initData and unregistered in onDestroy. A single receiver instance is
        // created and reused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.sns_unread_count_action");
        filter.addAction("com.lordemex.ui.sns_unread_count_message");
        filter.addAction("com.lordemex.ui.sns_unread_count_no_message");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sb != null) {
            sb.setLength(0);
            sb = null;
        }
        // receiver is non-null only once registerReceivers has run, so unregistering happens only
        // in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
