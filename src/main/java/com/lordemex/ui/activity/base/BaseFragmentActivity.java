package com.lordemex.ui.activity.base;

/**
 * 使用 Fragment 的页面基类，与 BaseActivity 同一套 initView/initTitle/initData 模板
 */
public class BaseFragmentActivity extends BaseActivity {
}
