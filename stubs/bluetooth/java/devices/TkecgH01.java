// Stand-in for the single-lead ECG recorder TKECG_H01 (advertised name "TKECGH01..." or "HMSoft...";
// found by an LE scan, then connected over RFCOMM like the others).
package devices;

/**
 * The single-lead recorder: answers the handshake as an ECG device. Its measuring frames (samples
 * after the start-acquisition command 0xA3) go in methods of their own here.
 */
public class TkecgH01 extends Device {
    public TkecgH01(String name, String mac) {
        super(name, mac, 1);
    }

    @Override
    boolean isLowEnergy() {
        return true;
    }
}
