/*
 * Abstract base for clickable grid tiles that play a zoom-out animation on a click and only then
 * run the subclass's onClickEvent. onClick starts the animation set, and its end callback posts a
 * handler message 10 ms later; with the animation turned off, the message is posted 110 ms after
 * the click. The handler runs onClickEvent and clears isClicking, so clicks in between are
 * dropped. Both constructors read font sizes from dimension resources, build the animation set and
 * call the subclass's initalize hook. The AttributeSet constructor calls the hook before the set
 * exists.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class GridItemView extends BaseView implements Animation.AnimationListener {

	protected static final int GREEN = DfthMonitorApplication.getColorRes(R.color.histroy_green);
	protected static final int BLUE = GREEN;
	protected static final int BROWN = GREEN;
	protected static final int BROWN_2 = 0x88956224;
	/**
	 * Set by onClick and cleared only after onClickEvent has run, so one click is handled at a
	 * time.
	 */
	private boolean isClicking = false;
	private boolean isNeedClickAnimation = true;
	protected final float SMALL_FONT;
	protected final float MIDDLE_FONT;
	protected final float BIG_FONT;
	private AnimationSet clickAniamtion;
	private Animation animation;

	protected List<View> linears = new ArrayList<View>();
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the view,
	 * so onClickEvent runs on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onClickEvent(GridItemView.this);
			isClicking = false;
		}
	};

	protected abstract void onClickEvent(View v);

	public GridItemView(Context context) {
		super(context);
		// Only SMALL_FONT goes through DisplayUtils.px2sp; MIDDLE_FONT and BIG_FONT keep the pixel
		// values that getDimension returns.
		SMALL_FONT = DisplayUtils.px2sp(context, getResources().getDimension(R.dimen.standard_font));
		MIDDLE_FONT = getResources().getDimension(R.dimen.item_middle_font);
		BIG_FONT = getResources().getDimension(R.dimen.item_big_font);
		clickAniamtion = new AnimationSet(true);
		animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out);
		clickAniamtion.addAnimation(animation);
		clickAniamtion.setAnimationListener(this);
		initalize(context);
	}

	public GridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SMALL_FONT = DisplayUtils.px2sp(context, getResources().getDimension(R.dimen.standard_font));
		MIDDLE_FONT = getResources().getDimension(R.dimen.item_middle_font);
		BIG_FONT = getResources().getDimension(R.dimen.item_big_font);
		initalize(context);
		clickAniamtion = new AnimationSet(true);
		animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out);
		clickAniamtion.addAnimation(animation);
		clickAniamtion.setAnimationListener(this);
	}

	/**
	 * Calls super.addView directly, so a subclass override of addView(View), such as the one in
	 * GridChangedItemView, is bypassed and the view goes only into linears.
	 */
	protected void addViewScroll(View view) {
		linears.add(view);
		super.addView(view);
	}

	abstract protected void initalize(Context context);

	protected void startDefaultAnimation() {
		startAnimation(clickAniamtion);
	}

	public void setDefaultAnimation(Animation animation) {
		this.animation = animation;
	}

	@Override
	public void onClick(View v) {
		// A click while isClicking is set is ignored. The flag is set after the animation or
		// message is started, and the handler clears it.
		if (!isClicking) {
			if (isNeedClickAnimation) {
				startAnimation(clickAniamtion);
			} else {
				handler.sendEmptyMessageDelayed(0, 110);
			}
			isClicking = true;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Fires once the zoom-out ends; the short delay lets the last frame finish drawing before
		// onClickEvent runs.
		handler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public void setNeedClickAnimation(boolean isNeedClickAnimation) {
		this.isNeedClickAnimation = isNeedClickAnimation;
	}
}
