/*
 * Static Bluetooth helpers: device-model checks that pick a socket count, an adapter restart, a
 * reflective socket open-and-close loop and a MAC prefix test. The model checks compare the start
 * of Build.MODEL with LENOVO_PHONE.
 */
package com.elrinex.tkecg.blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.lang.reflect.Method;

public class BluetoothUtils {

	private static final String HMSOFT_EDR_START = "00:0E:0E";

	private static final String LENOVO_PHONE = "Lenovo";

	private static final String COOLPAD = "Coolpad";

	public static final int BLUETOOTH_SOCKET_TIMEOUT = 2000;// 超时时间

	public static final int SPCIAL_SOCKET_COUNT = 10;// 特殊机型socket数量
	public static final int DEFAULT_SOCKET_COUNT = 2;// 默认socket数量

	/**
	 * Evaluated once at class initialization: SPCIAL_SOCKET_COUNT (10) when Build.MODEL starts
	 * with LENOVO_PHONE, otherwise DEFAULT_SOCKET_COUNT (2).
	 */
	public static int PAIR_ARTER_OVER_COUNT = isDevicePairAfterSpecial() ? SPCIAL_SOCKET_COUNT
			: DEFAULT_SOCKET_COUNT;

	public static int PAIR_ARTER_COUNT = -1; // 使用第几个socket；

	/**
	 * 特殊机型
	 * 
	 * @return
	 */
	public static boolean isDeviceReadSpecial() {
		if (Build.MODEL.startsWith(LENOVO_PHONE)) {

		}
		return true;
	}

	/**
	 * 特殊机型，
	 * 
	 * @return
	 */
	public static boolean isDevicePairSpecial() {

		return false;

	}

	/**
	 * 特殊机型
	 * 
	 * @return
	 */
	public static boolean isDevicePairAfterSpecial() {

		return Build.MODEL.startsWith(LENOVO_PHONE);

	}

	public static void restartAdapter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Only an enabled adapter is switched off first, followed by a 10 ms pause; enable() is
		// requested in both cases.
		if (adapter.isEnabled()) {
			adapter.disable();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		adapter.enable();
	}

	public static void closeAllSocket(BluetoothDevice device) {
		// Thirty times, reflectively creates an RFCOMM socket on channel 1 and closes it at once;
		// an exception ends only that attempt.
		for (int i = 0; i < 30; i++) {
			try {
				Method m = device.getClass().getMethod("createRfcommSocket",
						new Class[] { int.class });
				BluetoothSocket socket = (BluetoothSocket) m.invoke(device,
						Integer.valueOf(1));
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static boolean isHmSoftMac(String mac) {
		// A null MAC gives false instead of throwing.
		return mac != null && mac.startsWith(HMSOFT_EDR_START);
	}
}
