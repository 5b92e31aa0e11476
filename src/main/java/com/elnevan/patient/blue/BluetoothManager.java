/*
 * Central Bluetooth controller tied to one activity. It registers a receiver for adapter state,
 * bond changes, pairing requests and a custom timeout broadcast, and turns each into a handler-bus
 * event. Its own notifyView turns those events into BlueEvents on the state machine of the
 * matching task, which it gets from BluetoothCreateManager. connect starts a ConnectThread that
 * builds an RFCOMM socket, pairing first where needed, and connects it. On success the socket goes
 * to a new BluetoothAcquisition; on failure "state_listen" is sent, which becomes a "Failed" event
 * on that task's machine. stop must be called to unregister the receiver.
 */
package com.elnevan.patient.blue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.elrinex.tkecg.blue.BluetoothUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.blue.state.BlueEvent;
import com.elnevan.patient.blue.state.BlueStateMachine;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙总管理类.
 */
@SuppressLint("ShowToast")
public class BluetoothManager implements NotifyInterface {

	private final static String TAG = "BluetoothManager";
	private BaseActivity context;
	private final BluetoothAdapter mAdapter;
	/**
	 * Both UUID constants hold the same value; sockets here are built only from MY_UUID.
	 */
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID MY_UUID_1 = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothManager _manager;
	/**
	 * 打开蓝牙是一种什么方式
	 */
	private int openBlueStatus = 0x00;
	/**
	 * 自己的打开蓝牙
	 */
	public static final int OPEN_BLUE = 0x01;
	/**
	 * 开始菜单自动搜索打开蓝牙
	 */
	public static final int OPEN_MENU_SEARCH = 0x02;
	/**
	 * setSocket waits up to 500 ms on this object after starting a pairing, and the receiver
	 * notifies it when a pairing request arrives.
	 */
	private Object mLockObject = new Object();

	private BluetoothManager(BaseActivity context) {
		this.context = context;
		addListener();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("dfth_monitor_time_out");
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// This registration stays active until stop unregisters it.
		context.registerReceiver(receiver, filter);
	}

	private void addListener() {
		HandlerManager.getManager().addEventListener(this, "bluetooth_connect_timeout");
		HandlerManager.getManager().addEventListener(this, "handshoock_ok");
		HandlerManager.getManager().addEventListener(this, "ioexception");
		HandlerManager.getManager().addEventListener(this, "state_listen");
		HandlerManager.getManager().addEventListener(this, "bluetooth_status");
		HandlerManager.getManager().addEventListener(this, "device_shut_down");
		HandlerManager.getManager().addEventListener(this, "device_battery");
	}

	public BaseActivity getContext() {
		return this.context;
	}

	/**
	 * Every call builds a new instance, with new listeners and a new receiver, and replaces the
	 * static one.
	 */
	public static BluetoothManager initBlueManager(BaseActivity context) {
		_manager = new BluetoothManager(context);
		return _manager;
	}

	/**
	 * 检查蓝牙
	 */
	public boolean check(int openBlueStatus) {
		// Stored before the adapter test so it is current by the time "Opened" is handled.
		this.openBlueStatus = openBlueStatus;
		if (!mAdapter.isEnabled()) {
			// Bluetooth is not enabled
			openBluetooth();
			// The later "Opened" event comes from the receiver: the adapter state change becomes
			// "bluetooth_status", and STATE_ON then posts "Opened".
			return false;
		} else {
			HandlerEvent handlerEvent = new HandlerEvent("Opened", 0L, null);
			HandlerManager.getManager().sendEvent(handlerEvent);
			return true;
		}
	}

	public static BluetoothManager getDefalutManager() {
		return _manager;
	}

