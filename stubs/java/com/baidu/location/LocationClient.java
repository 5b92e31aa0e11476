// Stand-in for the Baidu location SDK (com.baidu.location): only the members the app calls.
// No positioning: the fix comes from the system properties location.latitude and
// location.longitude (default 39.915, 116.404).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device and hands each fix to the registered listeners on the main looper.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    /**
     * The context is not used here, unlike the SDK, whose client needs it to start its location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Starts locating: the first fix follows on the main looper. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("location.latitude", "39.915")),
                        Double.parseDouble(System.getProperty("location.longitude", "116.404")));
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
                if (option.scanSpan >= 1000) {
                    handler.postDelayed(this, option.scanSpan);
                }
            }
        });
    }
}
