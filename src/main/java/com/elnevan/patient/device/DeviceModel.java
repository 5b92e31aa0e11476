package com.elnevan.patient.device;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.blue.BluetoothCreateManager;

import java.util.List;

/**
 * A device bound to the account (table "device", reply of "service_deadline_userlist"): its model
 * type, firmware version, MAC address, service deadline, bind flag (10 = bound) and the users who
 * share it.
 */
public class DeviceModel {
	private String model;
	private String version;
	private String macAddress;
	private long time;
	private int binded;
	private List<User> userList;

	public DeviceModel() {
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Display name taken from the model type: the 12-lead recorder shows as ecg_name, the other
	 * known devices by their entry of the device array, any other type as the type itself.
	 */
	public String getDeviceName() {
		// Comparing from the constant keeps a null model from throwing; a null model falls through
		// and is returned as null.
		if (BluetoothCreateManager.ECGNAME.equals(model)) {
			return DfthMonitorApplication.getStringRes(R.string.ecg_name);
		}
		// Indices 1 and 4 are tied to the order of R.array.device, which needs at least five
		// entries.
		String[] devices = DfthMonitorApplication.getStringArrayRes(R.array.device);
		if (BluetoothCreateManager.TKBPH01NAME.equals(model)) {
			return devices[1];
		} else if (BluetoothCreateManager.SINGLEECG.equals(model)) {
			return devices[4];
		}
		return model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Service deadline of the device.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Returns the raw flag, not a boolean: 10 means bound.
	 */
	public int isBinded() {
		return binded;
	}

	public void setBinded(int binded) {
		this.binded = binded;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
}
