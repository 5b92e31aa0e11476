// Stand-in for the Umeng auto-update SDK (com.umeng.update): only the members the app calls.
// No network. A run says what the server would: the system property umeng.update.version (with
// umeng.update.log) announces an update, otherwise a check reports "no update"; the download copies
// the local package file named by umeng.update.apk.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks for a new version, shows the update dialog, downloads and installs the package. Results
 * and download progress reach the listeners on the main looper.
 */
public class UmengUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int DOWNLOAD_FAIL = 0;
    private static final int DOWNLOAD_SUCCESS = 1;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static boolean autoPopup = true;

    /** Back to the SDK defaults: the agent shows its own dialog and no listener is set. */
    public static void setDefault() {
        autoPopup = true;
        updateListener = null;
        downloadListener = null;
    }

    /** The SDK checks its manifest keys with this; the stand-in reads none. */
    public static void setUpdateCheckConfig(boolean b) {
    }

    /** A forced check ignores the Wi-Fi rule in the SDK as well. */
    public static void setUpdateOnlyWifi(boolean b) {
    }

    /** The stand-in always copies the whole package, so there is no delta to turn on. */
    public static void setDeltaUpdate(boolean b) {
    }

    public static void setUpdateAutoPopup(boolean b) {
        autoPopup = b;
    }

    /** The stand-in posts no download notification. */
    public static void setRichNotification(boolean b) {
    }

    /** The stand-in has one dialog style. */
    public static void setUpdateUIStyle(int style) {
    }

    /**
     * Checks for an update. As with the SDK the answer comes later, on the main looper, to the
     * listener set at that time; with auto popup on, an update also opens the dialog.
     */
    public static void forceUpdate(final Context context) {
        handler.post(() -> {
            String version = System.getProperty("umeng.update.version");
            UpdateResponse info = null;
            if (version != null && !version.isEmpty()) {
                info = new UpdateResponse(version, System.getProperty("umeng.update.log", ""));
            }
            if (updateListener != null) {
                updateListener.onUpdateReturned(info != null ? STATUS_YES : STATUS_NO, info);
            }
            if (info != null && autoPopup) {
                showUpdateDialog(context, info);
            }
        });
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        updateListener = l;
    }

    public static void setDownloadListener(UmengDownloadListener l) {
        downloadListener = l;
    }

    /** The SDK's own dialog: the new version and its log, install or download, or later. */
    public static void showUpdateDialog(final Context context, final UpdateResponse info) {
        new AlertDialog.Builder(context)
                .setTitle(info.version)
                .setMessage(info.updateLog)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    File apk = downloadedFile(context, info);
                    if (apk != null) {
                        startInstall(context, apk);
                    } else {
                        startDownload(context, info);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The package of this update if it has been downloaded, otherwise null. */
    public static File downloadedFile(Context context, UpdateResponse info) {
        File apk = apkFile(context, info);
        return apk.exists() ? apk : null;
    }

    public static void startInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the package on a worker thread, reporting start, percent and end to the download
     * listener set now. The file is written under a temporary name and renamed when complete, so
     * downloadedFile never sees half a package.
     */
    public static void startDownload(Context context, UpdateResponse info) {
        final UmengDownloadListener listener = downloadListener;
        final File apk = apkFile(context, info);
        final String source = System.getProperty("umeng.update.apk");
        new Thread(() -> {
            post(listener, () -> listener.OnDownloadStart());
            boolean done = false;
            if (source != null) {
                File part = new File(apk.getPath() + ".part");
                File from = new File(source);
                long total = from.length();
                try (InputStream in = new FileInputStream(from);
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long copied = 0;
                    int last = -1;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        copied += n;
                        final int percent = (int) (copied * 100 / total);
                        if (percent != last) {
                            last = percent;
                            post(listener, () -> listener.OnDownloadUpdate(percent));
                        }
                    }
                    done = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                done = done && part.renameTo(apk);
            }
            final boolean success = done;
            post(listener, () -> listener.OnDownloadEnd(success ? DOWNLOAD_SUCCESS : DOWNLOAD_FAIL,
                    success ? apk.getPath() : null));
        }).start();
    }

    private static File apkFile(Context context, UpdateResponse info) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "update_" + info.version + ".apk");
    }

    private static void post(UmengDownloadListener listener, Runnable call) {
        if (listener != null) {
            handler.post(call);
        }
    }
}
