/*
 * Holds and shows a plan's list of intakes, each a half-hour slot of the day and a dose count,
 * through an inner BaseAdapter over the shared list datas. MedicationPlanDetail fills it with
 * update, changes it with add and remove, and reads it with getDoseMap, which returns the live
 * list itself. The row listeners change entries in place: the time through
 * MedicationTimeSelectFragment, which also receives datas, and the dose through an input dialog.
 * Every change is followed by an adapter notify so the ListView redraws.
 */
package com.elnevan.patient.widget.medication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.MedicationTimeSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * data(每一次服药 : 时间+剂量)
 */
public class MedicationPlanDose extends LinearLayout {
	private ListView listView;

	private List<MedicineTimeAndCountModel> datas;

	public MedicationPlanDose(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.medication_plan_dose, null);
		addView(view, -1, -1);
		datas = new ArrayList<MedicineTimeAndCountModel>();
		listView = (ListView) view.findViewById(R.id.medication_dose_list_view);
		// The adapter is a field initializer, and field initializers run before the constructor
		// body, so it is already set at this point.
		listView.setAdapter(adapter);
		initalizeData();
	}

	/**
	 * Replaces the list object with the parsed dose string, so a list taken earlier from
	 * getDoseMap no longer follows this widget. An empty result falls back to the single default
	 * entry.
	 */
	public void update(MedicationPlanModel model){
		datas = MedicationPlanDetail.stringTmap(model.getDoseStr());
		if(datas.size() <= 0){
			initalizeData();
		}
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * 初始化为一个默认的服药时间（8:00，剂量0.5）
	 */
	public void initalizeData() {
		datas.clear();
		adapter.notifyDataSetInvalidated();
		// The loop runs only with i = 0, so the list ends up with one entry: time 16 (8*2, shown
		// as 08:00) and count 0.5.
		for (int i = 0; i < 1; i++) {
			if (i == 0) {
				MedicineTimeAndCountModel model = new MedicineTimeAndCountModel();
				model.count = 0.5f;
				model.time = 8 * 2;
				datas.add(model);
			} else {
				MedicineTimeAndCountModel model = new MedicineTimeAndCountModel();
				model.count = 0.5f;
				model.time = 18 * 2;
				datas.add(model);
			}
		}
	}
	/**
	 * Returns the list itself, not a copy, so a caller's edits change what the adapter shows.
	 */
	public List<MedicineTimeAndCountModel> getDoseMap(){
		return datas;
	}
	/**
	 * 服药的时间是一天中任意个半小时。只需要逐个判断就可
	 */
	public boolean add() {
		// Takes the smallest free slot from 0 upward. Each candidate is compared with the whole
		// list: a match bumps the candidate and starts a new pass, and a pass with no match ends
		// the search. For example, times {0, 1, 16} give candidates 0, 1, 2, so the new entry gets
		// slot 2 (01:00) with count 0.5.
		if (datas.size() < 48) {
			int time = 0;
			while (time <= 48) {
				int currentTime = time;
				for (MedicineTimeAndCountModel model : datas) {
					if (model.time == time) {
						time++;
						break;
					}
				}
				if(currentTime == time)
					break;
			}
			MedicineTimeAndCountModel model = new MedicineTimeAndCountModel();
			model.time = time;
			model.count = 0.5f;
			datas.add(model);
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Removes the most recently appended entry and refuses when only one entry is left.
	 */
	public boolean remove() {
		if(datas.size() == 1){
			return false;
		}else{
			datas.remove(datas.size() - 1);
			adapter.notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * 服药时的时间和相应的剂量
	 * 
	 */
	public static class MedicineTimeAndCountModel {
		/**
		 * Counted in half hours from midnight: time/2 is the hour and an odd value adds 30
		 * minutes, so 17 is 08:30.
		 */
		public int time;// 服药时间
		public float count;// 服药剂量
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(listView.getContext(),
						R.layout.medication_plan_dose_item, null);
				viewHolder = new ViewHolder();
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.medication_add_item_count);
				viewHolder.count1 = (TextView) convertView
						.findViewById(R.id.medication_add_item_count1);
				viewHolder.counts = (TextView) convertView
						.findViewById(R.id.medication_add_item_counts);
				viewHolder.countsImage = convertView
						.findViewById(R.id.medication_add_item_counts_image);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.medication_add_item_time);
				viewHolder.timeImage = convertView
						.findViewById(R.id.medication_add_item_time_image);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MedicineTimeAndCountModel data = (MedicineTimeAndCountModel) getItem(index);
			// Formats the slot as zero-padded "HH:MM". The count is shown with a fixed "mg"
			// suffix.
			viewHolder.time.setText((data.time/2 < 10?"0"+data.time/2:data.time/2)+":"+(data.time%2==0?"00":"30"));
			viewHolder.count.setText((String) DfthMonitorApplication
					.getStringRes(R.string.eat_time));
			viewHolder.count1.setText((String) DfthMonitorApplication
					.getStringRes(R.string.eat_count));
			viewHolder.counts.setText(data.count+"mg");
			viewHolder.timeImage.setOnClickListener(selectTime);
			viewHolder.countsImage.setOnClickListener(InputDoseListener);
			return convertView;
		}
		OnClickListener  selectTime = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked image is taken to sit two levels below the row root. The row view
				// maps to the list position, and its tag holds the ViewHolder whose time field the
				// fragment updates.
				View parent = (View)v.getParent().getParent();
				int position = listView.getPositionForView(parent);
				MedicineTimeAndCountModel model = datas.get(position);
				ViewHolder holder = (ViewHolder) parent.getTag();
				MedicationTimeSelectFragment  fragment = new MedicationTimeSelectFragment(model,holder.time,datas);
				FragmentCommand command = new FragmentCommand((HomeActivity)getContext(), fragment, R.id.content_frame);
				CommandManager.getInstance().go(command);
			}
		};
		OnClickListener   InputDoseListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View parent = (View)v.getParent().getParent();
				int position = listView.getPositionForView(parent);
				final MedicineTimeAndCountModel model = datas.get(position);
				// The dialog starts from the current count as text. Only a Float result is written
				// back to the entry, followed by a redraw.
				DialogManager.showInputDoseDialog(getContext(), new DialogManager.DialogSaveListener() {
					
					@Override
					public void onSave(Object obj) {
						if(obj instanceof Float){
							model.count = (Float)obj;
							adapter.notifyDataSetChanged();
						}
					}
				}, model.count+"");
			}
		};
		class ViewHolder{
			TextView time,count;
			TextView count1,counts;
			View timeImage,countsImage;
		}
	};
}
