// Stand-in for the Android-PullToRefresh library's PullToRefreshBase (served only as an apklib
// without the members the app adds). A vertical LinearLayout that creates its refreshable child
// view and adds it. A drag down from the child's top (or up from its end) beyond a threshold, when
// the Mode allows it, starts a refresh and calls the OnRefreshListener2; onRefreshComplete ends it.
// No header art.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private Mode dragMode;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    /**
     * The animation style is ignored here; in the library it picks the ROTATE or FLIP header art.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a pull from the start would (from the end when only that is allowed). */
    public final void setRefreshing() {
        if (!refreshing && mode.permitsPullToRefresh()) {
            startRefresh(mode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        // Jumps straight back to the rest position, where the library scrolls back smoothly.
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mode.permitsPullToRefresh() || refreshing) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mode.permitsPullToRefresh() || refreshing) return false;
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) checkDrag(dy);
                if (dragging) scrollTo(0, dragMode == Mode.PULL_FROM_START ? (int) -Math.max(dy, 0) / 2 : (int) -Math.min(dy, 0) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                // A release refreshes once half the drag reaches a tenth of this view's height,
                // e.g. a 200-pixel drag on a 1000-pixel view, where the library instead compares
                // the pull with the size of its header layout.
                if (dragging && ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= getHeight() / 10f) startRefresh(dragMode);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** A drag beyond the touch slop, away from an edge the child can't scroll past, starts a pull. */
    private void checkDrag(float dy) {
        if (dy > touchSlop && mode.showHeaderLoadingLayout() && !refreshableView.canScrollVertically(-1)) {
            dragging = true;
            dragMode = Mode.PULL_FROM_START;
        } else if (dy < -touchSlop && mode.showFooterLoadingLayout() && !refreshableView.canScrollVertically(1)) {
            dragging = true;
            dragMode = Mode.PULL_FROM_END;
        }
    }

    private void startRefresh(Mode from) {
        refreshing = true;
        if (onRefreshListener == null) return;
        if (from == Mode.PULL_FROM_START) onRefreshListener.onPullDownToRefresh(this);
        else onRefreshListener.onPullUpToRefresh(this);
    }
}
