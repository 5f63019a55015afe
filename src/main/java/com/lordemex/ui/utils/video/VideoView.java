package com.lordemex.ui.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * 系统 VideoView，加上 openVideo(Uri) 和静音 CloseVolume()。
 * The MediaPlayer is kept from the prepared callback, so CloseVolume works from inside the caller's
 * own OnPreparedListener.
 */
public class VideoView extends android.widget.VideoView {

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    /**
     * 打开视频（准备好后不自动播放）
     */
    public void openVideo(Uri uri) {
        setVideoURI(uri);
    }

    /**
     * 关闭声音
     */
    public void CloseVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        // A new source gets a new player, so the old one must not be muted or kept.
        mediaPlayer = null;
        super.setVideoURI(uri);
    }
}
