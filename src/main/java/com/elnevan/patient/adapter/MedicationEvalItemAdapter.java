/*
 * Fills rows of medication evaluation entries with the commenter's name, the content and the
 * formatted creation time. An entry with a blank user name is shown as a fixed label followed by
 * the last four characters of the current default user's account.
 */
package com.elnevan.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MedicationEvalItemModel;
import com.elnevan.patient.api.UserManager;

public class MedicationEvalItemAdapter extends ArrayListAdapter<MedicationEvalItemModel> {

	public MedicationEvalItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.medication_eval_item_list, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.medication_eval_item_name);
			holder.content = (TextView) convertView.findViewById(R.id.medication_eval_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.medication_eval_item_time);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Reads the backing list inherited from ArrayListAdapter directly by position.
		MedicationEvalItemModel mi = list.get(position);
		
		String currentName = UserManager.getUserManager().getDefaultUser().getUser_count();
		
		String userName="";
		// For a blank name, an account such as "abcd5678" yields the label plus "5678", so the
		// account must be at least four characters long.
		if(mi.getUserName().equals("")){
			userName = DfthMonitorApplication.getStringRes(R.string.user) + currentName.substring(currentName.length() - 4, currentName.length());
		}else{
			userName = mi.getUserName();
		}
		holder.name.setText(userName);
		holder.content.setText(mi.getContent());
		// The creation time goes to the formatter unscaled, while the history adapter multiplies
		// its times by 1000 first.
		holder.time.setText(MathUtils.getStrTimeByLong(mi.getCreateTime(), "yyyy/MM/dd HH:mm:ss"));
		return convertView;
	}

	final class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}

}
