/*
 * Lets the user pick a dose time for one MedicineTimeAndCountModel from a list of half-hour slots
 * split into a day half and a night half. The time is a slot index from 0 to 47, where slot n
 * means hour n/2 and minute 30 when n is odd; day covers slots 0 to 23 and night covers 24 to 47.
 * TimeAdapter lists the 24 slots of the chosen half, and the day and night icons switch that half.
 * A row click rejects a time already used by another model; otherwise it writes the slot into the
 * model, shows it as HH:MM in the caller's TextView and navigates back.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.medication.MedicationPlanDose.MedicineTimeAndCountModel;

import java.util.List;

@SuppressLint({ "ValidFragment", "ShowToast" })
public class MedicationTimeSelectFragment extends BaseFragment implements OnItemClickListener,OnClickListener{
    private TextView textView;
    private ImageView dayImage;		//天	标识
    private ImageView nightImage;	//黑夜	标识
    private TimeAdapter adapter;
    // Time of the model when the fragment opened. It picks the starting half, the starting row and
    // the row with the check icon, and later clicks do not update it.
    private int origal;
    private MedicineTimeAndCountModel currentModel;
    private List<MedicineTimeAndCountModel> datas;

    public MedicationTimeSelectFragment(){ }

    public MedicationTimeSelectFragment(MedicineTimeAndCountModel model,TextView textView,List<MedicineTimeAndCountModel> datas){
        currentModel = model;
        mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.select_medicine_time);
        this.textView = textView;
        origal = currentModel.time;
        // Start on the night half (status 1) when the saved slot is 24 or above, e.g. slot 30
        // opens the night list. TimeAdapter never reads its context argument.
        int i =  origal >= 24  ? 1 : 0 ;
        adapter = new TimeAdapter(getActivity(),i);
        this.datas = datas;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.medicine_time_select,null);
        ListView listview = (ListView)view.findViewById(R.id.medicine_time_list);
        dayImage = (ImageView)view.findViewById(R.id.medicine_select_day);
        nightImage = (ImageView)view.findViewById(R.id.medicine_select_night);
        dayImage.setOnClickListener(this);
        nightImage.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        if(origal >= 24){
            dayImage.setImageResource(R.drawable.medicine_time_day_n);
            nightImage.setImageResource(R.drawable.medicine_time_night_p);
        }else{
            dayImage.setImageResource(R.drawable.medicine_time_day_p);
            nightImage.setImageResource(R.drawable.medicine_time_night_n);
        }

        listview.setAdapter(adapter);
        int po =contains(origal);
        if(po != -1){
            listview.setSelection(po);
        }
        return view;
    }

    private int contains(int time){
		// Converts origal to its row within its half, e.g. 30 becomes 6; the time argument is not
		// used.
		return origal >= 24 ? origal -24 : origal ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // getItem already adds 24 on the night half, so info is the full slot index that is
        // compared with and stored in the models.
        int info = (Integer)adapter.getItem(position);
        for(MedicineTimeAndCountModel data : datas){
            // The model being edited is skipped by equals, so picking its own current time is not
            // reported as a duplicate.
            if(data.equals(currentModel)){
            }else{
                if(data.time == (info)){
                    Toast.makeText(getActivity(), R.string.exists_time);
                    return;
                }
            }
        }
        currentModel.time = info;

        // position is the row within the half, so it is shifted by 24 on the night half before
        // formatting and then equals info.
        if(adapter.getStatus() == 1){
            position = position + 24;
        }

        // Slot to text: night row 3 gives slot 27, hour 27/2 = 13 (padded with a zero only below
        // 10), and odd 27 gives minute 30, so the result is 13:30.
        int i = position / 2 ;
        String hour = "";
        if(i < 10){
            hour = "0"+(position / 2 );
        }else{
            hour = ""+(position / 2 );
        }

        String s = "30";
        if(position % 2 == 0){
            s = "00";
        }

        textView.setText(hour+":"+s);
        CommandManager.getInstance().back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.medicine_select_day:
                // Switching halves only relists the slots and swaps the icons; the model keeps its
                // time until a row is clicked.
                adapter.setStatus(0);
                dayImage.setImageResource(R.drawable.medicine_time_day_p);
                nightImage.setImageResource(R.drawable.medicine_time_night_n);
                break;
            case R.id.medicine_select_night:
                adapter.setStatus(1);
                dayImage.setImageResource(R.drawable.medicine_time_day_n);
                nightImage.setImageResource(R.drawable.medicine_time_night_p);
                break;
        }
    }

    private class TimeAdapter extends BaseAdapter{
        private int status = 0;				//0 day 	1night
        /**
         * Row values are simply 0 to 23; the half is applied in getItem rather than by rebuilding
         * the array.
         */
        private int [] datas = new int[24];
        public TimeAdapter(Context context,int status){
            this.status = status;
            for(int i = 0 ;i < datas.length;i++){
                datas[i] = i ;
            }
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            if(status != this.status){
                this.status = status;
                // adapter is the outer field holding this same instance, so the list is refreshed
                // only when the half actually changes.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            if(status == 1){
                return datas[position] + 24;
            }else{
                return datas[position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.medication_plan_choose_item,null);
                holder.text = (TextView)convertView.findViewById(R.id.medicine_item_text);
                holder.view = (ImageView)convertView.findViewById(R.id.medicine_item_image);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.selector_user_bottom_back);
            int info = (Integer)this.getItem(position);
            // The check icon follows origal, so it marks only the time the fragment opened with,
            // and only on the half that contains it.
            if(info == origal){
                holder.view.setVisibility(View.VISIBLE);
            }else{
                holder.view.setVisibility(View.INVISIBLE);
            }
            // Same formatting as onItemClick; both must stay in step so the row label matches the
            // text written to the caller.
            if(status == 1){
                position = position + 24;
            }

            int i = position / 2 ;
            String hour = "";
            if(i < 10){
                hour = "0"+(position / 2 );
            }else{
                hour = ""+(position / 2 );
            }
            String s = "30";
            if(position % 2 == 0){
                s = "00";
            }
            holder.text.setText(hour + ":" +s);
            return convertView;

        }

        class ViewHolder{
            TextView text;
            ImageView view;
        }
    }
}
