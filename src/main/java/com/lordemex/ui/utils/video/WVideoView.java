/*
 * Builds a video player view by stacking a VideoView, a center-cropped thumbnail and a centered
 * play icon inside a black RelativeLayout sized to the screen width. Callers set the thumbnail
 * with setThumbnailPath and the video with setVideoPath, which opens the URI and only then
 * installs the tap and completion listeners. Tapping the video toggles playback: pausing shows a
 * pause icon, starting hides the icon and the thumbnail.
 */
package com.lordemex.ui.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordemex.ui.R;
import com.lordemex.ui.app.App;

import org.xutils.x;

public class WVideoView extends RelativeLayout{

    private Context context;
    private VideoView videoView;
    private ImageView thumbnailImg;
    private ImageView playerImg;
    private String videoPath;
    private String thumbnailPath;

    public WVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Height is 60% of screen width, e.g. a 1080-pixel-wide screen gives 1080 x 648; this one
        // params object is shared by this view, the video and the thumbnail.
        RelativeLayout.LayoutParams params = new LayoutParams(App.getsInstance().getScreenWidth(), (int) (App.getsInstance().getScreenWidth() * 0.6));
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(CENTER_VERTICAL);
        setBackgroundResource(R.color.color_black);
        setLayoutParams(params);
        videoView = new VideoView(context);
        videoView.setLayoutParams(params);
        thumbnailImg = new ImageView(context);
        thumbnailImg.setLayoutParams(params);
        thumbnailImg.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片居中剪切
        playerImg = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(CENTER_HORIZONTAL);
        imgParams.addRule(CENTER_VERTICAL);
        playerImg.setLayoutParams(imgParams);
        playerImg.setBackgroundResource(R.mipmap.ic_play_big);
        // The addView order sets stacking, since later children draw on top, so the thumbnail
        // covers the video and the play icon sits over both.
        addView(videoView);
        addView(thumbnailImg);
        addView(playerImg);
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        x.image().bind(thumbnailImg, thumbnailPath);
    }

    /**
     * Listeners are attached only here, so taps do nothing until a video path is set; calling it
     * again replaces them.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        Uri uri = Uri.parse(videoPath);
        videoView.openVideo(uri);
        setListener();
    }

    private void setListener() {
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playerImg.setBackgroundResource(R.mipmap.ic_pause);
                    playerImg.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playerImg.setVisibility(View.GONE);
                    // The thumbnail is hidden on the first start and is never shown again by this
                    // class.
                    thumbnailImg.setVisibility(View.GONE);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the play icon comes back, but the thumbnail stays hidden.
                playerImg.setVisibility(View.VISIBLE);
                playerImg.setBackgroundResource(R.mipmap.ic_play_big);
            }
        });
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public ImageView getPlayerImg() {
        return playerImg;
    }

    public ImageView getThumbnailImg() {
        return thumbnailImg;
    }
}
