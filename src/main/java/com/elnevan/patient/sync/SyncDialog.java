/*
 * Modal confirm/cancel dialog that shows itself as soon as it is built, on
 * BaseActivity.mCurrentContext and at 80% of the screen width. Each button passes its code to the
 * listener (0 confirm, 1 cancel) and then dismisses the dialog. setListener must be called before
 * a button is tapped, since the click handlers call the listener without a null check.
 */
package com.elnevan.patient.sync;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.activity.R;

/**
 *
 *@Description:大数据提示框
 */
public class SyncDialog extends Dialog {

	private TextView mConfirm;
	private TextView mMessage;
	private TextView mCancel;

	public SyncDialog() {
		super(BaseActivity.mCurrentContext, R.style.custom_dialog_style);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.sync_layout, null);
		mMessage = (TextView) view.findViewById(R.id.sync_dialog_message);
		mCancel = (TextView) view.findViewById(R.id.sync_dialog_cancel);
		mConfirm = (TextView) view.findViewById(R.id.sync_dialog_confirm);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = (int) (DfthMonitorApplication.getScreenWidth()*0.8f);
		
		setContentView(view, layoutParams);
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.on_status(1);
				dismiss();
			}
		});
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.on_status(0);
				dismiss();
			}
		});
		
		// The back key and outside touches cannot close it, so the user can only close it through
		// the two buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();
	}
	public void setConfirmText(String message){
		mConfirm.setText(message);
	}
	public void setMessage(String message){
		mMessage.setText(message);
	}
	

	private SyncDialogListener mListener;
	public void setListener(SyncDialogListener listener){
		mListener = listener;
	}
	
	public interface SyncDialogListener {
		/**
		 * 0 确定 1 取消
		 * @param statue
		 */
		public void on_status(int statue);
	}
}
