/*
 * Displays help by loading the bundled help.html asset into the WebView of the inflated help
 * layout.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * 
 * Help Fragment
 * 
 */
public class HelpFragment extends BaseFragment{
	
	private View rootView;
	private WebView webView;

	/**
	 * HelpFragment 初始化
	 */
	public HelpFragment() {
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_help);
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.help, null);
		webView = (WebView) rootView.findViewById(R.id.help_webview);
		webView.loadUrl("file:///android_asset/help.html");
		return rootView;
	}
}
