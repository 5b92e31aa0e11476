/*
 * Question tile on the home grid. It shows an icon and label on the default panel. On a click it
 * opens QuestionResponesFragment in the activity's content frame when a user is logged in, and
 * otherwise shows a login toast.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.QuestionResponesFragment;

public class MyQuestionItemView extends GridChangedItemView {

	public MyQuestionItemView(Context context) {
		super(context);
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.white);
		// The listener is the tile itself, so GridItemView.onClick runs the click animation and
		// then calls onClickEvent.
		setOnClickListener(this);
		super.initalize(context);
		// Must follow super.initalize, because image and textview are created there and are null
		// before it.
		BitmapCache.getCache().loadBitmap(R.drawable.item_question, image, 0, 0, true);
		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);
		textview.setText(DfthMonitorApplication.getStringRes(R.string.item_question));
		postInvalidate();
		setClickable(true);
	}

	@Override
	protected void onClickEvent(View v) {
		boolean isHavelogin = UserManager.getUserManager().isHaveLogin();
		if (!isHavelogin) {
			Toast.makeText(getContext(), R.string.login_alarm);
		} else {
			// Casting the context means the tile works only when created with a HomeActivity; any
			// other context throws ClassCastException.
			HomeActivity activity = (HomeActivity) getContext();
			FragmentCommand command = new FragmentCommand(activity, QuestionResponesFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
		}
	}

	@Override
	protected void initalizeBadgeView() {
		// Registers this tile under 2003 with the activity's BadgeManager; HomeView calls this
		// once the tile is added.
		BadgeManager.getManager((HomeActivity) getContext()).addBadgeView(2003, this, this, true);

	}
}
