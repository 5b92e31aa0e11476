// Stand-in for the barcode scanner plug-in (assets/ZXing.apk, outside code that cannot be had): the
// first activity of the plug-in, which BarcodeActivity drives by reflection. No camera: the scanned
// text comes from the system property "barcode.text", the device's model and MAC as its label
// shows them ("TKBP-H01 00:15:83:30:00:09"). The plug-in hands the app the event
// "mac_address_add_success" with {"data":{"name":model,"address":MAC}} and closes the scan screen.
package barcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity {
    private Activity activity;
    private int frame;
    private int spot;

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The app's art for the viewfinder frame and the scan spot. */
    void setIds(int frame, int spot) {
        this.frame = frame;
        this.spot = spot;
    }

    void onCreate(Bundle bundle) {
        FrameLayout viewfinder = new FrameLayout(activity);
        ImageView frameView = new ImageView(activity);
        frameView.setImageResource(frame);
        viewfinder.addView(frameView);
        ImageView spotView = new ImageView(activity);
        spotView.setImageResource(spot);
        viewfinder.addView(spotView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.setContentView(viewfinder);
    }

    void onResume() {
        // This stub reads the scanned text from a system property, not from the camera; while the
        // property is unset, each resume returns and the scan screen stays open.
        String text = System.getProperty("barcode.text");
        if (text == null) {
            return;
        }
        String[] label = text.trim().split("\\s+");
        try {
            JSONObject device = new JSONObject().put("name", label[0]).put("address", label[1]);
            deliver(new JSONObject().put("data", device).toString());
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        activity.finish();
    }

    void onRestart() {
    }

    void onPause() {
    }

    void onDestroy() {
    }

    /** Sends the event through the app's HandlerManager, reached through the activity's class loader. */
    private void deliver(String result) throws ReflectiveOperationException {
        ClassLoader app = activity.getClassLoader();
        Class<?> eventType = app.loadClass("com.elnevan.patient.handler.HandlerEvent");
        Object event = eventType.getConstructor(String.class, long.class, Object.class)
                .newInstance("mac_address_add_success", System.currentTimeMillis(), result);
        Class<?> managerType = app.loadClass("com.elnevan.patient.handler.HandlerManager");
        Object manager = managerType.getMethod("getManager").invoke(null);
        managerType.getMethod("sendEvent", eventType).invoke(manager, event);
    }
}
