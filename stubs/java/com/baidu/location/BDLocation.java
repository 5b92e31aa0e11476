// Stand-in for the Baidu location SDK (com.baidu.location): only the members the app calls.
package com.baidu.location;

/**
 * One location fix, in degrees.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
