/*
 * Plays one audio file through MediaPlayer and reports its progress to a VoicePlayListener from a
 * separate polling thread. play builds and prepares a new player, starts it, then runs run on a
 * fresh thread. run polls every 100 ms until the player stops, is released or reaches its
 * duration, then calls onEnd. stop stops, releases and nulls the player, which also ends that
 * loop.
 */
package com.elnevan.patient.voice;

import android.media.MediaPlayer;

public class AudioPlayerManager implements Runnable {


    private final VoicePlayListener mVoiceListener;
    private MediaPlayer mediaPlayer;

    public AudioPlayerManager(VoicePlayListener voicePlayListener) {
        mVoiceListener = voicePlayListener;


    }

    private void createFile(String filePath) throws Exception {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(filePath);
        mediaPlayer.setLooping(false);
    }

    /**
     * If setting the source, preparing or starting throws, the error is only printed and no
     * polling thread starts, so the listener gets neither onProgress nor onEnd.
     */
    public void play(String uri) {
        try {
            createFile(uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            new Thread(this).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // The null check lets stop end the loop. onEnd below runs once however the loop exits,
            // including after an exception.
            while (mediaPlayer != null && mediaPlayer.isPlaying() && (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())) {
                try {
                    if (null != mVoiceListener) {
                        mVoiceListener.onProgress();
                    }
                    Thread.sleep(100);
                    if (null != mVoiceListener) {
                        mVoiceListener.onProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != mVoiceListener) {
            mVoiceListener.onEnd();
        }

    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    public static interface VoicePlayListener {
        public void onEnd();

        public void onProgress();
    }
}
