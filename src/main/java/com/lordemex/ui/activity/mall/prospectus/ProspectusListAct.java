package com.lordemex.ui.activity.mall.prospectus;

import com.lordemex.ui.activity.base.BaseActivity;

/**
 * 招股书列表
 */
public class ProspectusListAct extends BaseActivity {
}
