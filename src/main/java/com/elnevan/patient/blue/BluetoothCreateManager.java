/*
 * Keeps one connection task per device name in NAMES, each built from the MAC address saved in
 * shared preferences under that same name. It listens on the handler bus for "Close", "Opened" and
 * "mac_address_add_success". A newly added address is saved and its task rebuilt. "Close" marks
 * every task timed out and forwards the event to each state machine. "Opened" is given to the
 * first task whose timeout flag is clear, followed by a "Connect" event.
 * getManager(BluetoothManager) must run first, because the no-argument getManager returns null
 * until then and getDefaultTask fails.
 */
package com.elnevan.patient.blue;

import android.content.SharedPreferences;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.blue.state.BlueEvent;
import com.elnevan.patient.blue.state.BlueStateMachine;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建设备管理类.
 */
public class BluetoothCreateManager implements NotifyInterface, DeviceStatusChange.MeasureBind {

	private static final String TAG = "BluetoothCreateManager";
	/**
	 * Filled in NAMES order, and that order matters: the "Opened" branch of notifyView serves the
	 * first task that is not timed out.
	 */
	private List<BluetoothConnectTask> tasks;
	private static BluetoothCreateManager bluetoothCreateManager;
	public static final String ECGNAME = "TKECG-70";
	public static final String TKBPH01NAME = "TKBP-H01";
	public static final String SINGLEECG = "TKECG_H01";
	public static final String NIBPNAME = "TKBP-40";
	/**
	 * Each entry gets a task and is also the preferences key of its MAC address; NIBPNAME is not
	 * listed, so it gets no task.
	 */
	private static String[] NAMES = { ECGNAME, TKBPH01NAME, SINGLEECG, };
	private BluetoothManager manager;
	private SharedPreferences preferences;
	private List<DeviceStatusChange> changes;

	private BluetoothCreateManager(BluetoothManager manager) {
		this.tasks = new LinkedList<BluetoothConnectTask>();
		this.changes = Collections.synchronizedList(new ArrayList<DeviceStatusChange>());
		this.manager = manager;
		HandlerManager.getManager().addEventListener(this, "Close");
		HandlerManager.getManager().addEventListener(this, "Opened");
		HandlerManager.getManager().addEventListener(this, "mac_address_add_success");
		preferences = DfthMonitorApplication.getDefaultPreferences();
		initalizeTask();
	}

	/**
	 * Lazy singleton without synchronization; after the first call the manager argument is
	 * ignored.
	 */
	public static BluetoothCreateManager getManager(BluetoothManager manager) {
		if (bluetoothCreateManager == null) {
			bluetoothCreateManager = new BluetoothCreateManager(manager);
		}
		return bluetoothCreateManager;
	}

	public static BluetoothCreateManager getManager() {
		return bluetoothCreateManager;
	}

	/**
	 * 初始化所有的蓝牙
	 */
	private void initalizeTask() {
		tasks.clear();
		BluetoothConnectTask task = null;
		for (int i = 0; i < NAMES.length; i++) {
			// Reads the address saved under the device name itself, with an empty default when
			// none was saved.
			String macDevice = preferences.getString(NAMES[i], "");
			task = new BluetoothConnectTask(NAMES[i], BtAutoConnect.createDevice(macDevice), manager);
			tasks.add(task);
		}
	}

	/**
	 * 更新设备信息.这里主要根据MAC地址去更新设备.
	 * 
	 * @param name
	 */
	private BluetoothConnectTask updateTask(String name) {
		// Uses the first task with a matching name, rereads its saved address and replaces its
		// device; for an unknown name it changes nothing and returns null.
		BluetoothConnectTask task = null;
		BluetoothConnectTask temp = null;
		for (int i = 0; i < tasks.size(); i++) {
			temp = tasks.get(i);
			if (temp.getTaskName().equals(name)) {
				task = temp;
				break;
			}
		}
		if (task != null) {
			String macDevice = preferences.getString(name, "");
			task.setDevice(BtAutoConnect.createDevice(macDevice));
		}
		return task;
	}

