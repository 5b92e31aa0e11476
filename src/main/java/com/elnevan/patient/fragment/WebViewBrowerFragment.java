/*
 * Shows the web page at the URL given at construction inside a WebView, with a progress bar and a
 * reload button. onChildCreateView inflates the layout, wires the three views and then calls
 * _load, which sets up the WebView and starts loading mUrl. Clicked links load in the same
 * WebView, and a load error shows the reload button, whose click hides it again and reloads mUrl.
 * When the page asks for a file, a system picker opens with request code 11, and onActivityResult
 * hands the picked Uri back to the stored callback.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" })
public class WebViewBrowerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private WebView           mWebView;
    private Button            mReloadButton;
    private ProgressBar       mProgressBar;
    // Pending file callback from the page; it is set by openFileChooser and is non-null only until
    // onActivityResult answers request code 11.
    private ValueCallback<Uri> mUploadMessage;
    public static final String APP_CACHE = "/web_cache";
    private final String mUrl;
    // The no-argument form passes an empty string as the URL, so the first load and every reload
    // use "".
    public WebViewBrowerFragment() {
        this("");
    }
    public WebViewBrowerFragment(String url) {
        mUrl = url;
        mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.message);
    }
    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A null parent means the root's layout attributes are not resolved against the container;
        // the caller receives the view as inflated.
        View view = inflater.inflate(R.layout.discuz, null);
        mWebView = (WebView) view.findViewById(R.id.discuz);
        // Each touch gives the WebView focus (see onTouch).
        mWebView.setOnTouchListener(this);
        mReloadButton = (Button) view.findViewById(R.id.webview_reload);
        mReloadButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.discuz_progress_bar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        // Hidden until the first non-zero progress report arrives.
        mProgressBar.setVisibility(View.GONE);
        // Must run after the three view fields are set, because the clients installed in _load
        // read mWebView, mReloadButton and mProgressBar.
        _load();
        return view;
    }
    private void _load() {
        String model = Build.MODEL;
        // The user agent is replaced only when Build.MODEL equals this exact model string; every
        // other device keeps the WebView default.
        if ("Coolpad 8705".equals(model)) {
            mWebView.getSettings().setUserAgentString(
                    "Mozilla/5.0 (Linux; U; Android 4.0.3; zh-cn; U8817 Build/MocorDroid4.0.3) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // A progress of 0 is ignored. At 40 the bar shows 40. At 100 it is first shown,
                // then hidden and reset to 0 in the second check, so the next page starts from an
                // empty bar.
                if (progress != 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setProgress(0);
                }
            }
            // Not marked as an override; the WebView calls this method by name. The callback is
            // kept until onActivityResult delivers the picked file for request code 11.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                WebViewBrowerFragment.this.startActivityForResult(Intent.createChooser(intent,
                        "File Chooser"), 11);
                mUploadMessage = uploadMsg;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of passing it to another app.
                mWebView.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                mWebView.loadUrl("");
                // The button stays visible until clicked; onClick hides it and loads mUrl again.
                mReloadButton.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.loadUrl(mUrl);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with a pending callback is answered; other results go to super
        // only.
        if (requestCode == 11 && mUploadMessage != null) {
            // A cancelled pick or a missing Intent yields null, so the page always gets exactly
            // one answer.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a later result with code 11 does not call a callback that has
            // already been answered.
            mUploadMessage = null;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // clicks itself.
        mWebView.requestFocus();
        return false;
    }
    @Override
    public void onClick(View v) {
        // Only mReloadButton uses this listener, so v is always that button.
        mReloadButton.setVisibility(View.GONE);
        mWebView.loadUrl(mUrl);
    }
}
