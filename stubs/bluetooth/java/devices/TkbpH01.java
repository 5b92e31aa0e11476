// Stand-in for the blood-pressure monitor TKBP-H01 (advertised name "TKBPH01...", classic Bluetooth).
package devices;

/**
 * The monitor: answers the handshake as the TKBP-H01 (type 6). Its measuring frames (the reading
 * after the start command 0xC0, the ambulatory plan 0xD1/0xD4/0xD5) go in methods of their own here.
 */
public class TkbpH01 extends Device {
    public TkbpH01(String name, String mac) {
        super(name, mac, 6);
    }
}
