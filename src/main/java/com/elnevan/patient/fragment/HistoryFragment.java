/*
 * Builds a history menu screen made of one row of three clickable tiles, for ECG, NIBP and BP
 * results. The fragment's view is a HistoryView grid container, and each tile is an InnerView that
 * stores its label resource, icon resource and view id. A tap reaches InnerView.onClickEvent,
 * which switches on that id. For ECG and NIBP it asks the shared database whether any records
 * exist, then either pushes the matching history fragment into the content frame through
 * CommandManager or shows a no-data toast. The BP tile only ever shows a toast.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.widget.BaseContainer;
import com.elnevan.patient.widget.GridChangedItemView;
import com.elnevan.patient.widget.Toast;

/**
 * 描述：<br>我的记录创建史的Fragment
 * 详细描述：<br>创建结构化视图
 */
@SuppressLint({ "ValidFragment", "ShowToast" })
public class HistoryFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public HistoryFragment() {
		this.mStatus = 4294967312L;
		// The title string is resolved once, when the fragment is constructed.
		this.mName = DfthMonitorApplication.getStringRes(R.string.f_measure_result);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and container are not used; a new HistoryView, with freshly built tiles, is
		// created every time the fragment's view is created.
		HistoryView mainView = new HistoryView(getActivity());
		return mainView;
	}

	class HistoryView extends BaseContainer {
		/**
		 * Both constructors do the same work in the same order: they create and place the tiles,
		 * request a layout pass for them, and then apply the background and line colours.
		 */
		public HistoryView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initalizeItem();
			requestLayout();
			this.setBackgroundColor(getResources().getColor(R.color.home_view_back));
			setLineColor(getResources().getColor(R.color.home_line_color));
		}

		public HistoryView(Context context) {
			super(context);
			initalizeItem();
			requestLayout();
			this.setBackgroundColor(getResources().getColor(R.color.home_view_back));
			setLineColor(getResources().getColor(R.color.home_line_color));
		}

		/**
		 * Each of these fields holds an InnerView; its view id decides what a tap on it does.
		 */
		private GridChangedItemView myEcgHistory;
		private GridChangedItemView myNibpHistory;
		private GridChangedItemView myBpHistory;

		/**
		 * The ids passed here must match the cases in InnerView.onClickEvent, or a tile would do
		 * nothing when tapped. The NIBP and BP tiles share the same icon.
		 */
		private void initalizeItem() {
			myEcgHistory = new InnerView(this.getContext(), R.string.ecg_result,
					R.drawable.item_ecg, R.id.my_ecg_history);
			myNibpHistory = new InnerView(this.getContext(), R.string.nibp_result,
					R.drawable.item_nibp, R.id.my_nibp_history);
			myBpHistory = new InnerView(this.getContext(), R.string.bp_result,
					R.drawable.item_nibp, R.id.my_bp_history);

			// 三项的网格布局
			setLayoutGrid(1, 3, 1, 1);
			// 添加到组合view中
			addView(myEcgHistory, 0, 0, new int[] { 1 });
			addView(myNibpHistory, 0, 1, new int[] { 1 });
			addView(myBpHistory, 0, 2, new int[] { 1 });
		}

		/**
		 * This is left empty because taps are handled by each tile's own onClickEvent, not by the
		 * container.
		 */
		@Override
		public void onClick(View v) {

		}

		/**
		 * This is left empty, so the container adds no drawing beyond the background colour set in
		 * its constructor.
		 */
		@Override
		protected void drawBackGround(int value) {

		}

	}

	// A single grid tile showing an icon over small black text. It registers itself as its own
	// click listener and routes taps by its view id.
	class InnerView extends GridChangedItemView {

		private int nameRes;
		private int imageRes;

		/**
		 * This constructor leaves nameRes and imageRes at 0 and never calls setTextAndImage, so
		 * this constructor sets no label or icon.
		 */
		public InnerView(Context context) {
			super(context);
		}

		public InnerView(Context context, int nameRes, int imageRes, int id) {
			super(context);
			// The id is set first because onClickEvent switches on it. The two resource fields
			// must be assigned before setTextAndImage reads them.
			this.setId(id);
			this.nameRes = nameRes;
			this.imageRes = imageRes;
			setTextAndImage();
		}

		@Override
		protected void initalize(Context context) {
			this.setBackgroundResource(R.color.home_view_back);
			this.setOnClickListener(this);
			// The textview is styled only after super.initalize(context) has run.
			super.initalize(context);
			textview.setTextSize(SMALL_FONT);
			textview.setTextColor(0xFF000000);
			this.postInvalidate();
			this.setClickable(true);
		}

		private void setTextAndImage() {
			image.setImageResource(imageRes);
			textview.setText(DfthMonitorApplication.getStringRes(nameRes));
		}

		/**
		 * The cast to HomeActivity requires the fragment to be hosted by that activity; any other
		 * host would throw ClassCastException when ECG or NIBP is tapped. Any id other than the
		 * three cases is ignored.
		 */
		@Override
		protected void onClickEvent(View v) {
			FragmentCommand command = null;
			boolean ishave = false;
			switch (v.getId()) {
			case R.id.my_ecg_history:
				// The ECG check passes 0 to the database query, while the NIBP check takes no
				// argument.
				ishave = DataBaseImpl.getDatabase().isHaveEcgItems(0);
				if (ishave) {
					command = new FragmentCommand((HomeActivity) getActivity(),
							ECGHistoryFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				} else {
					Toast.makeText(getActivity(), R.string.history_no_data);
				}
				break;
			case R.id.my_nibp_history:
				ishave = DataBaseImpl.getDatabase().isHaveNibpItems();
				if (ishave) {
					command = new FragmentCommand((HomeActivity) getActivity(),
							NibpHistoryFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				} else {
					Toast.makeText(getActivity(), R.string.history_no_data);
				}
				break;
			// The BP tile never navigates; it always shows the same toast.
			case R.id.my_bp_history:
				Toast.makeText(getActivity(), R.string.sorry_bp_close);
				break;
			}

		}
	}

}
