package com.elnevan.patient.blue;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elrinex.tkecg_h01.blue.BleCallBackManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects the Bluetooth device named by the extra "device_name" (a BluetoothConnectTask name).
 * Each start is one connect attempt: the first one starts the connect countdown, which ends in a
 * "dfth_monitor_time_out" broadcast. A task without a MAC address is first searched for by its
 * advertised name (bonded devices, then classic discovery, or an LE scan for the single-lead
 * recorder, whose results come back as "ble_device_found" / "ble_found_finish"). Attempts run one
 * after another: BluetoothManager calls wakeup() when an attempt ends.
 */
public class BtAutoConnect extends Service {
	/** How long a device is searched for and connected before the attempt is given up. */
	private static final long CONNECT_TIME_OUT = 60 * 1000;
	/** Longest wait for one connect attempt to report back through wakeup(). */
	private static final long ATTEMPT_WAIT = 15 * 1000;

	/**
	 * Set in onCreate and cleared in onDestroy, so the static methods can reach the running
	 * instance. It is null while the service is not running.
	 */
	private static BtAutoConnect sService;
	private static final Object sLock = new Object();
	/**
	 * Guarded by sLock. It is true while an attempt is waiting for wakeup().
	 */
	private static boolean sAttempting;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Runnable> mCountDowns = new HashMap<String, Runnable>();
	private ExecutorService mExecutor;
	private BleCallBackManager mBleManager;
	/** The task whose device is being searched for, or null. */
	private BluetoothConnectTask mSearchTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sService = this;
		// A single thread, so connect attempts run one at a time, in the order they were started.
		mExecutor = Executors.newSingleThreadExecutor();
		mBleManager = new BleCallBackManager(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction("ble_device_found");
		filter.addAction("ble_found_finish");
		// The export flag exists from API 33. Not exported, only the system and this app can
		// deliver these actions.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BluetoothCreateManager createManager = BluetoothCreateManager.getManager();
		if (intent == null || createManager == null) {
			return START_NOT_STICKY;
		}
		BluetoothConnectTask task = createManager.getTaskByName(intent.getStringExtra("device_name"));
		if (task == null) {
			return START_NOT_STICKY;
		}
		// A start time of 0 means no countdown is running. Later starts for the same task reuse
		// the running countdown, so the 60 s count from the first attempt.
		if (task.getConnectTimeOutStartTime() == 0) {
			startCountDown(task);
		}
		// A known device is connected at once; otherwise it is first searched for by name.
		if (task.getDevice() != null) {
			connect(task);
		} else {
			search(task);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		stopSearch();
		for (Map.Entry<String, Runnable> countDown : mCountDowns.entrySet()) {
			mHandler.removeCallbacks(countDown.getValue());
			// Reset so that the next start of the service begins a new countdown.
			BluetoothCreateManager.getManager().getTaskByName(countDown.getKey()).setConnectTimeOutStartTime(0);
		}
		mCountDowns.clear();
		// Interrupts an attempt that is waiting, which ends its wait.
		mExecutor.shutdownNow();
		sService = null;
		super.onDestroy();
	}

	/**
	 * Runs one connect attempt on the worker thread, after the previous attempt has ended.
	 */
	private void connect(final BluetoothConnectTask task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The task may have timed out or connected while queued behind another attempt.
				if (task.isTimeOut() || task.isConnected()) {
					return;
				}
				synchronized (sLock) {
					// connect() runs while sLock is held. Only a wakeup() from this same thread
					// can come before wait(); it clears sAttempting, and the wait is skipped. A
					// wakeup() from another thread blocks until wait() releases the lock.
					sAttempting = true;
					task.getManager().connect(task);
					try {
						if (sAttempting) {
							// Bounded, so an absent wakeup() delays the next attempt by 15 s at
							// most.
							sLock.wait(ATTEMPT_WAIT);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sAttempting = false;
				}
			}
		});
	}

