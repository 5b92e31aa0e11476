// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * Push configuration. The debug switch makes the stand-in log what it registers and delivers.
 */
public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
