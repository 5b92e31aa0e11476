/*
 * Surgery-info screen that wraps a SurgeryInfoView from its layout. The view calls initold() and
 * is bound to UserNetworkManager when created, then unbound when the fragment is destroyed.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.widget.SurgeryInfoView;

@SuppressLint({ "ShowToast", "ValidFragment" })
public class UserSurgeryInfoFragment extends BaseFragment {

	private SurgeryInfoView surgeryinfoview;
	// These public codes (0, 1 and 2) and the key string are not read inside this class.
	public static final int CDK = 2;
	public static final int GLYCURESIS = 1;
	public static final int NO_DISEASE = 0;

	public static final String ISHAVEDISEASE_KEY = "ishavedisease";

	// Sets the status flags and the title for this screen.
	public UserSurgeryInfoFragment() {
		mStatus = 0x100000010L;
		mName = DfthMonitorApplication.getStringRes(R.string.my_surgery_info);
	}

	private void initalize(View mainview) {
		surgeryinfoview = (SurgeryInfoView) mainview
				.findViewById(R.id.surgeryinfoview);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in onChildCreateView; the unbind waits for the fragment's
		// destruction, not just its view's.
		UserNetworkManager.unBind(surgeryinfoview);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.user_surgery_info, null);
		initalize(mainView);
		// Runs initold() before bind, so the view is set up before any network event can reach it.
		surgeryinfoview.initold();
		UserNetworkManager.bind(surgeryinfoview);
		return mainView;
	}

}
