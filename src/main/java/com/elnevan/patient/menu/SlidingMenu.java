package com.elnevan.patient.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Side-menu container with its open/close callbacks. While the above (content) view is disabled
 * with setAboveEnabled(false), touches are kept from the content.
 */
public class SlidingMenu extends RelativeLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Draws the menu's transition effect for how far it is open (0 to 1). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    /**
     * Starts enabled; only setAboveEnabled changes it.
     */
    private boolean aboveEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAboveEnabled(boolean enabled) {
        this.aboveEnabled = enabled;
    }

    public boolean AboveEnabled() {
        return aboveEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the content disabled every touch is intercepted, so no child sees it; super is not
        // called then.
        return !aboveEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so it is not passed on to the parent either.
        return !aboveEnabled || super.onTouchEvent(event);
    }
}
