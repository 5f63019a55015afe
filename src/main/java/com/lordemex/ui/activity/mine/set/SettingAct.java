/*
 * Builds the settings screen. initView wires every row's click to onClick and hides account rows
 * for guests, while onResume enables the price checkbox only for a user with auth_status 1 and
 * zhiye_auth_status 2. initData restores that checkbox from preferences and shows the size of
 * Constant.ICON_SAVE_PATH. onClick sends each row by id to another screen, a web page, the chat or
 * login, a logout confirmation, or a cache wipe that runs RecursionDeleteFile on a worker thread
 * and reports back through handler.
 */
package com.lordemex.ui.activity.mine.set;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.login.FindPwdAct;
import com.lordemex.ui.activity.login.SetPwdAct;
import com.lordemex.ui.activity.mine.wallet.PayPwdAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.HtmlUtils;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;

import java.io.File;

public class SettingAct extends BaseActivity {

	private TextView clearSizeTv;

	private TextView mPwdTv;
	private TextView mMsgTv;
	private TextView mLogoutTv;
	private CheckBox priceCb;

	private LinearLayout cbLayout;

	private TextView mLoginPwdTv;

	/**
	 * Created with no looper argument while the activity is being built, so handleMessage runs on
	 * the main thread and may touch views; any message counts as the end of cleanup.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows zero without measuring the directory again.
			clearSizeTv.setText("0B");
			UIUtils.dismissLoadingDialog();
			UIUtils.toastShort("清除成功");
		}
	};

	@Override
	protected void initTitle() {
		super.initTitle();
		registerTitleBack();
		setTitleContent("设置");
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_setting);

		mPwdTv = (TextView) findViewById(R.id.act_setting_pwd_item);
		// Each row uses the activity itself as its listener, so all taps arrive in onClick below.
		mPwdTv.setOnClickListener(this);

		mMsgTv = (TextView) findViewById(R.id.act_settting_msg_item);
		mMsgTv.setOnClickListener(this);

		mLogoutTv = (TextView) findViewById(R.id.act_settting_logout_item);
		mLogoutTv.setOnClickListener(this);

		mLoginPwdTv = (TextView) findViewById(R.id.act_setting_login_pwd_item);
		mLoginPwdTv.setOnClickListener(this);

		cbLayout = (LinearLayout) findViewById(R.id.act_setting_price_cb_layout);
		cbLayout.setOnClickListener(this);
		priceCb = (CheckBox) findViewById(R.id.act_setting_price_cb);
		// Every real change of checked state, including programmatic ones from onResume, initData
		// and the row toggle, stores the value and sends the login-action broadcast; setChecked
		// with the current value fires nothing.
		priceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtil.putBoolean(SP_PRICE_CB, isChecked);
				sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_action"));
			}
		});
		findViewById(R.id.act_setting_msg_back).setOnClickListener(this);
		findViewById(R.id.act_settting_v_item).setOnClickListener(this);
		findViewById(R.id.act_settting_reg_item).setOnClickListener(this);
		findViewById(R.id.act_setting_clean_item).setOnClickListener(this);
		findViewById(R.id.act_setting_call_item).setOnClickListener(this);
		findViewById(R.id.act_setting_copyright).setOnClickListener(this);

		findViewById(R.id.act_setting_phone_item).setOnClickListener(this);


		clearSizeTv = (TextView) findViewById(R.id.act_setting_clean_size_tv);
		clearSizeTv.setOnClickListener(this);

		// Guests lose the message, logout, login-password and pay-password rows, while the phone
		// row stays visible.
		if (!App.getsInstance().isLogin()){
			mMsgTv.setVisibility(View.GONE);
			mLogoutTv.setVisibility(View.GONE);
			mLoginPwdTv.setVisibility(View.GONE);
			mPwdTv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any other case (no user, or another status pair) unchecks and disables the box and
		// removes the row's click, so the row can't toggle it; because the listener is attached,
		// unchecking a checked box here also stores false under SP_PRICE_CB.
		if (App.getsInstance().getUser_2() != null){
			if (App.getsInstance().getUser_2().auth_status == 1 && App.getsInstance().getUser_2().zhiye_auth_status == 2){
				priceCb.setEnabled(true);
				// Default true: with nothing stored, the box shows as checked.
				priceCb.setChecked(PreferencesUtil.getBoolean(SP_PRICE_CB, true));
				cbLayout.setOnClickListener(this);
			}else {
				priceCb.setChecked(false);
				priceCb.setEnabled(false);
				cbLayout.setOnClickListener(null);
			}
		}else {
			priceCb.setChecked(false);
			priceCb.setEnabled(false);
			cbLayout.setOnClickListener(null);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		if(PreferencesUtil.getBoolean(SP_PRICE_CB, true)){
			priceCb.setChecked(true);
		}else {
			priceCb.setChecked(false);
		}
		// Text is whatever SizeUtils reports for the whole path; the clean row later replaces it
		// with "0B".
		clearSizeTv.setText(SizeUtils.getAutoFileOrFilesSize(Constant.ICON_SAVE_PATH));
	}

	/**
	 * Preference key read and written by the checkbox listener, onResume and initData.
	 */
	public static final String SP_PRICE_CB  = "SP_PRICE_CB";

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.act_settting_msg_item:
				startActivity(new Intent(this, MessageSetAct.class));
				break;
			case R.id.act_setting_login_pwd_item:
				// has_password 1 opens FindPwdAct for an existing password; any other value opens
				// SetPwdAct.
				if (App.getsInstance().getUser_2().has_password == 1){
					startActivity(new Intent(this, FindPwdAct.class));

				}else {
					startActivity(new Intent(this, SetPwdAct.class));

				}
				break;
			case R.id.act_setting_pwd_item:
				startActivity(new Intent(this, PayPwdAct.class));
				break;
			case R.id.act_setting_phone_item:
				SetPhoneNumAct.startSetPhoneNumActivity(this);
				break;
			case R.id.act_setting_price_cb_layout:
				// Toggling the box fires its listener, so a tap on the row saves and broadcasts
				// just like a tap on the box.
				if (priceCb.isChecked()){
					priceCb.setChecked(false);
				}else {
					priceCb.setChecked(true);

				}
				break;
			case R.id.act_setting_clean_item:
				clearSizeTv.setText("清理中");
				// Deletion runs off the main thread, and the handler message is sent only after it
				// returns, so the size text shows "清理中" until then.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RecursionDeleteFile(new File(Constant.ICON_SAVE_PATH));
						handler.sendMessage(new Message());
					}
				}).start();
				break;
			case R.id.act_setting_call_item:
				startActivity(new Intent(this, H5Act.class).putExtra("url", "https://h5.vendor.example/about/"));
				break;
			case R.id.act_setting_msg_back:
				// Guests are sent to login instead of the customer-service chat.
				if (App.getsInstance().isLogin()) {
					IMControl.getInstance().gotoChatCustomService(this);
				} else {
					App.getsInstance().goLogin();
				}
				break;
			case R.id.act_settting_reg_item:
				startActivity(new Intent(this, H5Act.class)
						.putExtra("url", "https://app.vendor.example/tpl/set/registerpact.html")
						.putExtra("title", "注册协议"));
				break;
			case R.id.act_settting_v_item:
				startActivity(new Intent(this, H5Act.class)
						.putExtra("url", BaseApi.WEB_HOME_PATH + "versions/main")
						.putExtra("title", "版本履历"));

				break;
			case R.id.act_settting_logout_item:
				// Logout happens only on confirm, in this order: the session is cleared, the
				// dialog is closed, the logout broadcast is sent, then this screen finishes.
				UIUtils.alert(this, "确定要退出吗", "", "确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.getsInstance().userLogout();
						UIUtils.dismissAlertDialog();
						sendBroadcast(new Intent().setAction("com.lordemex.ui.user_logout_action"));
						finish();
					}
				});

				break;
			case R.id.act_setting_copyright:
				startActivity(new Intent(this, H5Act.class).putExtra("url", HtmlUtils.getCopyRightUrl()));
				break;
		}
	}


    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     * @param file File or Directory
     */
    public void RecursionDeleteFile(File file){
        // Removes the given path itself along with its contents; a path that is neither a file nor
        // a directory, such as one that does not exist, is left alone.
        if(file.isFile()){
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error, and in that case, as with an empty
            // directory, only the directory itself is deleted.
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            // Deleted last because File.delete fails on a directory that still has entries.
            file.delete();
        }
    }


}
