/*
 * Runs the SMS verification-code flow for a phone number entered on the home screen. onClick
 * checks the number and sends a request task through UserNetworkManager. A "user_code_success"
 * event stores the expected sender number in default preferences and starts a per-second countdown
 * on the button through innerHandler, while "user_code_failed" resets the button. The SMS receiver
 * matches incoming messages against the stored sender, cuts out the code and passes it to the
 * caller's handler. The constructor registers the receiver and binds the listener at once, so
 * every instance must be paired with a stop() call that undoes both.
 */
package com.elnevan.patient.api;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.widget.Button;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ShowToast")
public class VerificationManager implements UserNetworkManager.UserEventListener {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final int USER_CODE_SUCCESS = 0;
	public static final int USER_CODE_MESSAGE = 1;
	/**
	 * Countdown length in seconds; it is stored as the button's tag when a request succeeds.
	 */
	private static final int AGAIN_TIME = 90;// 请求冷却时间
	private Button codeButton;
	private HomeActivity activity;
	private String telNum;
	private Handler handler;

	/**
	 * Registration happens inside the constructor, so the activity must be able to register
	 * receivers by the time this object is built.
	 */
	public VerificationManager(Button codeButton, HomeActivity activity, Handler handler) {
		this.codeButton = codeButton;
		this.activity = activity;
		this.handler = handler;
		start();
	}

	private void start() {
		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED_ACTION);
		activity.registerReceiver(receiver, intentFilter);
		UserNetworkManager.bind(this);
	}

	public void stop() {
		activity.unregisterReceiver(receiver);
		UserNetworkManager.unBind(this);
		try {
			innerHandler.removeMessages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the raw PDUs from the SMS_RECEIVED broadcast. Only messages whose sender ends with the
	 * stored "code_sender_number" are used, so nothing matches until a request has succeeded and
	 * stored a non-empty number.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			if (pdus != null && pdus.length > 0) {
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < messages.length; i++) {
					byte[] pdu = (byte[]) pdus[i];
					messages[i] = SmsMessage.createFromPdu(pdu);
				}

				for (SmsMessage message : messages) {
					String content = message.getMessageBody();
					String sender = message.getOriginatingAddress();
					String num = DfthMonitorApplication.getDefaultPreferences().getString("code_sender_number", null);
					if (sender != null && num != null && num.length() > 0 && sender.endsWith(num)) {
						// USER_CODE_SUCCESS equals 0, the same what value the countdown ticks use,
						// so this cancels the countdown and makes the button usable again.
						innerHandler.removeMessages(USER_CODE_SUCCESS);
						codeButton.setEnabled(true);
						// Takes up to four characters after the first colon; for "code:4821 ..."
						// this gives "4821". With no colon, index is -1 and up to the first four
						// characters are taken.
						int index = content.indexOf(":");
						content = content.substring(index + 1, Math.min(index + 5, content.length()));
						// The extracted code reaches the caller's handler as a USER_CODE_MESSAGE
						// (1) message, with the text as obj.
						handler.obtainMessage(USER_CODE_MESSAGE, content).sendToTarget();
					}
				}
			}
		}
	};

	/**
	 * Empty input and input failing isTelNum each produce only a toast. A valid number is kept in
	 * telNum and sent as task 56.
	 */
	public void onClick(String count) {
		telNum = count;
		if ("".equals(telNum)) {
			Toast.makeText(activity, DfthMonitorApplication.getStringRes(R.string.user_count_null));
		} else if (!isTelNum(telNum)) {
			Toast.makeText(activity, DfthMonitorApplication.getStringRes(R.string.user_tel_error));
		} else {// 正常状态下
			UserNetworkManager.sendUserTask(56, telNum,
					DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
		}
	}

	/**
	 * The whole string must be seven or more ASCII digits: "1234567" passes, while "123456" and
	 * "123-4567" fail.
	 */
	public static boolean isTelNum(String telNum) {
		Pattern p = Pattern.compile("[0-9]{7,}");
		Matcher m = p.matcher(telNum);
		return m.matches();
	}

	// 每秒刷新一次倒计时
	Handler innerHandler = new Handler() {
		// The tag holds the seconds left and must be an Integer before the first tick. With tag 90
		// the button shows 90, the tag becomes 89 and another tick is queued 1000 ms later. The
		// tick that shows 1 drops the tag to 0 and restores the button instead of rescheduling.
		public void handleMessage(Message msg) {
			int time = (Integer) codeButton.getTag();
			String name = DfthMonitorApplication.getStringRes(R.string.register_get_code);
			codeButton.setText(name + time +DfthMonitorApplication.getStringRes(R.string.second));
			codeButton.setTag(--time);
			if (time != 0) {
				sendEmptyMessageDelayed(0, 1000);
			} else {
				codeButton.setEnabled(true);
				codeButton.setText(DfthMonitorApplication.getStringRes(R.string.again_get_code));
			}
		}
	};

	@Override
	public void event(HandlerEvent event) {
		String eventName = event.getEventName();
		// On success the event data is the sender number to watch for. commit writes it
		// synchronously before the countdown starts.
		if (eventName.equals("user_code_success")) {
			String num = (String) event.getData();
			DfthMonitorApplication.getDefaultPreferences().edit().putString("code_sender_number", num).commit();
			codeButton.setTag(AGAIN_TIME);// 冷却时间
			codeButton.setEnabled(false);
			// The first tick runs without delay, so the button shows the full count at once.
			innerHandler.sendEmptyMessage(0);
		} else if (eventName.equals("user_code_failed")) {
			// On failure, pending ticks are cancelled and the tag is zeroed so the button can be
			// pressed again straight away.
			innerHandler.removeMessages(0);
			codeButton.setTag(0);// 冷却时间
			codeButton.setEnabled(true);
			codeButton.setText(DfthMonitorApplication.getStringRes(R.string.again_get_code));
		}
	}
}
