/*
 * Shows the medication plan widget over a full-size background image. The fragment creates a
 * MedicationPlan when its view is built and wraps it through addBackground in a RelativeLayout
 * that stacks the plan above an ImageView. It calls the plan's start() again each time the
 * fragment is shown after being hidden.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.widget.medication.MedicationPlan;

/**
 *  用药计划
 */
@SuppressLint("ValidFragment")
public class MedicationPlanFragment extends BaseFragment implements BackgroundInterface{
    private MedicationPlan medicationPlan;
    public MedicationPlanFragment(){
        // mStatus and mName are fields this fragment sets rather than declares; the status value
        // is the same literal used by the other fragments here.
        mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.f_medication_list);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The null check matters because onHiddenChanged can run before onChildCreateView has
        // created the plan widget.
        if(!hidden && medicationPlan != null){
            medicationPlan.start();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        medicationPlan = new MedicationPlan(getActivity());
        View v = addBackground(medicationPlan);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBackground();
    }

    @Override
    public View addBackground(View v) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image view is added first so that it is drawn beneath the plan view; making the plan
        // transparent lets the image show through.
        relativeLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayUtils.displayHaveCacheResImage(imageView, R.drawable.medication_plan_bg);
        return relativeLayout;
    }

    @Override
    public void updateBackground() { }

    @Override
    public void removeBackground() {

    }
}
