/*
 * Tracks one Bluetooth connection task through the off, opened, connecting, listen and connected
 * states, and reacts with dialogs, toasts, the BtAutoConnect service and HandlerManager events.
 * Callers pass BlueEvents to processEvent, which hands them to the current state. BlueState then
 * finds the transition, calls onAction to post a HandlerEvent and shift curV into preV, and
 * finally calls, by reflection, the private method named after the event. The event-name constants
 * are therefore both transition keys and handler method names, so renaming a handler cuts it off
 * from its event. The five state objects are static, so every machine instance shares their
 * transition maps.
 */
package com.elnevan.patient.blue.state;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Toast;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.blue.BtAutoConnect;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

public class BlueStateMachine extends
		StateMachine<BlueEvent, BlueState> {

	public final static String STATE_OPENED = "state_opened";
	public final static String STATE_LISTEN = "state_listen";
	public final static String STATE_CONNECTING = "state_connectting";
	public final static String STATE_CONNECTED = "state_connected";
	public final static String STATE_OFF = "state_off";

	public final static String EventOpenedBlue = "Opened";
	public final static String EventConnect = "Connect";
	public final static String EventConnected = "Connected";
	public final static String EventConnectFailed = "Failed";
	public final static String EventTimeOut = "TimeOut";
	public final static String EventIOException = "IOException";
	public final static String EventDeviceDown = "DeviceDown";
	public final static String EventDisconnect = "Disconnect";
	public final static String EventCloseBlue = "Close";
	public final static String EventOpenBlue = "Open";

	/**
	 * Static and shared: each constructor's initTable puts the same entries into these maps again,
	 * overwriting the identical ones already there.
	 */
	public static BlueState stateOpened = new BlueState(STATE_OPENED);
	public static BlueState stateListen = new BlueState(STATE_LISTEN);
	public static BlueState stateConnecting = new BlueState(STATE_CONNECTING);
	public static BlueState stateConnected = new BlueState(STATE_CONNECTED);
	public static BlueState stateOff = new BlueState(STATE_OFF);

	private BluetoothConnectTask task;
	private Activity activity;
	private BluetoothManager manager;

	public BlueStateMachine(BluetoothConnectTask task) {
		this.task = task;
		manager=task.getManager();
		activity=manager.getContext();
		// A new machine starts off, with preV also off, until an Opened event arrives.
		setInitalizeState();
		initTable();
	}

	private void setInitalizeState() {
		BluetoothAdapter.getDefaultAdapter();
		curV = stateOff;
		preV = stateOff;
	}

	@Override
	public void processEvent(BlueEvent data) {
		// Locks the machine so events are applied one at a time; a handler that calls processEvent
		// again re-enters the same lock, which Java monitors allow.
		synchronized (this) {
			curV.onChange(this, data);
		}
	}

	@Override
	public void backEvent() {

	}

	@Override
	public void addTransTable(BlueState cur, BlueState state,
			String event_name) {
		cur.addTrans(event_name, state);
	}

	@Override
	public void initTable() {
		// Each row reads: from the first state, the named event leads to the second. An event with
		// no row for the current state is dropped, e.g. Connected while opened. TimeOut while
		// opened keeps the state opened, but its handler still runs.
		addTransTable(stateOff, stateOpened, EventOpenedBlue);
		addTransTable(stateOpened, stateConnecting, EventConnect);
		addTransTable(stateConnecting, stateConnected, EventConnected);
		addTransTable(stateConnecting, stateListen, EventConnectFailed);
		addTransTable(stateConnecting, stateListen, EventIOException);
		addTransTable(stateConnecting, stateOpened, EventTimeOut);
		addTransTable(stateListen, stateOpened, EventTimeOut);
		addTransTable(stateListen, stateConnecting, EventConnect);
		addTransTable(stateOpened, stateOpened, EventTimeOut);
		addTransTable(stateConnected, stateOpened, EventIOException);
		addTransTable(stateConnected, stateOpened, EventDeviceDown);
		addTransTable(stateConnected, stateOpened, EventDisconnect);
		addTransTable(stateOpened, stateOff,EventCloseBlue);
		addTransTable(stateConnecting, stateOff,EventCloseBlue);
		addTransTable(stateListen, stateOff,EventCloseBlue);
		addTransTable(stateConnected, stateOff,EventCloseBlue);
	}

	/**
	 * Reached only through reflection, like the other event handlers below; closes any
	 * BluetoothManagerDialog.
	 */
	@SuppressWarnings("unused")
	private void Opened(BlueEvent event) {
		BluetoothManagerDialog.closeDialog();
	}

	private void Connect(BlueEvent event) {
		//设置为连接中....
		BluetoothManagerDialog.openDialog(activity, DfthMonitorApplication.getStringRes(R.string.progress_text), (Boolean)event.getData());
		// onAction has already run, so curV is the connecting state here; the auto-connect service
		// starts unless preV was connecting too.
		if ((!preV.equals(stateConnecting)) || (!curV.equals(stateConnecting))) {
			Intent intent = new Intent();
			intent.putExtra("device_name", task.getTaskName());
			intent.setClass(activity, BtAutoConnect.class);
			activity.startService(intent);
		}
	}

	private void Failed(BlueEvent event) {
		// Unless the task reports a timeout, this retries at once. It runs after the move to
		// listen, so the nested Connect event takes listen to connecting with dialog data false.
		if (!task.isTimeOut()) {
			BlueEvent k = new BlueEvent(EventConnect, false);
			processEvent(k);
		}
	}

	/**
	 * Same retry as Failed. After an IOException while connected the machine is in opened, which
	 * also accepts Connect.
	 */
	private void IOException(BlueEvent event) {
		if (!task.isTimeOut()) {
			BlueEvent k = new BlueEvent(EventConnect, false);
			processEvent(k);
		}
	}

	@SuppressWarnings("unused")
	private void Close(BlueEvent event) {
		Toast.makeText(activity, R.string.blue_adapter_close,
				Toast.LENGTH_LONG).show();
		BtAutoConnect.stop(activity);
	}

	/**
	 * Saves the task with saveTmp and stops the auto-connect countdown before hiding the dialog.
	 */
	private void Connected(BlueEvent event) {
		task.saveTmp();
		BtAutoConnect.stopCountDownTime(task, activity);
		BluetoothManagerDialog.closeDialog();
		
	}

	private void TimeOut(BlueEvent event) {
		BluetoothManagerDialog.closeDialog();
		String str = DfthMonitorApplication.getStringRes(R.string.connectted_failed);
		Toast.makeText(activity, task.toString() + str, Toast.LENGTH_SHORT).show();
	}

	private void Disconnect(BlueEvent object) {

	}

	private void DeviceDown(BlueEvent event) {
		String str = DfthMonitorApplication.getStringRes(R.string.disconnected);
		Toast.makeText(activity, task.toString() + str, Toast.LENGTH_SHORT).show();
	}
	
	public BlueState getCurState(){
		return curV;
	}

	@Override
	public void onAction(BlueState newState) {
		// Listen posts no HandlerEvent; opened and off post the same disconnected event name, so
		// listeners cannot tell them apart.
		if (newState.equals(stateConnected)) {
			HandlerEvent event = new HandlerEvent("bluetooth_conntected",
					System.currentTimeMillis(), task.getTaskName());
			HandlerManager.getManager().sendEvent(event);
		} else if (newState.equals(stateConnecting)) {
			HandlerEvent event = new HandlerEvent("bluetooth_connectting",
					System.currentTimeMillis(), task.getTaskName());
			HandlerManager.getManager().sendEvent(event);
		} else if (newState.equals(stateOpened)) {
			HandlerEvent event = new HandlerEvent("bluetooth_disconntected",
					System.currentTimeMillis(), task.getTaskName());
			HandlerManager.getManager().sendEvent(event);
		} else if (newState.equals(stateOff)) {
			HandlerEvent event = new HandlerEvent("bluetooth_disconntected",
					System.currentTimeMillis(), task.getTaskName());
			HandlerManager.getManager().sendEvent(event);
		}
		// Must happen before the handler is invoked, because Connect reads preV and curV.
		preV = curV;
		curV = newState;
	}
}
