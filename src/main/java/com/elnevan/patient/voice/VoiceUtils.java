/*
 * Helpers for the default user's voice folder, a size-based duration estimate and 16-bit sample
 * processing.
 */
package com.elnevan.patient.voice;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;

import java.io.File;

public class VoiceUtils {

    /**
     * 按文件大小估算语音时长（秒）
     */
    public static int getVoiceLength(File file) {
        // Example: 5000 bytes / 1666.67 = 3.0, rounded to 3. An empty or missing file gives 0.
        float length1 = (float) file.length() / 1666.6666F;
        return Math.round(length1);
    }

    public static boolean renameVoiceFile(File file, String newFileLocal) {

        File newFile = getPathByFile(newFileLocal);
        boolean flag = file.renameTo(newFile);

        return flag;
    }

    public static File getPathByFile(String newFileName) {
        User user = UserManager.getUserManager().getDefaultUser();
        String newPath = FileUtils.VOICE_STORE_PATH + "/" + user.getmId() + "/" + newFileName;
        File newFile = new File(newPath);
        return newFile;
    }

    public static String getFileNameByVoiceUrl(String data) {
        // With no slash lastIndexOf gives -1, so the whole string is returned. "a/b/c.amr" gives
        // "c.amr".
        int index = data.lastIndexOf("/");
        String fileName = data.substring(index + 1, data.length());
        return fileName;
    }

    public static void calc(short[] data, int offset, int len) {

        for (int i = 0; i < len; i++) {
            // Arithmetic shift divides by 4, keeping the sign and rounding down: 1000 becomes 250
            // and -3 becomes -1.
            data[i + offset] = (short) (data[i + offset] >> 2);
        }
    }

    public static void trans(byte[] buffer, short[] data, int size) {
        for (int i = 0; i < size; i++) {
            // Each sample takes two bytes at 2*i, so buffer needs at least 2*size bytes.
            MathUtils.short2bytes(data[i], buffer, i * 2, true);
        }
    }

}
