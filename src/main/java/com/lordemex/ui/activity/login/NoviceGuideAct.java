/*
 * Shows a four-image guide full screen and moves one image forward each time the image is tapped.
 * currIndex holds the position and showHelp maps it to an image or, past the last one, to closing
 * the guide. The image at index 3 broadcasts main_tab_02; leaving the guide broadcasts
 * main_tab_01, sets RESULT_OK and finishes.
 */
package com.lordemex.ui.activity.login;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.PreferencesUtil;

public class NoviceGuideAct extends BaseActivity {

    /**
     * Preference key for the first-run flag, which initData sets to false.
     */
    public static final String IS_FIRST_READ = "IS_FIRST_READ_V9";
    private int[] helpImg = { R.mipmap.ic_android_user_01,
            R.mipmap.ic_android_user_02,R.mipmap.ic_android_user_03,
            R.mipmap.ic_android_user_04};
    private ImageView helpIv;

    private int currIndex;

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_novice_guide);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        helpIv = (ImageView) findViewById(R.id.act_novice_guide_iv);
        helpIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        showHelp(currIndex);
        // The flag is cleared as soon as the guide opens, so leaving early still counts as having
        // seen it.
        PreferencesUtil.putBoolean(IS_FIRST_READ, false);
    }

    private void showHelp(int index) {
        if (index < helpImg.length) {
            // Index 3 is the last of the four images, so this broadcast fires while the final
            // image is shown.
            if (index == 3) {
                sendBroadcast(new Intent().setAction("com.lordemex.ui.main_tab_02"));
            }
            helpIv.setImageResource(helpImg[index]);
        } else {// 帮助引导结束
            sendBroadcast(new Intent().setAction("com.lordemex.ui.main_tab_01"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View vid) {
        super.onClick(vid);
        if (vid == helpIv) {
            currIndex++;
            showHelp(currIndex);
        }
    }

}
