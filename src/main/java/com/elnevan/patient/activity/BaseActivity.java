/*
 * Shared base for the app's activities: it removes the title bar, locks portrait orientation and
 * records the newest created instance in a static field. It also offers a startActivityForResult
 * variant that keeps a listener, and it hands every later activity result to that listener.
 */
package com.elnevan.patient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.elnevan.patient.menu.SlidingMenu;

public class BaseActivity extends FragmentActivity {

	private static final String TAG = "BaseActivity";

	/**
	 * Request codes for file chooser and barcode launches.
	 */
	public static final int FILECHOOSER_RESULTCODE = 11;
	public static final int BARCODE_REQUEST = 10;
	/**
	 * Set by each onCreate, so it points at the most recently created activity, not necessarily
	 * the visible one.
	 */
	public static BaseActivity mCurrentContext;

	protected Fragment mFrag;

	protected SlidingMenu sm;

	static final String AUTHORITY = "com.google.zxing.client.android";

	public static interface ActivityResultListener {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	private ActivityResultListener mActivityResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, which subclasses do after
		// calling this.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		mCurrentContext = this;
	}

	protected void addHistory() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The listener is kept until another call replaces it, so it also receives results for
	 * unrelated request codes.
	 */
	public void startActivityForResult(Intent intent, int requestCode,
			ActivityResultListener listener) {
		super.startActivityForResult(intent, requestCode);
		mActivityResultListener = listener;
	}

	protected void sendBroadCast(String action) {
		Intent intent = new Intent(action);
		this.sendBroadcast(intent);
	}

	protected static final String MAC_ADDRESS = "mac_address";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results started through the plain startActivityForResult still reach a listener set
		// earlier.
		if (mActivityResultListener != null) {
			mActivityResultListener.onResult(requestCode, resultCode, data);
		}
	}

	protected SlidingMenu.CanvasTransformer mTransformer;

}
