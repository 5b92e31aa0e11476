// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls,
// plus the deliver* methods through which a run or test hands in what the push service would send.
// No network: registration and tags are kept locally, and every result or message reaches the app's
// XGPushBaseReceiver by broadcast, as with the SDK.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers the device (with an optional account) and its tags, and delivers push messages and
 * operation results to the app's receiver. The registered account and tags are kept in the
 * shared preferences "tpush" (keys "account" and "tags").
 */
public class XGPushManager {

    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String EXTRA_TYPE = "type";
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    /** Kinds of PUSH_MESSAGE broadcasts. */
    static final int MESSAGE_TEXT = 1;
    static final int MESSAGE_SHOWED = 2;
    static final int MESSAGE_CLICKED = 3;

    /** Operations reported by FEEDBACK broadcasts. */
    static final int OPERATION_REGISTER = 1;
    static final int OPERATION_UNREGISTER = 2;
    static final int OPERATION_SET_TAG = 3;
    static final int OPERATION_DELETE_TAG = 4;

    private static final String PREFS = "tpush";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TAGS = "tags";

    /** The last notification click, handed out once by onActivityStarted. */
    private static XGPushClickedResult pendingClick;

    /** Registers the device, keeping the account of an earlier registration. */
    public static void registerPush(Context context) {
        send(context, new Intent(ACTION_FEEDBACK)
                .putExtra(EXTRA_TYPE, OPERATION_REGISTER)
                .putExtra(EXTRA_ACCOUNT, prefs(context).getString(KEY_ACCOUNT, null)));
    }

    /** Registers the device bound to the given account. */
    public static void registerPush(Context context, String account) {
        prefs(context).edit().putString(KEY_ACCOUNT, account).commit();
        registerPush(context);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).commit();
        send(context, new Intent(ACTION_FEEDBACK).putExtra(EXTRA_TYPE, OPERATION_UNREGISTER));
    }

    public static void setTag(Context context, String tag) {
        Set<String> tags = tags(context);
        tags.add(tag);
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
        send(context, new Intent(ACTION_FEEDBACK)
                .putExtra(EXTRA_TYPE, OPERATION_SET_TAG).putExtra(EXTRA_TAG, tag));
    }

    public static void deleteTag(Context context, String tag) {
        Set<String> tags = tags(context);
        tags.remove(tag);
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
        send(context, new Intent(ACTION_FEEDBACK)
                .putExtra(EXTRA_TYPE, OPERATION_DELETE_TAG).putExtra(EXTRA_TAG, tag));
    }

    /**
     * Returns the click that opened the app since the last call, or null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult result = pendingClick;
        pendingClick = null;
        return result;
    }

    /**
     * The SDK only reports activity time to its statistics server, which the stand-in has not.
     */
    public static void onActivityStoped(Activity activity) {
    }

    /** Hands a text (transparent) message to the app's receiver, as when one arrives. */
    public static void deliverTextMessage(Context context, String customContent) {
        send(context, new Intent(ACTION_PUSH_MESSAGE)
                .putExtra(EXTRA_TYPE, MESSAGE_TEXT)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent));
    }

    /** Reports a shown notification to the app's receiver. */
    public static void deliverNotificationShowed(Context context, String title, String content,
            String customContent) {
        send(context, new Intent(ACTION_PUSH_MESSAGE)
                .putExtra(EXTRA_TYPE, MESSAGE_SHOWED)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent));
    }

    /**
     * Reports a notification click to the app's receiver and keeps it for the next
     * onActivityStarted.
     */
    public static void deliverNotificationClicked(Context context, String customContent) {
        pendingClick = new XGPushClickedResult(customContent);
        send(context, new Intent(ACTION_PUSH_MESSAGE)
                .putExtra(EXTRA_TYPE, MESSAGE_CLICKED)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, Collections.<String>emptySet()));
    }

    /** Broadcasts inside the app, where its XGPushBaseReceiver is declared. */
    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        if (XGPushConfig.debug) {
            Log.d("XGPush", intent + " " + intent.getExtras());
        }
        context.sendBroadcast(intent);
    }
}
