package com.lordemex.ui.activity.poster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.http.api.PosterApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PosterShareAct extends BaseActivity {

    /**
     * Intent extra keys read in initData and written by PosterListFragment.
     */
    public static String POSTER_ICON_TITLE = "poster_icon_title";
    public static String POSTER_ICON_URL = "poster_icon_url";
    public static String POSTER_ICON_DEL = "poster_icon_del";

    private BaseTitle baseTitle;
    private ImageView shareIcon;
    private ImageView portraitIv;
    private ImageView codeIv;
    private ImageView delIv;
    private TextView nameTv;
    private TextView phoneTv;
    private RelativeLayout view;

    /**
     * Default to empty so sharing still has a non-null url when no extra is given.
     */
    public String title = "";
    public String url = "";
    /**
     * Set only from the delete extra; it is the id sent to posterDel.
     */
    private String id = "";

    @Override
    public SharedPreferences getPreferences(int mode) {
        return super.getPreferences(mode);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.poster_share_act);
        baseTitle = (BaseTitle) findViewById(R.id.title);
        view = (RelativeLayout) findViewById(R.id.act_poster_share_layout);
        shareIcon = (ImageView) findViewById(R.id.act_poster_share_icon);
        portraitIv = (ImageView) findViewById(R.id.act_poster_share_portrait);
        delIv = (ImageView) findViewById(R.id.act_poster_share_del);
        // The activity itself receives the click, and onClick filters on the delete button's id.
        delIv.setOnClickListener(this);
        codeIv = (ImageView) findViewById(R.id.act_poster_share_code);
        nameTv = (TextView) findViewById(R.id.act_poster_share_name);
        phoneTv = (TextView) findViewById(R.id.act_poster_share_phone);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_poster_share);
        baseTitle.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the poster layout through its drawing cache and runs it through
                // Bitmap.createBitmap before the cache is switched off again.
                view.setDrawingCacheEnabled(true);
                Bitmap tBitmap = view.getDrawingCache();
                tBitmap = Bitmap.createBitmap(tBitmap);
                view.setDrawingCacheEnabled(false);
                // A null posterCode is passed on as an empty string.
                new ShareUtils.Builder().setImageBitmap(tBitmap).build().sharePoster(PosterShareAct.this, url,
                        App.getsInstance().getUser_2().posterCode != null ? App.getsInstance().getUser_2().posterCode
                                : "");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The delete button is made visible only when an id was supplied.
        if (getIntent().hasExtra(POSTER_ICON_DEL)) {
            delIv.setVisibility(View.VISIBLE);
            id = getIntent().getStringExtra(POSTER_ICON_DEL);
        }
        if (getIntent().hasExtra(POSTER_ICON_TITLE)) {
            title = getIntent().getStringExtra(POSTER_ICON_TITLE);
            setTitleContent(title);
        }
        if (getIntent().hasExtra(POSTER_ICON_URL)) {
            url = getIntent().getStringExtra(POSTER_ICON_URL);
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(shareIcon, url, imageOptions);
        }
        // User details are filled only when logged in; otherwise these views keep their layout
        // defaults. The avatar is cropped with a 20dp radius, and the user icon stands in while
        // loading and on failure.
        if (App.getsInstance().isLogin()) {
            nameTv.setText("经纪人:" + App.getUserName());
            phoneTv.setText("电话:" + App.getsInstance().getUser_2().mobile);
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(20)).setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_auth_user)
                    .setFailureDrawableId(R.mipmap.ic_auth_user)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
            x.image().bind(portraitIv, App.getsInstance().getUser_2().avatar
                    , imageOptions);

            ImageOptions imageOption = new ImageOptions.Builder().setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().bind(codeIv, App.getsInstance().getUser_2().posterCode
                    , imageOption);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_poster_share_del) {
            // Only the confirm button deletes; the cancel button has no listener.
            UIUtils.alert(this, "删除编辑", "是否确认删除？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delePoster();
                }
            }, null);
        }
    }

    public void delePoster() {
        // Only the success callback sets RESULT_OK and closes, which makes the list reload.
        PosterApi.posterDel(id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("海报删除成功");
                PosterShareAct.this.setResult(Activity.RESULT_OK);
                PosterShareAct.this.finish();
            }
        });
    }
}