	private void search(BluetoothConnectTask task) {
		// Only one search runs at a time. A task asking meanwhile is not queued and is searched
		// for only on a later start.
		if (mSearchTask != null) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bonded devices need no discovery, so they are checked first.
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				if (isDeviceOf(task, device)) {
					task.setMacAddressTmp(device.getAddress());
					connect(task);
					return;
				}
			}
		}
		// Set before the scan starts, so results that arrive at once find the task.
		mSearchTask = task;
		if (BluetoothCreateManager.SINGLEECG.equals(task.getTaskName())) {
			mBleManager.startBleScan();
		} else {
			adapter.startDiscovery();
		}
	}

	/**
	 * Ends the running search; clearing mSearchTask first makes the finish broadcast it causes
	 * ignored.
	 */
	private void stopSearch() {
		BluetoothConnectTask task = mSearchTask;
		if (task == null) {
			return;
		}
		mSearchTask = null;
		if (BluetoothCreateManager.SINGLEECG.equals(task.getTaskName())) {
			mBleManager.stopBleScan();
		} else {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
	}

	private void onDeviceFound(BluetoothDevice device) {
		BluetoothConnectTask task = mSearchTask;
		if (device == null || task == null || !isDeviceOf(task, device)) {
			return;
		}
		// Discovery left running slows a Bluetooth connection, so it is stopped first.
		stopSearch();
		task.setMacAddressTmp(device.getAddress());
		connect(task);
	}

	/**
	 * A search that found nothing starts again until the countdown ends.
	 */
	private void onSearchFinished() {
		BluetoothConnectTask task = mSearchTask;
		if (task == null) {
			return;
		}
		// Cleared first, or search() would return at once because a search seems to be running.
		mSearchTask = null;
		if (!task.isTimeOut()) {
			search(task);
		}
	}

	/**
	 * Whether the device advertises the name of the task's device (the single-lead recorder may
	 * also carry an HMSoft module).
	 */
	private static boolean isDeviceOf(BluetoothConnectTask task, BluetoothDevice device) {
		String name = device.getName();
		if (name == null) {
			return false;
		}
		if (name.startsWith(task.getBluetoothName())) {
			return true;
		}
		return BluetoothCreateManager.SINGLEECG.equals(task.getTaskName())
				&& name.startsWith(BluetoothConnectTask.TKECGH01_HMSOFT_BLUE_NAME);
	}

	/**
	 * Marks the task as searching and, when the time is up, marks it timed out and broadcasts
	 * "dfth_monitor_time_out" for BluetoothManager.
	 */
	private void startCountDown(final BluetoothConnectTask task) {
		task.setConnectTimeOutStartTime(System.currentTimeMillis());
		Runnable countDown = new Runnable() {
			@Override
			public void run() {
				mCountDowns.remove(task.getTaskName());
				// Resetting lets the next start begin a new countdown. setTimeOut(true) makes
				// queued attempts and restarted searches give up.
				task.setConnectTimeOutStartTime(0);
				task.setTimeOut(true);
				// A search for another task goes on.
				if (mSearchTask == task) {
					stopSearch();
				}
				Intent intent = new Intent("dfth_monitor_time_out");
				intent.putExtra("device_name", task.getTaskName());
				sendBroadcast(intent);
			}
		};
		// Keyed by task name, so cancelCountDown and onDestroy can find it from the task.
		mCountDowns.put(task.getTaskName(), countDown);
		mHandler.postDelayed(countDown, CONNECT_TIME_OUT);
	}

	private void cancelCountDown(BluetoothConnectTask task) {
		Runnable countDown = mCountDowns.remove(task.getTaskName());
		if (countDown != null) {
			mHandler.removeCallbacks(countDown);
		}
		if (mSearchTask == task) {
			stopSearch();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action) || "ble_device_found".equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				onDeviceFound(device);
			} else {
				// Any other action is the end of a search: discovery finished or
				// "ble_found_finish".
				onSearchFinished();
			}
		}
	};

	/**
	 * Stops the service, e.g. when the adapter is switched off or the app quits.
	 */
	public static void stop(Activity activity) {
		activity.stopService(new Intent(activity, BtAutoConnect.class));
	}

	/**
	 * Ends the connect countdown of the task (connected, or cancelled by the user) and its search.
	 */
	public static void stopCountDownTime(BluetoothConnectTask task, Context context) {
		// Reset even when the service is not running, so the next start begins a new countdown.
		task.setConnectTimeOutStartTime(0);
		if (sService != null) {
			sService.cancelCountDown(task);
		}
	}

	/**
	 * The remote device of this MAC address, or null when the address is empty or not valid.
	 */
	public static BluetoothDevice createDevice(String macAddress) {
		// The address must be in upper case, as "00:11:22:AA:BB:CC"; lower-case letters fail the
		// check.
		if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			return null;
		}
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
	}

	/**
	 * Called when a connect attempt has ended (connected or failed), so the next attempt may run.
	 */
	public static void wakeup() {
		synchronized (sLock) {
			// Clearing the flag also covers a wakeup() that comes before the wait, which the
			// worker checks.
			sAttempting = false;
			sLock.notifyAll();
		}
	}

	/**
	 * Sets the pairing PIN through BluetoothDevice.setPin(byte[]).
	 */
	public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice device, String pin)
			throws Exception {
		// getDeclaredMethod finds only methods declared in btClass itself, not inherited ones. The
		// PIN bytes use the platform default charset.
		Method setPin = btClass.getDeclaredMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(device, pin.getBytes());
	}
}
