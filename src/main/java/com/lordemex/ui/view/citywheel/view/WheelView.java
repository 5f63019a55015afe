/*
 * Draws a vertical picker wheel without child views: the adapter's rows go into a private vertical
 * LinearLayout that is never attached to a window, rebuilt around the current item by buildItems,
 * measured and laid out by hand, and drawn onto the canvas shifted by scrollingOffset. Touch goes
 * through a GestureDetector: drags call doScroll directly, while a fling starts the Scroller,
 * which animationHandler steps one frame at a time. doScroll turns the pixel offset into changes
 * of currentItem through setCurrentItem, which notifies the changing listeners, and keeps the
 * leftover pixels in scrollingOffset. When motion ends, justify animates that leftover back to 0
 * and finishScrolling notifies the scrolling listeners; the adapter's DataSetObserver rebuilds
 * rows when data changes.
 */
package com.lordemex.ui.view.citywheel.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lordemex.ui.view.citywheel.adapter.WheelViewAdapter;
import com.lordemex.ui.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.ui.view.citywheel.callback.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件（android-wheel 结构）。
 * Items come from a {@link WheelViewAdapter} as views; the current item sits in the middle row,
 * visibleItems rows are shown. Dragging and flinging scroll the wheel, and when the motion stops
 * it snaps to the nearest item and tells the scrolling listeners.
 */
public class WheelView extends View {

    /** 默认显示的行数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 两次滚动之间的最小像素差，小于它视为停止 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /**
     * Length of the snap-back animation in milliseconds.
     */
    private static final int SCROLLING_DURATION = 400;
    /**
     * About one frame at 60 Hz; each animation step is posted this many ms after the previous one.
     */
    private static final int FRAME_DELAY = 16;
    /**
     * MSG_SCROLL steps a fling and MSG_JUSTIFY steps the snap-back; animationHandler reads the
     * scroller with opposite signs for the two.
     */
    private static final int MSG_SCROLL = 0;
    private static final int MSG_JUSTIFY = 1;
    /**
     * Shadow gradient running from a nearly opaque light grey at the outer edge to fully
     * transparent toward the middle.
     */
    private static final int[] SHADOWS_COLORS = new int[]{0xEEF7F7F7, 0x00F7F7F7};

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Pixel height of one row; 0 means not yet known, and onMeasure resets it so it is read again
     * from the first measured row.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;

    private WheelViewAdapter viewAdapter;
    /** 当前可见区域的条目布局，只用于测量和绘制，不挂到窗口上 */
    private LinearLayout itemsLayout;
    /** itemsLayout 中第一个条目对应的序号 */
    private int firstItem;
    /** 回收的条目，作为 convertView 复用 */
    private List<View> recycled = new LinkedList<>();

    /**
     * Pixels the content is shifted from the position where currentItem sits centred; positive
     * moves the content down, toward earlier items.
     */
    private int scrollingOffset;
    /**
     * True from the first scroll step until finishScrolling, so started and finished are each
     * reported once per scroll.
     */
    private boolean isScrollingPerformed;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Last scroller Y seen by animationHandler; steps are differences from it, so it is reset to 0
     * before each new scroller run.
     */
    private int lastScrollY;

    private Paint linePaint;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged keeps the current rows for reuse as convertViews; onInvalidated throws
            // them away.
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        // At least 1 px, or one dp on denser screens.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // Changes both the height in rows and how many rows buildItems creates.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            // The old adapter stops reporting to this wheel before the new one is observed.
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Rows from the old adapter are discarded rather than reused with the new one.
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前条目，超出范围时循环模式取模，否则忽略。值改变时通知 changing 监听。
     */
    public void setCurrentItem(int index) {
        // With no items nothing is stored and currentItem keeps its value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (isCyclic) {
                // Example with 10 items: -3 becomes 7, and 23 becomes 3.
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        // Setting the same index does nothing, and scrollingOffset is kept.
        if (index != currentItem) {
            // The offset was measured from the old item, so it is reset; doScroll saves and
            // restores it around this call.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            // Redraw only; rows are rebuilt from currentItem on the next draw.
            invalidate();
        }
    }

