package com.elnevan.patient.about.badger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge (dot or count) pinned to the top right corner of a target view. The constructor
 * puts the target into a BadgeFrameLayout at the target's place in its parent, with the badge
 * beside it; the badge starts hidden.
 */
public class BadgeView extends TextView {

    private final View target;

    /**
     * The target must already have a ViewGroup parent: applyTo swaps it out at once, and with no
     * parent the calls on parent throw.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        int padding = dip(5);
        setPadding(padding, 0, padding, 0);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setMinWidth(dip(10));
        setMinHeight(dip(10));
        // The same radius is given for x and y at all four corners, which rounds a short badge
        // into a pill; the two nulls mean no inner hole.
        float r = dip(8);
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
                new float[]{r, r, r, r, r, r, r, r}, null, null));
        background.getPaint().setColor(Color.RED);
        setBackground(background);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        lp.topMargin = dip(5);
        lp.rightMargin = dip(5);
        setLayoutParams(lp);
        // The badge is GONE rather than INVISIBLE, so it takes no space in the container until
        // show().
        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * Swaps the target for a BadgeFrameLayout holding the target and this badge, keeping the
     * target's index and layout params in the parent.
     */
    private void applyTo(View target) {
        // Index and layout params are read before removeView, so the container takes the target's
        // exact slot and size in the parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        BadgeFrameLayout container = new BadgeFrameLayout(getContext());
        parent.addView(container, index, lp);
        // The target is added before the badge, so the badge is drawn on top of it.
        container.addView(target);
        container.addView(this);
        parent.invalidate();
    }

    /**
     * The cast truncates: 5dp at density 1.5 is 7.5, which becomes 7px.
     */
    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Adds offset to the number shown (an empty or non-numeric text counts as 0) and returns the
     * new value.
     */
    public int increment(int offset) {
        int value;
        try {
            // A text that is not a plain integer, including the empty start text, restarts the
            // count from offset.
            value = Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            value = 0;
        }
        // The sum is plain int arithmetic and wraps past Integer.MAX_VALUE.
        value += offset;
        setText(String.valueOf(value));
        return value;
    }

    public View getTarget() {
        return target;
    }
}
