/*
 * Drives the two text views of a voice-message item: a status label coloured or hidden by a status
 * code, and a length label in seconds.
 */
package com.elnevan.patient.voice;

import android.graphics.Color;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * 语音播放控件控制类，实列个体（TextView_interval和TextView_status）
 */
public class VoiceView {
    /**
     * These codes are shared with VoiceDisplayUtils, whose tasks return them to callers.
     */
    public static final int DOWNLOADING = 1;
    public static final int  FAILED = 4;
    public static final int NORMAL = 0;
    public static final int PLAYING = 5;
    public static final int SUCCESS = 2;
    private final int color;
    private final TextView mVoiceIntervalView;

    private final TextView mVoiceStatusView;
    private int mDownloadStatus = NORMAL;

    public VoiceView(TextView intervalView, TextView statusView, int color) {
        this.mVoiceIntervalView = intervalView;
        this.mVoiceStatusView = statusView;
        this.color = color;

    }

    /**
     * 根据状态显示界面
     */
    public void setVoiceStatus(int status) {
        // NORMAL and SUCCESS keep the downloading text but make it transparent, which hides it.
        // DOWNLOADING and PLAYING show their text in the given colour. FAILED or any other value
        // only records the status and leaves the label as it was.
        this.mDownloadStatus = status;
        if (status == NORMAL) {
            mVoiceStatusView.setText(R.string.s_voice_downloading);
            mVoiceStatusView.setTextColor(Color.TRANSPARENT);
        } else if (status == DOWNLOADING) {
            mVoiceStatusView.setText(R.string.s_voice_downloading);
            mVoiceStatusView.setTextColor(this.color);
        } else if (status == SUCCESS) {
            mVoiceStatusView.setText(R.string.s_voice_downloading);
            mVoiceStatusView.setTextColor(Color.TRANSPARENT);
        }else if(status==PLAYING){
            mVoiceStatusView.setText(R.string.s_voice_playing);
            mVoiceStatusView.setTextColor(this.color);
        }
    }

    public void setLength(int len) {
        mVoiceIntervalView.setText(DfthMonitorApplication.getStringRes(R.string.s_voice_second,len));
    }


}
