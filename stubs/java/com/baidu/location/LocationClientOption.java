// Stand-in for the Baidu location SDK (com.baidu.location): only the members the app calls.
package com.baidu.location;

/**
 * How a LocationClient locates. Only the scan span changes what the stand-in does: below 1000 ms a
 * start gives one fix, from 1000 ms on a fix every span.
 */
public class LocationClientOption {

    boolean openGps;
    String coorType;
    int priority;
    int scanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /**
     * Never read here, unlike the SDK, which returns fixes in this coordinate type.
     */
    public void setCoorType(String type) {
        coorType = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }
}
