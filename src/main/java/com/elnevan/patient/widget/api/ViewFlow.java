package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Horizontal pager over an adapter's views: each page fills the whole view, pages sit side by
 * side and setSelection shows one at a time. The pages keep their own touches.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told when a page has become the current one. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int currentScreen;
    private ViewSwitchListener switchListener;

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // The adapter must not be null. Every page is built at once, with no view recycling.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // Adding in layout without a request per page; the single requestLayout below covers
            // them all.
            addViewInLayout(child, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        // The width is often still 0 here, so the scroll lands at 0 until onLayout lines it up;
        // the listener is still told of page 0.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        // Null when there are no pages.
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
        // Clamped to the pages that exist: position 5 with 3 pages shows page 2, and -1 shows page
        // 0.
        currentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
        // Pages are laid out one width apart, so page n starts at n * width.
        scrollTo(currentScreen * getWidth(), 0);
        notifySwitched();
    }

    public void setOnViewSwitchListener(ViewSwitchListener l) {
        this.switchListener = l;
    }

    /** Pages are never swiped here, so there is no swipe to forbid. */
    public void setForbidden(boolean forbidden) {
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
        // Takes the whole offered size whatever the spec mode, and each page gets exactly that
        // size.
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
        if (changed) {
            scrollTo(currentScreen * width, 0);
        }
    }
}
