/*
 * Shows the user center. It inflates the layout, asks its UserInfoView to load through initold,
 * and registers that view with UserNetworkManager, unregistering it when the fragment is
 * destroyed. Activity results are passed on to the view.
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
import com.elnevan.patient.widget.UserInfoView;

/**
 * 个人中心界面
 * 
 */
@SuppressLint({ "ShowToast", "ValidFragment" })
public class UserInfoFragment extends BaseFragment {
	public static final int GLYCURESIS = 1, CDK = 2,NO_DISEASE=0;
	public static final String ISHAVEDISEASE_KEY = "ishavedisease";

	private UserInfoView userinfoview;

	public UserInfoFragment() {
		super();
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.myInfo);
	}
	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void initalize(View view) {
		userinfoview = (UserInfoView) view.findViewById(R.id.userinfoview);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//防止空指针
		if(userinfoview!=null){
			userinfoview.onActivityResult(requestCode, data);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UserNetworkManager.unBind(userinfoview);
	}
	
	
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.user_center, null);
		initalize(mainView);
		// initold must run after initalize has looked up the view, because userinfoview is null
		// until then.
		userinfoview.initold();
		UserNetworkManager.bind(userinfoview);
		return mainView;
	}
}
