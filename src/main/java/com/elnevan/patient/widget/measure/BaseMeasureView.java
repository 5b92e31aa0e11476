/*
 * Abstract base for a device measurement widget that wraps one child view, created by the subclass
 * hook initalize and added to fill the widget. It also keeps the last device status passed to
 * startBlueAction. Lifecycle and drawing hooks are empty for subclasses to override.
 */
package com.elnevan.patient.widget.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.widget.BaseView;

/**
 * 设备测量View的基类
 * 
 */
public abstract class BaseMeasureView<T extends View> extends BaseView implements
		ViewReclyce {
	protected T measureView;

	protected boolean bluetoothStatus = false;

	/**
	 * Holds the last status handed to startBlueAction or change; it stays null until one of them
	 * is called.
	 */
	protected DeviceStatus blueStatus;

	public BaseMeasureView(Context context) {
		super(context);
		// Subclasses must assign measureView here, before addView uses it. This call runs before
		// any subclass field initializers, so subclass fields with initial values are not yet set.
		initalize();

		addView(measureView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		requestFocus();
	}

	public BaseMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize();

		addView(measureView);

		requestFocus();
	}

	protected void initalize() {
	}

	/**
	 * 测量View改变的时候返回状态
	 * 
	 */
	public abstract void change(DeviceStatus status);

	public abstract void onHiddenChanged(boolean hidden);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 开始进行测量蓝牙动作
	 * 
	 */
	public void startBlueAction(DeviceStatus status) {
		this.blueStatus = status;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void drawBackGround(int color) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestory() {
	}
}
