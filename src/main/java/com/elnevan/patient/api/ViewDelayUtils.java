/*
 * Disables a view, then posts a message carrying that view to one shared static handler, which
 * re-enables it after the delay. A null view is skipped at both ends.
 */
package com.elnevan.patient.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 提供对于view的延迟操作
 * 使得view暂时不可用，一段时间后重新可用
 * 可避免快速点击 view 多次触发onclick操作 的异常
 * 
 */
public class ViewDelayUtils {
	
	private static final int DELAY_TIME = 200; //延迟的时间
	
	
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View v = (View) msg.obj;
			if (v != null) {
				v.setEnabled(true);
			}
		}
	};
	
	
	/**
	 * view暂时不可用，一段时间后重新可用
	 * View 不可重复点击的间隔设置为默认的几百毫秒
	 */
	public static void delayView(View v) {
		delayView(v, DELAY_TIME);
		
	}
	
	/**
	 * view暂时不可用，一段时间后重新可用
	 */
	public static void delayView(View v, long time) {
		if (v != null) {
			v.setEnabled(false);
		}
		// Each call queues its own message and none is cancelled, so overlapping calls re-enable
		// the view at the earliest pending time.
		Message msg = handler.obtainMessage(0, v);
		handler.sendMessageDelayed(msg, time);
	}
}
