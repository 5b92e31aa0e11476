/*
 * Keeps one shared progress dialog with a spinning image, a text label and a cancel button.
 * openDialog builds it on first use with the custom theme, or otherwise just replaces the label,
 * and shows it only when asked. closeDialog() dismisses it and drops the shared reference, so the
 * next open builds a new one. The cancel button runs a stored listener once, clears it and
 * dismisses. The content is sized to a third of the screen height.
 */
package com.elnevan.patient.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.util.HashMap;

public class BluetoothManagerDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    private static BluetoothManagerDialog dialog = null;
    /**
     * Run once by the cancel button; initalize sets it to this dialog, getDialog(listener)
     * replaces it, and onClick clears it.
     */
    private OnDismissListener onDismissListener;
    final Animation animation;
    private String mText;

    private BluetoothManagerDialog(Context context, String text) {
        super(context);
        // Loaded before initalize, which starts it on the spinner image.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
        mText = text;
        initalize();
    }

    private BluetoothManagerDialog(Context context, int theme, String text) {
        super(context, theme);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
        mText = text;
        initalize();
    }

    /**
     * The content height is a third of the screen height, so a 1920 px tall screen gives a 640 px
     * dialog.
     */
    private void initalize() {
        // 创建对话框使用得view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_layout, null);
        ImageView bar = (ImageView) view.findViewById(R.id.progress_id);
        Button cancel = (Button) view.findViewById(R.id.progress_cancel);
        TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
        progress_text.setText(mText);
        cancel.setOnClickListener(this);
        bar.startAnimation(animation);
        setCanceledOnTouchOutside(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 修改dilog高度
        int height = DfthMonitorApplication.getHeight().heightPixels;
        params.height = height / 3;
        setContentView(view, params);
        setOnDismissListener(this);
    }

    /**
     * Only the first call after a close uses the context; while the shared instance exists, later
     * calls only change its text, and status false updates it without showing it.
     */
    public static void openDialog(Context context, String text, boolean status) {
        if (dialog == null) {
            dialog = new BluetoothManagerDialog(context, R.style.custom_dialog_style, text);
        } else {
            TextView progress_text = (TextView) dialog.findViewById(R.id.progress_text);
            progress_text.setText(text);
        }
        if (status) {
            dialog.show();
        }
    }

    public static Dialog getDialog() {
        return dialog;
    }
    public static Dialog getDialog(OnDismissListener onDismissListener) {
        // Fails with a NullPointerException when no dialog has been opened yet.
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @Override
    public void show() {
        // Tests the shared instance rather than this one; the spinner is restarted here because
        // onDismiss cancels it.
        if (!dialog.isShowing()) {
            findViewById(R.id.progress_id).startAnimation(animation);
            super.show();
        }
    }


    /**
     * Dismisses and removes the dialog stored under type in mDialogs; an absent key does nothing.
     */
    public static void closeDialog(int type) {
        if (mDialogs.containsKey(type)) {
            Dialog dialog = mDialogs.get(type);
            dialog.dismiss();
            mDialogs.remove(type);
        }
    }

    public static void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // finally clears the listener even when it throws, so it runs at most once, and the dialog
        // is dismissed either way.
        if (onDismissListener != null) {
            try {
                onDismissListener.onDismiss(dialog);
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                onDismissListener = null;
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface v) {
        if (animation != null) {
            animation.cancel();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.onDismissListener = mOnDismissListener;
    }

    private static HashMap<Integer, BluetoothManagerDialog> mDialogs = new HashMap<Integer, BluetoothManagerDialog>();
    public static final int FRAGMENT = 0b10000;
}
