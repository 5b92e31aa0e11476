package com.elnevan.patient.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.push.PushServiceManager;

/**
 * Watches android.net.conn.CONNECTIVITY_CHANGE. It keeps whether a network is up and of which
 * type (ConnectivityManager.TYPE_*), and registers push again when the network comes back.
 * Nothing is sent over HTTP while getNetwork() is false.
 */
public class NetworkCheckReceiver extends BroadcastReceiver {
	private static boolean sConnected;
	/**
	 * -1 means no network; the ConnectivityManager types start at 0.
	 */
	private static int sNetworkType = -1;
	/** Network state the receiver saw last, to notice when the network comes back. */
	private static boolean sReceiverConnected;
	private static NetworkCheckReceiver sReceiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		update(context);
		// Push is registered only when the network goes from down to up, not on every broadcast
		// while connected.
		if (sConnected && !sReceiverConnected) {
			PushServiceManager.getInstance(context).registerPush();
		}
		sReceiverConnected = sConnected;
	}

	/**
	 * Whether a network is connected now.
	 */
	public static boolean getNetwork() {
		// Queried fresh on each call, so the result does not depend on the receiver having run.
		update(DfthMonitorApplication.getInstance());
		return sConnected;
	}

	/**
	 * Type of the connected network (ConnectivityManager.TYPE_*), or -1 when there is none.
	 */
	public static int getCurrentNetworkType() {
		update(DfthMonitorApplication.getInstance());
		return sNetworkType;
	}

	/**
	 * Called once from HomeActivity: registers push now when the network is up, and registers
	 * this receiver so push is registered again whenever the network returns.
	 */
	public static void registerPush(Context context) {
		update(context);
		if (sConnected) {
			PushServiceManager.getInstance(context).registerPush();
		}
		// Set before registering, so a first broadcast showing the same state does not register
		// push again.
		sReceiverConnected = sConnected;
		if (sReceiver == null) {
			sReceiver = new NetworkCheckReceiver();
			// The application context lets the receiver outlive the caller. sReceiver keeps it to
			// one registration per process.
			context.getApplicationContext().registerReceiver(sReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		sConnected = info != null && info.isConnected();
		sNetworkType = sConnected ? info.getType() : -1;
	}
}
