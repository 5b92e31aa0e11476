/*
 * A white measurement item with the ECG icon and item_ecg label. Each tap opens ECGViewFragment in
 * HomeActivity's content frame through CommandManager.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.ECGViewFragment;

public class ECGItemView extends MeasureItemView {

    public ECGItemView(Context context) {
        super(context);
    }

    @Override
    protected void initalize(Context context) {
        setBackgroundResource(R.color.white);
        setOnClickListener(this);
        // The click listener and background are set first, then the superclass initalize runs
        // before image and textview are filled.
        super.initalize(context);
        BitmapCache cache = BitmapCache.getCache();
        cache.loadBitmap(R.drawable.item_ecg, this.image, 0, 0, true);
        this.textview.setTextSize(SMALL_FONT);
        this.textview.setTextColor(Color.BLACK);
        this.textview.setText(DfthMonitorApplication.getStringRes(R.string.item_ecg));
        this.postInvalidate();
        this.setClickable(true);
    }

    @Override
    protected void onClickEvent(View v) {
        // The context must be a HomeActivity for this cast. No login or data check is made before
        // navigating.
        HomeActivity homeActivity = (HomeActivity)getContext();
        FragmentCommand command = new FragmentCommand(homeActivity , ECGViewFragment.class, R.id.content_frame);
        CommandManager.getInstance().go(command);
    }
}
