/*
 * Shows the forum web page inside a WebView and links it to the app's login flow. Creating the
 * view reads the forum address and calls load(), which sets up the WebView and its clients and
 * then calls loadCache(). loadCache() copies the HTTP client's JSESSIONID cookie into the WebView
 * before loading, so the page shares the app's session. Page script calls show() on the "show"
 * object, which hops to the main thread and either re-sends the user task or opens the login
 * fragment. The reload button, the "webview_reload" event and file-picker results all feed back
 * into these same loading or upload paths.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.NetworkTaskFactory;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.io.File;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * <p>Title: DiscuzFragment</p>
 * <p>Description: 论坛功能界面</p>
 */
@SuppressLint({"ValidFragment","JavascriptInterface"})
public class DiscuzFragment extends BaseFragment implements NotifyInterface,View.OnClickListener,View.OnTouchListener {
	private WebView webView;
	private Button reloadButton;
	// Page to load. It is set to the forum address when the view is created, and replaced by the
	// failing address on a load error so a retry reloads that page.
	private String url = "";
	private ProgressBar progressBar;
	// Pending file-picker callback from the page. It is set when the chooser starts and cleared
	// once it has been answered.
	private ValueCallback<Uri> mUploadMessage;
	public static final String APP_CACHE = "/web_cache";
	public DiscuzFragment() {
		
		mStatus = 4294967297L;
		mBottomPosition = R.id.bottom_find;
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mName = DfthMonitorApplication.getStringRes(R.string.f_find_name);
		// Registering here lets notifyView run on "webview_reload" events. notifyView dereferences
		// webView, which is only assigned in onChildCreateView.
		HandlerManager.getManager().addEventListener(this, "webview_reload");
		
		
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void load(){
		this.setAppCache();
		String name = android.os.Build.MODEL ;
		// Only this one device model gets the fixed user agent string; every other model keeps the
		// default.
		if("Coolpad 8705".equals(name)) {
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; zh-cn; U8817 Build/MocorDroid4.0.3) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		}
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		
		AlertTestDialog dialog = new AlertTestDialog();
		webView.addJavascriptInterface(dialog, "show");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any non-zero progress shows the bar, and 100 hides it and resets it. For
                // example, 40 shows the bar at 40, then 100 hides it with progress back at 0.
                if (newProgress != 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                	progressBar.setVisibility(View.GONE);
                	progressBar.setProgress(0);;
                }
            }
			
