/*
 * Builds a playback view by reflection. The last argument chooses the view class, and the
 * arguments before it become constructor arguments. The new view is subscribed to the model as an
 * observer. One lazily created instance is shared.
 */
package com.elnevan.patient.storage.ecg;

import android.view.View;

import com.elnevan.patient.api.IModel;
import com.elnevan.patient.api.IObserver;
import com.elnevan.patient.api.Reflection;

public class DfthViewBuilder implements IViewBuilder {

    private static DfthViewBuilder _instance = null;

    public static DfthViewBuilder getInstance() {
        if (_instance == null) {
            _instance = new DfthViewBuilder();
        }
        return _instance;
    }

    private DfthViewBuilder() {

    }

    @Override
    public View buildView(IModel model, Object[] args) {
        // The device marker must be the last element, and args must be non-empty.
        Object device = args[args.length - 1];
        model.getClass().getName();
        String class_name = getViewClassName(device);
        // Drops the device marker, so {context, 10002} yields the constructor arguments {context}.
        Object[] args2 = new Object[args.length - 1];
        for (int i = 0; i < args2.length; i++) {
            args2[i] = args[i];
        }
        try {
            Object v = Reflection.newInstance(class_name, args2);
            IObserver ob = (IObserver) v;
            model.subscribe(ob);
            return (View) v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A String device and the Integer 10002 both map to the same playback view class. Any other
     * device gives an empty class name.
     */
    public String getViewClassName(Object device) {
        String class_name = "";
        if (device.getClass().getName().equals("java.lang.String")) {
            // file
            class_name = "com.elnevan.patient.measure.ecg.ECGPlayBackView";
        } else if (device.equals(10002)) {
            // file
            class_name = "com.elnevan.patient.measure.ecg.ECGPlayBackView";
        }
        return class_name;
    }
}
