// Stand-in for the JiaoZi/JieCao video player (the served 5.7 lacks setAct): shows the thumbnail
// only, plays nothing, never goes full screen.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayer extends FrameLayout {
    public ImageView thumbImageView;
    protected String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setAct(Activity activity) {
    }

    public static void releaseAllVideos() {
    }

    /** True when a full-screen player consumed the back press; there is none here. */
    public static boolean backPress() {
        return false;
    }
}
