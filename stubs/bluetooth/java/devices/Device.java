// Stand-in for the Bluetooth devices the app connects to (the real hardware cannot be had): one
// object per device, which a test switches on. Found by the scan (ShadowAdapter), it accepts the
// app's RFCOMM connection (ShadowSocket), reads the command frames TaskCreator builds and answers
// with the frames DfthParser reads. Subclasses: Tkecg70, TkbpH01, TkecgH01.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device with its advertised name and MAC. Frames both ways: 0x55 0xAA, length (2 bytes, little
 * endian, counting itself, the sequence id, the command and the payload), sequence id (2), command
 * (1), payload, checksum (1: low byte of the sum from the length on). Every device answers the
 * handshake (0xA1) with its type and can report its battery (0x04) and shut down (0x05); the
 * measuring frames belong to the subclasses. The devices switched on stay so for the JVM (one a test
 * class): a class with several tests switches them off at the end of each.
 */
public abstract class Device {
    /** The devices switched on (in range of the phone), by MAC. */
    private static final Map<String, Device> ON = new ConcurrentHashMap<>();

    public final String name;
    public final String mac;
    /** Handshake answer, as DfthParser reads it: 1 an ECG recorder, 6 the TKBP-H01 monitor. */
    private final int type;
    private short seq;
    private volatile OutputStream toPhone;
    private volatile Thread reader;

    protected Device(String name, String mac, int type) {
        this.name = name;
        this.mac = mac;
        this.type = type;
    }

    /** Whether the phone finds it by an LE scan (else by classic discovery). */
    boolean isLowEnergy() {
        return false;
    }

    public Device switchOn() {
        ON.put(mac, this);
        return this;
    }

    /** Switches off: out of range, and a connection drops. */
    public void switchOff() {
        ON.remove(mac);
        hangUp();
    }

    public boolean isConnected() {
        return reader != null && reader.isAlive();
    }

    /** Battery report (0x04): 1 normal, 2 low, 3 very low. */
    public void battery(int level) {
        send(0x04, (byte) level);
    }

    /** The power key: reports the shut-down (0x05), then switches off. */
    public void shutDown() {
        send(0x05, (byte) 0);
        switchOff();
    }

    /** Answers a command frame of the app; subclasses add their commands and call this for the rest. */
    protected void onCommand(int command, byte[] payload) {
        if (command == 0xA1) {
            send(0xA1, (byte) type);
        }
    }

    /** Sends one frame to the phone; nothing when not connected. */
    protected synchronized void send(int command, byte... payload) {
        OutputStream out = toPhone;
        if (out == null) {
            return;
        }
        int len = 5 + payload.length;
        byte[] frame = new byte[len + 3];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) len;
        frame[3] = (byte) (len >> 8);
        frame[4] = (byte) seq;
        frame[5] = (byte) (seq++ >> 8);
        frame[6] = (byte) command;
        System.arraycopy(payload, 0, frame, 7, payload.length);
        for (int i = 2; i < len + 2; i++) {
            frame[len + 2] += frame[i];
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            hangUp();
        }
    }

    static Device inRange(String mac) {
        return ON.get(mac);
    }

    static Iterable<Device> allInRange() {
        return ON.values();
    }

    /** The phone's BluetoothDevice for this one, carrying its advertised name. */
    BluetoothDevice remote() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** A connection from the phone: reads its command frames until it ends. */
    synchronized void accept(InputStream fromPhone, OutputStream toPhone) {
        hangUp();
        this.toPhone = toPhone;
        reader = new Thread(() -> read(fromPhone), "device " + name);
        reader.setDaemon(true);
        reader.start();
    }

    /** Ends the connection whose frames go to the phone through this stream, if still the current one. */
    synchronized void hangUp(OutputStream link) {
        if (toPhone == link) {
            hangUp();
        }
    }

    private synchronized void hangUp() {
        if (toPhone != null) {
            try {
                toPhone.close();
            } catch (IOException ignored) {
            }
            toPhone = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private void read(InputStream in) {
        byte[] head = new byte[4];
        try {
            while (true) {
                readFully(in, head, 0, 1);
                if (head[0] != 0x55) {
                    continue;
                }
                readFully(in, head, 1, 3);
                int len = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
                if (head[1] != (byte) 0xAA || len < 5) {
                    continue;
                }
                // the sequence id (2), the command, the payload and the checksum
                byte[] rest = new byte[len - 1];
                readFully(in, rest, 0, rest.length);
                byte[] payload = new byte[len - 5];
                System.arraycopy(rest, 3, payload, 0, payload.length);
                onCommand(rest[2] & 0xFF, payload);
            }
        } catch (IOException | RuntimeException e) {
            // the phone closed the connection
        }
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
        for (int n = 0; n < count; ) {
            int got = in.read(buffer, offset + n, count - n);
            if (got < 0) {
                throw new IOException("closed");
            }
            n += got;
        }
    }
}