			// The chooser uses request code 11, which onActivityResult checks before handing the
			// chosen file back through mUploadMessage.
			public void openFileChooser(ValueCallback<Uri> uploadFile,String acceptType) {		
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 11);		
                mUploadMessage = uploadFile;
			}
        });

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the forum's own pages get the page script's bridge; other sites open in the
				// browser.
				if (!Uri.parse(HttpUtils.getFindUrl()).getHost().equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Pages on the forum host load in this same WebView. Returning true in both
				// branches means the WebView never navigates by itself.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Keeping the failing address lets the reload button retry that page rather than
				// the start page. The blank load replaces the error page.
				DiscuzFragment.this.url = failingUrl;
				DiscuzFragment.this.webView.loadUrl("");
				reloadButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		loadCache();			
	}


	// Returns true only when WebView history consumed the back key. Otherwise it returns false and
	// leaves the key to the caller.
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && canBack()) {
			webView.goBack();
			ret = true;
		} 
		return ret;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && mUploadMessage != null) {
			// A cancelled or empty pick still answers the callback, with null. Clearing the field
			// afterwards stops a later result from being delivered twice.
			Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
	public boolean canBack() {
		// Checks two steps back, not one. With history [A, B], going back one step is possible but
		// two is not, so this returns false.
		return webView != null ? webView.canGoBackOrForward(-2) : false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears all WebView cookies when the fragment is destroyed, including the session copied
		// in by loadCache.
		CookieSyncManager.createInstance(getActivity());  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeAllCookie();  
	}
	// Deletes the WebView databases, printing the stack trace on failure, then recursively deletes
	// the two fixed directories.
	public static void clearCache(){  
		try {
			DfthMonitorApplication.getInstance().deleteDatabase("webview.db");  
			DfthMonitorApplication.getInstance().deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
        File file = new File("/data/data/com.tkbp.activity/app_webview");  
        deleteFile(file);
        file = new File("/data/data/com.tkbp.activity/cache");  
        deleteFile(file);
    }
	/**  
     * 递归删除目录下的所有文件及子目录下所有文件  
     * @param file  
     */  
    public static void deleteFile(File file){  
        // Does nothing for null, missing or plain-file input. A directory is emptied depth first
        // and then removed itself.
        if(file!=null && file.exists() && file.isDirectory()){  
            for (File file2 : file.listFiles()) {  
                if(file2.isFile()){  
                    file2.delete();  
                }else{  
                    deleteFile(file2);  
                }  
            }  
            file.delete();  
        }   
    } 
    public void setAppCache() { 
    }
    private void loadCache(){
		// Wipes existing WebView cookies first so that only the client's current session is
		// carried over.
		CookieSyncManager.createInstance(getActivity());  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeAllCookie(); 
        CookieStore cookieStore = NetworkTaskFactory.getFactory().getHttpTaskTypeHandle().getConnectManager().getCookieStore(); 
        try {
        	Cookie cookie = null;
			if(cookieStore != null) { 
				// Walks every cookie and keeps the last one whose name matches JSESSIONID,
				// ignoring case.
				for(int i=0;i < cookieStore.getCookies().size();i++) {
					if ("JSESSIONID".equalsIgnoreCase(cookieStore.getCookies().get(i).getName()))
						cookie = cookieStore.getCookies().get(i);
				}
			} 
			if(cookie != null) {
				cookieManager.removeSessionCookie();
				// Builds a string of the form "JSESSIONID=value; domain=host". The id is also
				// appended to the address as ";jsessionid=value", so the server receives it in the
				// URL too.
				String value = cookie.getName() + "=" + cookie.getValue()+ "; domain=" + cookie.getDomain(); 
				cookieManager.setCookie(url,value);
				
				CookieSyncManager.getInstance().sync(); 
				webView.loadUrl(url+";jsessionid=" + cookie.getValue());
			} else {
				webView.loadUrl(url); 
			} 
			Log.e("DiscuzFragment", "load2---->");
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	class AlertTestDialog {
		
		/**
		 * The Handler runs on the main looper, so work requested from page script moves onto the
		 * main thread before it touches fragments.
		 */
		private Handler handler  = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				User  user = UserManager.getUserManager().getDefaultUser();
				// A stored user whose id is not -1 gets task 3 re-sent. Otherwise the login
				// fragment opens and, if it became current, its status is set to WEBVIEW.
				if(user!= null && user.getmId()!= -1){
					UserNetworkManager.sendUserTask(3, user, DfthMonitorApplication.getStringRes(R.string.logining),HomeActivity.class);
				} else {
					FragmentCommand loginCommand = new FragmentCommand((HomeActivity)getActivity(), UserLoginFragment.class, R.id.content_frame);
			        CommandManager.getInstance().go(loginCommand);
			        BaseFragment fragment = ((HomeActivity) getActivity()).getAdapter().getCurrentFragment();
			        if (fragment instanceof UserLoginFragment) {
			        ((UserLoginFragment) fragment).setStatus(UserLoginFragment.LOGIN_STATUS.WEBVIEW);
			        }
				}
			}
			
		};

		@JavascriptInterface
		public void show() {
			handler.sendEmptyMessage(0);
		}
	}
	// Goes through loadCache so the session cookie is copied again before the page loads.
	private void reload(){
		loadCache();
	}
	@Override
	public boolean notifyView(HandlerEvent event) {
		Object data = event.getData();
		// A null payload clears the page, reloads with a fresh session copy and steps the command
		// stack back. A non-null payload is cast to String and loaded as an address. Both cases
		// return false.
		if(data == null) {
			webView.loadUrl("");
			reload();
			CommandManager.getInstance().back();
		} else {
			webView.loadUrl((String)data);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Hides the button and retries url, which onReceivedError set to the failing address.
		reloadButton.setVisibility(View.GONE);
		loadCache();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Focuses the WebView on each touch so page fields can take keyboard input. Returning
		// false leaves the touch to the WebView.
		webView.requestFocus();
		return false;
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// load() runs last because it needs webView, reloadButton, progressBar and url to be set
		// first.
		View view = inflater.inflate(R.layout.discuz, null);
		webView = (WebView) view.findViewById(R.id.discuz);
		webView.setOnTouchListener(this);
		reloadButton = (Button) view.findViewById(R.id.webview_reload);
		reloadButton.setOnClickListener(this);
		progressBar = (ProgressBar)view.findViewById(R.id.discuz_progress_bar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		url = HttpUtils.getFindUrl();
		load();
		return view;
	}
}
