/*
 * Names an uploaded poster image and saves it. The image url arrives as PICTURE_URL, the user
 * types a name, and after a confirmation PosterApi.posterUpload sends both. On success the
 * activity finishes with RESULT_OK, so the list reloads; the back arrow asks before leaving.
 */
package com.lordemex.ui.activity.poster;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.http.api.PosterApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PosterUploadAct extends BaseActivity {

    /**
     * Intent extra key carrying the uploaded image url, written by PosterListFragment.
     */
    public static String PICTURE_URL = "picture_url";
    private ImageView icon;
    private EditText inputEt;

    /**
     * Filled from the trimmed input when Save is tapped, and read later by uploadPoster.
     */
    private String posterName;
    private String url;
    private BaseTitle title;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_poster_upload);

        title = (BaseTitle) findViewById(R.id.title);
        inputEt = (EditText) findViewById(R.id.act_poster_upload_input_et);
        icon = (ImageView) findViewById(R.id.act_poster_upload_icon);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("海报");
        // Replaces plain back with a confirmation. Confirming finishes without setting a result,
        // so the list does not reload.
        title.getLeftImage().setImageResource(R.mipmap.ic_title_back_b);
        title.getLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.alert(PosterUploadAct.this, "退出编辑", "现在退出，将无法保存您编辑的海报，是否确定退出？", "确定", "取消", new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
            }
        });

        title.getRightText().setText("保存");
        title.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only name count as empty, so "  " becomes "" and
                // only the prompt toast appears.
                posterName = inputEt.getText().toString().trim();
                if (TextUtils.isEmpty(posterName)) {
                    UIUtils.toastShort("请输入海报名称");
                } else {
                    UIUtils.alert(PosterUploadAct.this, "保存提醒", "海报保存之后将不可更改,请再次核对是否保存？", "确定", "我再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadPoster();
                        }
                    }, null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra, url stays null and no preview is loaded.
        if (getIntent().hasExtra(PICTURE_URL)) {
            url = getIntent().getStringExtra(PICTURE_URL);
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(icon, url, imageOptions);
        }
    }

    public void uploadPoster() {
        // Sends the confirmed name with the received url; only success closes the screen.
        PosterApi.posterUpload(posterName, url, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("海报上传成功");
                PosterUploadAct.this.setResult(Activity.RESULT_OK);
                PosterUploadAct.this.finish();
            }
        });
    }
}
