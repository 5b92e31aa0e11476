/*
 * Turns app-wide HandlerManager events about login, registration, editing, binding and photo
 * upload into UI reactions on a HomeActivity: toasts, navigation, follow-up network tasks and
 * forwarding to UserEventListener subscribers. start builds the single instance, whose constructor
 * subscribes it to every event name, and stop unsubscribes it. bind and unBind do nothing until
 * start has run. notifyView branches on the event name, and some branches chain further work. For
 * example, a login failure posts "user_unrigister", which clears data and shows the login
 * fragment. A registration or credential change success sends task type 3 with the event's data.
 */
package com.elnevan.patient.api;

import android.annotation.SuppressLint;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.connect.NetworkTask;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.push.PushServiceManager;
import com.elnevan.patient.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("ShowToast")
public class UserNetworkManager implements NotifyInterface {

	public interface UserEventListener {
		void event(HandlerEvent event);
	}

	/**
	 * Serves as the toast context, the host for fragment navigation and the context given to
	 * SendTaskManager.
	 */
	private HomeActivity activity;
	/**
	 * Iteration in sendEvent works on a snapshot. A listener that binds or unbinds from inside
	 * event() re-enters the same monitor on the same thread, which Java allows, without disturbing
	 * the loop.
	 */
	private List<UserEventListener> listeners = new CopyOnWriteArrayList<UserEventListener>();

	private UserNetworkManager(HomeActivity activity) {
		this.activity = activity;
		initalizeEvent();
	}

	private static UserNetworkManager manager;

	/**
	 * sendUserTask dereferences the static instance directly, so start must run before any task is
	 * sent.
	 */
	public static void start(HomeActivity activity) {
		manager = new UserNetworkManager(activity);
	}

	/**
	 * Unsubscribes from HandlerManager but keeps the static reference, so bind and sendUserTask
	 * still reach this instance afterwards.
	 */
	public static void stop() {
		if (manager != null) {
			manager.removeEvent();
		}
	}

	public static void bind(UserEventListener listener) {
		if (manager != null) {
			manager.setListener(listener);
		}
	}

	public static void unBind(UserEventListener listener) {
		if (manager != null) {
			manager.unListener(listener);
		}
	}

