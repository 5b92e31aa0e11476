/*
 * Lists the doctors of one hospital and returns the chosen one to the fragment that opened this
 * screen. Creating the view sends a request through SendTaskManager with task code 113 and the
 * hospital name. The reply arrives as bind_doctor_list_event and is handled in notifyView, which
 * fills the adapter or shows the failure text when the list is empty. Tapping a doctor sends it to
 * the target fragment's onActivityResult and goes back.
 */
package com.elnevan.patient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.BindListDoctorAdapter;
import com.elnevan.patient.bind.BDoctor;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.user.SortTitleView;

import java.util.List;

public class BindDoctorListFragment extends BaseFragment implements AdapterView.OnItemClickListener,NotifyInterface{
    private ListView mDoctorList;
    private SortTitleView mSortTitleView;
    private TextView mLoadFailed;
    private List<BDoctor> mDoctors;
    private String mHospital;
    private BindListDoctorAdapter mAdapter;

    private TextView mTotalDoctor;

    public BindDoctorListFragment(String hospital) {
        mStatus = TITLE_VISABLE|BACK_VISBLE;
        mName = DfthMonitorApplication.getStringRes(R.string.f_select_doctor);
        mHospital = hospital;
        // Registered from construction until onDestroy, so a reply is received only while this
        // instance exists.
        HandlerManager.getManager().addEventListener(this, "bind_doctor_list_event");
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_doctor_list, null);
        mSortTitleView = (SortTitleView)v.findViewById(R.id.register_sort_title);
        mTotalDoctor = (TextView)v.findViewById(R.id.register_doctor_total);
        mDoctorList = (ListView)v.findViewById(R.id.register_doctor_list);
        mLoadFailed = (TextView)v.findViewById(R.id.failed);
        mSortTitleView.setHighLight(1);
        mAdapter = new BindListDoctorAdapter(getActivity());
        mDoctorList.setAdapter(mAdapter);
        // mDoctors stays null until a reply arrives; on a recreated view this line restores the
        // list already received.
        mAdapter.setList(mDoctors);
        mDoctorList.setOnItemClickListener(this);
        SendTaskManager.getInstance(getActivity()).sendTask(113, mHospital);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match mDoctors because the adapter is given that same list.
        BDoctor doctor = mDoctors.get(position);
        Intent i = new Intent();
        i.putExtra("doctor", doctor);
        // Requires a target fragment. BindDoctorFragment reads the doctor extra from this intent.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        CommandManager.getInstance().back();
    }

    @Override public boolean notifyView(HandlerEvent event) {
        if(event.getEventName().equals("bind_doctor_list_event")){
            mDoctors = (List<BDoctor>)event.getData();
            mTotalDoctor.setText(DfthMonitorApplication.getStringRes(R.string.total_doctor, mDoctors.size()));
            // An empty reply hides the list and shows the failure text in its place.
            if(mDoctors.size() == 0){
                mLoadFailed.setVisibility(View.VISIBLE);
                mDoctorList.setVisibility(View.GONE);
            }else{
                mDoctorList.setAdapter(mAdapter);
                mAdapter.setList(mDoctors);
                mAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        HandlerManager.getManager().removeListener(this, "bind_doctor_list_event");
    }
}
