/*
 * Builds a replay view for a stored ECG file path, and returns null when the file cannot be
 * opened. The returned layout gets its content only when message 10001 reaches its handler.
 */
package com.elnevan.patient.storage.ecg;

import android.content.Context;
import android.view.View;

import java.io.FileNotFoundException;

public class ECGHistoryCreate {

    private ReplayAppSetup _app = null;

    public View hecg(Context context, String path) {
        View view = null;
        _app = new ReplayAppSetup(context);
        try {
            _app.open(path);
        } catch (FileNotFoundException e) {

            return view;
        }
        view = _app.getView();
        return view;
    }

}
