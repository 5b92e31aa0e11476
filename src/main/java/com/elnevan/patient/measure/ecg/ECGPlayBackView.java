/*
 * Shows a stored ECG recording for playback: a seek bar moves a FileAcquisition through the file,
 * and an ECGMeasureView draws the current window. The first model delivered is bound once,
 * subscribed to the measure view and rewound to 0. Later updates and window changes from the view
 * resize the seek bar to Length minus the step p. Key, back, quit, jump and visibility events are
 * passed on to the measure view.
 */
package com.elnevan.patient.measure.ecg;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FullScreenUtilsInterface;
import com.elnevan.patient.api.IModel;
import com.elnevan.patient.api.IObserver;
import com.elnevan.patient.widget.measure.ECGMeasureView;

public class ECGPlayBackView extends LinearLayout implements IObserver, SeekBar.OnSeekBarChangeListener, ECGMeasureView.PosChangeListener, FullScreenUtilsInterface {

    private ECGMeasureView ecgMeasureView;
    private SeekBar seekBar;
    private FileAcquisition acq;
    /**
     * Step handed to the acquisition with set_step; it is also subtracted from the length to get
     * the seek bar maximum. It is replaced whenever the measure view reports a new value.
     */
    private int p = 750;

    public ECGPlayBackView(Context context) {
        super(context);
        initalze(context);
    }

    private void initalze(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ecg_play_back, null);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        ecgMeasureView = (ECGMeasureView) view.findViewById(R.id.ecg_measure_back);
        ecgMeasureView.setPosChangeListener(this);
        addView(view);
    }

    /**
     * Only the first model is cast and bound; later calls keep that acquisition and only refresh
     * the step and the seek bar.
     */
    @Override
    public void updateData(IModel model) {
        if (acq == null) {
            acq = (FileAcquisition) model;
            acq.subscribe(ecgMeasureView);
            acq.seek_to(0);
        }
        if (acq != null) {
            acq.set_step(p);
            int temp = (int) acq.Length();
            // Example: a length of 7500 with p = 750 gives a maximum of 6750, so the last position
            // still leaves one full step inside the file.
            seekBar.setMax(temp - p);
            int pos = (int) acq.Pos();
            seekBar.setProgress(pos);
        }
    }

    @Override
    public void setModel(IModel imodel) {
        updateData(imodel);
    }

    /**
     * SeekBar also fires this for the setProgress calls made in this class, so every progress
     * refresh seeks the acquisition again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (acq != null) {
            acq.seek_to(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Unlike updateData, this also calls notify_observer so subscribed views redraw with the new
     * step.
     */
    @Override
    public void posChange(int p) {
        if (acq != null) {
            this.p = p;
            acq.set_step(p);
            int temp = (int) acq.Length();
            seekBar.setMax(temp - p);
            int pos = (int) acq.Pos();
            seekBar.setProgress(pos);
            acq.notify_observer();
        }
    }

    /**
     * Every key-up, whatever the key code, is treated as a back request on the measure view.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ecgMeasureView != null ? ecgMeasureView.back() : false;
    }

    @Override
    public void quit() {
        if (ecgMeasureView != null) {
            ecgMeasureView.quit();
        }
    }

    @Override
    public void back() {
        if (ecgMeasureView != null) {
            ecgMeasureView.back();
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (ecgMeasureView != null) {
            ecgMeasureView.onHiddenChanged(hidden);
        }
    }

    @Override
    public void jump() {
        if (ecgMeasureView != null) {
            ecgMeasureView.jump();
        }
    }
}
