/*
 * Blood-pressure measurement tile: a MeasureItemView that labels its default panel with the NIBP
 * icon and text. Every click opens NibpMeasureFragment in the activity's content frame, with no
 * login or data check.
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
import com.elnevan.patient.fragment.NibpMeasureFragment;

public class NibpItemView extends MeasureItemView {

	public NibpItemView(Context context) {
		super(context);
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.white);
		setOnClickListener(this);
		// Must come before the image and text calls below, since super.initalize creates those
		// views.
		super.initalize(context);
		BitmapCache.getCache().loadBitmap(R.drawable.item_nibp, image, 0, 0, true);
		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);
		textview.setText(DfthMonitorApplication.getStringRes(R.string.item_nibp));
		postInvalidate();
		setClickable(true);
	}

	@Override
	protected void onClickEvent(View v) {
		// The context must be a HomeActivity, or this cast throws ClassCastException.
		HomeActivity activity = (HomeActivity) getContext();
		FragmentCommand command = new FragmentCommand(activity, NibpMeasureFragment.class, R.id.content_frame);
		CommandManager.getInstance().go(command);
	}
}
