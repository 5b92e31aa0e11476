/*
 * A home-grid tile showing the user-info icon and label; through onClickEvent it opens
 * UserInfoFragment in HomeActivity's content_frame.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.UserInfoFragment;

/**
 * 个人首页GridListItem
 * 
 * 
 */
public class PersonalItemView extends GridChangedItemView {
	public PersonalItemView(Context context) {
		super(context);
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.home_view_back);
		setOnClickListener(this);

		// image and textview are used only after this call, since this subclass expects the
		// superclass setup to provide them.
		super.initalize(context);
		image.setImageResource(R.drawable.my_info);

		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);
		textview.setText(DfthMonitorApplication.getStringRes(R.string.item_user));

		postInvalidate();
		setClickable(true);
	}

	@Override
	protected void onClickEvent(View v) {
		// The cast requires the tile to live inside a HomeActivity.
		FragmentCommand userInfo = new FragmentCommand((HomeActivity) getContext(),
				UserInfoFragment.class, R.id.content_frame);
		CommandManager.getInstance().go(userInfo);
	}
}
