/*
 * Converts full-width characters to half-width one character at a time and drops any trailing
 * newlines. Each character is encoded with the "unicode" charset, and if the byte at index 3 is
 * 0xFF, its byte at index 2 is shifted by 32.
 */
package com.elnevan.patient.api;

import java.io.UnsupportedEncodingException;

/**
 * @desc 字体类
 */
public class FontUtils {

    /****
     * 全角转半角
     */
    public static String SBCchange(String QJStr) {
        String outStr = "";
        String Tstr = "";
        byte[] b = null;
        String str;
        int lenght = QJStr.length();
        // Trailing newlines are cut off by shrinking the loop bound. For example, "ab\n\n" gives
        // lenght 2, so only "ab" is converted.
        for (int k = QJStr.length(); k > 0; k--) {
            str = QJStr.substring(k - 1, k);
            if ("\n".equals(str)) {
                lenght--;
            } else {
                break;
            }
        }
        for (int i = 0; i < lenght; i++) {
            try {
                Tstr = QJStr.substring(i, i + 1);
                b = Tstr.getBytes("unicode");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A code unit whose bytes at index 2 and 3 are 0x01 and 0xFF becomes 0x21 and 0x00.
            // Any other character is appended unchanged.
            if (b[3] == -1) {
                b[2] = (byte) (b[2] + 32);
                b[3] = 0;
                try {
                    outStr = outStr + new String(b, "unicode");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else
                outStr = outStr + Tstr;
        }
        return outStr;
    }
}
