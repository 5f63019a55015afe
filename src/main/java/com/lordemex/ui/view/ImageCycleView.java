/*
 * A banner that pages through a list of media items, which are images or videos, in a ViewPager,
 * with a page indicator and optional automatic paging. Callers set the style and scroll flag
 * first, then call setFiles, which builds the indicator for the current style. They then call
 * showFilesResources, which builds one page view per item, installs the adapter and starts the
 * timer. The timer task, the touch listener and the page-state callback all share mHandler. Each
 * start clears any pending task before posting, so at most one task waits. mImageIndex tracks the
 * shown page; it drives both the indicator and the bounce direction of automatic paging.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.video.WVideoView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 广告轮播栏
 */
public class ImageCycleView extends RelativeLayout {

    /**
     * Style constants read by setFiles and onPageSelected; STYLE_01 builds a row of dots, and any
     * other value builds the numbered circle in setFiles.
     */
    public static final int STYLE_01 = 1;
    public static final int STYLE_02 = 2;//小圆圈样式
    private int style = STYLE_01;
    /**
     * 上下文对象
     */
    private Context mContext = null;
    /**
     * 负责切换大图的viewPager
     */
    private ViewPager mFilePager = null;
    /**
     * 放小点的LinearLayout
     */
    private ViewGroup mGroup;
    /**
     * 存放页面View的数组
     */
    private View[] mFileViews = null;
    /**
     * 当前页面的小点，索引
     */
    private int mImageIndex = 0;
    /**
     * 是否自动轮播（间隔3s）
     */
    private boolean isScroll = false;

    /**
     * One dot per file, in file order, filled only by initIndicatePoint; onPageSelected recolours
     * entries by page index.
     */
    private List<ImageView> mImgViewList = new ArrayList<ImageView>();
    /**
     * The indicator view currently added to this layout, kept so that setFiles can remove it
     * before building a new one.
     */
    private View mPointLayout;
    private Handler mHandler = new Handler();
    private ImageView mImageView;
    private ImageView playerImg;
    /**
     * Direction of automatic paging: true moves forward, false moves back.
     */
    private boolean direction = true;


    /**
     * @param context the controller activity
     */
    public ImageCycleView(Context context) {
        super(context);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getmImageIndex() {
        return mImageIndex;
    }

    // 轮询任务：到两端时反向滚动
    private Runnable mImageTimerTask = new Runnable() {

        @Override
        public void run() {
            // With zero or one page there is nowhere to move, so the task does nothing. The task
            // does not repost itself; paging continues because the page change ends in the idle
            // state, and that callback restarts the timer.
            if (mFileViews != null && mFileViews.length > 1) {
                // The direction flips only at the ends. With 3 pages the order is 0, 1, 2, then at
                // index 2 direction turns false giving 1, 0, and at 0 it turns true again.
                if (mImageIndex == 0) {
                    direction = true;
                }
                if (mImageIndex == mFileViews.length - 1) {
                    direction = false;
                }
                int nextIndex = mImageIndex;
                if (direction) {
                    ++nextIndex;
                } else {
                    --nextIndex;
                }
                mFilePager.setCurrentItem(nextIndex);
            }
        }
    };

    /**
     * Inflating must come before the findViewById calls, because the pager and group exist only in
     * the inflated layout.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_banner_content,
                this);
        mFilePager = (ViewPager) findViewById(R.id.pager_banner);
        mFilePager.setOnPageChangeListener(new GuidePageChangeListener());
        mFilePager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch action except ACTION_UP, such as down, move or cancel, stops the
                // timer, so it cannot page while the user drags; lifting the finger restarts the 3
                // second wait.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startImageTimerTask();
                        break;
                    default:
                        stopImageTimerTask();
                        break;
                }
                // Returning false leaves the event unconsumed so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });
        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
    }


    private ImageCycleViewListener imageCycleViewListener;

    public void setImageCycleViewListener(
            ImageCycleViewListener imageCycleViewListener) {
        this.imageCycleViewListener = imageCycleViewListener;
    }

    private List<Media> files;

    /**
     * Must be called before showFilesResources, which reads this list. Call setStyle before this
     * as well, since the indicator type is chosen here.
     */
    public void setFiles(List<Media> files) {
        this.files = files;
        // A new list replaces the old indicator and starts again at the first page.
        if (mPointLayout != null) {
            removeView(mPointLayout);
        }
        mImgViewList.clear();
        mImageIndex = 0;
        // A single file gets no indicator. In that case mImgViewList stays empty, and posTv is not
        // built by this call.
        if (files.size() > 1) {
            if (style == STYLE_01) {
                initIndicatePoint();
            } else {
                initIndicateCircle();
            }
        }
    }

    public void setStyle(int s) {
        this.style = s;
    }

    public void setScroll(boolean b) {
        this.isScroll = b;
    }

    private void initIndicatePoint() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 10;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        // Sizes and margins here are raw pixels, not dp. Only dot 0 starts filled, matching
        // mImageIndex reset to 0 in setFiles.
        for (int i = 0; i < files.size(); i++) {
            ImageView pointImg = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            params.leftMargin = 20;
            pointImg.setLayoutParams(params);
            linearLayout.addView(pointImg);
            mImgViewList.add(pointImg);
            if (i == 0) {
                pointImg.setBackgroundResource(R.drawable.icon_circle_blue);
            } else {
                pointImg.setBackgroundResource(R.drawable.icon_circle_stroke_white);
            }
        }
        addView(linearLayout);
        mPointLayout = linearLayout;
    }

