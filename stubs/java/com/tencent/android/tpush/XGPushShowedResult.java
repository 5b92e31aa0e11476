// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

/**
 * A notification the push service has shown, handed to XGPushBaseReceiver.onNotifactionShowedResult.
 */
public class XGPushShowedResult {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
