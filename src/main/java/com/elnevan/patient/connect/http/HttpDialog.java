/*
 * Shows one app-wide progress dialog keyed by a type string. initDialog must be called with the
 * home activity before getDialog returns anything but null. show builds the dialog on first use
 * and re-shows it with new text when the type changes; each time it schedules an automatic close.
 * closeType dismisses only when its type matches the current one. onDismiss clears the dialog
 * reference and any pending timeout. All three guard their work with the same lock object, and
 * DialogPerformManager is told of every show and dismiss.
 */
package com.elnevan.patient.connect.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DialogPerformManager;

public class HttpDialog implements DialogInterface.OnDismissListener {

	public static interface DialogStatus {
		public void dismiss();

		public void show();
	}

	/**
	 * Timeout in milliseconds, two minutes. The get_photo_upload type doubles it to four minutes,
	 * but only when that type arrives on an already open dialog.
	 */
	private static final int OVER_TIME = 120000;
	private static final String TAG = "HttpDialog";
	private InnerDialog dialog;
	private HomeActivity activity;
	// 信号灯
	private Object obj = new Object();
	private static HttpDialog httpDialog;
	private String type;
	/**
	 * Delayed message 0 closes whatever type is current when it fires, not the type that scheduled
	 * it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (obj) {
				closeType(type);
			}
		};
	};

	private HttpDialog(HomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces any earlier instance; getDialog returns null until this has run.
	 */
	public static void initDialog(HomeActivity activity) {
		httpDialog = new HttpDialog(activity);
		DialogPerformManager.getManager(activity);

	}

	public static HttpDialog getDialog() {
		return httpDialog;
	}

	public void show(String open_type, String text) {
		Log.e(TAG, "open_type--->" + open_type);

		synchronized (obj) {
			// The type is set before the InnerDialog is built, because the dialog's constructor
			// reads it to decide whether it can be cancelled.
			if (dialog == null) {
				type = open_type;
				dialog = new InnerDialog(activity,
						R.style.custom_dialog_style);
				dialog.setOnDismissListener(this);
				dialog.setText(text);
				DialogPerformManager.getManager(activity).show();

				dialog.show();
				handler.sendEmptyMessageDelayed(0, OVER_TIME);
			}
			// Right after creation the type already equals open_type, so this branch runs only
			// when an open dialog gets a different type. For example, showing a and then b changes
			// the text and queues a second timeout next to the first. Cancelability stays as it
			// was chosen at creation.
			if (!open_type.equals(type)) {
				type = open_type;
				dialog.setText(text);
				DialogPerformManager.getManager(activity).show();

				dialog.show();
				if (type.equals("get_photo_upload")) {
					handler.sendEmptyMessageDelayed(0, OVER_TIME * 2);
				} else {
					handler.sendEmptyMessageDelayed(0, OVER_TIME);
				}
			}
		}
		Log.e(TAG, "open_type1--->" + type);
	}

	public void closeType(String close_type) {
		Log.e(TAG, "current_type--->" + type);
		Log.e(TAG, "close_dialog--->" + close_type);

		synchronized (obj) {
			if (dialog != null) {
				// Dismissal is skipped when the dialog is hidden or when another type has replaced
				// the one being closed.
				if (dialog.isShowing() && type.equals(close_type)) {
					dialog.dismiss();
				}
			}
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A progress dialog with a spinning image, a text line and a cancel button, sized to a third
	 * of the screen height.
	 */
	class InnerDialog extends Dialog {
		private Animation animation;
		private TextView progress_text;
		public InnerDialog(Context context, int theme) {
			super(context, theme);
			initalizeDialog(context);
		}

		private void initalizeDialog(Context context) {

			animation = AnimationUtils.loadAnimation(context,
					R.anim.progress_anim);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.progress_layout, null);
			ImageView progress_id = (ImageView) contentView
					.findViewById(R.id.progress_id);
			Button progress_cancel = (Button) contentView
					.findViewById(R.id.progress_cancel);
			progress_text = (TextView) contentView
					.findViewById(R.id.progress_text);
			progress_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismiss();
				}
			});
			progress_id.startAnimation(animation);

			boolean isCancel;
			// Compares the outer type by reference against the ecg_end and base_ecg literals. A
			// match makes the dialog non-cancelable and hides the cancel button; otherwise an
			// outside touch or the button closes it.
			if(type=="ecg_end"||type=="base_ecg"){
				isCancel = false;
			}else{
				isCancel = true;
			}
			//设置可取消
			if (isCancel) {
				setCanceledOnTouchOutside(true);
			} else {
				setCanceledOnTouchOutside(false);
				setCancelable(false);
				progress_cancel.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// For example, a display 1920 pixels high gives a dialog 640 pixels high.
			int high=DfthMonitorApplication.getHeight().heightPixels;
			params.height=high/3;
			setContentView(contentView, params);
		}

		public void setText(String text) {
			progress_text.setText(text);
		}

		public void cancelAnimation() {
			if (animation != null) {
				animation.cancel();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		synchronized (obj) {
			DialogPerformManager.getManager(activity).dismiss();
			this.dialog = null;
			handler.removeMessages(0);
		}
	}
}
