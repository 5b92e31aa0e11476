// Stand-in for the phone's Bluetooth radio, over Robolectric's shadow adapter: switching it on or
// off broadcasts the state changes a phone sends, and a scan finds the stand-in devices switched
// on (devices.Device): classic discovery reports them as ACTION_FOUND, an LE scan through the
// callback. Registered for every test in robolectric.properties.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * The radio starts switched off. Switching takes half a second; a device in range is found a
 * second after a scan starts; classic discovery ends after 12 s.
 */
@Implements(BluetoothAdapter.class)
public class ShadowAdapter extends ShadowBluetoothAdapter {
    private static final long SWITCH_TIME = 500;
    private static final long FOUND_AFTER = 1000;
    private static final long DISCOVERY_TIME = 12000;

    /** Token of the posted discovery steps. */
    private final Object discovery = new Object();

    {
        setState(BluetoothAdapter.STATE_OFF);
    }

    @Implementation
    @Override
    protected boolean enable() {
        if (getState() == BluetoothAdapter.STATE_OFF) {
            change(BluetoothAdapter.STATE_TURNING_ON, 0);
            change(BluetoothAdapter.STATE_ON, SWITCH_TIME);
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean disable() {
        if (getState() == BluetoothAdapter.STATE_ON) {
            cancelDiscovery();
            change(BluetoothAdapter.STATE_TURNING_OFF, 0);
            change(BluetoothAdapter.STATE_OFF, SWITCH_TIME);
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean startDiscovery() {
        if (!isEnabled()) {
            return false;
        }
        super.startDiscovery();
        post(discovery, FOUND_AFTER, () -> {
            for (Device device : Device.allInRange()) {
                if (!device.isLowEnergy()) {
                    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                    // This intent carries the device and its name but no EXTRA_CLASS, which
                    // Android always puts in ACTION_FOUND.
                    found.putExtra(BluetoothDevice.EXTRA_DEVICE, device.remote());
                    found.putExtra(BluetoothDevice.EXTRA_NAME, device.name);
                    broadcast(found);
                }
            }
        });
        post(discovery, DISCOVERY_TIME, this::cancelDiscovery);
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        main().removeCallbacksAndMessages(discovery);
        if (isDiscovering()) {
            super.cancelDiscovery();
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        if (!super.startLeScan(serviceUuids, callback)) {
            return false;
        }
        post(callback, FOUND_AFTER, () -> {
            for (Device device : Device.allInRange()) {
                if (device.isLowEnergy() && getLeScanCallbacks().contains(callback)) {
                    // The scan record is empty and the RSSI fixed at -60, where Android passes the
                    // device's advertised data.
                    callback.onLeScan(device.remote(), -60, new byte[0]);
                }
            }
        });
        return true;
    }

    private void change(int state, long delay) {
        post(this, delay, () -> {
            Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            changed.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, getState());
            changed.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            setState(state);
            broadcast(changed);
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void post(Object token, long delay, Runnable step) {
        main().postAtTime(step, token, SystemClock.uptimeMillis() + delay);
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
