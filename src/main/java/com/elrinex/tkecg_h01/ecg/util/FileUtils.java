/*
 * Shared file helpers for the app. They cover fixed paths on external storage and in the internal
 * files directory, creating and deleting files and directories, copying streams, reading manifest
 * meta-data, and downloading into a file. A preference names the ECG file currently being
 * recorded. Loading the class clears that preference and creates the root directory, so the stored
 * name only means something after setMeasuringFile has been called in the current process. Several
 * helpers report failure by printing the stack trace or returning null instead of throwing.
 */
package com.elrinex.tkecg_h01.ecg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.elrinex.tkecg.util.IOUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * All directory constants except USER_ICON_PATH are built under this directory on external
     * storage.
     */
    public static final String TKECG_DIRECTORY = "/dfth_monitor";

    public static final String PROGRAM_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + TKECG_DIRECTORY;

    public static final String ECG_STORE_PATH = PROGRAM_ROOT_PATH + "/store";
    public static final String VOICE_STORE_PATH = PROGRAM_ROOT_PATH + "/voice";
    public static final String CRASH_PATH = PROGRAM_ROOT_PATH + "/crash";
    public static final String SHARE_PATH = PROGRAM_ROOT_PATH + "/share";
    public static final String SPORT_LOG_PATH = PROGRAM_ROOT_PATH + "/sport_log";
    public static final String ECG_LOG = PROGRAM_ROOT_PATH + "/log/ecg";
    public static final String USER_LOG = PROGRAM_ROOT_PATH + "/log/user";
    /**
     * Read during static initialisation, so the application instance must exist when the class
     * first loads.
     */
    public static final String INNER_FILE_PATH = DfthMonitorApplication.getInstance().getFilesDir().getAbsolutePath();
    public static final String USER_ICON_PATH = INNER_FILE_PATH + "/ecg_icon";
    public static final String USER_ICON_TMP_PATH = PROGRAM_ROOT_PATH + "/icon";

    public static final long KB = 1024;
    public static final long MB = 1024 * 1024;


    /**
     * Preference key under which setMeasuringFile stores the file being recorded and
     * isMeasuringFile reads it back.
     */
    public static final String ECG_MEASUING_FILE = "ecg_measuring_file";

    static {
        // Runs at class load, so any name saved before is cleared each time the process loads the
        // class.
        setMeasuringFile("");
        try {
            File root_file = new File(PROGRAM_ROOT_PATH);

            if (!root_file.exists()) {
                root_file.mkdirs();
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    public static void deleteFile(File file) {
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory and children must be
     * removed before their parent.
     */
    public static void deleteDir(File file) {
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteDir(f);
            }
            file.delete();
        }
    }

    public static void createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static void checkFile(File file) {
        try {
            if (file != null && file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                // If the parent path is an existing file, it is replaced by a directory so
                // createNewFile can succeed; createNewFile leaves an existing file untouched.
                if (file.getParentFile().isFile()) {
                    file.getParentFile().delete();
                    file.getParentFile().mkdirs();
                }

                file.createNewFile();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the context or key is null, the package is not found, or the key is absent
     * from the manifest meta-data.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    public static void setMeasuringFile(String fileName) {
        SharedPreferences ps = DfthMonitorApplication.getDefaultPreferences();

        // apply is asynchronous: the value is visible in memory at once but may reach disk later.
        ps.edit().putString(ECG_MEASUING_FILE, fileName).apply();
    }

    public static boolean isMeasuringFile(String fileName) {
        SharedPreferences ps = DfthMonitorApplication.getDefaultPreferences();
        String name = ps.getString(ECG_MEASUING_FILE, "");
        // Exact string match, so callers must pass the name in the same form it was stored in,
        // e.g. an absolute path.
        return name.equals(fileName);
    }

    public static void copyFile(File src, File dst) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            // Copies in 1 KB chunks; a failure is printed and leaves a partly written dst, and
            // both streams are closed either way.
            byte[] buffer = new byte[1024];
            int lenth = -1;
            while ((lenth = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, lenth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(fis);
            IOUtils.close(fos);
        }
    }

    /**
     * Creates the file and any missing parent directories first; returns null if the stream cannot
     * be opened.
     */
    public static FileOutputStream getOutPutStream(String fileName) {
        File file = new File(fileName);
        checkFile(file);
        FileOutputStream fis = null;
        try {
            fis = new FileOutputStream(file);
        } catch (Exception e) {

        }

        return fis;
    }

    public static FileInputStream getInPutStream(String fileName) {
        File file = new File(fileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
        }
        return fis;
    }

    /**
     * Leaves both streams open; closing them is the caller's job.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int lenth = -1;
        while ((lenth = in.read(buffer)) != -1) {
            out.write(buffer, 0, lenth);
        }
    }

    public static void downloadFile(String url, File outPut) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        // Backslashes become forward slashes, e.g. "a\b.ecg" becomes "a/b.ecg", before the path is
        // appended to the base URL after a "/".
        url = url.replaceAll("\\\\", "/");
        try {
            URL myFileUrl = new URL(HttpUtils.getBaseURL() + "/" + url);
            conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            inputStream = conn.getInputStream();

            fileOutputStream = new FileOutputStream(outPut);
            copyFile(inputStream, fileOutputStream);

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure deletes the partial output file, including getInputStream throwing on an
            // HTTP error status.
            outPut.delete();
        } finally {
            IOUtils.close(inputStream);
            IOUtils.close(fileOutputStream);
            if (conn != null) {
                conn.disconnect();
            }

        }
    }
}
