/*
 * A LinearLayout that lists stored medication plans from a database cursor and lets the user add,
 * edit, delete, review, and start or stop each plan. start() loads the cursor through
 * getCursors(), which closes any earlier cursor, wraps the new query result, hands it to the
 * adapter and registers it with the hosting HomeActivity; stop() unregisters it. The adapter's
 * listeners find a row from the tapped view's parent, move the shared cursor there and rebuild a
 * model with the builder. They then write changes to the database, post handler events and reload
 * the cursor. Screens open by passing FragmentCommand objects to CommandManager, so the context
 * must be a HomeActivity.
 */
package com.elnevan.patient.widget.medication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.CursorAdapter;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.db.MedicationPlanBuilder;
import com.elnevan.patient.db.TkbpCursor;
import com.elnevan.patient.fragment.MediacationHistroyFragment;
import com.elnevan.patient.fragment.MedicationEvaluateFragment;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.api.CircleDrawable;

@SuppressLint("ShowToast")
public class MedicationPlan extends LinearLayout implements View.OnClickListener {
	/**
	 * Stays null until getCursors() runs, so the delete path only works once the list has been
	 * loaded.
	 */
	private DataBaseImpl db = null;

	private ListView listView;
	private Context mContext;
	private View contentView;
	private Button add_medication;
	private Button query_medication;
	private MedicationPlanBuilder builder = null;
	/**
	 * One cursor shared by the adapter and every listener; each read first moves it to the wanted
	 * row, so its position is only meaningful right after moveToPosition.
	 */
	private Cursor cursor;
	/**
	 * Keeps no models; getItem builds a fresh MedicationPlanModel from the cursor row on every
	 * call.
	 */
	CursorAdapter<MedicationPlanModel> adapter = new CursorAdapter<MedicationPlanModel>() {
		private OnLongClickListener showPopListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The listeners are set on an inner item view, so its parent is the row the
				// ListView knows, and getPositionForView maps that to the row index.
				int index = listView.getPositionForView((View) v.getParent());

				createMedicationPopDialog(index, v, new PopListener() {

					@Override
					public void onEditor(int position) {
						if (cursor != null && cursor.moveToPosition(position)) {
							MedicationPlanModel model = getItem(position);
							// Passes this widget along with the model to the edit screen.
							MedicationPlanDetailFragment fragment = new MedicationPlanDetailFragment(
									model, MedicationPlan.this);
							FragmentCommand command = new FragmentCommand(
									(HomeActivity) getContext(), fragment,
									R.id.content_frame);
							CommandManager.getInstance().go(command);
						}
						// Runs even when the cursor could not move to the row.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onDelete(int position) {
						if (cursor != null && cursor.moveToPosition(position)) {
							builder.build(cursor);
							MedicationPlanModel model = getItem(position);
							// Deletes by the base medicine id, not by any id of the plan row
							// itself.
							db.deleteMedicationPlan(model.getBaseMedicine()
									.getId());
							// Reloading the cursor drops the deleted row before the list is
							// refreshed.
							getCursors();
							HandlerEvent event = new HandlerEvent(
									"alarm_update_next",
									System.currentTimeMillis(), null);
							HandlerManager.getManager().sendEvent(event);
						}
						adapter.notifyDataSetChanged();
					}
				});
				return true;
			}
		};
		private OnClickListener detailOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View child) {
				int index = listView.getPositionForView((View) child
						.getParent());
				MedicationPlanModel model = null;
				if (cursor != null && cursor.moveToPosition(index)) {
					model = builder.build(cursor);
				}
				// A negative medicine id gets a toast instead of the review screen; a default user
				// whose id is -1 gets the login message.
				if (model.getBaseMedicine().getId() < 0) {
					Toast.makeText(getContext(),
							R.string.define_medication_no_review);
				} else if (UserManager.getUserManager().getDefaultUser()
						.getmId() == -1) {
					Toast.makeText(getContext(),
							R.string.service_sending_login);
				} else {
					Context c = child.getContext();
					MedicationEvaluateFragment fragment = new MedicationEvaluateFragment(
							model);
					FragmentCommand command = new FragmentCommand(
							(HomeActivity) c, fragment, R.id.content_frame);
					CommandManager.getInstance().go(command);
				}
			}
		};

		private OnClickListener startOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View child) {
				int index = listView.getPositionForView((View) child
						.getParent());
				if (cursor != null && cursor.moveToPosition(index)) {
					MedicationPlanModel model = getItem(index);
					// Flips the running flag: 1 becomes 0, and any other value becomes 1.
					int isRun = model.getIsrun() == 1 ? 0 : 1;
					model.setIsrun(isRun);

					if (isRun == 1) {
						HandlerEvent event = new HandlerEvent(
								"medication_plan_start",
								System.currentTimeMillis(), null);
						HandlerManager.getManager().sendEvent(event);
						// Start time is kept in whole seconds as an int, e.g. 5,000 ms becomes 5;
						// end time is reset to 0 while running.
						model.setStart_time((int) (System.currentTimeMillis() / 1000l));
						model.setEndTime(0);
						DataBaseImpl.getDatabase().updateMedicationPlan(model);
						DataBaseImpl.getDatabase().addMedicationPlanHistroy(
								model);
					} else {
						// Stopping stamps the end time, updates the plan state and its history
						// entry, then posts alarm_update_next.
						model.setEndTime((int) (System.currentTimeMillis() / 1000l));
						DataBaseImpl.getDatabase().updateMedicationState(model,
								false);
						DataBaseImpl.getDatabase().updateMedicationPlanHistroy(
								model);
						HandlerEvent event = new HandlerEvent(
								"alarm_update_next",
								System.currentTimeMillis(), null);
						HandlerManager.getManager().sendEvent(event);
					}
				}
				// The cursor is reloaded even if the move failed, so the list shows the just-saved
				// running state.
				getCursors();
				adapter.notifyDataSetChanged();
			}
		};

		@Override
		public MedicationPlanModel getItem(int child) {
			// Returns null for a negative index, no cursor, or a row the cursor cannot reach.
			return child >= 0 && cursor != null && cursor.moveToPosition(child) ? builder
					.build(cursor) : null;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			MedicationPlanModel plan = getItem(index);
			ViewHolder viewHolder;

			// Rows are recycled: a new view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder kept in the tag.
			if (view == null) {
				view = View.inflate(listView.getContext(),
						R.layout.medication_plan_item, null);

				viewHolder = new ViewHolder();
				viewHolder.createTime = (TextView) view
						.findViewById(R.id.medication_content_time);
				viewHolder.medicationName = (TextView) view
						.findViewById(R.id.medication_axis_name);
				viewHolder.medicationInfo = (LinearLayout) view
						.findViewById(R.id.medication_item_info);
				viewHolder.medicationImage = (ImageView) view
						.findViewById(R.id.medication_axis_item_image);
				viewHolder.medicationStart = (ImageView) view
						.findViewById(R.id.medication_start);
				viewHolder.item = view.findViewById(R.id.medication_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A recycled row still holds the previous plan's dose lines, so they are cleared
			// before this plan's are added.
			viewHolder.medicationInfo.removeAllViews();

			viewHolder.medicationName.setText(plan.getBaseMedicine()
					.getAllName());
			viewHolder.createTime.setText(MathUtils.getStrTimeByLong(
					plan.getStart_time() * 1000l, "yyyy/MM/dd"));
			// The dose string is comma-separated entries, each "time dose" split on a space;
			// "08:00 2,20:00 1" gives two lines, one with time 08:00 and dose 2, one with time
			// 20:00 and dose 1. Each entry needs a space or index [1] is out of range.
			String[] strs = plan.getDoseStr().split(",");
			for (int i = 0; i < strs.length; i++) {
				TextView textView = new TextView(getContext());
				textView.setTextSize(15);
				textView.setSingleLine(true);
				textView.setTextColor(Color.WHITE);
				textView.setText(DfthMonitorApplication
						.getStringRes(R.string.eat_medication_time)
						+ strs[i].split(" ")[0]
						+ "\t"
						+ DfthMonitorApplication
								.getStringRes(R.string.eat_medication_dose)
						+ strs[i].split(" ")[1]
						+ DfthMonitorApplication
								.getStringRes(R.string.doseunit));
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Margin is in pixels.
				layoutParams.leftMargin = 10;
				viewHolder.medicationInfo.addView(textView, layoutParams);
			}

			// The same three listener instances serve every row; they work out the row when
			// clicked, so recycled views carry no per-row state.
			viewHolder.item.setOnClickListener(detailOnClickListener);
			viewHolder.item.setOnLongClickListener(showPopListener);
			viewHolder.medicationStart.setOnClickListener(startOnClickListener);

			// Running plans get a green circle with the start label and the start icon; all others
			// get gray with the stop label and icon.
			if (plan.getIsrun() == 1) {
				viewHolder.medicationImage.setImageDrawable(CircleDrawable
						.createDrawable(
								DfthMonitorApplication
										.getColorRes(R.color.hibit_green),
								Color.WHITE, DfthMonitorApplication
										.getStringRes(R.string.medication_start)));

				viewHolder.medicationStart
						.setImageResource(R.drawable.medication_start);

			} else {

				viewHolder.medicationImage.setImageDrawable(CircleDrawable
						.createDrawable(Color.GRAY, Color.WHITE,
								DfthMonitorApplication
										.getStringRes(R.string.medication_stop)));
				viewHolder.medicationStart
						.setImageResource(R.drawable.medication_stop);
			}

			return view;
		}

		class ViewHolder {
			ImageView medicationImage;
			ImageView medicationStart;
			TextView medicationName;
			TextView createTime;
			LinearLayout medicationInfo;
			View item;
		}

	};

	/**
	 * The adapter has no cursor yet; rows appear only after start() loads one.
	 */
	public MedicationPlan(Context context) {
		super(context);
		mContext = context;
		this.contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.medication_plan, null);
		this.addView(this.contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.listView = (ListView) this
				.findViewById(R.id.medication_axis_list_view);
		this.add_medication = (Button) this.findViewById(R.id.medication_add);
		this.query_medication = (Button) this
				.findViewById(R.id.medication_history);

		this.listView.setAdapter(adapter);
		this.add_medication.setOnClickListener(this);
		this.query_medication.setOnClickListener(this);
		this.builder = new MedicationPlanBuilder();
	}

	/**
	 * Loads the plans and, when there are none, opens the new-plan screen at once; any exception
	 * is only printed.
	 */
	public void start() {
		try {
			getCursors();
			if (cursor.getCount() <= 0) {
				FragmentCommand command = new FragmentCommand(
						(HomeActivity) getContext(),
						MedicationPlanDetailFragment.class, R.id.content_frame);
				CommandManager.getInstance().go(command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only unregisters the cursor from the activity without closing it; getCursors() does the
	 * closing.
	 */
	public void stop() {
		if (adapter.getCursor() != null) {
			((HomeActivity) getContext()).stopManagingCursor(adapter
					.getCursor());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.medication_history:
			FragmentCommand command2 = new FragmentCommand(
					(HomeActivity) getContext(),
					MediacationHistroyFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command2);
			break;

		// Opens the new-plan screen; when the list is empty, the current command is removed from
		// CommandManager right after.
		case R.id.medication_add:

			FragmentCommand command = new FragmentCommand(
					(HomeActivity) getContext(),
					MedicationPlanDetailFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
			if (cursor != null && cursor.getCount() <= 0) {
				CommandManager.getInstance().removeCurrentCommand();
			}

			break;
		}
	}

	/**
	 * Replaces the shared cursor with a fresh query result. The old one is unregistered before it
	 * is closed, so the activity no longer manages a closed cursor.
	 */
	private void getCursors() {
		try {
			if (cursor != null) {
				stop();
				cursor.close();
				cursor = null;
			}

			db = DataBaseImpl.getDatabase();
			Cursor cursor1 = db.findMedicationPlans();
			// getMethod looks up the public no-argument findMedicationPlans; NoSuchMethodException
			// can only come from this lookup.
			cursor = new TkbpCursor(cursor1,
					DataBaseImpl.class.getMethod("findMedicationPlans"));
			adapter.setCursor(cursor);
			// Setting the adapter again makes the list rebind from the new cursor.
			listView.setAdapter(adapter);
			if (cursor != null) {
				((HomeActivity) getContext()).startManagingCursor(cursor);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks from the row popup, each given the row index that was long-pressed.
	 */
	public interface PopListener {
		public void onEditor(int position);

		public void onDelete(int position);
	}

	/**
	 * Builds a popup with edit and delete buttons split by a 2 px divider, sized and placed from
	 * the row width. For width 500 it is 200 wide and 100 high. It is shown at x = left + 250 -
	 * 100 = left + 150, centring it over the row, and 100 above the row's top.
	 */
	private void createMedicationPopDialog(final int position, View child,
			final PopListener listener) {
		int[] location = getLocation((View) child);

		LinearLayout layout = new LinearLayout(getContext());
		final PopupWindow popupWindow = new PopupWindow(layout);
		// A background drawable lets this outside-touchable, focusable window be dismissed by
		// touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.popwindow_bg);

		Button editorButton = new Button(getContext());
		editorButton.setBackgroundResource(R.drawable.popwindow_button_left);
		editorButton.setTextSize(15);
		editorButton.setGravity(Gravity.CENTER);
		editorButton.setText(DfthMonitorApplication.getStringRes(R.string.editor));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		layout.addView(editorButton, params);

		TextView line = new TextView(getContext());
		LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		// Fixed 2 px width with no weight, so the two weighted buttons share the rest equally.
		line_params.width = 2;
		layout.addView(line, line_params);

		Button deleteButton = new Button(getContext());
		deleteButton.setBackgroundResource(R.drawable.popwindow_button_right);
		deleteButton.setTextSize(15);
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setText(DfthMonitorApplication.getStringRes(R.string.delete));

		LinearLayout.LayoutParams delete_params = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);

		delete_params.weight = 1f;

		layout.addView(deleteButton, delete_params);

		int width = child.getWidth();
		popupWindow.setHeight((int) (width / 5f));
		popupWindow.setWidth((int) (width / 2.5));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		layout.setGravity(Gravity.CENTER);

		popupWindow.showAtLocation(this, Gravity.TOP | Gravity.START, location[0]
				+ width / 2 - width / 5, location[1] - width / 5);

		editorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the popup is dismissed.
				listener.onEditor(position);
				popupWindow.dismiss();

			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Returns the view's screen position as {x, y}, which showAtLocation needs for placing the
	 * popup.
	 */
	private int[] getLocation(View child) {
		int[] location = new int[2];
		child.getLocationOnScreen(location);
		return location;
	}

}
