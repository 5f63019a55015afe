/*
 * Plays one course video at the top of the screen and shows that course's details, comments and
 * catalogue in two tabs below it. Intent extras choose the thumbnail, video address and course id,
 * and each one falls back to a field default. The course detail request fills the shared course
 * object, and only then builds the pager, so both fragments get the same object. A size-change
 * listener tracks the soft keyboard to move the comment input bar, and touch dispatch hides the
 * keyboard when a tap lands outside the focused text box. Comment results reach other screens
 * through broadcasts.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.NewsCourse;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.NewsFrameLayout;
import com.lordemex.ui.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class NewsVideoAct extends AppCompatActivity implements View.OnClickListener {

    private JCVideoPlayerStandard mJcVideoPlayerStandard;
    public static final String EXTRA_CURR_ITEM = "extra_curr_item";
    public static final String VIDEO_BANNER = "video_banner";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_ID = "video_id";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private NewsCatalogFragment catalogFragment;
    private NewsIntroduceFragment introduceFragment;
    private NewsFrameLayout parentView;
    private RelativeLayout inputView;
    /**
     * Counts size-change callbacks; zero means the first layout pass, which is used to record the
     * keyboard-free height.
     */
    private int flag = 0;
    /**
     * Reused for every visible-frame query so no Rect is allocated per callback.
     */
    private Rect r = new Rect();
    /**
     * Visible window height recorded on the first size change, the baseline for telling whether
     * the keyboard is open.
     */
    private int screen;
    private boolean isSoftInputShow = false;
    private RelativeLayout footView;
    private EditText commentEt;
    private TextView commentNumTv;
    private ImageView collectIv;
    private InputMethodManager imm;
    /**
     * When false, the rest of the current gesture skips normal window dispatch and goes only to
     * onTouchEvent.
     */
    private boolean isViewTouch = true;
    /**
     * Starts as an empty object so click handlers can read it before the detail request returns;
     * its fields may still be null then.
     */
    private NewsCourse course = new NewsCourse();
    private String inputContent = "";
    private TextView sendTv;
    /**
     * Course id used when the intent carries no VIDEO_ID extra.
     */
    private String id = "2";
    private String path = "http://img4.jiecaojingxuan.com/2016/11/23/00b026e7-b830-4994-bc87-38f4033806a6.jpg@!640_360";
    /**
     * Stays null when no VIDEO_URL extra is given, and is passed to the player as is.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        findViewById(R.id.act_video_back).setOnClickListener(this);
        mJcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jc_video);
        // Each extra overrides its field default only when present.
        if (getIntent().hasExtra(VIDEO_BANNER)) {
            path = getIntent().getStringExtra(VIDEO_BANNER);
        }
        if (getIntent().hasExtra(VIDEO_URL)) {
            url = getIntent().getStringExtra(VIDEO_URL);
        }
        if (getIntent().hasExtra(VIDEO_ID)) {
            id = getIntent().getStringExtra(VIDEO_ID);
        }
        mJcVideoPlayerStandard.setUp(url
                , 0, "");
        Picasso.with(this)
                .load(path).into(mJcVideoPlayerStandard.thumbImageView);
        // Hands this activity to the player library.
        JCVideoPlayer.setAct(this);
        pager = (ViewPager) findViewById(R.id.act_video_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_vidoe_title_tab);
        // The footer with the comment bar shows only on the details tab (index 0) and is gone on
        // the catalogue tab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    footView.setVisibility(View.VISIBLE);
                } else {
                    footView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        parentView = (NewsFrameLayout) findViewById(R.id.fragment_news_introduce_view);
        inputView = (RelativeLayout) findViewById(R.id.fragment_news_input_view);
        footView = (RelativeLayout) findViewById(R.id.act_video_foot_layout);
        commentEt = (EditText) findViewById(R.id.act_video_comment_et);
        commentNumTv = (TextView) findViewById(R.id.fragment_new_introduce_comment);
        commentNumTv.setOnClickListener(this);
        sendTv = (TextView) findViewById(R.id.act_video_comment_send_tv);
        sendTv.setOnClickListener(this);
        collectIv = (ImageView) findViewById(R.id.fragment_new_introduce_collect);
        collectIv.setOnClickListener(this);
        findViewById(R.id.fragment_new_introduce_share).setOnClickListener(this);
        findViewById(R.id.act_news_comment_et).setOnClickListener(this);
        // Lays out the input bar from how far the visible frame has shrunk. Example: first
        // callback sees 1800 px, so screen is 1800 and the bar is hidden. The keyboard then leaves
        // 1100 px, so topMargin becomes 700, the bar shows and isSoftInputShow is true. Back at
        // 1800, the margins return to 0 and the flag turns false.
        parentView.setOnSizeChangedListener(new NewsFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (flag == 0) {
                    //获取屏幕的高度
                    parentView.getWindowVisibleDisplayFrame(r);
                    screen = r.height();
                }
                parentView.getWindowVisibleDisplayFrame(r);
                int visbleHeight = r.height();
                FrameLayout.LayoutParams fl_Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl_Params.gravity = Gravity.BOTTOM;
                fl_Params.topMargin = screen - visbleHeight;//整个父布局向上弹起的高度
                inputView.setLayoutParams(fl_Params);
                // Only later callbacks react to the keyboard; on the first one the bar is just
                // hidden.
                if (flag != 0) {//除去第一次进入软键盘挡不住输入框的问题
                    if (visbleHeight < screen) {
                        //输入框向上弹起，显示键盘
                        inputView.setVisibility(View.VISIBLE);

                        isSoftInputShow = true;
                    } else {
                        //输入框向下弹去，隐藏键盘
                        fl_Params.bottomMargin = 0;//当输入框为最上面的时候，设置输入框为底部
                        inputView.setLayoutParams(fl_Params);

                        isSoftInputShow = false;

                    }
                } else {
                    //第一次进入时默认为输入框为最上面的，所以隐藏
                    inputView.setVisibility(View.GONE);
                }
                flag++;
            }
        });
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes the send button's text colour depending on whether any text has been
                // typed.
                if (s.length() > 0) {
                    sendTv.setTextColor(Color.parseColor("#4083F5"));
                } else {
                    sendTv.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
        // The pager is not built here; it waits for this request so the fragments get the loaded
        // course.
        requestCourseDetail();

    }

    /**
     * On a non-null result, replaces the course, shows its count text and collect state, then
     * builds the tabs. A null result leaves the pager without an adapter.
     */
    private void requestCourseDetail() {
        NewsApi.courseDetail(id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    course = (NewsCourse) obj;
                    commentNumTv.setText(course.real_views);
                    if (course.isCollected) {
                        collectIv.setSelected(true);
                        collectIv.setImageResource(R.mipmap.ic_collect);
                    } else {
                        collectIv.setSelected(false);
                        collectIv.setImageResource(R.mipmap.ic_no_collect);
                    }
                    initData();

                }
            }
        });
    }

    /**
     * Posts the typed comment for this course. On success it clears the box and broadcasts an
     * action so any registered receiver can refresh its comment list.
     */
    private void requestAddComment() {
        NewsApi.addComment(id, "2", inputContent, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                commentEt.setText("");
                sendBroadcast(new Intent().setAction("com.lordemex.ui.video_comment_success"));
            }
        });
    }


    /**
     * Converts dp and sp to pixels with the current display metrics. The 0 dp underline and
     * indicator become 0 px, and 14 sp at a scaled density of 3 becomes 42 px.
     */
    private void initData() {
        dm = this.getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(this.getSupportFragmentManager()));
        // The limit is above the two pages, so both fragments stay alive while the user switches
        // tabs.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        initTabCurrent();
    }

    /**
     * EXTRA_CURR_ITEM picks the opening tab; ViewPager clamps values outside 0–1 to the valid
     * range.
     */
    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops playback whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();

    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance at back presses; the activity closes only when the
        // player did not use it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_new_introduce_collect:
                // Logged-out users are sent to login. Otherwise the selected state flips first,
                // and the new state decides whether the add or the clear call is made.
                if (App.getsInstance().isLogin()) {
                    collectIv.setSelected(!collectIv.isSelected());
                    if (collectIv.isSelected()) {
                        collectIv.setImageResource(R.mipmap.ic_collect);
                        // Uses course.id, which is still the default object's value if the detail
                        // request has not returned.
                        MarketApi.collectionGoods(course.id, "课程", new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                UIUtils.toastShort("收藏成功");
                            }
                        });
                    } else {
                        collectIv.setImageResource(R.mipmap.ic_no_collect);
                        MarketApi.clearCollectionGoods(course.id, "课程", new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                UIUtils.toastShort("取消收藏");
                            }
                        });
                    }
                } else {
                    App.getsInstance().goLogin();
                }
                break;
            case R.id.fragment_new_introduce_share:
                ShareUtils.Builder builder = new ShareUtils.Builder();
                // Title and text fall back to a fixed label when the course has none.
                builder.setTitle(course.title != null ? course.title : "热门课程")
                        .setShareText(course.introduce != null ? course.introduce : "热门课程")
                        .setUrl(course.share_url).setImageUrl(course.cover).build().share(this, new int[]{1, 2});
                break;
            case R.id.fragment_new_introduce_comment:
                // Tapping the count only broadcasts; whatever receives it handles the action.
                sendBroadcast(new Intent().setAction("com.lordemex.ui.video_comment_num"));
                break;
            case R.id.act_video_back:
                onBackPressed();
                break;
            // The placeholder tap makes the real EditText focusable, focuses it and opens the
            // keyboard.
            case R.id.act_news_comment_et:
                InputMethodManager imm = (InputMethodManager) commentEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                commentEt.setFocusable(true);
                commentEt.setFocusableInTouchMode(true);
                commentEt.requestFocus();
                imm.showSoftInput(commentEt, 0);
                isSoftInputShow = true;
                break;
            case R.id.act_video_comment_send_tv:
                // Trimmed first, so text made only of whitespace is rejected as empty.
                inputContent = commentEt.getText().toString().trim();
                if (TextUtils.isEmpty(inputContent)) {
                    UIUtils.toastShort("评论内容不能为空哦！");
                } else {
                    // The keyboard closes before the request starts, so the size listener moves
                    // the bar down.
                    hideKeyBox();
                    requestAddComment();
                }
                break;
        }
    }

    //点击屏幕其他地方隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            isViewTouch = true;
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    isViewTouch = false;
                }
                if (!isSoftInputShow) {
                    inputView.setVisibility(View.GONE);
                    isSoftInputShow = true;
                    isViewTouch = false;
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Later events of the gesture reach the window only while isViewTouch is set; otherwise
        // they, and unhandled ones, fall to onTouchEvent.
        if (isViewTouch) {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
        }
        return onTouchEvent(ev);
    }

    //根据用户点击的坐标判断是否点在获得焦点的输入框之外
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] lefTop = {0, 0};
            v.getLocationInWindow(lefTop);
            int top = lefTop[1];
            int bottom = top + v.getHeight();
            return !((ev.getY() > top) && (ev.getY() < bottom));
        }
        return false;
    }

    //隐藏输入法
    private void hideKeyBox() {
        // Hides the keyboard only when the input method is active for the comment box.
        if (imm != null && imm.isActive(commentEt)) {
            imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        }
    }

    /**
     * Two tabs, details and catalogue. Each fragment is created once and kept in an activity
     * field, and both get the same course reference.
     */
    private class FragmPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"详情", "目录"};

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are ever asked for, because getCount returns the two titles.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (introduceFragment == null) {
                        // The callback lets the details fragment push its comment count into the
                        // footer text.
                        introduceFragment = new NewsIntroduceFragment(course, new NewsIntroduceFragment.CommentNum() {
                            @Override
                            public void setCommentNum(String num) {
                                commentNumTv.setText(num + "");
                            }
                        });
                    }
                    fragment = introduceFragment;

                    break;
                case 1:
                    if (catalogFragment == null) {
                        catalogFragment = new NewsCatalogFragment(course);

                    }
                    fragment = catalogFragment;
                    break;
            }
            return fragment;
        }
    }
}
