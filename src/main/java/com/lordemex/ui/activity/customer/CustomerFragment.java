package com.lordemex.ui.activity.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.view.BackEventListener;
import com.lordemex.util.AsyncCallback;

import java.util.List;

public class CustomerFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2, BackEventListener {

    private final String TAG = "[CustomerFragment]";
    private BaseTitle baseTitle;
    private View baseView;
    private PullToRefreshScrollView scrollView;
    private TextView itemNumTv01, itemNumTv02, itemNumTv03, itemNumTv04, itemNumTv05, msgDot01, msgDot04;
    private StringBuilder sb = new StringBuilder();
    private Customer customer = new Customer();
    private RelativeLayout dialogLayout, blackBgLayout;
    private LinearLayout blackDataLayout;
    private ViewFlipper vf;
    private View vfView;
    private TextView redNumTv, itmeInsTv, itmeLootTv;
    private ImageView itemInsDot, itemLootDot;
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Not attached to the container. The fragment manager adds the returned view itself.
        baseView = inflater.inflate(R.layout.fragment_customer, viewGroup, false);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has bound the views that the callbacks write to.
        initData();
        registerReceivers();
    }

    private void initView() {
        baseTitle = (BaseTitle) baseView.findViewById(R.id.title);
        redNumTv = (TextView) baseView.findViewById(R.id.item_im_list_red_tv);
        baseTitle.setTitleContent("\u5ba2\u6237\u7ba1\u7406");
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_nav_message_black);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), MessageAct.class));
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });
        // Starts from the red-dot state held in MainAct. Later broadcasts change it.
        updateTitleMsg(MainAct.isShowRed);
        baseView.findViewById(R.id.fragment_customer_add_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_input_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_01).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_02).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_03).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_04).setOnClickListener(this);
        itemNumTv01 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_01);
        itemNumTv02 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_02);
        itemNumTv03 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_03);
        itemNumTv04 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_04);
        itemNumTv05 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_05);
        scrollView = (PullToRefreshScrollView) baseView.findViewById(R.id.fragment_customer_sv);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(this);
        baseView.findViewById(R.id.fragment_give_insurance_layout).setOnClickListener(this);
        itmeInsTv = (TextView) baseView.findViewById(R.id.fragment_give_insurance_tv);
        itemInsDot = (ImageView) baseView.findViewById(R.id.fragment_give_insurance_dot);
        baseView.findViewById(R.id.fragment_loot_layout).setOnClickListener(this);
        itmeLootTv = (TextView) baseView.findViewById(R.id.fragment_loot_tv);
        itemLootDot = (ImageView) baseView.findViewById(R.id.fragment_loot_dot);
        msgDot01 = (TextView) baseView.findViewById(R.id.fragment_customer_item_msg_01);
        msgDot04 = (TextView) baseView.findViewById(R.id.fragment_customer_item_msg_04);
        dialogLayout = (RelativeLayout) baseView.findViewById(R.id.fragment_customer_dialog_layout);
        blackBgLayout = (RelativeLayout) baseView.findViewById(R.id.fragment_customer_dialog_bg_layout);
        blackBgLayout.setOnClickListener(this);
        blackDataLayout = (LinearLayout) baseView.findViewById(R.id.fragment_customer_dialog_data_layout);
        baseView.findViewById(R.id.fragment_customer_dialog_input_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_dialog_add_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_loot_dialog_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_small_date).setOnClickListener(this);
        vf = (ViewFlipper) baseView.findViewById(R.id.vf);
        vfView = (LinearLayout) baseView.findViewById(R.id.vf_layout);
    }

    public void initData() {
        // Counts and the course list are loaded only for a logged-in user.
        if (App.getsInstance().isLogin()) {
            requestCustomerCount();
            requestCustomerCourse();
        }
    }

    private void requestCustomerCount() {
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stops the pull-to-refresh spinner. This happens only on success.
                scrollView.onRefreshComplete();
                customer = (Customer) obj;
                int waitCount = Integer.valueOf(customer.wait_count.not_read_count);
                // The unread badge is capped at two digits: 42 shows "42", 99 shows "99", 150
                // shows "99+". Zero or less hides the badge.
                if (waitCount > 0) {
                    msgDot01.setVisibility(View.VISIBLE);
                    if (waitCount <= 99) {
                        msgDot01.setText(String.valueOf(customer.wait_count.not_read_count));
                    } else {
                        msgDot01.setText("99+");
                    }
                } else {
                    msgDot01.setVisibility(View.GONE);
                }
                // The one shared builder must be cleared after each label is built; if a
                // setLength(0) is skipped, the next label carries the previous text, e.g. "(3)(5)"
                // instead of "(5)".
                itemNumTv01.setText(sb.append("(").append(customer.wait_count.count).append(")").toString());
                sb.setLength(0);
                itemNumTv02.setText(sb.append("(").append(customer.nearest_count.count).append(")").toString());
                sb.setLength(0);
                itemNumTv03.setText(sb.append("(").append(customer.attention_count.count).append(")").toString());
                sb.setLength(0);
                int policyCount = Integer.valueOf(customer.policy_count.not_read_count);
                if (policyCount > 0) {
                    msgDot04.setVisibility(View.VISIBLE);
                    if (policyCount <= 99) {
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
                // The empty-state dialog opens only when there are no customers at all, and only
                // if it is not already on screen, so a pull-to-refresh does not restart its
                // entrance animation.
                if (customer.all_count.count <= 0 && !dialogLayout.isShown()) {
                    downDialog();
                }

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
                // The ticker area is hidden when the course list is empty.
                if (dataList.size() > 0) {
                    vfView.setVisibility(View.VISIBLE);
                    setCourse(dataList);
                } else {
                    vfView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setCourse(final List<Customer> course) {
        for (int i = 0; i < course.size(); i++) {
            final Customer cus = course.get(i);
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.follow_view, null);
            final TextView textView = (TextView) view.findViewById(R.id.fv_text);
            textView.setText(cus.title);
            // The link travels in the view's tag and is read back by clickListener.
            textView.setTag(cus.url);
            textView.setOnClickListener(clickListener);
            vf.addView(view);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            // Entries with an empty or null link do nothing when tapped.
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", url));
            }
        }
    };

    /**
     * Sends a read status to the server, then reloads the counts so the unread badges reflect it.
     */
    public void requestReadStatus(final int status) {
        CustomerApi.readStatus(status, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                requestCustomerCount();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE, so the dot keeps its space in the title bar.
     */
    public void updateTitleMsg(boolean isShow) {
        if (isShow) {
            baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
        } else {
            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every action on this screen needs a logged-in user. Otherwise the tap goes to login.
        if (App.getsInstance().isLogin()) {
            switch (v.getId()) {
                case R.id.fragment_give_insurance_layout:
                    // The null check skips the read request when this count field has not been
                    // filled by a count response. The screen opens either way.
                    if (customer.gift_count != null && Integer.valueOf(customer.gift_count.not_read_count) > 0) {
                        requestReadStatus(6);
                    }
                    getActivity().startActivity(new Intent(getActivity(), GiveCustomerInsuranceAct.class));
                    break;
                case R.id.fragment_loot_layout:
                    if (customer.drop_count != null && Integer.valueOf(customer.drop_count.not_read_count) > 0) {
                        requestReadStatus(7);
                    }
                    getActivity().startActivity(new Intent(getActivity(), GodLockAct.class));
                    break;
                case R.id.fragment_customer_add_tv:
                case R.id.fragment_customer_dialog_add_tv:
                    startActivityForResult(new Intent(getActivity(), AddOrEditCustomerAct.class)
                            .putExtra("EXTRA_IS_TYPE", 1), 3);
                    AppMobclickAgent.onEvent(getActivity(), "clientAdd");
                    if (dialogLayout.isShown()) {
                        // Waits 300 ms before closing the dialog, and upDialog waits another 300
                        // ms, so the dialog is fully gone about 600 ms after the tap.
                        dialogLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upDialog();
                            }
                        }, 300);
                    }
                    break;
                case R.id.fragment_customer_input_tv:
                case R.id.fragment_customer_dialog_input_tv:
                    startActivityForResult(new Intent(getActivity(), PhoneContactsAct.class)
                            .putExtra("is_chose_type", false), 1);
                    AppMobclickAgent.onEvent(getActivity(), "clientImport");
                    if (dialogLayout.isShown()) {
                        dialogLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upDialog();
                            }
                        }, 300);
                    }
                    break;
                case R.id.fragment_customer_list_item_layout:
                    startActivityForResult(new Intent(getActivity(), CustomerAllAct.class), 5);
                    AppMobclickAgent.onEvent(getActivity(), "clientAll");
                    break;
                case R.id.fragment_customer_list_item_layout_01:
                    if (customer.wait_count != null && Integer.valueOf(customer.wait_count.not_read_count) > 0) {
                        requestReadStatus(1);
                    }
                    startActivityForResult(new Intent(getActivity(), TodoAct.class)
                            .putExtra("EXTRA_CUSTOMER_FOLLOW", customer)
                            .putExtra("EXTRA_CUSTOMER_TYPE", TodoAct.C_LOADING_TODO_TYPE), 6);
                    AppMobclickAgent.onEvent(getActivity(), "clientWait");
                    break;
                case R.id.fragment_customer_list_item_layout_02:
                    // The recent view is the only one that also sends
                    // EXTRA_CUSTOMER_FOLLOW_RECENT.
                    startActivityForResult(new Intent(getActivity(), TodoAct.class)
                            .putExtra("EXTRA_CUSTOMER_FOLLOW_RECENT", TodoAct.C_RECENT_TODO_TYPE)
                            .putExtra("EXTRA_CUSTOMER_FOLLOW", customer)
                            .putExtra("EXTRA_CUSTOMER_TYPE", TodoAct.C_LATELY_TODO_TYPE), 7);
                    AppMobclickAgent.onEvent(getActivity(), "clientRecently");
                    break;
                case R.id.fragment_customer_list_item_layout_03:
                    startActivityForResult(new Intent(getActivity(), TodoAct.class)
                            .putExtra("EXTRA_CUSTOMER_FOLLOW", customer)
                            .putExtra("EXTRA_CUSTOMER_TYPE", TodoAct.C_INTENTION_TYPE), 8);
                    AppMobclickAgent.onEvent(getActivity(), "clientPossible");
                    break;
                case R.id.fragment_customer_list_item_layout_04:
                    if (customer.policy_count != null && Integer.valueOf(customer.policy_count.not_read_count) > 0) {
                        requestReadStatus(4);
                    }
                    startActivityForResult(new Intent(getActivity(), TodoAct.class)
                            .putExtra("EXTRA_CUSTOMER_FOLLOW", customer)
                            .putExtra("EXTRA_CUSTOMER_TYPE", TodoAct.C_INS_ORDER_TYPE), 9);
                    AppMobclickAgent.onEvent(getActivity(), "clientOrder");
                    break;
                case R.id.fragment_small_date:
                // Tapping the dark background or this entry closes the dialog.
                case R.id.fragment_customer_dialog_bg_layout:
                    upDialog();
                    break;
                case R.id.fragment_loot_dialog_tv:
                    getActivity().startActivity(new Intent(getActivity(), MainAct.class));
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only the result code, not the request code, so any screen started from here that
        // returns RESULT_OK reloads the counts.
        switch (resultCode) {
            case Activity.RESULT_OK:
                requestCustomerCount();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sb != null) {
            sb.setLength(0);
            sb = null;
        }
        // Unregisters from the same activity it was registered with in registerReceivers.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestCustomerCount();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    private AlphaAnimation alphaDown;
    private AlphaAnimation alphaUp;

    private TranslateAnimation translateDown;
    private TranslateAnimation translateUp;

    public AlphaAnimation getAlphaDown() {
        if (alphaDown == null) {
            // Created once and reused. Fill-after keeps the background fully opaque once the
            // fade-in ends.
            alphaDown = new AlphaAnimation(0, 1);
            alphaDown.setDuration(300);
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }

    public AlphaAnimation getAlphaUp() {
        if (alphaUp == null) {
            alphaUp = new AlphaAnimation(1, 0);
            alphaUp.setDuration(300);
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }

    public TranslateAnimation getDownTrans() {
        if (translateDown == null) {
            // Offsets are fractions of the view's own height. A start Y of -1 puts the panel one
            // full height above its place, so it slides down into view.
            translateDown = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }

    public TranslateAnimation getUpTrans() {
        if (translateUp == null) {
            // The reverse of getDownTrans: moves from its place to one full height above, sliding
            // the panel up and out.
            translateUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    public void upDialog() {
        blackBgLayout.startAnimation(getAlphaUp());
        blackDataLayout.startAnimation(getUpTrans());
        // Hides the dialog only after the 300 ms exit animations end. alphaUp and translateUp do
        // not fill after, so without this the panel would snap back to full view when they finish.
        dialogLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(View.GONE);
            }
        }, 300);
    }

    public void downDialog() {
        // The container must be visible before its children animate, or the entrance animations
        // play on a hidden view.
        dialogLayout.setVisibility(View.VISIBLE);
        blackBgLayout.startAnimation(getAlphaDown());
        blackDataLayout.startAnimation(getDownTrans());
    }

    @Override
    public boolean handleBackEvent() {
        if (dialogLayout.isShown()) {
            upDialog();
            return true;
        } else {
            return false;
        }
    }

    private void registerReceivers() {
        // The receiver object is built once, but it is registered each time this runs. It is
        // called from onActivityCreated.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Message msg = null;
                    if (intent.hasExtra("message")) {
                        msg = (Message) intent.getExtras().get("message");
                    }
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.sns_unread_count_action":
                        case "com.lordemex.ui.sns_unread_count_message":
                            if (msg != null) {
                                // A positive numeric count replaces the title's red dot with a
                                // number badge capped at "99+". msg.content must parse as an
                                // integer.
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
                                redNumTv.setVisibility(View.GONE);
                                baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
                            }
                            break;
                        // Hides only the red dot. The number badge keeps its last state.
                        case "com.lordemex.ui.sns_unread_count_no_message":
                            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.sns_unread_count_action");
        filter.addAction("com.lordemex.ui.sns_unread_count_message");
        filter.addAction("com.lordemex.ui.sns_unread_count_no_message");
        getActivity().registerReceiver(receiver, filter);
    }
}
