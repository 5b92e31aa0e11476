/*
 * Variant of the sliding grid tile whose default panel has an icon, a title and a subtitle. It
 * records each child in views, stacks children one tile height apart, and slides between them with
 * a Scroller that computeScroll steps through frame by frame. Unlike GridChangedItemView, onLayout
 * does not measure the children, so they keep the sizes from the normal measure pass. onDraw is
 * overridden to do nothing, so any drawing the parent class does there is skipped. Subclasses call
 * super.initalize before filling image, textview and textview2.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GridViewChangeItemViewSubTitle extends GridItemView {

	private Scroller scroller;
	private int mMaximumVelocity;

	public GridViewChangeItemViewSubTitle(Context context) {
		super(context);
	}

	public GridViewChangeItemViewSubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected List<View> views;
	protected View defaultView;
	private boolean status = false;
	protected ImageView image;
	protected TextView textview;
	protected TextView textview2;
	private int currentCount = 0;
	private int temp = 0;
	protected int currentScreen;

	@Override
	protected void initalize(Context context) {
		views = new ArrayList<View>();
		scroller = new Scroller(getContext());
		// 设置容易被触发的滚动速度.
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Inflated with a null parent, so the root's layout parameters are not applied; onLayout
		// positions it as child 0.
		defaultView = (View) LayoutInflater.from(context).inflate(R.layout.grid_view_default_subtitle, null);
		image = (ImageView) defaultView.findViewById(R.id.defalut_image);
		textview = (TextView) defaultView.findViewById(R.id.defalut_text);
		// Found in the same inflated panel as the title; it stays null until initalize has run.
		textview2 = (TextView) defaultView.findViewById(R.id.defalut_text_subtitle);
		addView(defaultView);
	}

	@Override
	protected void drawBackGround(int color) {
	}

	protected void onDraw(Canvas canvas) {
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// children are stacked vertically, each one a full view height
		for (int i = 0; i < getChildCount(); i++) {
			int childNumber = i + 1;
			View child = getChildAt(i);
			// Child i spans i to i + 1 tile heights, so in a 150 px tall tile child 2 sits at y
			// 300 to 450 and shows only after scrolling down two heights.
			child.layout(0, getHeight() * i, getWidth(), getHeight() * childNumber);
		}
		postInvalidate();
	}

	public void addView(View child) {
		// Appending keeps views in the same order as the child indexes, with the default panel at
		// 0.
		views.add(views.size(), child);
		super.addView(child);
	}

	/**
	 * A request for the current screen only redraws. Index 0 scrolls from one height back to 0;
	 * any other index starts at currentCount heights and moves down currentCount + 1 heights over
	 * 3000 ms. currentScreen is set before the animation ends.
	 */
	public synchronized void setCurrentView(int index) {
		if (currentScreen == index) {
			postInvalidate();
			return;
		}
		if (index == 0) {
			// 当前回到默认状态
			scroller.startScroll(0, getHeight(), 0, 0 - getHeight(), 3000);
		} else {
			scroller.startScroll(0, currentCount * getHeight(), 0, (currentCount + 1) * getHeight(), 3000);
		}
		currentScreen = index;
		postInvalidate();
	}

	public void setCurrentView(View view) {

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
		// Each frame moves the view to the Scroller's interpolated offset and posts the next frame
		// until computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

}
