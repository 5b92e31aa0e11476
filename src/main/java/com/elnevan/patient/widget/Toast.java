/*
 * Shows a short toast with a custom centered layout, inflated from a static context that init
 * stores.
 */
package com.elnevan.patient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

public class Toast {

    /**
     * Must be set through init before either makeText runs; both overloads use it and ignore their
     * own context argument.
     */
    private static Context _context;

    private static android.widget.Toast toast;

    public static void init(Context context) {
        _context = context;
    }

    public static synchronized android.widget.Toast makeText(Context context,
                                                            CharSequence text) {

        // Each call creates a new toast and replaces the static reference.
        toast = new android.widget.Toast(_context);

        View v = ((LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.toast_layout, null);

        TextView tv = (TextView) v.findViewById(R.id.toast_tv);

        tv.setText(text);

        // -2 and -1 are the platform WRAP_CONTENT and MATCH_PARENT values, and gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        params.gravity = 1;

        v.setLayoutParams(params);

        toast.setView(v);

		/* Duration */
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);

        toast.show();

        return toast;
    }

    @SuppressLint("ShowToast")
    public static synchronized void makeText(Context context, int strId) {
        // Without init this overload shows nothing and returns quietly.
        if (_context != null) {
            String text = _context.getResources().getString(strId);
            makeText(context, text);
        }
    }
}