    /**
     * 小圆圈中显示的当前页码
     */
    private TextView posTv;

    /**
     * Builds a 40 dp round badge anchored to the bottom right that reads current page / total,
     * starting at "1".
     */
    private void initIndicateCircle() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(SizeUtils.dip2px(40),
                SizeUtils.dip2px(40));
        layoutParams.bottomMargin = SizeUtils.dip2px(15);
        layoutParams.rightMargin = SizeUtils.dip2px(15);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.icon_circle_transparent);

        posTv = new TextView(mContext);
        LinearLayout.LayoutParams posLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        posTv.setLayoutParams(posLayout);
        // The different top paddings, 20 px here and 40 px on the total, set the current number
        // higher than the total inside the badge.
        posTv.setPadding(0, 20, 0, 0);
        posTv.setTextColor(mContext.getResources().getColor(R.color.color_white));
        posTv.setTextSize(16);
        posTv.setText("1");


        TextView apartTv = new TextView(mContext);
        apartTv.setTextColor(mContext.getResources().getColor(R.color.color_white));
        apartTv.setText("/");
        apartTv.setTextSize(14);
        apartTv.setGravity(Gravity.CENTER);

        TextView sumTv = new TextView(mContext);

        LinearLayout.LayoutParams sumLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sumTv.setLayoutParams(sumLayout);
        sumTv.setTextColor(mContext.getResources().getColor(R.color.color_white));
        sumTv.setTextSize(14);
        sumTv.setPadding(0, 40, 0, 0);
        // The total is fixed when the badge is built; a new list needs another setFiles call to
        // rebuild it.
        sumTv.setText(files.size() + "");

        layout.addView(posTv);
        layout.addView(apartTv);
        layout.addView(sumTv);
        addView(layout);
        mPointLayout = layout;
    }

    /**
     * 填充资源图片
     */

    public void showFilesResources() {
        mGroup.removeAllViews();//防止资源重复加载
        int imageCount = files.size();
        // Builds one view per file, indexed like files, so page i of the adapter shows
        // files.get(i).
        mFileViews = new View[imageCount];
        for (int i = 0; i < imageCount; i++) {
            index = i;
            RelativeLayout.LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Items whose type equals "video" become a WVideoView with its own thumbnail; every
            // other type is loaded as an image. Only image pages get the click callback.
            if (files.get(i).type.equals("video")) {
                WVideoView videoView = new WVideoView(mContext);
                videoView.setVideoPath(files.get(i).url);
                videoView.setThumbnailPath(files.get(i).video_cover_url);
                mFileViews[i] = videoView;
            } else {
                mImageView = new ImageView(mContext);
                mImageView.setLayoutParams(viewParams);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                x.image().bind(mImageView, files.get(i).url);
                mFileViews[i] = mImageView;
                // The loop index is copied into a final local so each listener reports its own
                // position, for example the third image reports 2 and files.get(2).
                final int finalI = i;
                mImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (imageCycleViewListener != null) {
                            imageCycleViewListener.onImageClick(
                                    files.get(finalI), finalI, v);
                        }
                    }
                });
            }
        }
        mFilePager.setAdapter(new ImageCycleAdapter());

        // Paging starts only with more than one file, and startImageTimerTask posts nothing unless
        // setScroll(true) was called.
        if (files.size() > 1)
            startImageTimerTask();

    }

    /**
     * Builds image-only pages from plain URLs, each sized to the full screen width with height
     * 0.36 of it; a 1080 px width gives 388 px. Unlike showFilesResources, it adds no click
     * listener and does not start the timer.
     */
    public void setImageResources(List<String> goodsImgList) {
        mGroup.removeAllViews();//防止资源重复加载
        int imageCount = goodsImgList.size();
        mFileViews = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            index = i;
            mImageView = new ImageView(mContext);
            LayoutParams layout = new LayoutParams(App.getsInstance().getScreenWidth(), (int) (App.getsInstance().getScreenWidth() * 0.36));
            mImageView.setLayoutParams(layout);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            x.image().bind(mImageView, goodsImgList.get(i));
            mFileViews[i] = mImageView;
        }
        mFilePager.setAdapter(new ImageCycleAdapter());
    }

    /**
     * 开始轮播
     */
    public void startImageCycle() {
        startImageTimerTask();
    }

    /**
     * 暂停
     */
    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 开始图片滚动任务
     */

    private void startImageTimerTask() {
        // Clearing first means repeated calls from touch, idle state or startImageCycle leave a
        // single task, run once 3000 ms later.
        stopImageTimerTask();
        // 图片滚动
        if (isScroll) {
            mHandler.postDelayed(mImageTimerTask, 3000);
        }
    }


    /**
     * 停止图片滚动任务
     */
    private void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }


    private int index;


    /**
     * Pauses the page at index only if it is a video that is playing, and shows the pause icon
     * over it; image pages and stopped videos are left as they are.
     */
    public void notifyVideoPause(int index) {

        if (mFileViews != null && mFileViews.length > 0) {
            if (mFileViews[index] instanceof WVideoView) {
                WVideoView videoView = (WVideoView) mFileViews[index];
                if (videoView.getVideoView().isPlaying()) {
                    videoView.getPlayerImg().setBackgroundResource(R.mipmap.ic_pause);
                    videoView.getPlayerImg().setVisibility(VISIBLE);
                    videoView.getVideoView().pause();
                }
            }
        }
    }

    /**
     * ImageCycleView的ViewPager的Adapter
     */
    private class ImageCycleAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // The page count is the length of the array built by showFilesResources or
            // setImageResources, so one of them must run before the adapter is used.
            return mFileViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The views are created once and reused: each page adds its prebuilt view to the
            // container and returns it as the key object, and isViewFromObject matches by
            // identity.
            container.addView(mFileViews[position % mFileViews.length]);
            return mFileViews[position % mFileViews.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal only detaches the view; it stays in mFileViews and is added again when the
            // page returns.
            container.removeView(mFileViews[position % mFileViews.length]);
        }

    }

    /**
     * 轮播控件的监听事件
     */
    public static interface ImageCycleViewListener {

        /**
         * 单击图片事件
         *
         * @param file
         * @param position
         * @param imageView
         */
        public void onImageClick(Media file, int position, View imageView);

    }

    /**
     * ViewPager页面切换监听
     */

    private final class GuidePageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Reaching idle after a swipe or an automatic move queues the next automatic step,
            // which keeps the cycle going.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                startImageTimerTask();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // The previous dot is cleared before mImageIndex moves. Dots are only touched when
            // mImgViewList holds one for the page, which only happens when STYLE_01 was set and
            // setFiles had more than one file.
            if (style == STYLE_01) {
                if (mImageIndex < mImgViewList.size()) {
                    mImgViewList.get(mImageIndex).setBackgroundResource(R.drawable.icon_circle_stroke_white);
                }
                mImageIndex = index;
                if (index < mImgViewList.size()) {
                    mImgViewList.get(index).setBackgroundResource(R.drawable.icon_circle_blue);
                }
            } else if (style == STYLE_02) {
                mImageIndex = index;
                // The badge shows pages from 1, so page index 0 reads "1".
                posTv.setText((index + 1) + "");
            }
        }
    }

}
