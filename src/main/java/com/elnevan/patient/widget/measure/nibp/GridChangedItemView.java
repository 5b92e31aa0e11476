/*
 * Base class for grid tiles that stack child views vertically, each one view-height tall, and
 * switch between them by scrolling the content. initalize builds the child list and a Scroller,
 * then inflates the default child; addView records that child both in views and in the view group.
 * Subclasses must call initalize before using image or textview. setCurrentView starts a
 * three-second scroll, and computeScroll pulls the position from the Scroller on each frame until
 * the scroll finishes.
 */
package com.elnevan.patient.widget.measure.nibp;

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
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.GridItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主程序内环形切换按钮类
 */
public abstract class GridChangedItemView extends GridItemView {

	protected boolean status = false;
	protected int currentScreen;
	protected List<View> views;
	protected View defaultView;
	protected ImageView image;
	protected TextView textview;
	private Scroller scroller;
	private int mMaximumVelocity;	// scroller滚动bar所允许的最大速度
	private int currentCount = 0;
	private int temp=0;
	
	public GridChangedItemView(Context context) {
		super(context);
	}
	
	public GridChangedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化View,重写的时候需要调用父类的该方法
	 */
	@Override
	protected void initalize(Context context){
		views = new ArrayList<View>();
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		defaultView = LayoutInflater.from(context).inflate(R.layout.grid_view_default, null);
		image = (ImageView) defaultView.findViewById(R.id.defalut_image);
		textview = (TextView) defaultView.findViewById(R.id.defalut_text);

		addView(defaultView);
	}

	@Override
	protected void drawBackGround(int color) { }

	@Override
	protected void onDraw(Canvas canvas) {	
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for(int i=0; i<getChildCount(); i++){
			View view = getChildAt(i);
			// Child i covers y from i times the height to (i+1) times the height. With a 100 px
			// tile, the second child sits at y 100 to 200 and shows when the content is scrolled
			// to y 100.
			view.layout(0, getHeight() * i, getWidth(), getHeight() * (i+1));
		}
		postInvalidate();
	}
	
	@Override
	public void addView(View child) {
		views.add(views.size(), child);
		super.addView(child);
	}
	
	/**
	 * 子类需要实现的通知View
	 */
	public abstract boolean notifyView(HandlerEvent event);
	
	public synchronized void setCurrentView(int screen, boolean...flags){
		// The same screen with no flags only redraws. Passing any flag forces the scroll even when
		// the screen is unchanged.
		if(currentScreen == screen && (flags == null || flags.length == 0)){
			postInvalidate();
			return ;
		}else{
			if(screen == 0){	// 当screen为0时, 滚回默认选项
				// Scrolls from one height down back up to y 0, where the default child is laid
				// out.
				scroller.startScroll(0, getHeight(), 0, -getHeight(), 3000);
			}else{	
				scroller.startScroll(0, currentCount * getHeight(), 0, (currentCount + 1) * getHeight(), 3000);
			}
			currentScreen = screen;
			postInvalidate();
		}
		return;
	};
	
	public void setCurrentView(View view){};

	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, and that ends the
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
}
