/*
 * Records microphone audio to an AMR-NB file and reports a coarse input level. Each startRecord
 * builds a fresh MediaRecorder that writes to a file named by the given time under the default
 * user's folder, and any failure becomes VoicePermissionException. stopRecord defers stop, which
 * stops and releases the recorder. getPath returns the file of the latest start.
 */
package com.elnevan.patient.voice;

import android.media.MediaRecorder;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.VoicePermissionException;

import java.io.File;
import java.io.IOException;

/**
 * 录音文件管理类
 */
public class AudioRecordManager {

    private static final String TAG = "AudioRecordManager";
    /**
     * Taken once at construction, so every recording of this instance goes to the same user's
     * folder.
     */
    private final User mUser;
    private MediaRecorder mediaRecorder;
    private String mPath;

    public AudioRecordManager() {
        mUser = UserManager.getUserManager().getDefaultUser();

    }

    private void createFile(long currentTime) {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Names resolve only to the second and carry no extension, so two starts in the same
        // second share a path.
        mPath = FileUtils.VOICE_STORE_PATH + "/" + mUser.getmId() + "/" + MathUtils.getStrTimeByLong(currentTime, "yyyy_MM_dd_HH_mm_ss");
        File mp3File = new File(mPath);
        FileUtils.checkFile(mp3File);
        mediaRecorder.setOutputFile(mPath);


    }

    public void startRecord(long currentTime) throws VoicePermissionException {
        try {
            createFile(currentTime);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            throw new VoicePermissionException();
        } catch (Throwable e) {
            throw new VoicePermissionException();
        }
    }

    public void stopRecord() {
        // The delayed call names stop as a string, so any rename of stop has to be matched here.
        DelayPerformMethod.getMethod().performMethodDelayTime(500, this, "stop");

    }

    public void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    public int getLevel() {
        int level = 0;
        if (null != mediaRecorder) {
            // Amplitude is scaled down by 600, turned into decibels and bucketed by 4 dB, capped
            // at 6, so level lies in 0..6. Example: 32767 gives 54, about 34 dB, and 34/4 = 8 is
            // capped to 6. 6000 gives 10, which is 20 dB and level 5. Anything up to 1199 gives 0.
            int maxAmplitude = mediaRecorder.getMaxAmplitude() / 600;
            int db = 0;// 分贝
            if (maxAmplitude > 1) {
                db = (int) (20 * Math.log10(maxAmplitude));
            }
            level = (db / 4 < 6) ? (db / 4) : 6;
        }

        return level;
    }

    public String getPath() {
        return mPath;
    }
}