    /**
     * 数据变化后重建条目；clearCaches 为 true 时丢弃已回收的条目（条目样式可能已变）。
     */
    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            // Discarding both recycled and current rows means no old view is handed back to the
            // adapter as a convertView.
            recycled.clear();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
        } else if (itemsLayout != null) {
            // Current rows move to the recycle list so the next buildItems can pass them back as
            // convertViews.
            recycleAll();
        }
        // An adapter that shrank leaves the current item inside the new range.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            // Example: 3 items with current 5 gives 2, and an empty adapter gives 0; no changing
            // listener is called for this.
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private void recycleAll() {
        while (itemsLayout.getChildCount() > 0) {
            recycled.add(itemsLayout.getChildAt(0));
            itemsLayout.removeViewAt(0);
        }
    }

    private boolean isValidItemIndex(int index) {
        // In cyclic mode any index is valid once there is at least one item, since getItemView
        // wraps it.
        return viewAdapter != null && viewAdapter.getItemsCount() > 0
                && (isCyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
    }

    private View getItemView(int index) {
        // Taken before the validity check, so blank rows reuse recycled views too.
        View convertView = recycled.isEmpty() ? null : recycled.remove(0);
        if (!isValidItemIndex(index)) {
            // Rows beyond either end of a non-cyclic wheel are blank placeholders that keep the
            // row spacing.
            return viewAdapter.getEmptyItem(convertView, itemsLayout);
        }
        int count = viewAdapter.getItemsCount();
        // Example with 10 items: -2 becomes 8, and 13 becomes 3 after the modulo.
        while (index < 0) {
            index += count;
        }
        return viewAdapter.getItem(index % count, convertView, itemsLayout);
    }

    /**
     * 按当前条目重建可见范围内的条目：中间一行是当前条目，上下各多放一行供滚动时露出。
     */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Each build starts from an empty layout, with the old rows moved to the recycle list.
        recycleAll();
        if (viewAdapter == null) {
            return;
        }
        // Example: 5 visible rows give half = 3, so with no offset rows current-3 to current+3 are
        // built, 7 in all, one more above and below than are shown so a partial scroll leaves no
        // gap.
        int half = visibleItems / 2 + 1;
        // Each full row of offset adds a row on both sides, so a long drag still has content to
        // show.
        int extra = itemHeight > 0 ? Math.abs(scrollingOffset) / itemHeight : 0;
        firstItem = currentItem - half - extra;
        int last = currentItem + half + extra;
        for (int i = firstItem; i <= last; i++) {
            View view = getItemView(i);
            if (view != null) {
                itemsLayout.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        // The first row's measured height is cached; the fallback splits the view height evenly
        // while no row has been measured.
        if (itemsLayout != null && itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        // Returned without caching, so a later call can still pick up a measured row height.
        return getHeight() > 0 ? getHeight() / visibleItems : 0;
    }

    private void measureItems(int width) {
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Rows get exactly the content width and unlimited height, so each row reports its natural
        // height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildItems();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the wheel takes the widest row's natural width plus padding.
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        }
        measureItems(width);
        // Forget the cached height so a changed row layout or text size is picked up.
        itemHeight = 0;
        // Example: 50 px rows, 5 visible and no padding give 250 px, unless the parent fixes or
        // caps the height below.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Rows are rebuilt on every draw because currentItem and scrollingOffset may have changed
        // since the last one.
        buildItems();
        measureItems(getWidth());
        // Positioned by hand because the layout has no parent to lay it out.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        // 当前条目画在正中间，scrollingOffset 为正时内容下移
        int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
        canvas.save();
        canvas.translate(getPaddingLeft(), -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        int center = getHeight() / 2;
        int half = h / 2;
        // Two lines mark the band of the current row, one row high and centred vertically.
        canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);

        // The shadows cover everything above and below that band.
        int shadowHeight = Math.max(0, center - half);
        topShadow.setBounds(0, 0, getWidth(), shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // True is returned even when disabled or without an adapter, so the touch stays
            // consumed by the wheel.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over vertical drags once the wheel is touched.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // An UP the detector does not handle, meaning no fling began, snaps to the nearest row;
        // after a fling, the fling's end calls justify instead.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching a moving wheel stops the animation where it is; the offset left over is
            // snapped when the finger lifts.
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                clearMessages();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous position minus the current one, so it is negated: dragging
            // down gives a positive delta.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Vertical only, starting at 0 with almost no limit on Y; the wheel itself stops at
            // the ends of a non-cyclic list.
            scroller.fling(0, lastScrollY, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            setNextMessage(MSG_SCROLL);
            return true;
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * 滚动 delta 像素：越过半行就换当前条目，非循环模式在两端停住。
     */
    private void doScroll(int delta) {
        // The offset is added first, so it is kept even while the row height is still unknown.
        scrollingOffset += delta;
        int h = getItemHeight();
        if (h == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Example, non-cyclic with 10 items and 100 px rows: current 5 and offset 260 give count
        // 2, pos 3 and remainder 60; as 60 is over half a row, pos becomes 2 and count 3, leaving
        // 260 - 300 = -40, row 2 sitting 40 px above centre.
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % h;
        // Remainders up to half a row keep the position; more than half moves one row further in
        // the drag's direction.
        if (Math.abs(fixPos) <= h / 2) {
            fixPos = 0;
        }
        if (isCyclic) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            // Cyclic positions wrap into 0..itemCount-1.
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            // Past an end the position is pinned and count cut to the rows actually passed, so the
            // extra pixels stay in the offset and justify later pulls the wheel back.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        // setCurrentItem zeroes scrollingOffset, so the value is saved here and the passed rows
        // subtracted afterwards.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * h;
        // An offset beyond the view height is reduced to between one and two heights; with height
        // 500, 1200 becomes 700.
        if (scrollingOffset > getHeight() && getHeight() > 0) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    /**
     * 滚回到整行位置，结束后通知 scrolling 监听。
     */
    private void justify() {
        lastScrollY = 0;
        // doScroll keeps the offset within half a row, except past either end of a non-cyclic
        // wheel, so scrolling the offset back to 0 lands on the current item in both cases.
        int offset = scrollingOffset;
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            // The scroller runs Y from 0 to offset and MSG_JUSTIFY subtracts each step, so the
            // offset ends at 0; with -40, Y goes to -40 and the steps add 40 in total.
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            setNextMessage(MSG_JUSTIFY);
        } else {
            // Within a pixel the offset is dropped with no animation.
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private void setNextMessage(int message) {
        // Pending steps of either kind are removed first, so only one animation chain runs.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MSG_SCROLL);
        animationHandler.removeMessages(MSG_JUSTIFY);
    }

    private Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Advances the scroller to the current time; a finished scroller keeps its final Y.
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = msg.what == MSG_JUSTIFY ? lastScrollY - currY : currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                startScrolling();
                doScroll(delta);
            }
            // Within a pixel of the target the run counts as done.
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // One step a frame; the scroller reads the clock, which must move between steps.
                sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MSG_SCROLL) {
                // A fling that ends between rows is followed by a snap-back.
                justify();
            } else {
                // The snap-back ended: any rounding left in the offset is dropped before the
                // listeners are told.
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };
}
