package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter's views: each page fills the whole view, pages sit side by
 * side and the flow scrolls to one at a time, by setSelection or by a swipe. setForbidden(true)
 * turns swiping off so the pages keep their own touches.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told when a page has become the current one. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /** A fling faster than this (dp per second) moves one page even if the drag was short. */
    private static final int SNAP_VELOCITY = 600;

    private Adapter adapter;
    private int currentScreen;
    private ViewSwitchListener switchListener;
    private boolean forbidden;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int snapVelocity;
    private float lastMotionX;
    private boolean dragging;

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        snapVelocity = (int) (SNAP_VELOCITY * getResources().getDisplayMetrics().density);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Adds every page of the adapter as a child and shows the first one.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return getChildAt(currentScreen);
    }

    /**
     * Jumps to the page without animation and tells the switch listener.
     */
    @Override
    public void setSelection(int position) {
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        currentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
        notifySwitched();
    }

    public void setOnViewSwitchListener(ViewSwitchListener l) {
        this.switchListener = l;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    private void notifySwitched() {
        if (switchListener != null) {
            switchListener.onSwitched(getChildAt(currentScreen), currentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // The width may have changed (or been 0 at setSelection), so line the page up again.
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbidden) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbidden || getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                // Dragging stops at the first and the last page.
                int maxScroll = (getChildCount() - 1) * getWidth();
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                int whichScreen;
                if (velocityX > snapVelocity && currentScreen > 0) {
                    whichScreen = currentScreen - 1;
                } else if (velocityX < -snapVelocity && currentScreen < getChildCount() - 1) {
                    whichScreen = currentScreen + 1;
                } else {
                    whichScreen = (getScrollX() + getWidth() / 2) / getWidth();
                }
                snapToScreen(whichScreen);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * Scrolls to the page; the listener hears of it when the page is a new one.
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        if (whichScreen != currentScreen) {
            currentScreen = whichScreen;
            notifySwitched();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
