/*
 * Form for binding to a doctor, with a hospital text field, a doctor picker and choices of service
 * time and type. Tapping the doctor row opens BindDoctorListFragment for the entered hospital,
 * which hands the chosen BDoctor back through onActivityResult. Time and type come from
 * string-array choice dialogs. The submit button checks hospital, time and type in that order and
 * opens BindDoctorOrderFragment with the doctor and both choices.
 */
package com.elnevan.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.bind.BDoctor;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.dialog.DialogFactory;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.user.EditTextItemView;
import com.elnevan.patient.widget.user.UserItemView;

public class BindDoctorFragment extends BaseFragment implements View.OnClickListener{

    private EditTextItemView mHospitalItemView;
    private UserItemView mDoctorItemView, mTimeItemView,mTypeItemView;
    private TextView mGoBind;
    private BDoctor mDoctor;

    public BindDoctorFragment() {
        mStatus = TITLE_VISABLE|BACK_VISBLE;
        mName = DfthMonitorApplication.getStringRes(R.string.f_bind_doctor);
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_layout, null);
        mHospitalItemView = (EditTextItemView)v.findViewById(R.id.register_depart);
        mDoctorItemView = (UserItemView)v.findViewById(R.id.register_doctor);
        mTimeItemView = (UserItemView)v.findViewById(R.id.register_time);
        mTypeItemView = (UserItemView)v.findViewById(R.id.bind_type);
        mGoBind = (TextView)v.findViewById(R.id.go_register);
        mDoctorItemView.setOnClickListener(this);
        mGoBind.setOnClickListener(this);
        mTimeItemView.setOnClickListener(this);
        mTypeItemView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_doctor:
                // A hospital is required first, because the doctor list is fetched for that
                // hospital name. Input that StringUtils.isNull rejects only shows a toast.
                String h = mHospitalItemView.getContent();
                if(StringUtils.isNull(h)){
                    Toast.makeText(getActivity(), R.string.please_input_hospital);
                    break;
                }

                BindDoctorListFragment fragment = new BindDoctorListFragment(h);
                // The list screen is pushed into content_frame; after a pick it calls
                // CommandManager back to return here.
                FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.content_frame);
                CommandManager.getInstance().go(command);

                break;
            case R.id.register_time:
                String[] time = DfthMonitorApplication.getStringArrayRes(R.array.service_time);
                // Preselects the current choice in the dialog. With no choice yet or an unknown
                // one, index returns 0 and the first entry is passed as the selection.
                int which = index(time, mTimeItemView.getContent());
                DialogFactory.showChoiceDialog(getActivity(), which, R.string.d_select_service_date, time, new DialogFactory.ChoiceDialogListener() {
                    @Override
                    public void onWhichClick(int position, String content) {
                        // Only the displayed text is stored; submit reads the choice back from the
                        // item view.
                        mTimeItemView.setContent(content);
                    }
                });
                break;
            case R.id.bind_type:
                String[] time1 = DfthMonitorApplication.getStringArrayRes(R.array.service_type);
                int which1 = index(time1, mTypeItemView.getContent());
                DialogFactory.showChoiceDialog(getActivity(), which1, R.string.d_select_service_type, time1, new DialogFactory.ChoiceDialogListener() {
                    @Override
                    public void onWhichClick(int position, String content) {
                        mTypeItemView.setContent(content);
                    }
                });
                break;
            case R.id.go_register:
                String h1 = mHospitalItemView.getContent();
                // Checks stop at the first missing field, each with its own toast, so one tap
                // shows at most one message.
                if(StringUtils.isNull(h1)){
                    Toast.makeText(getActivity(), R.string.please_input_hospital);
                    break;
                }

                if(StringUtils.isNull(mTimeItemView.getContent())){
                    Toast.makeText(getActivity(), R.string.please_select_service_time);
                    break;
                }

                if(StringUtils.isNull(mTypeItemView.getContent())){
                    Toast.makeText(getActivity(), R.string.please_select_service_type);
                    break;
                }
                // Passes the doctor last set in onActivityResult together with the displayed time
                // and type strings.
                BindDoctorOrderFragment fragment1 = new BindDoctorOrderFragment(mDoctor, mTimeItemView.getContent(), mTypeItemView.getContent());
                FragmentCommand fragmentCommand = new FragmentCommand((HomeActivity) getActivity(), fragment1, R.id.content_frame);
                CommandManager.getInstance().go(fragmentCommand);
                break;
        }
    }

    /**
     * Linear search with equals. For example, {"A","B","C"} with "B" gives 1, while "D" gives 0,
     * the same result as a match on the first entry.
     */
    private int index(String[] times, String time){
        for (int i=0 ; i<times.length; ++i){
            if(times[i].equals(time)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an intent that carries a doctor extra updates the picker. BindDoctorListFragment
        // sends such an intent with RESULT_OK when an item is tapped.
        if(data != null && data.hasExtra("doctor")){
            mDoctor = (BDoctor)data.getSerializableExtra("doctor");
            mDoctorItemView.setContent(mDoctor.getmName());
        }
    }
}
