/*
 * Shows a list of collection entries through a WebViewAdapter. The entries are a fixed set of five
 * addresses, two pages from the app's assets and three web addresses, handed to the adapter when
 * the view is built.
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
import com.elnevan.patient.adapter.WebViewAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyCollectionFragment extends BaseFragment{
	private ListView listView;
	private WebViewAdapter adapter;
	private List<String> lists = new ArrayList<String>();
	
	public MyCollectionFragment(){
		// Uses the same status literal as the other fragments here and takes mName from a string
		// resource.
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_find_name);
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_collection_view,null);
		listView = (ListView)view.findViewById(R.id.collection_list);
		adapter = new WebViewAdapter(getActivity());
		listView.setAdapter(adapter);
		// lists is a field, so these entries are appended to whatever earlier calls left in it.
		lists.add("file:///android_asset/a.html");
		lists.add("file:///android_asset/a.html");
		lists.add("http://www.baidu.com");
		lists.add("http://www.baidu.com");
		lists.add("http://www.baidu.com");
		adapter.setList(lists);
		return view;
	}
}
