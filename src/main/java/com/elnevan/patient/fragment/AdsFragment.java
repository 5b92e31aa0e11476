/*
 * Shows the cached ads in a NotificationListView and refreshes them whenever an "ads_change" event
 * arrives. The constructor registers the listener and onDestroy removes it, so events can arrive
 * while no view exists; notifyView therefore checks rootView. Leaving the view clears the 3001
 * preference flag and removes the matching badge.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.notification.Ad;
import com.elnevan.patient.notification.AdDataCache;
import com.elnevan.patient.widget.NotificationListView;

import java.util.List;

public class AdsFragment extends BaseFragment implements BadgeFragmentInterface,NotifyInterface {
	private NotificationListView rootView = null;
	private List<Ad> list;

	public AdsFragment() {
		mStatus = 4294967312l;
		mName = DfthMonitorApplication.getStringRes(R.string.f_notification);
		list = AdDataCache.getCache().getDisplayDatas();
		HandlerManager.getManager().addEventListener(this, "ads_change");
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = new NotificationListView(getActivity(), list);
		return rootView;
	}

	@Override
	public void clearPref() {
		// Stores false under the key "3001" with commit, which writes synchronously. onDestroyView
		// passes the same number to BadgeManager.
		DfthMonitorApplication.getDefaultPreferences().edit()
				.putBoolean(String.valueOf(3001), false).commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearPref();
		BadgeManager.removeRedCircle(3001);
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		// The cache is read again even when no view exists, so a later onChildCreateView builds
		// from the latest list.
		list = AdDataCache.getCache().getDisplayDatas();
		if (rootView != null) {
			rootView.setList(list);
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerManager.getManager().removeListener(this, "ads_change");
	}
}
