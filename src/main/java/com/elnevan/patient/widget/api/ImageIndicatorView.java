package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of the home banner's page-change callback. The banner itself is no longer shown; the
 * view stays so layouts and HomeFragment keep their types.
 */
public class ImageIndicatorView extends RelativeLayout {

    /** Told when the banner moves from page last to page current. */
    public interface OnItemChangeListener {
        void onPosition(int current, int last);
    }

    public ImageIndicatorView(Context context) {
        super(context);
    }

    /**
     * Inflation constructor; the view adds no children and reads no attributes of its own.
     */
    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
