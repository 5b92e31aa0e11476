/*
 * Walks the user through a three-step password reset: request a code for a phone number, confirm
 * the code, then enter a new password. currentItem holds the step, doItem() advances it and swaps
 * the ll1/ll2/ll3 panels, and doBack() highlights the matching header t1/t2/t3. The
 * "user_code_success" network event moves the form to step 1 and "usercount_alert_success"
 * navigates back. A handler message with what 1 fills in the code and sets the step to 2. The
 * fragment binds to UserNetworkManager in onAttach and unbinds, after stopping the verification
 * manager, in onDestroyView.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.VerificationManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "ShowToast", "ValidFragment" })
public class UserAlertFragment extends BaseFragment implements
		View.OnClickListener, UserNetworkManager.UserEventListener {

	private TextView t1, t2, t3, telNum1, telNum2;
	private LinearLayout ll1, ll2, ll3;
	private EditText userCount, userPsw, alertCode;
	private Button alertButton, getCodeButton;
	// Step index 0 to 2; doItem() and doBack() switch on it, and other values make both do
	// nothing.
	private int currentItem = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					alertCode.setText((String) msg.obj);
					getCodeButton.setText(DfthMonitorApplication.getStringRes(R.string.register_get_code));
					currentItem = 2;
					break;

			}
		}
	};
	// Both colours are resolved once, when the fragment is constructed.
	private final int orangeColor = DfthMonitorApplication
			.getColorRes(R.color.user_orange), whiteColor = DfthMonitorApplication
			.getColorRes(R.color.user_white_back);

	public UserAlertFragment() {
		mStatus = 0x100000010L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_user_alert);
	}

	private VerificationManager manager;

	// The views must be bound before doBack(), which colours t1 to t3 for step 0. The cast
	// requires the host activity to be a HomeActivity, or it throws ClassCastException.
	private void initalize(View view) {
		t1 = (TextView) view.findViewById(R.id.alert_t1);
		t2 = (TextView) view.findViewById(R.id.alert_t2);
		t3 = (TextView) view.findViewById(R.id.alert_t3);
		ll1 = (LinearLayout) view.findViewById(R.id.alert_ll1);
		ll2 = (LinearLayout) view.findViewById(R.id.alert_ll2);
		ll3 = (LinearLayout) view.findViewById(R.id.alert_ll3);
		telNum1 = (TextView) view.findViewById(R.id.user_alert_phone_tel);
		telNum2 = (TextView) view.findViewById(R.id.user_alert_phone_tel1);
		userCount = (EditText) view.findViewById(R.id.user_alert_phone);
		userPsw = (EditText) view.findViewById(R.id.user_alert_new_password);
		alertButton = (Button) view.findViewById(R.id.user_alert_do);
		alertCode = (EditText) view.findViewById(R.id.user_alert_code);
		getCodeButton = (Button) view.findViewById(R.id.user_alert_get_code);
		alertButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		doBack();
		manager = new VerificationManager(getCodeButton, (HomeActivity) getActivity(), handler);
	}

	// matches() needs the whole string to be 11 digits: a three-digit prefix from the listed sets
	// followed by 8 digits. For example, "15012345678" passes, but "15412345678" fails because 154
	// is not listed.
	public static boolean isTelNum(String telNum) {
		Pattern p = Pattern
				.compile("(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}");
		Matcher m = p.matcher(telNum);
		return m.matches();
	}

	@Override
	public void event(HandlerEvent event) {
		String eventName = event.getEventName();
		if (eventName.equals("usercount_alert_success")) {
			CommandManager.getInstance().back();
		}else if (eventName.equals("user_code_success")){
			currentItem = 1;
			doItem();
		}
	}

	@Override
	public void onClick(View v) {
		// The get-code button always requests a code for the trimmed phone number, whatever the
		// current step.
		switch (v.getId()) {
		case R.id.user_alert_get_code:
				String count = userCount.getText().toString()
						.trim();
				manager.onClick(count);
			break;
		case R.id.user_alert_do:
			doItem();
			break;
		}
	}

	// Checks run in a fixed order: phone empty, password empty, code empty, then phone format. The
	// first failure shows a toast and returns false. Only the phone number is trimmed.
	private boolean isJudge() {
		String count = userCount.getText().toString().trim();
		if ("".equals(count)) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.phone_num_null));
		} else {
			String confirmPsw = userPsw.getText().toString();
			if ("".equals(confirmPsw)) {
				Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_psw_null));
			} else {
				String code = alertCode.getText().toString();
				if ("".equals(code)) {
					Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_code_null));
				} else if (!isTelNum(count)) {
					Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.register_phone_num_error));
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserNetworkManager.bind(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// manager is non-null here because initalize() runs during view creation.
		manager.stop();
		UserNetworkManager.unBind(this);
	}

	// steps: 0 = request code, 1 = code confirmed, 2 = enter new password
	private void doItem() {

		switch (currentItem) {
		case 0:
			// Step 0 repeats the code request through the manager, the same as the get-code
			// button.
			doBack();
			String count = userCount.getText().toString().trim();
			manager.onClick(count);
			break;
		case 1:
			// doBack() runs before currentItem becomes 2, so t2 stays highlighted while ll2 is
			// shown.
			doBack();
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			telNum1.setText(DfthMonitorApplication.getStringRes(R.string.your_phone)
					+ userCount.getText().toString()
					+ DfthMonitorApplication.getStringRes(R.string.your_phone_confirm_success));
			currentItem = 2;
			break;
		case 2:
			// Once ll3 is visible, the password must be non-empty, contain no spaces and be at
			// least 6 characters (e.g. "abc12" is rejected). Then the user and the code are sent
			// together as a two-element array.
			if(ll3.getVisibility() == View.VISIBLE){
				User currentUser = new User();
				if ("".equals(userPsw.getText().toString())){
					Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_psw_null));
					break;
				}
				else if (userPsw.getText().toString().contains(" ")){
					Toast.makeText(getActivity(),  DfthMonitorApplication.getStringRes(R.string.user_password_have_space));
					break;
				}else if(userPsw.getText().toString().length() < 6){
					Toast.makeText(getActivity(), R.string.user_register_psw_error2);
					break;
				}
				currentUser.setUser_count(userCount.getText().toString().trim());
				currentUser.setUser_password(userPsw.getText().toString().trim());
				Object obj[] = new Object[2];
				obj[0] = currentUser;
				obj[1] = alertCode.getText().toString();
				UserNetworkManager.sendUserTask(
						11, obj,
						DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
			}
			// When ll3 is first opened the code must be non-empty; the code then opens ll3,
			// renames the button and highlights t3.
			if("".equals(alertCode.getText().toString().trim())){
				Toast.makeText(getActivity(), R.string.user_code_null);
				break;
			}
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			telNum2.setText(DfthMonitorApplication.getStringRes(R.string.please_input_your_password));
			alertButton.setText(DfthMonitorApplication.getStringRes(R.string.done));
			doBack();
			break;
		}
	}

	// The header for the current step gets orange with white text, and the other two get white
	// with black text.
	private void doBack() {
		switch (currentItem) {
		case 0:
			t1.setBackgroundColor(orangeColor);
			t1.setTextColor(Color.WHITE);
			t2.setBackgroundColor(whiteColor);
			t2.setTextColor(Color.BLACK);
			t3.setBackgroundColor(whiteColor);
			t3.setTextColor(Color.BLACK);
			break;
		case 1:
			t1.setBackgroundColor(whiteColor);
			t1.setTextColor(Color.BLACK);
			t2.setBackgroundColor(orangeColor);
			t2.setTextColor(Color.WHITE);
			t3.setBackgroundColor(whiteColor);
			t3.setTextColor(Color.BLACK);
			break;
		case 2:
			t1.setBackgroundColor(whiteColor);
			t1.setTextColor(Color.BLACK);
			t2.setBackgroundColor(whiteColor);
			t2.setTextColor(Color.BLACK);
			t3.setBackgroundColor(orangeColor);
			t3.setTextColor(Color.WHITE);
			break;
		}
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; initalize() binds every child view before the view is
		// returned.
		View view = inflater.inflate(R.layout.user_alert_password, null);
		initalize(view);
		return view;
	}
}
