// Stand-in for the 12-lead ECG recorder TKECG-70 (advertised name "DFTHECG...", classic Bluetooth).
package devices;

/**
 * The recorder: answers the handshake as an ECG device. Its measuring frames (samples after the
 * start-acquisition command 0xA3, lead-off, SOS) go in methods of their own here.
 */
public class Tkecg70 extends Device {
    public Tkecg70(String name, String mac) {
        super(name, mac, 1);
    }
}
