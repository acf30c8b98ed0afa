/*
 * Stand-in for powyin's android_swipe_refresh_layout com.powyin.scroll.widget.SwipeRefresh: a
 * container of one scrolling view (list, grid or recycler) with pull-to-refresh and load-more.
 * Pulling down while the content is at its top shows a header; released far enough, it stays as
 * "Refreshing" and onRefresh() is called until finishRefresh(). Pulling up while the content is
 * at its end shows a footer: onLoading() is called and "Loading" stays until hiddenLoadMore(),
 * or, after setIsLoadComplete(true), the footer only says there is no more data until the next
 * finishRefresh(): a refreshed list starts again from its first page.
 */
package com.powyin.scroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class SwipeRefresh extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoading();
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean loadComplete;
    private int drag = DRAG_NONE;
    private float downY;
    private int offset;

    private final Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            if (!loading) {
                footer.setVisibility(View.GONE);
            }
        }
    };

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (56 * density);
        header = makeBar(context, "Pull to refresh");
        footer = makeBar(context, "Loading");
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        addView(header);
        addView(footer);
    }

    private TextView makeBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        bar.setMinHeight(triggerDistance);
        bar.setBackgroundColor(0xFF1E3A4C);
        bar.setTextColor(0xFFFFFFFF);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        loadComplete = false;
        offset = 0;
        header.setVisibility(View.GONE);
        requestLayout();
    }

    public void hiddenLoadMore() {
        loading = false;
        footer.setVisibility(View.GONE);
        requestLayout();
    }

    public void setIsLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete && !loading) {
            footer.setVisibility(View.GONE);
        }
    }

    /** The bars stay drawn above the scrolling view added after them. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != header && child != footer && header != null && footer != null) {
            bringChildToFront(header);
            bringChildToFront(footer);
        }
    }

    /** The scrolling view: the one child that is not the header or the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int barWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int barHeight = MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY);
        header.measure(barWidth, barHeight);
        footer.measure(barWidth, barHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int top = refreshing ? triggerDistance : (drag == DRAG_DOWN ? offset : 0);
        View content = getContent();
        if (content != null) {
            content.layout(0, top, width, top + height);
        }
        header.layout(0, top - triggerDistance, width, top);
        footer.layout(0, height - triggerDistance, width, height);
    }

    private boolean canScroll(int direction) {
        View content = getContent();
        return content != null && content.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !refreshing && !canScroll(-1)) {
                    drag = DRAG_DOWN;
                    return true;
                }
                if (dy < -touchSlop && !loading && !canScroll(1)) {
                    drag = DRAG_UP;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (drag == DRAG_NONE) {
                    if (dy > touchSlop && !refreshing && !canScroll(-1)) {
                        drag = DRAG_DOWN;
                    } else if (dy < -touchSlop && !loading && !canScroll(1)) {
                        drag = DRAG_UP;
                    }
                }
                if (drag == DRAG_DOWN) {
                    offset = (int) Math.max(0, dy / 2);
                    header.setVisibility(View.VISIBLE);
                    header.setText(offset >= triggerDistance ? "Release to refresh" : "Pull to refresh");
                    requestLayout();
                } else if (drag == DRAG_UP) {
                    footer.setVisibility(View.VISIBLE);
                    footer.setText(loadComplete ? "No more data" : "Pull up to load more");
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dy = ev.getY() - downY;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (drag == DRAG_DOWN) {
                    if (released && offset >= triggerDistance) {
                        refreshing = true;
                        header.setText("Refreshing");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        header.setVisibility(View.GONE);
                    }
                    offset = 0;
                    requestLayout();
                } else if (drag == DRAG_UP) {
                    if (loadComplete) {
                        footer.setText("No more data");
                        removeCallbacks(hideFooter);
                        postDelayed(hideFooter, 1000);
                    } else if (released && -dy / 2 >= triggerDistance / 2) {
                        loading = true;
                        footer.setText("Loading");
                        if (listener != null) {
                            listener.onLoading();
                        }
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                }
                drag = DRAG_NONE;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
