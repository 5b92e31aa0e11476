/*
 * Base for home-grid tiles that stack a default panel (an icon and a label inflated from a layout)
 * and any further child views one above another, each a full tile high, and slide between them by
 * scrolling. initalize runs from the GridItemView constructor and creates the view list, the
 * Scroller and the default panel. addView records each child in views before attaching it.
 * setCurrentView starts a Scroller animation, and computeScroll applies its offset frame by frame.
 * Subclasses call super.initalize first and then fill image and textview.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GridChangedItemView extends GridItemView {

	private Scroller scroller;
	private int mMaximumVelocity;

	public GridChangedItemView(Context context) {
		super(context);
	}

	public GridChangedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected List<View> views;
	/**
	 * Added first in initalize, so it is child 0 and shows when the scroll offset is 0.
	 */
	protected ViewGroup defaultView;
	private boolean status = false;
	protected ImageView image;
	protected TextView textview;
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
		// Inflated with a null parent, so the layout's root parameters are not applied; onLayout
		// gives it its size instead.
		defaultView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.grid_view_default, null);
		image = (ImageView) defaultView.findViewById(R.id.defalut_image);
		textview = (TextView) defaultView.findViewById(R.id.defalut_text);
		addView(defaultView);
	}

	@Override
	protected void drawBackGround(int color) {
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// children are stacked vertically, each one a full view height
		for (int i = 0; i < getChildCount(); i++) {
			int childNumber = i + 1;
			View child = getChildAt(i);
			// Children are measured here to exactly the tile's size, so every panel matches the
			// tile whatever its own layout asked for.
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			// Child i spans i to i + 1 tile heights: in a 200 px tall tile, child 1 sits at y 200
			// to 400, just below the visible area until scrolled to.
			child.layout(0, getHeight() * i, getWidth(), getHeight() * childNumber);
		}
		postInvalidate();
	}

	public void addView(View child) {
		// Appending at views.size() keeps views in child order, so views.get(i) is the panel at
		// vertical offset i times the height.
		views.add(views.size(), child);
		super.addView(child);
	}

	/**
	 * A request for the screen already shown only redraws. Index 0 scrolls from one tile height
	 * back up to 0. Any other index starts at currentCount heights and moves down by currentCount
	 * + 1 heights over 3000 ms: with currentCount 0 and a 200 px tile that is y 0 to 200.
	 * currentScreen changes at once, before the scroll ends.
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

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; each true result moves the view to the Scroller's
		// current position and posts another frame, so the animation keeps running until the
		// Scroller reports it is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

}
