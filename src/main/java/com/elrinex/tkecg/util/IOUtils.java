package com.elrinex.tkecg.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close helpers for finally blocks: null is ignored and close errors are swallowed.
 */
public class IOUtils {

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Only logged, so a failed close in a finally block never replaces the exception
                // already in flight.
                e.printStackTrace();
            }
        }
    }
}
