package com.elnevan.patient;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.widget.ECGItemView;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devices.Tkecg70;

/** Helpers of the ECG tests (A4): the recorder, the measure screen's wave view and its texts. */
public abstract class EcgTestBase extends AppTestBase {
    protected static final String ACCOUNT = "13800000070";
    protected static final String RECORDER_MAC = "00:15:83:70:00:01";

    /** A user logged in, the recorder switched on at the given rate, the ECG screen opened from home. */
    protected Tkecg70 openEcgScreen(int bpm, boolean recorderOn) throws InterruptedException {
        storeUser(ACCOUNT, "secret70");
        Tkecg70 recorder = new Tkecg70("DFTHECG-0070", RECORDER_MAC);
        // The rate is set before the recorder is switched on, so its first beats already use it.
        recorder.heartRate(bpm);
        if (recorderOn) {
            recorder.switchOn();
        }
        launch();
        click(view(ECGItemView.class));
        if (recorderOn) {
            // Only a switched-on recorder connects, so waiting when it is off would only time out.
            waitFor("the recorder connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKECG-70"));
        }
        // as the system does once the screen is laid out: the wave view's surface is created
        SurfaceView surface = view(SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(100);
        return recorder;
    }

    /** Taps the start/stop bar at the bottom of the wave. */
    protected void startStop() throws ClassNotFoundException {
        // The bar is a nested class found by name. Renaming or moving ECGMeasureView, WaveView or
        // BottomControlItem makes this throw ClassNotFoundException.
        click(view(Class.forName("com.elnevan.patient.widget.measure.ECGMeasureView$WaveView$BottomControlItem")
                .asSubclass(View.class)));
    }

    /** The shown text that matches the pattern, or null. */
    protected String shownText(String regex) {
        // Searching from the decor view covers the whole activity window.
        return find(activity.getWindow().getDecorView(), Pattern.compile(regex));
    }

    /** The first number in the shown text matching the pattern (-1 when none). */
    protected int shownNumber(String regex) {
        String text = shownText(regex);
        // Takes the first run of digits only. "60 bpm" gives 60, and a minus sign is dropped.
        Matcher m = text == null ? null : Pattern.compile("\\d+").matcher(text);
        return m != null && m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /**
     * Depth-first in child order; the first match wins. A TextView that is not shown, itself or
     * through a hidden ancestor, is skipped.
     */
    private static String find(View v, Pattern p) {
        if (v instanceof TextView && v.isShown() && p.matcher(((TextView) v).getText()).find()) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String found = find(g.getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
