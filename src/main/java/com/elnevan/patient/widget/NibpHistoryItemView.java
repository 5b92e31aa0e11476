/*
 * Blood-pressure history tile. A click asks the database whether any NIBP items are stored. If
 * there are, it opens NIBPStatisticsFragment in the content frame; if not, it shows a no-data
 * toast.
 */
package com.elnevan.patient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.NIBPStatisticsFragment;

/**
 * Silences the lint check that flags a makeText call whose result is never shown.
 */
@SuppressLint("ShowToast")
public class NibpHistoryItemView extends GridChangedItemView {

	public NibpHistoryItemView(Context context) {
		super(context);
	}

	@Override
	protected void onClickEvent(View v) {
		// The check runs on the thread that delivers onClickEvent, which is the one that built the
		// view's handler.
		DataBaseImpl db = DataBaseImpl.getDatabase();
		boolean ishave = db.isHaveNibpItems();
		if (ishave) {
			// The context must be a HomeActivity, or this cast throws.
			HomeActivity activity = (HomeActivity) getContext();
			FragmentCommand command = new FragmentCommand(activity, NIBPStatisticsFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
		} else {
			Toast.makeText(getContext(), R.string.history_no_data);
		}
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.white);
		setOnClickListener(this);
		// Listener and background are set first; image and textview can only be used after
		// super.initalize creates them.
		super.initalize(context);
		BitmapCache.getCache().loadBitmap(R.drawable.item_nibp_history, image, 0, 0, true);
		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);
		textview.setText(DfthMonitorApplication.getStringRes(R.string.nibp_result));
		postInvalidate();
		setClickable(true);
	}

	@Override
	public void initalizeBadgeView() {
		// Public here, unlike the question tile's, and keyed 2002; HomeView calls it once the tile
		// is in the grid.
		BadgeManager.getManager((HomeActivity) getContext()).addBadgeView(2002, this, this, true);
	}
}
