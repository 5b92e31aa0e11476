// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

/**
 * A click on a push notification: handed to XGPushBaseReceiver.onNotifactionClickedResult and
 * returned once by XGPushManager.onActivityStarted.
 */
public class XGPushClickedResult {

    /** The custom content of the clicked notification. */
    final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }
}
