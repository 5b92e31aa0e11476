/*
 * Receives push SDK callbacks. Registration results go to PushServiceManager, which sets the
 * environment tag on success, and each pass-through text message is forwarded to the manager for
 * routing. Tag-set results and shown notifications are only logged, while the unregister,
 * tag-deletion and click callbacks do nothing.
 */
package com.elnevan.patient.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class PushServiceReceiver  extends XGPushBaseReceiver {
    public static final String TAG = "PushServiceReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // A null context or result is ignored, leaving the registration state unchanged.
        if(context == null || message == null){
            return;
        }
        if(errorCode == XGPushBaseReceiver.SUCCESS){
            PushServiceManager.getInstance(context).setIsRegister(true);
        }else{
            PushServiceManager.getInstance(context).setIsRegister(false);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int error, String tagName) {
        Log.e(TAG,"bindTag--->"+tagName+"---error-->"+error);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.e(TAG, "onTextMessage--->" + xgPushTextMessage.getCustomContent());
        // Each call passes the receiver's context to getInstance, which creates the singleton if
        // needed but updates the activity only for a HomeActivity.
        PushServiceManager.getInstance(context).doMessage(xgPushTextMessage);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.e(TAG,"title--->"+xgPushShowedResult.getTitle()+"---content--->"+xgPushShowedResult.getContent()+"----custom--->"+xgPushShowedResult.getCustomContent());
    }

}
