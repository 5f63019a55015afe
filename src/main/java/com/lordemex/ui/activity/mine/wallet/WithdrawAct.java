package com.lordemex.ui.activity.mine.wallet;

import com.lordemex.ui.activity.base.BaseActivity;

/**
 * detail: 提现
 */
public class WithdrawAct extends BaseActivity {
}
