/*
 * A pressed/normal colour background built from the truc_color_p and truc_color_n resource
 * colours.
 */
package com.elrinex.tkecg_h01.drawable;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class TrucDrawable extends ColorListStateDrawable {
    public TrucDrawable() {
        super(DfthMonitorApplication.getColorRes(R.color.truc_color_p), DfthMonitorApplication.getColorRes(R.color.truc_color_n));
    }
}