	public void openBluetooth() {
		// Enabling runs off the calling thread, and only from STATE_OFF, so an adapter that is
		// already turning on is left alone.
		new Thread() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				int state = adapter.getState();
				// 如果蓝牙处于关闭状态才打开蓝牙
				if (state == BluetoothAdapter.STATE_OFF) {
					adapter.enable();
				}
			}
		}.start();
	}

	/**
	 * 创建连接.
	 */
	public void connect(BluetoothConnectTask task) {
		// 处于连接状态不进行搜索
		if (!task.getState().equals(BlueStateMachine.stateConnected)) {
			Thread t = new ConnectThread(task);
			// Runs one priority step above the thread that calls connect.
			t.setPriority(t.getPriority() + 1);
			t.start();
		}
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket;
		private final BluetoothConnectTask mmTask;

		public ConnectThread(BluetoothConnectTask task) {
			mmTask = task;
			// The socket is built in the constructor, so any 500 ms pairing wait blocks the thread
			// that calls connect, not the new thread.
			setSocket();
		}

		public void run() {
			connect();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void setSocket() {
			BluetoothSocket tmp = null;
			try {
				String phoneModel = Build.MODEL;
				// Without special pairing an insecure socket is used. With it, one phone model
				// gets a secure socket, and the rest are chosen by bond state: unbonded starts
				// pairing, bonded gets an insecure socket from API level 10, and any other state
				// fails.
				if (!BluetoothUtils.isDevicePairAfterSpecial()) {
					tmp = mmTask.getDevice().createInsecureRfcommSocketToServiceRecord(MY_UUID);
				} else {
					if (phoneModel.equals("SM-G3818")) {
						tmp = mmTask.getDevice().createRfcommSocketToServiceRecord(MY_UUID);
					} else {
						if (mmTask.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
							pair(mmTask);
							synchronized (mLockObject) {
								mLockObject.wait(500);
							}
							// Failure is reported even when pairing starts and mmSocket stays
							// null, so run does nothing; once bonded, the bond broadcast reports
							// failure again and the state machine retries.
							connectionFailed(mmTask);
						} else if (mmTask.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
							int SDK = Build.VERSION.SDK_INT;
							if (SDK >= 10) {
								tmp = mmTask.getDevice().createInsecureRfcommSocketToServiceRecord(MY_UUID);
							} else {
								tmp = mmTask.getDevice().createRfcommSocketToServiceRecord(MY_UUID);
							}
						} else {
							connectionFailed(mmTask);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		private void connect() {
			try {
				if (mmSocket == null) {
					return;
				}
				// Waits 500 ms before the blocking connect.
				Thread.sleep(500);
				mmSocket.connect();
			} catch (Exception e) {
				// On a failed connect: wake the auto-connect logic, close the socket, wait a
				// second, then report failure.
				try {
					BtAutoConnect.wakeup();
					mmSocket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				connectionFailed(mmTask);
				return;
			}
			// 如果蓝牙连接成功
			BtAutoConnect.wakeup();
			// The task keeps the socket before connected builds the acquisition that reads from
			// it.
			mmTask.setSocket(mmSocket);
			connected(mmTask);
		}

		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}

		/**
		 * Bonds through reflection, setting the PIN first; three device names get one PIN and all
		 * other names another. A false result from createBond reports failure.
		 */
		private void pair(BluetoothConnectTask task) {
			try {
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
				String name = task.getDevice().getName();
				String pwd = "919290";
				if ("YiCheng".equals(name) || "HMSoft".equals(name) || "TKECGH01".equals(name)) {
					pwd = "1234";
				}
				BtAutoConnect.setPin(task.getDevice().getClass(), task.getDevice(), pwd);
				boolean status = (Boolean) createBondMethod.invoke(task.getDevice());
				if (!status) {
					connectionFailed(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Always builds a new acquisition and replaces any earlier one; an IOException from its
	 * connected call is only printed.
	 */
	public synchronized void connected(BluetoothConnectTask task) {
		BluetoothAcquisition acquisition = task.getAcquisition();
		if (acquisition != null && acquisition instanceof BluetoothAcquisition) {
		}
		acquisition = new BluetoothAcquisition(this, context, task);
		task.setAcquisition(acquisition);
		try {
			acquisition.connected();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送失败的消息，提醒之后蓝牙重来.
	 */
	private void connectionFailed(BluetoothConnectTask task) {
		// A null task is ignored, for example a bond broadcast for an address that no task holds.
		if (task != null) {
			BtAutoConnect.wakeup();
			HandlerEvent event = new HandlerEvent("state_listen", System.currentTimeMillis(), task.getStateMachine());
			HandlerManager.getManager().sendEvent(event);
		}
	}

	/**
	 * 开始蓝牙搜索，原来的操作是重新连接
	 */
	public void startMenuAutoSearch(final BluetoothConnectTask task) {
		// A connected task is marked timed out and its acquisition stopped. Otherwise, if this
		// same task is already busy, the existing dialog is shown, and if another task is busy the
		// user is asked to choose between them.
		BlueStateMachine machine = task.getStateMachine();
		if (machine.getCurState().equals(BlueStateMachine.stateConnected)) {
			task.setTimeOut(true);
			task.getAcquisition().stop();
		} else {
			BluetoothConnectTask t = BluetoothCreateManager.getManager().checkIsHaveTask();
			if (t == task) {
				Dialog dialog = BluetoothManagerDialog.getDialog();
				if (dialog != null) {
					dialog.show();
				}
			} else if (t != null) {
				DialogManager.getManager(context).showCurrentTaskHandle(this, t, task);
			} else {
				/*** 这里是连接 start ***/
				task.setTimeOut(false);
				// Every other task is timed out so the "Opened" handler in BluetoothCreateManager
				// picks this one.
				for (BluetoothConnectTask t1 : BluetoothCreateManager.getManager().getTasks()) {
					if (!t1.getTaskName().equals(task.getTaskName())) {
						t1.setTimeOut(true);
					}
				}
				check(OPEN_MENU_SEARCH);
				/*** 这里是连接 end ***/
			}
		}
	}

	/**
	 * 如果手动去机器上输入Mac地址
	 * 
	 * @return
	 */
	public boolean addMacAddress(String taskName) {
		// 如果这个设备已经连接，那么就不能添加了
		BluetoothConnectTask task = BluetoothCreateManager.getManager().getTaskByName(taskName);
		BlueStateMachine machine = task.getStateMachine();
		if (machine.getCurState().equals(BlueStateMachine.stateConnected)) {
			return false;
		}
		if (task.getMacAddress() == null) {
			DialogManager.getManager(getContext()).createIsAddMacAddress(R.string.is_add_address);
		} else {
			DialogManager.getManager(getContext()).createIsAddMacAddress(R.string.have_address_to_add);
		}
		return true;
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventname = event.getEventName();
		if (eventname.equals("handshoock_ok")) {
			Log.e("Test", " bluetooth hand ok");
			// The data is the task's state machine, which is also passed on as the event data.
			BlueStateMachine machine = (BlueStateMachine) event.getData();
			BlueEvent bEvent = new BlueEvent("Connected", event.getData());
			machine.processEvent(bEvent);
		} else if (eventname.equals("bluetooth_status")) {
			// The Integer comes from the receiver's adapter-state branch: OFF posts "Close", ON
			// posts a synchronous "bluetooth_opened" and then "Opened", TURNING_ON posts
			// "bluetooth_openning", and TURNING_OFF does nothing.
			int status = (Integer) event.getData();
			if (status == BluetoothAdapter.STATE_OFF) {
				HandlerEvent handlerEvent = new HandlerEvent("Close", 0L, null);
				HandlerManager.getManager().sendEvent(handlerEvent);
			} else if (status == BluetoothAdapter.STATE_ON) {
				HandlerEvent event1 = new HandlerEvent("bluetooth_opened", 0L, null);
				HandlerManager.getManager().sendSynchronizedEvent(event1);
				HandlerEvent handlerEvent = new HandlerEvent("Opened", 0L, null);
				HandlerManager.getManager().sendEvent(handlerEvent);
			} else if (status == BluetoothAdapter.STATE_TURNING_ON) {
				HandlerEvent event1 = new HandlerEvent("bluetooth_openning", 0L, null);
				HandlerManager.getManager().sendSynchronizedEvent(event1);
			}
		} else if (eventname.equals("state_listen")) {
			BlueStateMachine machine = (BlueStateMachine) event.getData();
			BlueEvent bEvent = new BlueEvent("Failed", null);
			machine.processEvent(bEvent);
		} else if (eventname.equals("bluetooth_connect_timeout")) {
			// The device name comes from the timeout broadcast's "device_name" extra; a name with
			// no task throws.
			String name = (String) event.getData();
			BluetoothConnectTask task = BluetoothCreateManager.getManager().getTaskByName(name);
			BlueStateMachine machine = task.getStateMachine();
			BlueEvent bEvent = new BlueEvent("TimeOut", null);
			machine.processEvent(bEvent);
		} else if (eventname.equals("ioexception")) {
			BluetoothConnectTask task = (BluetoothConnectTask) event.getData();
			BlueStateMachine machine = task.getStateMachine();
			BlueEvent bEvent = new BlueEvent("IOException", event);
			machine.processEvent(bEvent);
		} else if (eventname.equals("device_shut_down")) {
			BlueStateMachine machine = (BlueStateMachine) event.getData();
			BlueEvent bEvent = new BlueEvent("DeviceDown", event);
			machine.processEvent(bEvent);
		} else if (eventname.equals("device_battery")) {
			String moduleName = "";
			String lowest = "";
			// For example {1, 2} shows the ECG battery text with the lower-battery text; any other
			// first value selects the NIBP text, and any other second value the lowest-battery
			// text.
			int[] array = (int[]) event.getData();
			if (array[0] == 1) {
				moduleName = DfthMonitorApplication.getStringRes(R.string.ecg_battery);
			} else {
				moduleName = DfthMonitorApplication.getStringRes(R.string.nibp_battery);
			}
			if (array[1] == 2) {
				lowest = DfthMonitorApplication.getStringRes(R.string.battery_lower);
			} else {
				lowest = DfthMonitorApplication.getStringRes(R.string.battery_lowest);
			}
			Toast.makeText(getContext(), moduleName + lowest);
		}
		return false;
	}

	public void notifyDisconnect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int status = adapter.getState();
		// StopBluetoothService is started only while the adapter is not off.
		if (status != BluetoothAdapter.STATE_OFF) {
			Intent intent = new Intent(DfthMonitorApplication.getInstance(), StopBluetoothService.class);
			DfthMonitorApplication.getInstance().startService(intent);
		}
	}

	// Listens for connect timeouts, bond state changes, pairing requests and adapter state changes
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("dfth_monitor_time_out")) {
				String name = intent.getStringExtra("device_name");
				HandlerEvent event = new HandlerEvent("bluetooth_connect_timeout", 0L, name);
				HandlerManager.getManager().sendEvent(event);
				return;
			}
			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A finished bond is reported as a failure so the state machine retries, and this
				// time connects with a bonded socket; other bond states do nothing.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					connectionFailed(BluetoothCreateManager.getManager().getTaskByMacAddress(device.getAddress()));
					return;
				}
			} else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				String pwd = "919290";
				if ("YiCheng".equals(name) || "HMSoft".equals(name) || "TKECGH01".equals(name)) {
					pwd = "1234";
				}
				final String code = pwd;
				// Sets the PIN and calls createBond after 100 ms on a separate thread; any
				// exception is dropped.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(100);
							Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
							BtAutoConnect.setPin(device.getClass(), device, code);
							createBondMethod.invoke(device);
						} catch (Exception e) {
						}
					}
				}.start();
				synchronized (mLockObject) {
					// Wakes the waiting setSocket before its 500 ms runs out.
					mLockObject.notifyAll();
				}
			} else {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// Reached only for adapter state changes; it reads the current state rather than
				// the intent extras.
				int status = adapter.getState();
				HandlerEvent event = new HandlerEvent("bluetooth_status", System.currentTimeMillis(), status);
				HandlerManager.getManager().sendEvent(event);
			}

		}
	};

	public int getOpenBlueStatus() {
		return openBlueStatus;
	}

	public void setOpenBlueStatus(int openBlueStatus) {
		this.openBlueStatus = openBlueStatus;
	}

	public void stop() {
		// Unregisters the receiver from the activity that registered it.
		if (context != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
