/*
 * Shows an order's current payable amount and lets the user type a new price, then sends that
 * price for the order after a confirmation dialog. The order comes in through the EXTRA_ORDER
 * extra, and its id is reused when the change request is sent. The soft keyboard is opened shortly
 * after the data loads and is hidden before any dialog appears or the screen closes. On a
 * successful change the screen returns RESULT_OK to its caller, and every exit uses the
 * bottom-dialog animation set in finish().
 */
package com.lordemex.ui.activity.mall.order;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.InputUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class ChangePriceAct extends BaseActivity {

    /**
     * Created on first use in showKeyBox; hideKeyBox does nothing while this is still null.
     */
    private InputMethodManager imm;

    public static final String EXTRA_ORDER = "order";
    private EditText changePriceEdt;
    private TextView orderNowPriceTv;
    private Order order;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_change_price);
        // Full width but only as tall as its content, so the screen sits over the previous one
        // like a dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        orderNowPriceTv = (TextView) findViewById(R.id.act_change_price_now_price_tv);
        changePriceEdt = (EditText) findViewById(R.id.act_change_price_et);
        changePriceEdt.setText("");
        changePriceEdt.setHint("请输入新的价格");
        findViewById(R.id.act_change_back_view).setOnClickListener(this);
        findViewById(R.id.act_change_ok_tv).setOnClickListener(this);
        // Hands the edit box to InputUtil.setPriceEt with 5000000 and 2 before any text can be
        // typed.
        InputUtil.setPriceEt(changePriceEdt, 5000000d, (byte) 2);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            // When the extra is missing, order stays null and the current-price label keeps its
            // layout text.
            order = (Order) getIntent().getExtras().get(EXTRA_ORDER);
            orderNowPriceTv.setText("¥" + order.pay_amount);
            // Posted with a 200 ms delay instead of called directly, so the keyboard request runs
            // after initData has returned.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyBox();
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_change_back_view:
                hideKeyBox();
                finish();
                break;

            case R.id.act_change_ok_tv:
                requestChangePrice();
                break;
        }
    }

    private void requestChangePrice() {
        // Trimmed, so input made only of spaces counts as empty and gets the toast below.
        final  String changePrice = changePriceEdt.getText().toString().trim();
        if (!isNotNull(changePrice)) {
            UIUtils.toastShort("请输入改价金额");
        } else {
            // The keyboard is hidden before the confirmation dialog is shown.
            hideKeyBox();
            UIUtils.alert(this, "提示", "确认更改价格？", "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text is sent unchanged as the new price.
                    OrderApi.orderChangePrice(order.order_id, changePrice, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            UIUtils.dismissAlertDialog();
                            // The caller receives RESULT_OK only on success; the back view closes
                            // the screen without setting a result.
                            setResult(RESULT_OK);
                            finish();
                        }
                        @Override
                        public void onFail(int ret, String msg) {
                            super.onFail(ret, msg);
                            // On failure the dialog closes but the screen stays open, so the user
                            // can edit the price and try again.
                            UIUtils.dismissAlertDialog();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that every exit path, including the success callback,
        // uses the bottom-dialog animation.
        overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.dialog_bottom_exit);
    }

    private void showKeyBox() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(changePriceEdt, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBox() {
        if (imm != null) {
            // Only hides the keyboard when the price field is its current target.
            if (imm.isActive(changePriceEdt)) {
                imm.hideSoftInputFromWindow(changePriceEdt.getWindowToken(), 0);
            }
        }
    }
}
