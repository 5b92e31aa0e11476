/*
 * Shows the service agreement, an HTML page bundled with the app, in a WebView loaded each time
 * the view is created, under a title taken from a string resource.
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
 * 服务协议
 */
public class ServiceAgreementFragment extends BaseFragment {

    private WebView webview;
    private View rootView;

    public ServiceAgreementFragment() {
        this.mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.f_service_agreement);
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.service_agreement, null);
        webview = (WebView) rootView.findViewById(R.id.service_agreement_webview);
        // The android_asset path reads the page from the packaged assets, so no network is needed.
        String url = "file:///android_asset/agree.html";
        webview.loadUrl(url);
        return rootView;
    }
}
