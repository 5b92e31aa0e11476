/*
 * Tracks voice-message downloads and a single playback, all in static state shared by every
 * caller. displayVoice keeps one download task per message id in mTasks and starts one on a
 * RunableExecutor when needed. That task fetches the attachment into the per-user voice folder and
 * marks SUCCESS or FAILED. playVoice keeps at most one VoicePlayVoiceTask in mCurrentTask and
 * starts, switches or toggles playback. Both return a VoiceView status code, and listeners hear
 * onComplete when a download or playback finishes.
 */
package com.elnevan.patient.voice;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.thread.RunableExecutor;
import com.elnevan.patient.thread.ViewRunnable;

import java.io.File;
import java.util.HashMap;

public class VoiceDisplayUtils {
    private static HashMap<Integer, VoiceDownloadTask> mTasks = new HashMap<Integer, VoiceDownloadTask>();
    private static VoicePlayVoiceTask mCurrentTask;

    /**
     * Cancelling stops the player and sets that task to SUCCESS but, unlike stopPlay, leaves
     * mCurrentTask set.
     */
    public static void clearTasks() {
        mTasks.clear();
        if (null != mCurrentTask) {
            mCurrentTask.cancel();
        }
    }

    public static void stopPlay() {

        if (null != mCurrentTask) {
            mCurrentTask.cancel();
            mCurrentTask = null;
        }

    }

    public static int displayVoice(QuestionMessageModel data, VoiceDownloadListener listener) {

        return displayVoice(false, data, listener);
    }

    /**
     * With b false any cached task wins, even a FAILED one. With b true a cached task is reused
     * only while running or after SUCCESS; otherwise a new download starts. A newly started task
     * returns DOWNLOADING and replaces the map entry for its message id.
     */
    public static int displayVoice(boolean b, QuestionMessageModel data, VoiceDownloadListener listener) {
        int status = VoiceView.DOWNLOADING;
        VoiceDownloadTask task = mTasks.get(data.getmMessageId());
        if (!b) {
            if (null != task) {
                status = task.getmStatus();
            } else {
                task = new VoiceDownloadTask(data, listener);

                new RunableExecutor(task).executor(task);
                mTasks.put(data.getmMessageId(), task);
            }
        } else {
            if (null != task && (task.isRunning() || task.getmStatus() == VoiceView.SUCCESS)) {
                status = task.getmStatus();
            } else {
                task = new VoiceDownloadTask(data, listener);

                new RunableExecutor(task).executor(task);
                mTasks.put(data.getmMessageId(), task);
            }
        }
        return status;
    }

    /**
     * Acts as both the runnable and its own PublishListener when handed to RunableExecutor.
     * mStatus starts at NORMAL (0) until progress or the end result sets it.
     */
    private static class VoiceDownloadTask extends ViewRunnable implements RunableExecutor.PublishListener {
        private final QuestionMessageModel model;
        private VoiceDownloadListener mListener;
        private int mStatus;

        public VoiceDownloadTask(QuestionMessageModel data, VoiceDownloadListener listener) {
            this.model = data;
            mListener = listener;

        }

        @Override
        public void onProgress(int values) {
            mStatus = VoiceView.DOWNLOADING;
        }

        @Override
        public void endProgress(Object result) {
            // A non-File result leaves mStatus unchanged, and the listener is told either way.
            if (result instanceof File) {
                File file = (File) result;
                if (file.exists()) {
                    mStatus = VoiceView.SUCCESS;
                } else {
                    mStatus = VoiceView.FAILED;
                }
            }
            if (null != mListener) {
                mListener.onComplete(model);
            }
        }

        @Override
        public void run() {
            super.run();
            File path = getFileByVoiceUrl(model.getmAttchmentUri());
            // An existing non-empty file counts as cached and is reported without downloading.
            if (!path.exists() || path.length() <= 0) {
                publishProgress(VoiceView.DOWNLOADING);
                FileUtils.checkFile(path);
                FileUtils.downloadFile(model.getmAttchmentUri(), path);

                end(path);
            } else {
                end(path);
            }
        }

        public int getmStatus() {
            return mStatus;
        }
    }

    public static interface VoiceDownloadListener {
        public void onComplete(QuestionMessageModel data);
    }

    public static File getFileByVoiceUrl(String url) {
        String fileLoc = VoiceUtils.getFileNameByVoiceUrl(url);
        File path = VoiceUtils.getPathByFile(fileLoc);
        return path;
    }

    public static int playVoice(QuestionMessageModel data, VoiceDownloadListener listener) {
        return playVoice(true, data, listener);
    }

    /**
     * With b true, a tap on another message stops the one playing and starts the new one, and a
     * tap on the playing message stops it. With b false nothing changes and only the status is
     * read. Example: while A plays, tap B, so A is cancelled, B starts and PLAYING is returned.
     * Tap B again while it runs, so B is cancelled and SUCCESS is returned.
     */
    public static int playVoice(boolean b, QuestionMessageModel data, VoiceDownloadListener listener) {
        if (b) {
            if (null!=mCurrentTask&& mCurrentTask.isRunning()) {
                if (!mCurrentTask.model.equals(data)) {
                    mCurrentTask.cancel();
                    mCurrentTask = null;
                }
            }
            if (null == mCurrentTask || !mCurrentTask.isRunning()) {
                mCurrentTask = new VoicePlayVoiceTask(data, listener);
                mCurrentTask.mStatus = VoiceView.PLAYING;
                new RunableExecutor(mCurrentTask).executor(mCurrentTask);
                return mCurrentTask.mStatus;
            } else {
                if (mCurrentTask.model.equals(data)) {
                    mCurrentTask.cancel();
                    mCurrentTask = null;
                }
            }
        }
        // Messages other than the current one always report SUCCESS, which means idle here.
        int status = VoiceView.SUCCESS;
        if (null != mCurrentTask) {
            if (mCurrentTask.model.equals(data)) {
                status = mCurrentTask.mStatus;
            }
        }
        return status;
    }

    /**
     * Bridges AudioPlayerManager callbacks into the executor: each progress poll publishes
     * PLAYING, and the player's end ends the task. Its endProgress then resets mStatus to SUCCESS
     * and notifies the listener.
     */
    private static class VoicePlayVoiceTask extends ViewRunnable implements AudioPlayerManager.VoicePlayListener, RunableExecutor.PublishListener {
        private final QuestionMessageModel model;
        private VoiceDownloadListener mListener;
        private int mStatus;
        private AudioPlayerManager playerManager;

        public VoicePlayVoiceTask(QuestionMessageModel data, VoiceDownloadListener listener) {
            this.model = data;
            mListener = listener;

            playerManager = new AudioPlayerManager(this);

        }

        @Override
        public void onEnd() {
            end(null);
        }

        @Override
        public void onProgress() {
            publishProgress(VoiceView.PLAYING);
        }

        @Override
        public void onProgress(int values) {
            mStatus = values;
        }

        @Override
        public void endProgress(Object result) {
            mStatus = VoiceView.SUCCESS;

            if (null != mListener) {
                mListener.onComplete(model);
            }
        }

        @Override
        public void run() {
            super.run();
            File path = getFileByVoiceUrl(model.getmAttchmentUri());
            playerManager.play(path.getAbsolutePath());

        }

        /**
         * Stopping the player nulls it, so the polling loop exits and onEnd still reaches
         * end(null) and the listener.
         */
        public void cancel() {
            mStatus = VoiceView.SUCCESS;
            playerManager.stop();

        }
    }
}
