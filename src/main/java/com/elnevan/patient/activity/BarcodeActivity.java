/*
 * Hosts a barcode screen whose behaviour lives in an object obtained from BarCodeManager,
 * forwarding lifecycle events to it by reflection. onCreate fetches that object, hands it this
 * activity, sets two drawable ids and then passes on the manager's stored bundle, in that order.
 * Later lifecycle callbacks call same-named no-argument methods on the object. Every reflective
 * call prints and swallows its exceptions, so a missing method only skips that step.
 */
package com.elnevan.patient.activity;

import android.app.Activity;
import android.os.Bundle;


import com.elnevan.patient.api.BarCodeManager;

import java.lang.reflect.Method;

public class BarcodeActivity extends Activity {
	/**
	 * Target of every reflective call; set first in onCreate, so any invoke before that would fail
	 * on a null class lookup.
	 */
	private Object obj;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		obj = BarCodeManager.getManager(this).getInstance(this);
		invoke("setActivity", this);
		setBitmap();
		bundle = BarCodeManager.getManager(this).getBundle();
		invoke("onCreate", bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		invoke("onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		invoke("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		invoke("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		invoke("onDestroy");
		super.onDestroy();
		finish();
	}

	/**
	 * Picks the parameter type from the argument: a Bundle gives (Bundle), anything else,
	 * including null, gives (Activity). getDeclaredMethod only sees methods declared on the
	 * object's own class, not inherited ones.
	 */
	public void invoke(String methodName, Object object) {
		Class cla = obj.getClass();
		Class claa;
		if (object instanceof Bundle) {
			claa = Bundle.class;
		} else {
			claa = Activity.class;
		}

		try {
			Method methodonCreate = null;
			methodonCreate = cla.getDeclaredMethod(methodName, claa);
			methodonCreate.setAccessible(true);
			methodonCreate.invoke(obj, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void invoke(String methodName) {
		Class cla = obj.getClass();
		try {
			Method methodonCreate = null;
			methodonCreate = cla.getDeclaredMethod(methodName);
			methodonCreate.setAccessible(true);
			methodonCreate.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Supplies the rect and circle drawable ids to the object's setIds(int, int), before its
	 * onCreate runs.
	 */
	public void setBitmap() {
		Class cla = obj.getClass();
		try {
			Method methodonCreate = null;
			methodonCreate = cla.getDeclaredMethod("setIds", new Class[] {
					int.class, int.class });
			methodonCreate.setAccessible(true);
			methodonCreate.invoke(obj, R.drawable.rect, R.drawable.circle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
