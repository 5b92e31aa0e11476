/*
 * Singleton that ties the push SDK to the app. It registers the device, under the default user's
 * account when one exists, and sets one environment tag once registration succeeds. It forwards
 * arriving messages to PushMessage and replays notification clicks. A click while the app is
 * active is handed to mHandler and dispatched at once. Otherwise HomeActivity is launched and the
 * content waits in mContent until doExternClick dispatches it.
 */
package com.elnevan.patient.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * 推送的服务管理类。
 * 注册推送、设置标签、派发收到的消息以及响应通知点击。
 */
public class PushServiceManager {
    /**
     * Passed to XGPushConfig.enableDebug; false keeps SDK debug logging off.
     */
    private static final boolean PUSH_LOG_ENABLE = false;
    /**
     * Shared instance, created on the first getInstance call with whatever context came first.
     */
    public static PushServiceManager manager;
    /**
     * DEV_TAG and TEST_TAG hold the same string, so the dev and test branches of setTag bind the
     * same tag.
     */
    public static final String DEV_TAG = "DfthPostOperationUserTestTag";

    public static final String FORMAL_TAG = "DfthPostOperationUserTag";

    public static final String TEST_TAG = "DfthPostOperationUserTestTag";


    // 保存推送点击返回结果的全局变量
    private XGPushClickedResult mResult;
    private PushMessage mPushMessage;

    Activity mActivity;

    private Context context;

    private PushServiceManager(Context context) {
        // This first context is kept for the singleton's lifetime; later getInstance calls only
        // update the activity references.
        this.context = context;
        mPushMessage = new PushMessage(context);
        XGPushConfig.enableDebug(context.getApplicationContext(), PUSH_LOG_ENABLE);
    }

    public static PushServiceManager getInstance(Context context) {
        if (manager == null) {
            manager = new PushServiceManager(context);
        }
        // A HomeActivity becomes the current activity both here and in PushMessage, so dialogs and
        // fragment commands target the newest home screen.
        if (context instanceof HomeActivity) {
            manager.mActivity = (Activity) context;
            manager.mPushMessage.mActivity = (Activity) context;
        }
        return manager;
    }

    /**
     * 注册推送服务，向腾讯推送服务器注册当前设备。
     * 有已登录用户时以用户账号注册。
     */
    public void registerPush() {
        try {
            User user = UserManager.getUserManager().getDefaultUser();
            // A default user id of -1 means nobody is logged in, so the device registers without
            // an account.
            if (user.getmId() != -1) {
                XGPushManager.registerPush(context.getApplicationContext(), user.getUser_count());
            } else {
                XGPushManager.registerPush(context.getApplicationContext());
            }
            // This call uses mActivity, so it needs getInstance to have seen a HomeActivity;
            // otherwise the exception is only logged.
            XGPushManager.registerPush(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegister() {
        XGPushManager.unregisterPush(context.getApplicationContext());
    }

    /**
     * 设置注册结果，注册成功后设置标签。
     */
    public void setIsRegister(boolean success) {
        // Called from the receiver's registration callback; only success leads to setTag.
        mIsRegisterSuccess = success;
        if (success) setTag();
    }

    private boolean mIsRegisterSuccess = false;


    /**
     * 按当前版本设置环境标签，并删除其他环境的标签。
     */
    public void setTag() {
        // The version_t resource picks the environment: "3" is dev, "2" is test, and anything else
        // is formal, as the comments below state. Tags are deleted before the new one is set.
        String version = DfthMonitorApplication.getStringRes(R.string.version_t);

        //如果是开发版本的话，删除掉非开发环境的所有标签。
        if ("3".equals(version)) {
            XGPushManager.deleteTag(context.getApplicationContext(), DEV_TAG);
            XGPushManager.deleteTag(context.getApplicationContext(), FORMAL_TAG);
            XGPushManager.setTag(context.getApplicationContext(), DEV_TAG);
        } else if ("2".equals(version)) {
            //如果是测试环境的话，删除掉非测试环境所有标签。
            XGPushManager.deleteTag(context.getApplicationContext(), DEV_TAG);
            XGPushManager.deleteTag(context.getApplicationContext(), FORMAL_TAG);
            XGPushManager.setTag(context.getApplicationContext(), TEST_TAG);
        } else {
            //如果是正式环境，就把正式之外的其他环境标签全部删除。
            XGPushManager.deleteTag(context.getApplicationContext(), TEST_TAG);
            XGPushManager.deleteTag(context.getApplicationContext(), TEST_TAG);
            XGPushManager.setTag(context.getApplicationContext(), FORMAL_TAG);
        }
    }


    /**
     * 处理收到的透传消息。
     */
    public void doMessage(XGPushTextMessage message) {
        mPushMessage.doMessageEvent(message);
    }


    public void doExternClick() {
        // onActivityStarted gives the click result for the activity's start intent, or null; only
        // a non-null result replaces mResult.
        XGPushClickedResult result = XGPushManager.onActivityStarted(mActivity);
        if (result != null) {
            mResult = result;
        }

        // A click stored by doNotifyClick while the app was inactive is dispatched now; doMessage
        // then clears mContent.
        if (mContent != null) {
            doNotifyClick(mContent, mActivity);
        }
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = ((String) msg.obj);
            doMessage(content);
        }
    };

    /**
     * 通知消息点击通知。
     */
    public void doNotifyClick(String content, Context context) {
        if (DfthMonitorApplication.judgeIsActive()) {
            // An active app dispatches through the handler's looper. Otherwise HomeActivity is
            // launched as the launcher would launch it, with the content nested in an extra intent
            // under push_text_content and also kept in mContent.
            mHandler.obtainMessage(0, content).sendToTarget();
        } else {
            Intent intentActivity = new Intent(Intent.ACTION_MAIN);
            String packageName = context.getPackageName();
            String className = HomeActivity.class.getName();
            intentActivity.addCategory("android.intent.category.LAUNCHER");
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent i = new Intent();
            i.putExtra("push_text_content", content);
            intentActivity.putExtra("intent", i);
            if (packageName != null && className != null) {// 跳转到指定页面
                intentActivity.setComponent(new ComponentName(packageName, className));

            }
            context.getApplicationContext().startActivity(intentActivity);
            mContent = content;
        }
    }

    private String mContent;

    private void doMessage(String content) {
        // Click-time router using the same group/type split as doMessageEvent, but reading "type"
        // from the top level of the content. Here type 12 falls to doServiceNotify.
        if (content != null && !"".equals(content)) {

            try {
                JSONObject objet = new JSONObject(content);
                int type = objet.getInt("type");
                if (!objet.has("group") || objet.getInt("group") == 0) {
                    if (type == 0) {
                        mPushMessage.doQuestionNotify(content);
                    } else if (type == 6) {
                        mPushMessage.doAdviceNotify(content);
                    } else if (type == 8 || type == 9) {
                        mPushMessage.doConclusionNotify(content);
                    } else {
                        mPushMessage.doServiceNotify(content);
                    }
                } else {
                    if(type == 4){
                        mPushMessage.doAdNotify(content);
                    }else {
                        mPushMessage.doGroupNotify(content);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared after any non-empty content, even when parsing failed, so a stored click is
            // replayed at most once.
            mContent = null;
        }
    }

}
