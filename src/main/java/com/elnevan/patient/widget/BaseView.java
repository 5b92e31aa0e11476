package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.about.badger.BadgeManager;

/**
 * Base of the home grid cells, the bottom bar and the measure views: a LinearLayout that is its
 * own click listener, and whose badge taps behave like a tap on the view itself.
 */
public abstract class BaseView extends LinearLayout implements View.OnClickListener,
        BadgeManager.BadgeOnClickListener {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        // Constructor used when the view is inflated from a layout file.
        super(context, attrs);
    }

    /**
     * Paints the view's background; subclasses that draw their own background override it.
     */
    protected void drawBackGround(int color) {
        setBackgroundColor(color);
    }

    /**
     * Cells with a badge register it with BadgeManager here, after they have a parent.
     */
    protected void initalizeBadgeView() {
    }

    /**
     * BadgeManager takes over the target's click listener, so its clicks come back here.
     */
    @Override
    public void onBadgeClick(View v) {
        // Badge taps run the same path as taps on the view, so subclasses handle both in onClick
        // alone.
        onClick(v);
    }
}
