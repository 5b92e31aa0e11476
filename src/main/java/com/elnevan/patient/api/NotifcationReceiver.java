/*
 * Turns three intent actions into notification work: a plain notification that opens an activity,
 * a push notification whose tap broadcasts back here, and that tap, which hands the push content
 * to PushServiceManager. Static helpers build the request intents, storing icon, texts and target
 * activity under the keys declared here. Group pushes take a counter as notification id, while the
 * other two kinds share id 0 and replace one another.
 */
package com.elnevan.patient.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.push.PushServiceManager;

public class NotifcationReceiver extends BroadcastReceiver {
	/**
	 * 通知栏通知的intent action
	 */
	public static final String NOTIFCATION_ACTION = "dfth_monitor_notifcation_action";

	/**
	 * push广播的发送的intent action
	 */
	public static final String PUSH_NOTIFICATION_SEND = "dfth_monitor_push_notification_send";

	public static final String FRAGMENT_NAME = "fragment_name";
	public static final String IMAGE_ID = "image_id";
	public static final String TEXT = "text";
	public static final String TEXT_DETAILS = "text_details";
	public static final String SRC_ACTIVITY = "src_activity";
	public static final String DST_ACTIVITY = "dst_activity";
	public static final String TEXT_CONTENT = "text_content";

	/**
	 * These are PendingIntent request codes, not notification ids; only the group code is
	 * incremented, once per group push.
	 */
	public static int notifycationId = 10000;
	public static int pushnotifycationId = 10001;
	public static int pushgroupnotifiyid = 10002;
	public static final String PUSH_NOTIFICATION_RECEIVER = "dfth_monitor_push_notification_receiver";// 点击push通知栏后发出的广播
	public static final String PUSH_GROUP_NOTIFY_ID = "dfth_monitor_PUSH_GROUP_NOTIFY_ID";
	/**
	 * push的内容
	 */
	public static final String PUSH_TEXT_CONTENT = "push_text_content";
	/**
	 * Set once a plain notification is posted; nothing in this class resets it.
	 */
	public static boolean EXISTS = false;
	/**
	 * Id for the next group push notification, raised after each one is posted.
	 */
	private static int groupPushID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(NOTIFCATION_ACTION)) {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 获取intent数据并初始化
			int imageId = intent.getIntExtra(IMAGE_ID, 0);
			String text = intent.getStringExtra(TEXT);
			String text_details = intent.getStringExtra(TEXT_DETAILS);

			Notification notification = new Notification(imageId, text, System.currentTimeMillis());
			// DEFAULT_ALL asks for default sound, vibration and lights; AUTO_CANCEL clears the
			// notification once tapped.
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.noyify_layout);
			rv.setImageViewResource(R.id.notify_image, imageId);
			rv.setTextViewText(R.id.notify_text, text);
			rv.setTextViewText(R.id.notify_text_datails, text_details);

			notification.contentView = rv;

			// 获取pendingIntent
			Intent i = new Intent(Intent.ACTION_MAIN);
			String srcActivity = intent.getStringExtra(SRC_ACTIVITY);
			String dstActivity = intent.getStringExtra(DST_ACTIVITY);

			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Without both extras the intent gets no component and stays a bare launcher MAIN
			// intent.
			if (srcActivity != null && dstActivity != null) {
				i.setComponent(new ComponentName(srcActivity, dstActivity));
			}
			PendingIntent pIntent = PendingIntent.getActivity(context, notifycationId, i, 0);
			notification.contentIntent = pIntent;

			boolean issend = true;
			if (issend) {
				manager.notify(0, notification);
				EXISTS = true;
			}

		} else if (intent.getAction().equals(PUSH_NOTIFICATION_SEND)) {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 获取intent数据并初始化
			int imageId = intent.getIntExtra(IMAGE_ID, 0);
			String text = intent.getStringExtra(TEXT);
			String text_details = intent.getStringExtra(TEXT_DETAILS);

			String content = intent.getStringExtra(TEXT_CONTENT);

			Notification notification = new Notification(imageId, text, System.currentTimeMillis());
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.noyify_layout);
			rv.setImageViewResource(R.id.notify_image, imageId);
			rv.setTextViewText(R.id.notify_text, text);
			rv.setTextViewText(R.id.notify_text_datails, text_details);

			notification.contentView = rv;

			// 获取pendingIntent
			Intent i = new Intent(PUSH_NOTIFICATION_RECEIVER);
			// The TEXT_CONTENT extra must be present, since new String(content) throws on null.
			i.putExtra(PUSH_TEXT_CONTENT, new String(content));
			Log.e("Notificationreveiver", "content =" + content);
			PendingIntent pIntent = null;
			// ONE_SHOT with a fresh request code gives each group notification its own single-use
			// tap intent; the other branch reuses one code with UPDATE_CURRENT, so the newest
			// content replaces the extras of the earlier intent.
			if(intent.hasExtra(PUSH_GROUP_NOTIFY_ID)){
				pIntent = PendingIntent.getBroadcast(context, pushgroupnotifiyid++, i,
						PendingIntent.FLAG_ONE_SHOT);

				notification.contentIntent = pIntent;
				manager.notify(groupPushID, notification);
				groupPushID ++;
			}else{
				pIntent = PendingIntent.getBroadcast(context, pushnotifycationId, i,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = pIntent;
				manager.notify(0, notification);
			}

		} else if (intent.getAction().equals(PUSH_NOTIFICATION_RECEIVER)) {
			// Reached when a push notification is tapped; the content comes from the PendingIntent
			// extras.
			String content = intent.getExtras().getString(PUSH_TEXT_CONTENT);
			PushServiceManager.getInstance(context).doNotifyClick(content, context);
		}

	}

	/**
	 * The target activity is added only when both context and class are given; the receiver
	 * rebuilds a component from the package name and class name.
	 */
	public static Intent getNotificationIntent(Context context, String action, int imageId,
			String text, String detail_text, Class intentClass) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(IMAGE_ID, imageId);
		intent.putExtra(TEXT, text);
		intent.putExtra(TEXT_DETAILS, detail_text);
		if (context != null && intentClass != null) {
			intent.putExtra(SRC_ACTIVITY, context.getPackageName());
			intent.putExtra(DST_ACTIVITY, intentClass.getName());
		}

		return intent;
	}

	/**
	 * Resolves both strings from resource ids and always uses the plain notification action.
	 */
	public static Intent getNotificationIntent(Context context, int imageId, int resId,
			int txtresId, Class intentClass) {
		return getNotificationIntent(context, NOTIFCATION_ACTION, imageId,
				DfthMonitorApplication.getStringRes(resId),
				DfthMonitorApplication.getStringRes(txtresId), intentClass);
	}

	/**
	 * The group extra's presence alone makes onReceive post under the group id counter instead of
	 * id 0.
	 */
	public static Intent getGroupNotificationIntent(Context context, String action,
			int imageId, String text, String detail_text, Class intentClass) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(IMAGE_ID, imageId);
		intent.putExtra(TEXT, text);
		intent.putExtra(PUSH_GROUP_NOTIFY_ID, groupPushID);
		intent.putExtra(TEXT_DETAILS, detail_text);
		if (context != null && intentClass != null) {
			intent.putExtra(SRC_ACTIVITY, context.getPackageName());
			intent.putExtra(DST_ACTIVITY, intentClass.getName());
		}

		return intent;
	}

	/**
	 * 消除指定id的通知
	 */
	public static void cancelNotification(Context context, int nId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(nId);
	}
}
