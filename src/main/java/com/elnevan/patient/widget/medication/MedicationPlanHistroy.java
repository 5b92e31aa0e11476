/*
 * Shows the stored medication plan history in a ListView, with a no-data label when there are no
 * records. The constructor registers the view for "alarm_updata_dialog_list" events and loads
 * findAllMedicationPlanHistroy once. Each such event reloads the records, updates the adapter and
 * toggles the label.
 */
package com.elnevan.patient.widget.medication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.MedicationHistroyListAdapter;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.List;

/*
 * 用药计划的历史列表。
 */

public class MedicationPlanHistroy extends LinearLayout implements NotifyInterface {
    private ListView listView;

    private MedicationHistroyListAdapter adapter;

    private View contentView;
    private TextView no_date;
    
	public MedicationPlanHistroy(Context context) {
		super(context);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.medication_histroy, null);
		addView(contentView, -1, -1);
		initalize();
	}

	private void initalize()
    {
        HandlerManager.getManager().addEventListener(this, "alarm_updata_dialog_list");
        listView = (ListView)findViewById(R.id.medication_histroy_list);
        no_date = (TextView)findViewById(R.id.no_date);
        adapter = new MedicationHistroyListAdapter(getContext());
        List<MedicationPlanModel> modelList = DataBaseImpl.getDatabase().findAllMedicationPlanHistroy();
        // The adapter is attached to the list only when there are records at start-up; notifyView
        // attaches it on every reload.
        if(modelList != null && modelList.size() >0 ){
        	no_date.setVisibility(View.GONE);
        	adapter.setList(modelList);
        	listView.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
        }else{
        	no_date.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 收到列表更新事件时重新加载历史记录
     */
    @Override
    public boolean notifyView(HandlerEvent event)
    {
        // Other event names are ignored. The reload also handles a null or empty result by showing
        // the no-data label while still passing the result to the adapter.
        if ("alarm_updata_dialog_list".equals(event.getEventName()))
        {
        	List<MedicationPlanModel> modelList = DataBaseImpl.getDatabase().findAllMedicationPlanHistroy();
            if(modelList != null && modelList.size() >0 ){
            	no_date.setVisibility(View.GONE);
            }else{
            	no_date.setVisibility(View.VISIBLE);
            }
            adapter.setList(modelList);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
        return false;
    }

	/**
	 * Only invalidates the current adapter data and does not query the database again.
	 */
	public void onResume() {
		adapter.notifyDataSetInvalidated();
	}
}
