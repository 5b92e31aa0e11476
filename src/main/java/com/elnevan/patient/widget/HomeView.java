/*
 * Home screen grid: a BaseContainer set to three rows and three columns that creates nine tiles
 * and places one in each cell. Both constructors run initalize first, then request a layout and
 * apply the background and line colours from resources. The ECG history, blood-pressure history,
 * advice and question tiles also register a badge right after being added. Clicks are handled by
 * the tiles themselves; the container's own onClick does nothing.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.activity.R;

public class HomeView extends BaseContainer {

	private GridChangedItemView ecgItemView;
	private GridChangedItemView ecgHistoryItemView;
	private GridChangedItemView nibpItemView;
	private GridChangedItemView ambulatoryBpItemView;
	private GridChangedItemView myQuesionItemView;
	private GridChangedItemView adviceItemView;
	private GridChangedItemView singleECGItemView;
	private GridChangedItemView nibpHistoryItemView;
	private GridChangedItemView alarmItemView;

	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
		requestLayout();
		setBackgroundColor(getResources().getColor(R.color.home_view_back));
		setLineColor(getResources().getColor(R.color.standard_line_color));
	}

	public HomeView(Context context) {
		super(context);
		initalize(context);
		requestLayout();
		setBackgroundColor(getResources().getColor(R.color.home_view_back));
		setLineColor(getResources().getColor(R.color.standard_line_color));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void drawBackGround(int color) {

	}

	private void initalize(Context context) {
		// 3*3
		setLayoutGrid(3, 3, 1, 1);

		ecgItemView = new ECGItemView(getContext());

		// The two indexes each run 0 to 2, and each of the nine pairs is used once, filling the
		// grid.
		addView(ecgItemView, 0, 0, new int[] { 1 });

		singleECGItemView = new SingleECGBarItemView(getContext());
		addView(singleECGItemView, 0, 1, new int[] { 1 });

		ecgHistoryItemView = new ECGHistoryItemView(getContext());
		addView(ecgHistoryItemView, 0, 2, new int[] { 1 });
		// Called after addView, so the tile is already in the container when it registers its
		// badge; the tile's context must be a HomeActivity for that cast to succeed.
		ecgHistoryItemView.initalizeBadgeView();

		nibpItemView = new NibpItemView(getContext());
		addView(nibpItemView, 1, 0, new int[] { 1 });

		ambulatoryBpItemView = new AmbulatoryBarItemView(getContext());
		addView(ambulatoryBpItemView, 1, 1, new int[] { 1 });

		nibpHistoryItemView = new NibpHistoryItemView(getContext());
		addView(nibpHistoryItemView, 1, 2, new int[] { 1 });
		nibpHistoryItemView.initalizeBadgeView();

		adviceItemView = new AdviceBarItemView(context);
		addView(adviceItemView, 2, 0, new int[] { 1 });
		adviceItemView.initalizeBadgeView();

		myQuesionItemView = new MyQuestionItemView(getContext());
		addView(myQuesionItemView, 2, 1, new int[] { 1 });
		myQuesionItemView.initalizeBadgeView();

		alarmItemView = new AlarmItemView(getContext());
		addView(alarmItemView, 2, 2, new int[] { 1 });
	}
}
