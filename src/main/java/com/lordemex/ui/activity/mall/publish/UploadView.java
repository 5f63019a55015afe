/*
 * Shows one tile with an image from a Bitmap or URL, or a muted, repeating video, each sized as a
 * square one third of the usable screen width, plus a close button and a text progress label.
 * Every constructor inflates the layout once, and the setters reuse the views found there. A close
 * tap sets isUpload to false and then notifies the OnCloseListener, so callers can use isUpload()
 * to tell removed tiles from kept ones. updateBar shows progress by changing the video icon's
 * height.
 */
package com.lordemex.ui.activity.mall.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.app.App;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.video.VideoView;

import org.xutils.x;

public class UploadView extends RelativeLayout implements View.OnClickListener {
    private ImageView imgView;//图片view
    private ImageView videoIcon;//video图标（颜色进度）

    private ImageView closeView;//关闭
    private TextView barView;//进度
    private VideoView videoView;//视频
    private OnCloseListener onCloseListener;

    /**
     * Starts true and is set to false only by a close tap; nothing in this class sets it back.
     */
    boolean isUpload = true;
    /**
     * Side of every square image or video: screen width minus dip2px(44), divided by three; e.g.
     * width 1080 with dip2px(44) = 132 gives (1080 - 132) / 3 = 316 pixels. It is computed once
     * per instance, at construction.
     */
    private int fileLength = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(44))/3 ;

    /**
     * Set close callback
     * @param onCloseListener
     */
    public void setOnCloseListener(OnCloseListener onCloseListener){
        this.onCloseListener = onCloseListener;
    }


    /**
     * Get image upload status
     * @return whether upload
     */
    public boolean isUpload() {
        return isUpload;
    }

    public UploadView(Context context) {
        super(context);

        initView(context);
    }

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout, so the findViewById calls below search
        // inside it; closeView is the only child given a click listener.
        LayoutInflater.from(context).inflate(R.layout.view_upload, this);
        imgView = (ImageView) findViewById(R.id.view_upload_img);
        closeView = (ImageView) findViewById(R.id.view_upload_close);
        videoIcon = (ImageView) findViewById(R.id.view_upload_video_icon);
        barView = (TextView) findViewById(R.id.view_upload_bar);
        videoView = (VideoView) findViewById(R.id.view_upload_video);
        closeView.setOnClickListener(this);
    }

    /**
     * show video icon
     */
    public void showVideoIcon() {
        barView.setVisibility(View.VISIBLE);
    }

    /**
     * update video upload bar
     * @param barNum bar
     */
    public void updateBar(int barNum) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoIcon.getLayoutParams();
        // barNum is read as a percent of the icon's current layout width, e.g. barNum 40 with
        // width 200 gives height 80; dividing by 100.0 keeps the fraction, where integer division
        // would give 0 for any value below 100.
        lp.height = (int) (barNum/100.0 * lp.width);
        videoIcon.setLayoutParams(lp);
    }

    /**
     * Display image
     * @param bitmap
     */
    public void setImgView(Bitmap bitmap) {
        // New FrameLayout params replace any params from the layout file, so the image is always a
        // fileLength square.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fileLength,fileLength);
        imgView.setLayoutParams(layoutParams);
        imgView.setImageBitmap(bitmap);
    }

    /**
     * Display image
     * @param url image url
     */
    public void setImgView(String url) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fileLength,fileLength);
        imgView.setLayoutParams(layoutParams);
        // xUtils loads the URL asynchronously into imgView, using the options that ImageUtils
        // builds.
        x.image().bind(imgView, url, ImageUtils.getImageOptions(-1));
    }

    /**
     * Display video
     * @param path video path
     */
    public void setVideoView(final String path) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fileLength,fileLength);
        videoView.setLayoutParams(layoutParams);
        // On completion the same path is set again, and with the prepared listener below this
        // plays the clip again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoPath(path);
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs each time preparation finishes, so each replay also starts with the volume
                // off.
                videoView.start();
                videoView.CloseVolume();//关闭音乐
            }
        });
        videoView.setVideoPath(path);

    }


    @Override
    public void onClick(View v) {
        if (v == closeView) {
            //close
            isUpload = false;
            if(onCloseListener != null)
                onCloseListener.onClose();
        }
    }

    /**
     * close callback
     */
    public interface OnCloseListener{
        void onClose();
    }
}
