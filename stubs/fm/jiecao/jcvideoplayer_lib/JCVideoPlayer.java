// Stand-in for the JiaoZi/JieCao video player (the served 5.7 lacks setAct): the thumbnail with a start button
// over a SurfaceView; a tap plays the URL with the device's MediaPlayer and the button shows the player's state
// (准备中, 播放中, 暂停, 播放完成, 播放失败). When playing starts it tells the screen given to setAct, with the
// broadcast "count_num", that the video was watched. No full screen.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public ImageView thumbImageView;
    /** Start / pause button; its text is the player's state. */
    public TextView startButton;
    protected String url;
    private final SurfaceView surface;
    private MediaPlayer player;

    private static Activity act;
    private static JCVideoPlayer current;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new TextView(context);
        startButton.setText("播放");
        startButton.setTextColor(Color.WHITE);
        startButton.setBackgroundColor(0x80000000);
        startButton.setPadding(24, 12, 24, 12);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The screen that hears the player's "count_num". */
    public static void setAct(Activity activity) {
        act = activity;
    }

    public static void releaseAllVideos() {
        if (current != null) current.release();
    }

    /** True when a full-screen player consumed the back press; there is none here. */
    public static boolean backPress() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (player != null && player.isPlaying()) {
            player.pause();
            state("暂停");
        } else if (player != null && "暂停".contentEquals(startButton.getText())) {
            player.start();
            state("播放中");
        } else {
            play();
        }
    }

    private void play() {
        releaseAllVideos();
        current = this;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        state("准备中");
        try {
            player.setDataSource(url);
            player.setDisplay(surface.getHolder());
            player.prepareAsync();
        } catch (Exception e) {
            release();
            state("播放失败");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        thumbImageView.setVisibility(GONE);
        state("播放中");
        if (act != null) act.sendBroadcast(new Intent("count_num"));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        state("播放完成");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        state("播放失败");
        return true;
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        thumbImageView.setVisibility(VISIBLE);
        if (current == this) current = null;
        state("播放");
    }

    private void state(String text) {
        startButton.setText(text);
    }
}
