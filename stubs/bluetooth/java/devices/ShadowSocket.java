// Stand-in for the RFCOMM link to a device, over Robolectric's shadow socket: connecting reaches
// the stand-in device (devices.Device) with the socket's MAC when it is switched on, which then
// reads the socket's output sink and writes to its input feeder; otherwise the connect fails as
// a phone's does. Registered for every test in robolectric.properties.
package devices;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class ShadowSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket real;
    private Device device;

    @Implementation
    @Override
    protected void connect() throws IOException {
        Device found = Device.inRange(real.getRemoteDevice().getAddress());
        if (found == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
        device = found;
        found.accept(getOutputStreamSink(), getInputStreamFeeder());
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        if (device != null) {
            device.hangUp(getInputStreamFeeder());
        }
    }
}
