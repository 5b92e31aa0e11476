/*
 * Shows a square overlay, half the screen wide, while a voice message is being recorded. A Handler
 * polls the listener's level every 200 ms and passes it to the VoiceSize meter. Polling starts in
 * init and stops when the dialog is dismissed. setStatus switches between the recording look and
 * the release-to-cancel look, using VoiceTextView's status constants.
 */
package com.elnevan.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.QuestionResponesFragment;

public class VoiceDialog extends Dialog implements DialogInterface.OnDismissListener {

	private View mVoicePress;

	private TextView mVoiceInfo;

	private ImageView mVoiceCancel;

	private VoiceSize mVoiceSize;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the dialog, so the
	 * meter is updated on that thread. Each message reposts itself, which forms a 200 ms loop that
	 * only onDismiss breaks.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The level is passed straight through as the meter's bar count.
			mVoiceSize.setVoiceSize(mListener.getLevel());

			sendEmptyMessageDelayed(0, 200);
		}
		
	};
	
	private QuestionResponesFragment.QuestionVoiceListener mListener;

	public VoiceDialog(Context context, QuestionResponesFragment.QuestionVoiceListener listener) {
		super(context, R.style.custom_dialog_style_1);
		mListener = listener;
		init();
	}

	private void init() {
		
		View v = LayoutInflater.from(getContext()).inflate(R.layout.voice_dialog, null);
		
		mVoicePress = v.findViewById(R.id.voice_press);
		mVoiceInfo = (TextView) v.findViewById(R.id.voice_dialog_info);
		mVoiceCancel = (ImageView) v.findViewById(R.id.voice_cancel);
		mVoiceSize = (VoiceSize) v.findViewById(R.id.voice_size);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
		
		// For example, a 1080-pixel-wide screen gives a 540 by 540 content area.
		layoutParams.width = (int) (DfthMonitorApplication.getScreenWidth() / 2.0f);
		
		layoutParams.height = layoutParams.width;
		
		this.setContentView(v, layoutParams);
		this.setOnDismissListener(this);

		// The first poll runs 200 ms after init, by which time the constructor has already
		// assigned mListener.
		mHandler.sendEmptyMessageDelayed(0, 200);
	}

	public void setStatus(int status) {

		// Any status other than PRESS, NORMAL included, shows the cancel icon on a red background.
		if (status == VoiceTextView.PRESS) {
			mVoicePress.setVisibility(View.VISIBLE);
			mVoiceCancel.setVisibility(View.GONE);
			mVoiceInfo.setText(R.string.s_finger_move_up_cancel_send);
			mVoiceInfo.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mVoicePress.setVisibility(View.GONE);
			mVoiceCancel.setVisibility(View.VISIBLE);
			mVoiceInfo.setText(R.string.s_finger_cancel_send);
			mVoiceInfo.setBackgroundColor(DfthMonitorApplication.getColorRes(R.color.google_red));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Removing message 0 ends the polling loop; without this, the handler would keep calling
		// the listener after the dialog is gone.
		mHandler.removeMessages(0);
	}
}
