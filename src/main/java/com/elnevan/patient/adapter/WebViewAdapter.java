/*
 * Shows each string in the list as a URL loaded into a WebView inside a list row, with JavaScript
 * enabled, a wide viewport and no built-in zoom controls.
 */
package com.elnevan.patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnevan.patient.activity.R;

public class WebViewAdapter extends ArrayListAdapter<String> {

	public WebViewAdapter(Context context) {
		super(context);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebView view ;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.my_collection_item, null);
			view = (WebView) convertView.findViewById(R.id.my_collection_webview);
			view.getSettings().setJavaScriptEnabled(true);  
			view.getSettings().setUseWideViewPort(true);
			view.getSettings().setBuiltInZoomControls(false);
			// The tag holds the WebView itself, and every bind calls loadUrl again, so a recycled
			// row reloads its page.
			convertView.setTag(view);
		
		}
		else{
			view = (WebView) convertView.getTag();
		}
		view.loadUrl(list.get(position));
		
		return convertView;
	}

}
