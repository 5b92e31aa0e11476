// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

/**
 * A transparent (text) message handed to XGPushBaseReceiver.onTextMessage.
 */
public class XGPushTextMessage {

    private final String customContent;

    XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
