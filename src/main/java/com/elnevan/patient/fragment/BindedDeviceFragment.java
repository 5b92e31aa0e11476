/*
 * Shows the devices bound in the app. The constructor loads the DeviceModel records the database
 * returns into list, and onChildCreateView wraps that list in a BindedDeviceView, which becomes
 * the fragment's root view.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.device.DeviceModel;
import com.elnevan.patient.widget.BindedDeviceView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BindedDeviceFragment extends BaseFragment {

    private LinearLayout rootView;
    public static final int ROOTVIEW_ID = 1;
    private List<DeviceModel> list=new ArrayList<DeviceModel>();
    public BindedDeviceFragment() {
        super();

        mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.f_binded_device);
        // Runs once at construction, so devices stored afterwards appear only in a new instance of
        // this fragment.
        DataBaseImpl.getDatabase().findModels(list);
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        rootView = new BindedDeviceView(getActivity(),list);
        return rootView;
    }
}
