/*
 * Shows a list whose rows come from the ArrayListAdapter given to the constructor, with the name
 * passed in as its title. onChildCreateView inflates resus_layout and initalize attaches the
 * adapter. Leaving the screen stops SettingsFragment's shared media player if it is playing.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.widget.api.SettingsItem;

@SuppressLint("ValidFragment")
public class ReuseFragment extends BaseFragment{

	private int id;
	private String name;
	private int[] textRes = new int[4];
	private String prefrence_name = null;
	private int[] isChecked = new int[4]; 
	private ArrayListAdapter adapter;
	private ListView listView;
	private SettingsItem item1,item2,item3,item4;
	
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	public ReuseFragment(int id,String name,ArrayListAdapter<?> adapter){
		this.mStatus = 4294967312L;
		this.mName = name;
		this.adapter = adapter;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setStringRes(int stringRes) {
		this.name = DfthMonitorApplication.getStringRes(stringRes);
	}
	
	/**
	 * Called from onChildCreateView with the freshly inflated view; it binds the adapter stored by
	 * the constructor.
	 */
	public void initalize(View mainView){
		listView = (ListView) mainView.findViewById(R.id.resus_list_view);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.resus_layout,null);
		initalize(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// The static player is checked for null first, since it may not have been created.
		if(SettingsFragment.mediaPlayer != null && SettingsFragment.mediaPlayer.isPlaying()) {
			SettingsFragment.mediaPlayer.stop();
		}
	}
}
