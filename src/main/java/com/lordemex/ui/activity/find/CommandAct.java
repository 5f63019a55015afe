/*
 * An activity with no behaviour beyond what BaseActivity gives.
 */
package com.lordemex.ui.activity.find;

import com.lordemex.ui.activity.base.BaseActivity;

public class CommandAct extends BaseActivity {
}
