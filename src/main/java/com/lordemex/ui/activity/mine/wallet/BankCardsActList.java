/*
 * Shows the user's bank cards in a pull-to-refresh list and lets them add a card or unbind one
 * after entering a six-digit trading password. initData loads the cards through PriceApi.bankCard,
 * and BankAdapter renders them from the shared bankCards list. Tapping a row's bind text stores
 * card_id and opens a single-select dialog. itemOption first checks a lockout timestamp kept in
 * preferences, then slides in the password panel. onTextChanged keeps pas current, and the submit
 * button validates pas before requestUnBind sends it together with card_id.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements the refresh, item-click, dialog-option and password-text callbacks itself, so each
 * listener registered in initView points back to this activity.
 */
public class BankCardsActList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, DialogBuilder.OnItemOptionListener, BaseActivity.WTextWatcherICallback {

    private PullToRefreshListView listView;
    private BankAdapter bankAdapter;
    private DefaultView defaultView;
    /**
     * Option group id passed to addOptionArray when the dialog opens and compared in itemOption to
     * recognise the unbind choice.
     */
    private final int OPTION_UNBIND = 2;

    /**
     * Reset to 1 on pull-down and incremented on pull-up, but requestBankList sends no paging
     * argument.
     */
    private int page = 1;
    //是否刷新
    private boolean isRefresh = false;
    private DialogBuilder dialogBuilder;

