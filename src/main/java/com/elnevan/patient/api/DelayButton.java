/*
 * delayButton disables a non-null view and posts a message carrying it 200 ms later; the static
 * Handler, bound to the Looper of the thread that first loads this class, re-enables whatever View
 * the message holds.
 */
package com.elnevan.patient.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 在规定的时间内屏蔽下按钮
 */
public class DelayButton {
	private static Object obj = new Object();
	/**
	 * 对过度点击进行捕获
	 */
	private static Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(msg.obj!=null&&msg.obj instanceof View)
			{
				((View)msg.obj).setEnabled(true);
			}
		};
	};
	/**
	 * 暂时屏蔽按钮的点击响应（200毫秒）
	 * @param v
	 */
	public static void delayButton(View v)
	{
		synchronized (obj) 
		{
			if(v!=null)
			{
				v.setEnabled(false);
				handler.sendMessageDelayed(
						handler.obtainMessage(0, v), 200);
			}
		}
	}
}
