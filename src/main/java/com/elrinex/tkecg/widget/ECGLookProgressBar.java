/*
 * A seek bar that moves a window of mMaxScreen samples across an ECG result file and tells the
 * registered PosListeners where the window starts. When the wave view sets progress through
 * waveChange, that position is kept in mWaveCurrentPos so the change it causes is not sent back to
 * wave views. Other listeners still get the new position together with its heart rate.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.elrinex.tkecg.api.WaveChangeListener;
import com.elrinex.tkecg.fragment.ECGProgramFragment;
import com.elrinex.tkecg_h01.api.PosListener;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;

import java.util.ArrayList;
import java.util.List;

public class ECGLookProgressBar extends SeekBar implements SeekBar.OnSeekBarChangeListener,WaveChangeListener,ECGProgramFragment.DiseaseChange{
    public static final int mMaxScreen = 750;
    private ECGResultFile mFile;
    private List<PosListener> mListeners = new ArrayList<PosListener>();
    private int mWaveCurrentPos = -1;
    private int mCurrentProgress = 0;
    public ECGLookProgressBar(Context context, AttributeSet attrs){
        super(context,attrs);
        this.setOnSeekBarChangeListener(this);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (PosListener l : mListeners){
            if(!(l instanceof PlayBackWaveView)){
            	// Reads mFile, so setFile must run before the progress can change.
            	int hr =mFile.getHrPosition(progress);
                l.posChange(progress, mFile, mMaxScreen,hr);
            }
        }
        // the wave view that triggered this change is not notified back
        for (PosListener l : mListeners){
        	if(l instanceof PlayBackWaveView){
        		if(mWaveCurrentPos == progress){
        			mWaveCurrentPos = -1;
        		}
        		else
        			l.posChange(progress, mFile, mMaxScreen, 0);
        	}
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }
    
    @Override
    public ECGResultFile getFile() {
        return mFile;
    }
    public void setFile(ECGResultFile file) {
        mFile = file;
        int length = (int)mFile.Length();
        // Progress is the window start, so for a 10000-sample file the max is 9250 and the last
        // window ends at the file's last sample.
        this.setMax(length - mMaxScreen);
        this.setProgress(0);
    }
    public void addPosListener(PosListener listener) {
        mListeners.add(listener);
        // A new listener gets position 0 at once, not the current progress.
        listener.posChange(0, mFile, mMaxScreen,0);
    }
	@Override
	public void waveChange(int number) {
		mWaveCurrentPos = number;
		this.setProgress(number);
	}
	@Override
	public void diseaseChange(int number) {
		this.setProgress(number);
	}

}
