/*
 * A FrameLayout that remembers which child is the badge and which is the view it decorates. Each
 * addView overload passes the child to FrameLayout and then sorts it: a BadgeView goes to
 * mBadgeView and any other view to mTargetView. When several non-badge children are added, the
 * last one becomes the target. After normal layout, onLayout stretches the target to fill the
 * whole frame, while the badge keeps the position FrameLayout gave it.
 */
package com.elnevan.patient.about.badger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BadgeFrameLayout extends FrameLayout {
    private BadgeView mBadgeView;
    private View mTargetView;
    
    public BadgeFrameLayout(Context context) {
        super(context);
    }
    
    public BadgeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public BadgeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void addView(View child) {
        // The framework's addView overloads may call one another, so one child can be recorded
        // more than once; it lands in the same field each time, which leaves the result unchanged.
        super.addView(child);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child;
        }
    }
    
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child;
        }
    }
    
    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child; 
        }
    }
    
    /**
     * These two overloads accept FrameLayout.LayoutParams, so they overload the ViewGroup methods
     * rather than overriding them. Calls made through a ViewGroup reference are recorded by the
     * override below.
     */
    public void addView(View child, FrameLayout.LayoutParams params) {
        super.addView(child, params);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child;
        }
    }
    
    public void addView(View child, int index, FrameLayout.LayoutParams params) {
        super.addView(child, index, params);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if(child instanceof BadgeView){
            mBadgeView = (BadgeView) child;
        }else{
            mTargetView = child;
        }
    }

    /**
     * Returns the last non-badge child added, or whatever setmTargetView set.
     */
    public View getmTargetView() {
        return mTargetView;
    }

    /**
     * Changes only the reference used by onLayout; the view is not added as a child.
     */
    public void setmTargetView(View mTargetView) {
        this.mTargetView = mTargetView;
    }

    public BadgeView getBadgeView() {
        return mBadgeView;
    }

    public void setBadgeView(BadgeView badgeView) {
        this.mBadgeView = badgeView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Gravity and margins are applied first; the target is then forced to cover the frame,
        // e.g. bounds left 10 and right 110 give a width of 100 laid out from 0.
        super.onLayout(changed, left, top, right, bottom);
        if (mTargetView != null) {
            mTargetView.layout(0, 0, right - left, bottom - top);
        }
    }

}
