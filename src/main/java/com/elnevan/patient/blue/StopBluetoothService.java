/*
 * Android service that listens for Bluetooth adapter state changes and stops itself once the
 * default adapter is off; the static helper stops it from any context.
 */
package com.elnevan.patient.blue;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class StopBluetoothService extends Service{

	public StopBluetoothService(){
		
	}
	
	/**
	 * Returning null means clients cannot bind; the service can only be started.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public void onDestroy(){
		this.unregisterReceiver(receiver);		
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Reads the adapter's current state rather than the intent extras, so any state
			// broadcast arriving while it is off stops the service.
			if(adapter.getState() == BluetoothAdapter.STATE_OFF) {
				StopBluetoothService.this.stopSelf();				
			}
		}
	};

	public static void stopSelfService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, StopBluetoothService.class);
		context.stopService(intent);
	}
	
	
}
