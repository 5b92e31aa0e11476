/*
 * Keeps one shared tip dialog with a text label and a close button, sized to a third of the screen
 * height. openDialog builds a fresh instance whenever the current one is absent or hidden and
 * optionally shows it. closeDialog() dismisses it and drops the reference, and the button simply
 * dismisses it.
 */
package com.elnevan.patient.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.util.HashMap;

public class TipDialog extends Dialog implements
        View.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Shared instance; replaced on each openDialog call made while it is hidden, and set to null
     * by closeDialog().
     */
    private static TipDialog dialog = null;
    private String mText;

    private TipDialog(Context context, String text) {
        super(context);
        mText = text;
        initalize();
    }

    private TipDialog(Context context, int theme, String text) {
        super(context, theme);
        mText = text;
        initalize();
    }

    /**
     * Registers this object as the dismiss listener, whose handler does nothing; on a 1920 px tall
     * screen the content is 640 px tall.
     */
    private void initalize() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tip_dialog_layout, null);
        Button cancel = (Button) view.findViewById(R.id.progress_cancel);
        TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
        progress_text.setText(mText);
        cancel.setOnClickListener(this);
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
     * The dialog is built with the custom theme whenever none is visible. While it is visible,
     * later calls only replace the label text.
     */
    public static void openDialog(Context context, String text, boolean status) {
        // A hidden instance is discarded rather than reused, so the new context and text take
        // effect.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new TipDialog(context, R.style.custom_dialog_style, text);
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

    @Override
    public void show() {
        // Checks the shared instance, not this one, so a second show while it is visible does
        // nothing.
        if (!dialog.isShowing()) {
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
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface v) {
    }

    private static HashMap<Integer, TipDialog> mDialogs = new HashMap<Integer, TipDialog>();
    public static final int FRAGMENT = 0b10000;
}
