// Stand-in for the Testin crash-reporting SDK (com.testin.agent): only the members the app calls.
// Nothing is collected or sent.
package com.testin.agent;

import android.content.Context;

/**
 * Crash-reporter entry point. The SDK would hook uncaught exceptions and upload them under the app
 * key; the stand-in accepts the call and leaves crashes to the app's own handler.
 */
public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
    }
}