	/**
	 * 得到设备通过name
	 * 
	 * @param name
	 * @return
	 */
	public BluetoothConnectTask getTaskByName(String name) {
		for (BluetoothConnectTask task : tasks) {
			if (task.getTaskName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 根据设备的Mac地址找到设备
	 * 
	 * @param mac
	 * @return
	 */
	public BluetoothConnectTask getTaskByMacAddress(String mac) {
		for (BluetoothConnectTask task : tasks) {
			// A task whose address is null never matches, and mac itself must not be null.
			if (mac.equals(task.getMacAddress())) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so callers see and can alter the same tasks.
	 */
	public List<BluetoothConnectTask> getTasks() {
		return tasks;
	}

	/**
	 * 回调处理
	 */
	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();
		BluetoothConnectTask task = null;
		if (eventName.equals("mac_address_add_success")) {
			try {
				// The data must be a JSON string whose "data" object holds "name" and "address";
				// any parse or cast failure is caught below, so nothing is saved.
				String result = (String) event.getData();
				int status = 0;
				JSONObject json = new JSONObject(result);
				json = json.getJSONObject("data");
				String name = json.getString("name");
				String mac = json.getString("address");
				// commit writes synchronously, so updateTask on the next lines already reads the
				// new address.
				preferences.edit().putString(name, mac).commit();

				if ((status += 1) > 0) {
					task = updateTask(name);
					// An idle task gets its timeout cleared and Bluetooth checked, which posts
					// "Opened" if the adapter is on; a task already connecting or listening goes
					// through startMenuAutoSearch instead.
					if (task != null && !task.getStateMachine().getCurState().equals(BlueStateMachine.stateConnecting)
							&& !task.getStateMachine().getCurState().equals(BlueStateMachine.stateListen)) {
						task.setTimeOut(false);
						manager.check(BluetoothManager.OPEN_BLUE);
					} else if (task != null) {
						manager.startMenuAutoSearch(task);
					}
					// Runs even when no task matched the name.
					SendTaskManager.getInstance(manager.getContext()).sendTask(3, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (eventName.equals("Close")) {
			// Marking every task timed out keeps the "Opened" branch from picking any of them
			// until one is cleared again.
			for (BluetoothConnectTask t : tasks) {
				t.setTimeOut(true);
				BlueStateMachine machine = t.getStateMachine();
				if (machine != null) {
					BlueEvent bEvent = new BlueEvent(event.getEventName(), null);
					machine.processEvent(bEvent);
				}
			}
		} else {
			// Only one task is served: for example, if the TKECG-70 task is timed out and the
			// TKBP-H01 task is not, TKBP-H01 gets the event and TKECG_H01 is skipped.
			for (BluetoothConnectTask t : tasks) {
				if (!t.isTimeOut()) {
					task = t;
					BlueStateMachine machine = t.getStateMachine();
					if (machine != null) {
						BlueEvent bEvent = new BlueEvent(event.getEventName(), null);
						machine.processEvent(bEvent);
					}
					break;
				}
			}
			// Stops here when no task was picked, or when the picked task lacks an address and
			// must be scanned for.
			if (!hasMacAddress(task)) {
				return false;
			}
			// 默认设备连接操作
			BlueStateMachine machine = task.getStateMachine();
			if (machine != null) {
				if (!task.isTimeOut()) {
					BlueEvent bEvent = new BlueEvent("Connect", true);
					machine.processEvent(bEvent);
				}
			}
		}
		return false;
	}

	/**
	 * 得到采集类.
	 * 
	 * @param name
	 * @return
	 */
	public BluetoothAcquisition getAcquisition(String name) {
		// Throws for a name that has no task.
		return getTaskByName(name).getAcquisition();
	}

	/**
	 * 停止线程.
	 */
	@Override
	public void stop() {
		// Stops the status binder and the acquisition of each task, skipping whichever is null.
		for (BluetoothConnectTask task : tasks) {
			DeviceStatusChange.MeasureBind deviceStatus = task.getDeviceStatus();
			if (deviceStatus != null) {
				deviceStatus.stop();
			}
			BluetoothAcquisition acquisition = task.getAcquisition();
			if (acquisition != null) {
				acquisition.stop();
			}
		}
	}

	/**
	 * 提醒是否需要添加Mac地址
	 * 
	 * @param task
	 * @return
	 */
	private boolean hasMacAddress(BluetoothConnectTask task) {
		// Null gives false; a task without an address whose method is SCAN shows the add-address
		// prompt and gives false; every other task gives true.
		if (task != null) {
			if (task != null && task.getMacAddress() == null
					&& BluetoothConnectTask.BluetoothGetMacMethod.SCAN.equals(task.getMethod())) {
				DialogManager.getManager(null).createIsAddMacAddress(R.string.is_add_address);
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * 设备是否连接
	 * 
	 * @param taskName
	 * @return
	 */
	public boolean isBluetoothConnected(String taskName) {
		BluetoothConnectTask task = getTaskByName(taskName);
		if (task != null) {
			return task.isConnected();
		}
		return false;
	}

	/**
	 * 看是否其中一个任务处于连接中，也就是即使没连接，但还在搜索的过程中.
	 * 
	 * @return
	 */
	public BluetoothConnectTask checkIsHaveTask() {
		for (BluetoothConnectTask m : tasks) {
			// A nonzero connect-timeout start time counts as a connection still in progress.
			if (m.isConnected() || m.getConnectTimeOutStartTime() != 0) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 是否有测量的设备
	 * 
	 * @return
	 */
	public boolean checkIsHaveMeasure() {
		for (BluetoothConnectTask m : tasks) {
			DeviceStatusChange.MeasureBind status = m.getDeviceStatus();
			if (status == null) {
				continue;
			}
			DeviceStatusChange.DeviceStatus deviceStatus = status.getDeviceStatus();
			if (deviceStatus.equals(DeviceStatusChange.DeviceStatus.START)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 清除mac地址.
	 * 
	 * @param taskName
	 * @return
	 */
	public boolean clearAdress(String taskName) {
		// Removes the saved address and clears the device of the named task; it returns true
		// whether or not a task matched.
		DfthMonitorApplication.getDefaultPreferences().edit().remove(taskName).commit();
		for (BluetoothConnectTask task : tasks) {
			if (taskName.equals(task.getTaskName())) {
				task.setMacAddressTmp(null);
				task.setDevice(null);
			}
		}
		return true;
	}

	public static BluetoothConnectTask getDefaultTask() {
		return bluetoothCreateManager.getTaskByName(BluetoothCreateManager.SINGLEECG);
	}

	@Override
	public void bind(DeviceStatusChange d) {
		// Null and already-bound listeners are ignored, so each listener appears at most once.
		if (d != null && !changes.contains(d)) {
			changes.add(d);
		}
	}

	@Override
	public void unBind(DeviceStatusChange d) {
		if (d != null && changes.contains(d)) {
			changes.remove(d);
		}
	}

	@Override
	public DeviceStatusChange.DeviceStatus getDeviceStatus() {
		// Reports the status of the TKECG_H01 task.
		return getDefaultTask().getDeviceStatus().getDeviceStatus();
	}

}
