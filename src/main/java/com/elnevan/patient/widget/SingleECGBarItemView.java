/*
 * Grid tile that shows the single-ECG image and label in black on a white background. A click
 * shows ECGMeasureFragment in the content_frame container through a FragmentCommand run by
 * CommandManager.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elrinex.tkecg.fragment.ECGMeasureFragment;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;

public class SingleECGBarItemView extends GridChangedItemView {
	public SingleECGBarItemView(Context context) {
		super(context);
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.white);

		setOnClickListener(this);

		// The background and click listener are set before this call, and the image and text are
		// set only after it.
		super.initalize(context);
		BitmapCache.getCache().loadBitmap(R.drawable.item_single_ecg, image, 0, 0, true);
		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);

		textview.setText(DfthMonitorApplication
				.getStringRes(R.string.item_single_ecg));

		this.postInvalidate();

		setClickable(true);
	}
	
	@Override
	protected void onClickEvent(View v) {
		FragmentCommand fragmentCommand;
		// The context is cast to HomeActivity, so this view must be created from a HomeActivity,
		// or a click throws ClassCastException.
		fragmentCommand = new FragmentCommand((HomeActivity) this.getContext(), ECGMeasureFragment.class,
				R.id.content_frame);
		CommandManager.getInstance().go(fragmentCommand);
	}
}
