/*
 * Shows a two-option picker whose title, labels and preselection depend on the "flag" extra:
 * "type" offers the sell and buy labels, and "deadline" offers 7 days and 14 days. onCreate reads
 * the three extras first, because initView and the listeners branch on them. initTitle must run
 * before initView, since initView writes to the title view that initTitle fetches. Picking an
 * option returns the chosen label under the key named by the flag, with result code 20 for type
 * and 60 for deadline, and closes the screen.
 */
package com.evrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;

public class ReleaseInfoEditActivity extends BaseFragmentActivity {
	private TitleBar titleBar;
	private TextView titleTv;

	private RadioButton radio_one;
	private RadioButton radio_two;
	private RadioGroup radioGroup;
	private String checkedString;
	private String flag;
	private String type_value;
	private String dead_value;
	/**
	 * Page name passed to MobclickAgent; onResume starts the page and onPause ends it under the
	 * same name.
	 */
	private final static String TAG = ReleaseInfoEditActivity.class.getSimpleName() + ".this";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_info_edit);
		// The caller must supply extras with a "flag" string; a flag other than "type" or
		// "deadline" leaves the default labels and returns nothing on selection.
		flag = getIntent().getExtras().getString("flag");
		type_value = getIntent().getExtras().getString("type_value");
		dead_value = getIntent().getExtras().getString("dead_value");
		initTitle();
		initView();
		initListener();
	}

	private void initTitle() {

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleTv = titleBar.getCenterTextView();
	}

	private void initView() {
		radio_one = (RadioButton) findViewById(R.id.radio_one);
		radio_two = (RadioButton) findViewById(R.id.radio_two);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// A button is preselected only when the passed value equals one label exactly; otherwise
		// neither is checked and both keep their default button drawables.
		if (flag.equals("type")) {
			titleTv.setText("选择类型");
			radio_one.setText("我要卖");
			radio_two.setText("我要买");
			if ("我要卖".equals(type_value)) {
				// The check icon goes on the selected button and is cleared from the other, so
				// only one mark shows.
				radio_one.setChecked(true);
				radio_one.setButtonDrawable(R.drawable.icon_check);
				radio_two.setButtonDrawable(null);
			} else if ("我要买".equals(type_value)) {
				radio_two.setChecked(true);
				radio_one.setButtonDrawable(null);
				radio_two.setButtonDrawable(R.drawable.icon_check);
			}
		} else if (flag.equals("deadline")) {
			titleTv.setText("选择有效期");
			radio_one.setText("7天");
			radio_two.setText("14天");
			if ("7天".equals(dead_value)) {
				radio_one.setChecked(true);
				radio_one.setButtonDrawable(R.drawable.icon_check);
				radio_two.setButtonDrawable(null);
			} else if ("14天".equals(dead_value)) {
				radio_two.setChecked(true);
				radio_one.setButtonDrawable(null);
				radio_two.setButtonDrawable(R.drawable.icon_check);
			}
		}
	}

	private void initListener() {
		radio_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The returned value is the label text itself, e.g. "14天" for the deadline picker,
				// so the caller gets back the same strings that initView compares against.
				checkedString = radio_one.getText().toString();
				radio_two.setButtonDrawable(R.color.white);
				radio_one.setButtonDrawable(R.drawable.icon_check);
				// 类型
				if (flag.equals("type")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("type", checkedString);
					// The caller tells the two pickers apart by the result code (20 here, 60
					// below) as well as by the extra key.
					setResult(20, intent);
					finish();
				} else if (flag.equals("deadline")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("deadline", checkedString);
					setResult(60, intent);
					finish();
				}
			}
		});
		radio_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkedString = radio_two.getText().toString();
				radio_one.setButtonDrawable(R.color.white);
				radio_two.setButtonDrawable(R.drawable.icon_check);
				// 类型
				if (flag.equals("type")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("type", checkedString);
					setResult(20, intent);
					finish();
				} else if (flag.equals("deadline")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("deadline", checkedString);
					setResult(60, intent);
					finish();
				}
			}
		});
		// initView has already called setChecked before this listener is registered, so
		// preselection does not trigger an immediate return; only a later user change does.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radio_one.getId() == group.getCheckedRadioButtonId()) {
					checkedString = radio_one.getText().toString();
				} else if (radio_two.getId() == group.getCheckedRadioButtonId()) {
					checkedString = radio_two.getText().toString();
				}
				// 类型
				if (flag.equals("type")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("type", checkedString);
					setResult(20, intent);
					finish();
				} else if (flag.equals("deadline")) {
					Intent intent = new Intent(ReleaseInfoEditActivity.this, ReleaseTaskActivity.class);
					intent.putExtra("deadline", checkedString);
					setResult(60, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
