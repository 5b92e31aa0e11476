// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the PUSH_MESSAGE and FEEDBACK broadcasts sent by XGPushManager and turns them into the
 * callbacks an app receiver implements.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(XGPushManager.EXTRA_TYPE, 0);
        String custom = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
        String tag = intent.getStringExtra(XGPushManager.EXTRA_TAG);
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            switch (type) {
                case XGPushManager.MESSAGE_TEXT:
                    onTextMessage(context, new XGPushTextMessage(custom));
                    break;
                case XGPushManager.MESSAGE_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult(
                            intent.getStringExtra(XGPushManager.EXTRA_TITLE),
                            intent.getStringExtra(XGPushManager.EXTRA_CONTENT), custom));
                    break;
                case XGPushManager.MESSAGE_CLICKED:
                    onNotifactionClickedResult(context, new XGPushClickedResult(custom));
                    break;
            }
        } else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            // Without a server every operation succeeds.
            switch (type) {
                case XGPushManager.OPERATION_REGISTER:
                    // The result built here holds only the account, whereas the SDK's
                    // XGPushRegisterResult also reports the device token the push service
                    // assigned.
                    onRegisterResult(context, SUCCESS, new XGPushRegisterResult(
                            intent.getStringExtra(XGPushManager.EXTRA_ACCOUNT)));
                    break;
                case XGPushManager.OPERATION_UNREGISTER:
                    onUnregisterResult(context, SUCCESS);
                    break;
                case XGPushManager.OPERATION_SET_TAG:
                    onSetTagResult(context, SUCCESS, tag);
                    break;
                case XGPushManager.OPERATION_DELETE_TAG:
                    onDeleteTagResult(context, SUCCESS, tag);
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
