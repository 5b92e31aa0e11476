/*
 * Tracks the connection and measurement state of the "TKECG-70" Bluetooth ECG device from events
 * on the HandlerManager bus. It drives the acquisition on start and stop, and pushes the resulting
 * status to every bound DeviceStatusChange. Stopping or disconnecting runs EndTask through
 * RunableExecutor, which finishes acquisition off the event path while showing a progress dialog.
 * When the ECGData comes back, EndTask fires its result event. A temporary failure ends
 * acquisition on the spot, saves any data and releases the device.
 */
package com.elnevan.patient.measure.ecg;

import android.content.Context;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.api.DeviceStatusChange.MeasureBind;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.thread.RunableExecutor;
import com.elnevan.patient.thread.ViewRunnable;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

import java.util.ArrayList;
import java.util.List;

public class ECGDeviceStatusChange implements MeasureBind, NotifyInterface {

	private List<DeviceStatusChange> changes;
	private DeviceStatus deviceStatus;
	/**
	 * Background job that ends acquisition. Progress 0 opens the "calculating" dialog, progress
	 * 100 closes it, and the ECGData passed to end reaches endProgress.
	 */
	private class EndTask extends ViewRunnable implements RunableExecutor.PublishListener {

		@Override
		public void run()
		{
			BluetoothAcquisition data = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
			// With no acquisition or no data, end(null) skips the dialog and the result event.
			if(data != null && data.getData() !=  null)
			{
				long time = System.currentTimeMillis();
				publishProgress(0);
				ECGData ecg = (ECGData) data.end_ecg_acq();
				// 计算结束提示至少显示一秒
				if(System.currentTimeMillis() - time < 1000)
				{
					try {
						Thread.sleep(1000 - (System.currentTimeMillis() - time));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				publishProgress(100);
				end(ecg);
			}else {
				end(null);
			}

		}

		@Override
		public void onProgress(int values) {
			Context context = BluetoothManager.getDefalutManager().getContext();
			if(values == 0)
			{
				BluetoothManagerDialog.openDialog(context, DfthMonitorApplication.getStringRes(R.string.calc_ecg_end), true);
			}else {
				BluetoothManagerDialog.closeDialog();
			}
		}

		@Override
		public void endProgress(Object t) {
			if(t != null)
			{
				ECGData data = (ECGData) t;
				data.sendResultEvent();
			}
		}

	}

	public ECGDeviceStatusChange()
	{
		changes = new ArrayList<DeviceStatusChange>();
		deviceStatus = DeviceStatus.DISCONNECTED;

		// Subscribes once per instance; stop() does not remove these subscriptions.
		HandlerManager.getManager().addEventListener(this, "bluetooth_conntected");
		HandlerManager.getManager().addEventListener(this, "bluetooth_disconntected");
		HandlerManager.getManager().addEventListener(this, "ecg_pro_measure_start");
		HandlerManager.getManager().addEventListener(this, "ecg_pro_measure_stop");
		HandlerManager.getManager().addEventListener(this, "ecgtemp_faild");
	}

	@Override
	public void bind(DeviceStatusChange change) {
		// Null and duplicate listeners are ignored, so each listener is notified once per change.
		if(change != null && !changes.contains(change))
		{
			changes.add(change);
		}
	}

	@Override
	public void unBind(DeviceStatusChange change) {
		if(change != null && changes.contains(change))
		{
			changes.remove(change);
		}
	}

	@Override
	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public void change(DeviceStatus status) {
		for(DeviceStatusChange change : changes)
		{
			if(change != null)
				change.change(status);
		}
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String name = event.getEventName();
		if(name.equals("bluetooth_conntected"))
		{
			// The event data must be the device name String; other devices' connect and disconnect
			// events leave the status alone, though listeners are still notified below.
			if(((String)event.getData()).equals("TKECG-70"))
				deviceStatus = DeviceStatus.CONNECTED;
		}else if(name.equals("bluetooth_disconntected"))
		{
			if(((String)event.getData()).equals("TKECG-70"))
			{
				BluetoothAcquisition data = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
				if(data != null)
				{
					// On disconnect, any live acquisition is finished in the background before the
					// status becomes DISCONNECTED.
					EndTask endTask = new EndTask();
					new RunableExecutor(endTask).executor(endTask);
				}
				deviceStatus = DeviceStatus.DISCONNECTED;
			}
		}else if(name.equals("ecg_pro_measure_start"))
		{
			deviceStatus = DeviceStatus.START;
			BluetoothAcquisition data = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
			if(data != null)
			{
				data.start_ecg_acq();
			}
		}else if(name.equals("ecg_pro_measure_stop"))
		{
			deviceStatus = DeviceStatus.STOP;
			BluetoothAcquisition data = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
			if(data != null)
			{
				EndTask endTask = new EndTask();
				new RunableExecutor(endTask).executor(endTask);
			}
		}else if(name.equals("ecgtemp_faild"))
		{
			deviceStatus = DeviceStatus.DISCONNECTED;
			BluetoothAcquisition data = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
			if(data != null)
			{
				ECGData ecg = (ECGData) data.end_ecg_acq();
				// Data is saved, with the extra storage flag 1, only when the event carries data
				// and acquisition returned an ECGData. The device is released and detached either
				// way.
				if(event.getData() != null)
				{
					if(ecg != null)
					{
						ecg.setEndTime(System.currentTimeMillis());

						ECGStorageData storage = new ECGStorageData(ecg, 1);
						storage.setLines(12);
						ecg.getDataStorage().addItem(storage);
					}
				}
				data.release();
				data.stop();
				BluetoothCreateManager.getManager().getTaskByName("TKECG-70").setAcquisition(null);
			}
		}
		// Runs for every handled event, so listeners get the current status even when it did not
		// change. Returning false does not consume the event.
		change(deviceStatus);
		return false;
	}

	@Override
	public void stop() {
		// Drops only the bound listeners; the instance stays subscribed to bus events.
		changes.clear();
	}

}
