/*
 * Shows a welcome screen. The constructor sets the status flag, turns off the transition animation
 * and sets the display name. onChildCreateView inflates the welcome layout and passes its
 * background ImageView and drawable to DisplayUtils.displayNoCacheResImageSync. The two lifecycle
 * overrides only call super.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.api.DisplayUtils;

@SuppressLint("ValidFragment")
public class WelcomeFragment extends BaseFragment {
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	public WelcomeFragment(){
		mStatus = 256L;
		// NONE turns off the transition animation for this fragment.
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mName = DfthMonitorApplication.getStringRes(R.string.f_find_name);
	}
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.welcome, null);
		DisplayUtils.displayNoCacheResImageSync((ImageView)view.findViewById(R.id.welcome_bg), R.drawable.welcome);
		return view;
	} 
	public void onDestroy() {
		super.onDestroy();
	}
}
