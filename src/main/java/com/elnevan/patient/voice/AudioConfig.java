/*
 * Constants for 8000 Hz, 16-bit PCM audio taken from the microphone, with separate channel
 * settings for recording and for playback.
 */
package com.elnevan.patient.voice;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {

    /*采样频率 8k*/
    public static final int SAMPLERATE = 8000;
    public static final int RECORDER_CHANNEL_CONFIG = 1;
    public static final int PLAYER_CHANNEL_CONFIG = 2;
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;
}
