/*
 * Builds two dialogs: a non-cancelable ECG confirmation whose confirm choice goes to a
 * DialogHandleListener, and a timestamped server message dialog. The message dialog uses the
 * Context that init stores in a static instance, so init must run before showServiceMessage. The
 * confirmation dialog takes its context per call and is returned unshown, so the caller must show
 * it.
 */
package com.elnevan.patient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.UserManager;

public class ECGDialogManager {

	private static ECGDialogManager manager;

	private Context context;

	private ECGDialogManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		manager = new ECGDialogManager(context);
	}

	public static Dialog createTempDialog(Context context, final DialogHandleListener listener) {

		View digView = View.inflate(context, R.layout.ecg_temp, null);
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		// Width is 10/11 of the shorter screen side, so 1080 by 1920 in either orientation gives
		// 981.
		int width = DfthMonitorApplication.getHeight().widthPixels;
		int height = DfthMonitorApplication.getHeight().heightPixels;
		if (width > height) {
			dialog.setContentView(digView, new LinearLayout.LayoutParams(height * 10 / 11,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			dialog.setContentView(digView, new LinearLayout.LayoutParams(width * 10 / 11,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		TextView message = (TextView) digView
				.findViewById(R.id.ecg_temp_message);
		// The layout text must contain a "!": the part before the first one is shown in red with
		// the "!", followed by the second part; any later parts are dropped.
		String[] strings = message.getText().toString().split("!");
		String html = "<html><head><body><font color='red'>" + strings[0]
				+ "!</font></body></head></html>" + strings[1];
		message.setText(Html.fromHtml(html));
		// Back presses and outside touches are ignored, so only the two buttons close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_comfirm = (Button) digView
				.findViewById(R.id.ecg_temp_comfirm);
		btn_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 确认
				dialog.dismiss();
				// The dialog is dismissed before listener.onHandle runs, and the listener must be
				// non-null.
				if (listener.onHandle(dialog)) {
					UserManager.getUserManager().getDefaultUser();

				}
			}
		});

		Button btn_cancel = (Button) digView
				.findViewById(R.id.ecg_temp_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消 什么都不执行
				dialog.dismiss();
			}
		});
		return dialog;
	}
	public static void showServiceMessage(String content) {
		// manager is null until init runs, so this call fails before init.
		View digView = View.inflate(manager.context, R.layout.dialog, null);
		final Dialog dialog = new Dialog(manager.context, R.style.custom_dialog_style);
		int width = DfthMonitorApplication.getHeight().widthPixels;
		int height = DfthMonitorApplication.getHeight().heightPixels;
		// Sized to 10/11 of the screen width and 3/5 of its height; the text starts with the
		// current time on its own line.
		dialog.setContentView(digView, new LinearLayout.LayoutParams(width * 10
				/ 11, height * 3 / 5));
		String time = MathUtils.getTotalTimeString(System.currentTimeMillis());
		TextView textView=(TextView) digView.findViewById(R.id.textView);
		textView.setText(time+"\n"+content);
		Button button = (Button) digView
				.findViewById(R.id.service_dialog_confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});
		dialog.show();
	}
}