    private RelativeLayout floatView;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private PasswordEditText passwordEditText;
    /**
     * Starts empty, so getCount returns 0 until the first load; each successful load replaces this
     * reference rather than appending to it.
     */
    private List<BankCard> bankCards = new ArrayList<>();
    private final String unbindOptions[] = {"解除绑定"};
    /**
     * Latest text of the password field, fed by onTextChanged and checked on submit.
     */
    private String pas = "";
    /**
     * Id of the card whose bind text was tapped last; requestUnBind reads it when it sends the
     * request.
     */
    private String  card_id = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_bank_cards_list);
        listView = findViewById(R.id.act_bank_card_list_view);

        // The footer is added here, before initAdapter first calls setAdapter.
        listView.getRefreshableView().addFooterView(LayoutInflater.from(this).inflate(R.layout.item_bank_card_foot_view, null));

        // Only pull-down is enabled, so onPullDownToRefresh is the refresh path the user can
        // trigger.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        defaultView = findViewById(R.id.act_bank_card_list_def_view);

        findViewById(R.id.view_wallet_withdraw_add_balance_layout).setOnClickListener(this);
        //单选弹窗
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);


        findViewById(R.id.act_bank_cards_close_icon).setOnClickListener(this);
        findViewById(R.id.cancle_tv).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_enter);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_exit);
        floatView = findViewById(R.id.act_bank_cards_follow_layout);
        floatView.setOnClickListener(this);

        passwordEditText = findViewById(R.id.act_pay_pwd_view);
        // Registers this activity as the watcher, so edits reach onTextChanged and update pas.
        setWTextWatcher(passwordEditText, this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("银行卡");
    }

    @Override
    protected void initData() {
        super.initData();
        requestBankList();
    }

    @Override
    public void onClick(View view) {
        // Cancel, submit and close share one branch that hides the panel and keypad; only submit
        // validates and sends the request first.
        switch (view.getId()) {
            case R.id.cancle_tv:
            case R.id.submit_tv:
            case R.id.act_bank_cards_close_icon:
                if (view.getId() == R.id.submit_tv) {
                    // An empty field and a short one get different toasts, e.g. 3 digits gives the
                    // length message; in both cases the panel stays open.
                    if (pas.length() == 0) {
                        UIUtils.toastShort("请输入交易密码");
                        return;
                    }

                    if (pas.length() < 6) {
                        UIUtils.toastShort("密码长度不够");
                        return;
                    }

                    // The request reads card_id and pas at the moment of the call, before the
                    // field is cleared.
                    requestUnBind();
                    passwordEditText.clear();
                }
                floatView.startAnimation(bottomOutAnim);
                // GONE is applied 250 ms later, so the exit animation can play while the panel is
                // still visible.
                floatView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatView.setVisibility(View.GONE);
                    }
                }, 250);
                UIUtils.hideKeypad(this, passwordEditText);

                break;
            case R.id.view_wallet_withdraw_add_balance_layout:
                // Request code 1 is not checked on return; onActivityResult reloads the list on
                // any RESULT_OK.
                startActivityForResult(new Intent(this, AddBankCardsAct.class), 1);
                break;
        }
    }

    /**
     * On success the list is reloaded and the lockout stamp is set to -1. ret -3 stores the
     * current time to start the ten-minute lockout, ret -1 offers either password setup or another
     * try, and any other code shows the server message.
     */
    private void requestUnBind() {
        PriceApi.unBindCard(card_id, pas, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                requestBankList();
                PreferencesUtil.putLong("save_time_ten_minute", -1L);
            }

            @Override
            public void onFail(int ret, String msg) {
                if (ret == -3) {
                    //三次输入错误
                    PreferencesUtil.putLong("save_time_ten_minute", System.currentTimeMillis());
                    UIUtils.alert(BankCardsActList.this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                } else if (ret == -1) {
                    UIUtils.alert(BankCardsActList.this, null, "交易密码错误，请重试", "忘记密码", "重新输入", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //设置密码
                            startActivity(new Intent(BankCardsActList.this, PayPwdAct.class));
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                            //弹起密码输入框
                            floatView.setVisibility(View.VISIBLE);
                            floatView.startAnimation(bottomInAnim);
                            floatView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openKeypad();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    UIUtils.toastShort(msg);
                }
            }
        });
    }

    /**
     * Row taps do nothing; unbinding starts only from each row's bind text.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Only onSuccess is overridden; it stops the refresh indicator and swaps in the new list.
     */
    private void requestBankList() {
        PriceApi.bankCard(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                listView.onRefreshComplete();
                // The callback data is cast unchecked to a list of BankCard.
                bankCards = (List<BankCard>) data;

                initAdapter();
            }
        });
    }


    /**
     * The first call creates and attaches the adapter, and later calls only notify it. This works
     * because the adapter reads the bankCards field on each call, so reassigning the field is
     * enough.
     */
    private void initAdapter() {

        if (null == bankAdapter) {
            bankAdapter = new BankAdapter();
            listView.setAdapter(bankAdapter);
        } else {
            bankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestBankList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page++;
        requestBankList();
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        if (optionGroup == OPTION_UNBIND) {
            //检查是否 需要等待
            long time = PreferencesUtil.getLong("save_time_ten_minute");
            if (time != -1 && time + 10 * 60 * 1000 > System.currentTimeMillis()) {
                UIUtils.alert(this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                return;
            }

            //弹起密码输入框
            floatView.setVisibility(View.VISIBLE);
            floatView.startAnimation(bottomInAnim);
            // Opens the keypad 500 ms after the panel starts sliding in.
            floatView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openKeypad();
                }
            }, 500);
        }

    }

    //密码改变监听
    @Override
    public void onTextChanged(android.view.View view, java.lang.String s) {
        // The keypad hides once 6 characters are entered, which leaves the submit button
        // reachable.
        pas = s;
        if (s.length() == 6) {
            UIUtils.hideKeypad(this, passwordEditText);
        }
    }

    /**
     * The field is made focusable and focused first, because showSoftInput only opens the keyboard
     * for a view that has focus.
     */
    public void openKeypad() {
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) passwordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEditText, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after returning from AddBankCardsAct, so a newly added card appears.
        if (resultCode == RESULT_OK) {
            requestBankList();
        }
    }

    /**
     * Every method reads the outer bankCards field directly, so it always shows the list most
     * recently assigned.
     */
    class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bankCards.size();
        }

        @Override
        public BankCard getItem(int i) {
            return bankCards.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {

            ViewHolder bankViews;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(BankCardsActList.this).inflate(R.layout.item_bank_view, null);
                bankViews = new ViewHolder();
                bankViews.bankIconIv = contentView.findViewById(R.id.item_bank_view_icon_iv);
                bankViews.bankNameTv = contentView.findViewById(R.id.item_bank_view_name_tv);
                bankViews.bankTypeTv = contentView.findViewById(R.id.item_bank_view_type_tv);
                bankViews.bankNumTv = contentView.findViewById(R.id.item_bank_view_num_tv);
                bankViews.bgImg = contentView.findViewById(R.id.item_bank_view_bg_iv);
                bankViews.bindTv = contentView.findViewById(R.id.view_wallet_bank_card_bind_tv);
                contentView.setTag(bankViews);
            } else {
                bankViews = (ViewHolder) contentView.getTag();
            }

            bankViews.bankNumTv.setText(getItem(position).card_num);
            bankViews.bankNameTv.setText(getItem(position).bank_name);
            // The type label is fixed text for every card.
            bankViews.bankTypeTv.setText("储蓄卡");

            // The logo is stretched with FIT_XY, while the background uses the shared options from
            // ImageUtils.getImageOptions(8).
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(bankViews.bankIconIv, getItem(position).bank_logo, imageOptions);
            x.image().bind(bankViews.bgImg, getItem(position).back_image, ImageUtils.getImageOptions(8));
            // A new listener is set on each bind, capturing this position, so a recycled row acts
            // on the card it currently shows.
            bankViews.bindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card_id = getItem(position).id;
                    // Shows the OPTION_UNBIND group; the user's choice comes back through
                    // itemOption.
                    dialogBuilder.addOptionArray(OPTION_UNBIND, unbindOptions).done().show();
                }
            });
            return contentView;
        }

        class ViewHolder {
            public TextView bankNumTv;
            public TextView bankNameTv;
            public TextView bankTypeTv;
            public ImageView bankIconIv;
            public ImageView bgImg;
            public TextView bindTv;
        }
    }
}