	private void setListener(UserEventListener listener) {
		// Locks the shared instance, the same monitor sendEvent holds, so the contains-then-add
		// step cannot interleave with another bind or a dispatch.
		synchronized (manager) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	private synchronized void unListener(UserEventListener listener) {
		synchronized (manager) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * The names here mirror initalizeEvent, so both lists need to be changed together or the
	 * instance stays subscribed to an event.
	 */
	private void removeEvent() {
		HandlerManager.getManager().removeListener(this,
				"network_error");
		HandlerManager.getManager().removeListener(this,
				"user_login_ok");
		HandlerManager.getManager().removeListener(this,
				"user_login_faild");
		HandlerManager.getManager().removeListener(this,
				"user_edit_ok");
		HandlerManager.getManager().removeListener(this,
				"user_alert_faild");
		HandlerManager.getManager().removeListener(this,
				"user_download_ok");
		HandlerManager.getManager().removeListener(this,
				"user_download_faild");
		HandlerManager.getManager().removeListener(this,
				"usercount_register_ok");
		HandlerManager.getManager().removeListener(this,
				"usercount_register_failed");
		HandlerManager.getManager().removeListener(this,
				"user_code_success");
		HandlerManager.getManager().removeListener(this,
				"user_code_failed");
		HandlerManager.getManager().removeListener(this,
				"user_unrigister");
		HandlerManager.getManager().removeListener(this,
				"user_bind_success");
		HandlerManager.getManager().removeListener(this,
				"user_bind_failed");
		HandlerManager.getManager().removeListener(this,
				"usercount_alert_failed");
		HandlerManager.getManager().removeListener(this,
				"usercount_alert_success");
		HandlerManager.getManager().removeListener(this,
				"user_unrigister");
		HandlerManager.getManager().removeListener(this,
				"user_override_event");
		HandlerManager.getManager().removeListener(this,
				"user_unregister_failed");
		HandlerManager.getManager().removeListener(this,
				"user_photo_uploader_success");
		HandlerManager.getManager().removeListener(this,
				"user_photo_uploader_failed");
		
	}

	private void initalizeEvent() {
		HandlerManager.getManager().addEventListener(this,
				"network_error");
		HandlerManager.getManager().addEventListener(this,
				"user_login_ok");
		HandlerManager.getManager().addEventListener(this,
				"user_login_faild");
		HandlerManager.getManager().addEventListener(this,
				"user_edit_ok");
		HandlerManager.getManager().addEventListener(this,
				"user_alert_faild");
		HandlerManager.getManager().addEventListener(this,
				"user_download_ok");
		HandlerManager.getManager().addEventListener(this,
				"user_download_faild");
		HandlerManager.getManager().addEventListener(this,
				"usercount_register_ok");
		HandlerManager.getManager().addEventListener(this,
				"usercount_register_failed");
		HandlerManager.getManager().addEventListener(this,
				"user_code_success");
		HandlerManager.getManager().addEventListener(this,
				"user_code_failed");
		HandlerManager.getManager().addEventListener(this,
				"user_unrigister");
		HandlerManager.getManager().addEventListener(this,
				"user_bind_success");
		HandlerManager.getManager().addEventListener(this,
				"user_bind_failed");
		HandlerManager.getManager().addEventListener(this,
				"usercount_alert_failed");
		HandlerManager.getManager().addEventListener(this,
				"usercount_alert_success");
		HandlerManager.getManager().addEventListener(this,
				"user_unrigister");
		HandlerManager.getManager().addEventListener(this,
				"user_override_event");
		HandlerManager.getManager().addEventListener(this,
				"user_unregister_failed");
		HandlerManager.getManager().addEventListener(this,
				"user_photo_uploader_success");
		HandlerManager.getManager().addEventListener(this,
				"user_photo_uploader_failed");
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();

		if (eventName.equals("user_login_faild")) {
			// 事件时间字段携带登录失败类型
			int errorCode = (int) event.getEventTime();
			// For example, an event time of 3 selects user_login_not_active, and any value outside
			// 1 to 4 gives the generic failure text.
			int resId;
			switch (errorCode) {
			case 1:
				resId = R.string.user_login_password_faild;
				break;
			case 2:
				resId = R.string.user_login_not_exits;
				break;
			case 3:
				resId = R.string.user_login_not_active;
				break;
			case 4:
				resId = R.string.user_force_un;
				break;
			default:
				resId = R.string.user_login_faild;
				break;
			}
			// The toast appears only when data is present, but the reset below runs in every case.
			if (event.getData() != null) {
				Toast.makeText(activity, resId);
			}
			userFaildReset();
		} else if (eventName.equals("user_edit_ok")) {
			// The data is unboxed from Boolean, so this event has to carry a non-null Boolean.
			// True shows the toast, and either value is forwarded.
			boolean status = (Boolean) event.getData();
			if (status) {
				Toast.makeText(activity, R.string.user_alert_ok);
			}
			sendEvent(event);
		} else if (eventName.equals("user_alert_faild")) {
			boolean status = (Boolean) event.getData();
			if (status) {
				Toast.makeText(activity, R.string.user_alert_faild);
			}
		} else if (eventName.equals("usercount_register_ok")) {

			Toast.makeText(activity, R.string.user_regist_ok);
			sendEvent(event);
			// After a successful registration, listeners are told first and then task type 3 is
			// sent with the event's data.
			sendUserTask(3, event.getData(),
					DfthMonitorApplication.getStringRes(R.string.logining),
					HomeActivity.class);
		} else if (eventName.equals("user_login_ok")) {
			// Resets local data and registers for push before listeners hear about the login.
			login();

			sendEvent(event);
			// The data must be an Integer. 5 sends task 8 with the syncing text, 6 sends task 8
			// without text, and any other value sends nothing.
			int type = (Integer) event.getData();
			switch (type) {
			case 5:
				sendUserTask(8, null,
						DfthMonitorApplication.getStringRes(R.string.user_info_syncing));
				break;
			case 6:
				sendUserTask(8, null, null);
				break;
			}
		} else if (eventName.equals("user_download_ok")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
			sendEvent(event);
			// A successful download also queues task 18 with the array {0, 10} through the
			// application-context task manager.
			SendTaskManager.getInstance(DfthMonitorApplication.getInstance())
					.sendTask(18,
							new int[] { 0, 10 });
		} else if (eventName.equals("user_download_faild")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
		} else if (eventName.equals("usercount_register_failed")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
		} else if (eventName.equals("user_code_success")) {
			// 验证码发送成功
			sendEvent(event);

		} else if (eventName.equals("user_code_failed")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
		} else if (eventName.equals("network_error")) {
			// 网络错误不在此处理
		} else if (eventName.equals("user_bind_success")) {
			sendEvent(event);
			Toast.makeText(activity, R.string.user_bind_success);
		} else if (eventName.equals("user_bind_failed")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
		} else if (eventName.equals("usercount_alert_success")) {
			// 修改成功
			Toast.makeText(activity, R.string.user_alert_success);
			sendEvent(event);
			sendUserTask(3, event.getData(),
					DfthMonitorApplication.getStringRes(R.string.logining),
					HomeActivity.class);
		} else if (eventName.equals("usercount_alert_failed")) {
			String description = (String) event.getData();
			Toast.makeText(activity, description);
		} else if (eventName.equals("user_unrigister")) {
			// Only a null payload shows the logged-out toast. userFaildReset posts data 0, so a
			// failed login does not toast a second time here.
			if (event.getData() == null) {
				Toast.makeText(activity, R.string.un_login);
			}
			// Navigation to the login screen happens before listeners are notified.
			unLogin();
			sendEvent(event);
		} else if (eventName.equals("user_override_event")) {
			sendEvent(event);
		} else if(eventName.equals("user_unregister_failed")){
			Toast.makeText(activity, R.string.un_login_failed);
		} else if (eventName.equals("user_photo_uploader_failed")
				|| eventName.equals("user_photo_uploader_success")) {
			sendEvent(event);
		}
		// Always returns false.
		return false;
	}

	private void sendEvent(HandlerEvent event) {
		synchronized (manager) {
			// Every listener receives the same event object, and null entries are skipped.
			for (UserEventListener listener : listeners) {
				if (listener != null) {
					listener.event(event);
				}
			}
		}
	}

	public static void sendUserTask(int type, Object obj, String resources,
			Class<?>... cls) {
		manager.sendTask(type, obj, resources, cls);
	}

	private void sendTask(int type, Object obj, String resources,
			Class<?>... cls) {
		NetworkTask<?, ?, ?> task = SendTaskManager.getInstance(activity)
				.sendTask(type, obj);
		// A null task means nothing was sent. It is reported as a "network_error" event with time
		// 0 and the no-network text, which this class's own handler ignores.
		if (task == null) {
			HandlerEvent event = new HandlerEvent("network_error", 0L,
					DfthMonitorApplication.getStringRes(R.string.no_network));
			HandlerManager.getManager().sendEvent(event);
		}
	}

	private void userFaildReset() {

		// Posts with data 0 (non-null), so the unregister branch skips its toast but still clears
		// data and returns to login.
		HandlerEvent event = new HandlerEvent("user_unrigister",
				System.currentTimeMillis(), 0);
		HandlerManager.getManager().sendEvent(event);
	}

	/**
	 * Resets NIBP data and badge counts, then swaps content_frame to UserLoginFragment through the
	 * command manager.
	 */
	private void unLogin() {
		NIBPUtils.initDatas();
		BadgeManager.updateReds();
		TabFragmentCommand command = new TabFragmentCommand(this.activity,
				UserLoginFragment.class, R.id.content_frame);
		CommandManager.getInstance().go(command);
	}

	/**
	 * Performs the same data and badge reset as unLogin, then registers push with the application
	 * context.
	 */
	private void login() {
		NIBPUtils.initDatas();
		BadgeManager.updateReds();
		// 注册推送能力
		PushServiceManager.getInstance(DfthMonitorApplication.getInstance()).registerPush();

	}
}
