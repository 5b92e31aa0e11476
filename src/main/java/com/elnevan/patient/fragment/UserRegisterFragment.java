/*
 * Registration screen: it inflates the form, caps the account and password fields at 50 characters
 * as the user types, and checks every field when the register button is pressed. If the checks
 * pass, it sends user task 4 with the new User and the typed code. The verification code comes
 * back through VerificationManager and the handler below, which fills the code field. The fragment
 * is bound to UserNetworkManager from onAttach to onDestroyView, so event() hears two events in
 * order: "user_download_ok" sends the name, hospital and doctor as task 1, and "user_edit_ok"
 * clears the command stack and opens UserSelfInfoFragment.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.VerificationManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
@SuppressLint({ "ShowToast", "ValidFragment" })
public class UserRegisterFragment extends BaseFragment implements
		View.OnClickListener, UserNetworkManager.UserEventListener {

	// Account field; on submit it must be all digits and at least 7 long (isTelNum), but while
	// typing it is only length-capped.
	private EditText userCount;
	private EditText userPsw;
	private Button registerButton;
	private EditText registerCode;
	private Button getCodeButton;
	// Built in initalize with this fragment's handler, and stopped in onDestroyView.
	private VerificationManager manager;
	private User currentUser;
	private EditText userName;
	private EditText userDoctor;
	private EditText userHospital;
	private final int mType;

	public UserRegisterFragment() {
		this(0);
	}

	// Type 1 picks one mStatus value; any other type, including the 0 passed by the no-arg
	// constructor, picks the other.
	public UserRegisterFragment(int type) {
		mType = type;
		mStatus = (type == 1 ? 0x100000000L : 0x100000010L);
		mName = DfthMonitorApplication.getStringRes(R.string.f_user_reg);
	}

	// Must run on the freshly inflated view before any click; the cast of getActivity() to
	// HomeActivity throws ClassCastException if the host is another activity.
	private void initalize(View view) {
		userCount = (EditText) view.findViewById(R.id.register_count);
		userPsw = (EditText) view.findViewById(R.id.register_password);
		registerButton = (Button) view.findViewById(R.id.register_do);
		registerCode = (EditText) view.findViewById(R.id.register_code);
		getCodeButton = (Button) view.findViewById(R.id.register_get_code);
		userName = (EditText) view.findViewById(R.id.register_name);
		userDoctor = (EditText) view.findViewById(R.id.register_doctor);
		userHospital = (EditText) view.findViewById(R.id.register_hospital);
		registerButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		addWatchListener();

		// The handler lets the manager post a what=1 message carrying the code string.
		manager = new VerificationManager(getCodeButton, (HomeActivity) getActivity(), handler);

	}

	/**
	 * 添加输入框的监听事件
	 */
	private void addWatchListener() {
		userCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check uses trimmed text, but the cut uses raw text; trimmed length over 50
				// implies raw length over 50, so substring(0, 50) cannot overflow. The setText
				// re-fires this watcher, but the text is now 50 long, so the branch does not run
				// again. Example: a 55-character email is cut to its first 50 characters.
				if (isName(userCount.getText().toString().trim()) && userCount.getText().toString().trim().length() > 50) {
					Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_register_count_error1));
					String newStr = userCount.getText().toString().substring(0, 50);
					userCount.setText(newStr);
					// Puts the cursor at position 50, the end of the shortened text, because
					// setText would otherwise move it.
					Selection.setSelection(userCount.getText(), 50);
				} else if (!"".equals(userCount.getText().toString().trim()) && !isName(userCount.getText().toString().trim())) {
					String newStr = userCount.getText().toString().trim();
					if (newStr.length() > 50) {
						Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_not_email));
						newStr = userCount.getText().toString().substring(0, 50);
						userCount.setText(newStr);
						Selection.setSelection(userCount.getText(), 50);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		userPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same 50-character cap as the account field, with the password message; leading
				// or trailing spaces count in the raw text that is cut.
				if (userPsw.getText().toString().trim().length() > 50) {
					Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_register_psw_error1));
					String newStr = userPsw.getText().toString().substring(0, 50);
					userPsw.setText(newStr);
					Selection.setSelection(userPsw.getText(), 50);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_code:
			String count = userCount.getText().toString().trim();
			// Hands the trimmed account to VerificationManager, which gets the code for it.
			manager.onClick(count);
			
			break;
		case R.id.register_do:
			// The User gets the trimmed account and password, but the code is sent untrimmed as
			// the second array element. The reply arrives later through event().
			if (judgeMethod()) {
				currentUser = new User();
				currentUser.setUser_count(userCount.getText().toString().trim());
				currentUser.setUser_password(userPsw.getText().toString()
						.trim());
				Object[] obj = new Object[] { currentUser,
						registerCode.getText().toString() };
				UserNetworkManager.sendUserTask(
						4, obj,
						DfthMonitorApplication
								.getStringRes(R.string.registering),
						HomeActivity.class);
			}
			break;
		}
	}

	// Checks stop at the first failure and show one toast each. The order is: empty account, empty
	// password, a space in either field, empty code, account not 7+ digits, account under 4,
	// password under 6, and name empty or over 10.
	private boolean judgeMethod() {
		String count = userCount.getText().toString().trim();
		if("".equals(count)) {
			Toast.makeText (getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_null));
			return false;
		}
		String psw = userPsw.getText().toString();
		if("".equals(psw)) {
			Toast.makeText (getActivity(), DfthMonitorApplication.getStringRes(R.string.user_psw_null));
			return false;
		}
		
		// The raw text is tested here, so an input like " 1234567" passes the trimmed empty check
		// above but is rejected for its leading space.
		if (userCount.getText().toString().contains(" ")) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_have_space));
			return false;
		}

		if (userPsw.getText().toString().contains(" ")) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_password_have_space));
			return false;
		}
		
		String code = registerCode.getText().toString();
		if("".equals(code)) {
			Toast.makeText (getActivity(), DfthMonitorApplication.getStringRes(R.string.user_code_null));
			return false;
		}
		// Example: "1234567" passes, while "123456" (too short) and "123456a" (a letter) both
		// fail.
		if(!isTelNum(count)) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_not_email));
			return false;
		}
		if(count.length() < 4) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_register_count_error2));
			return false;
		}
		if(psw.length() < 6) {
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_register_psw_error2));
			return false;
		}
		// The name is not trimmed, and 10 characters are still allowed; the doctor and hospital
		// fields are not checked.
		String name = userName.getText().toString();
		if ("".equals(name)) {
			Toast.makeText (getActivity(), DfthMonitorApplication.getStringRes(R.string.relative_name_null));
			return false;
		} else if (name.length() > 10) {
			Toast.makeText (getActivity(), DfthMonitorApplication.getStringRes(R.string.user_name_tip));
			return false;
		}

		return true;
	}
	
	/**
	 * 是否为合法用户名或邮箱
	 * @param name
	 * @return
	 */
	public static boolean isName(String name) {
		// 判断字符串是否由数字、字母、下划线、汉字组成
		String regex = "[a-zA-Z0-9_\u4E00-\u9FA5]+";
		// Letters, digits, underscore or CJK ideographs in U+4E00–U+9FA5 must fill the whole
		// string with at least one character, so "" fails both this test and isEmail.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(name);
		boolean b = m.matches();
		
		// 判断是否邮箱
		boolean b1 = isEmail(name);
		
		// Either a plain name or an email counts as valid.
		if (b || b1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是不是邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"; 
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	public static boolean isTelNum(String telNum) {
		// A null input returns false rather than throwing inside matcher().
		if (telNum == null)
			return false;

		// matches() needs the whole string to be digits, so "" and "+86123..." both fail.
		String regex = "[0-9]{7,}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(telNum);
		return m.matches();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unBind in onDestroyView; event() only fires while bound.
		UserNetworkManager.bind(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		manager.stop();
		UserNetworkManager.unBind(this);
	}

	@Override
	public void event(HandlerEvent event) {
		if (event.getEventName().equals(
				"user_download_ok")) {
			// Text is read from the form fields on arrival, so they must still hold what was
			// submitted. Task 1 receives the default user and false, with an empty message.
			User user = UserManager.getUserManager().getDefaultUser();
			user.setUserName(userName.getText().toString().trim());
			user.setHospital(userHospital.getText().toString().trim());
			user.setDoctorName(userDoctor.getText().toString().trim());
			Object[] objects = new Object[] { user,
					false };
			UserNetworkManager.sendUserTask(
					1, objects, "");
		}
		if (event.getEventName().equals("user_edit_ok")) {
			// The command history is cleared before the jump, so back navigation does not return
			// to the registration form.
			CommandManager.getInstance().clearCommand();
			final TabFragmentCommand command = new TabFragmentCommand((HomeActivity) getActivity(), UserSelfInfoFragment.class, true, R.id.content_frame);
			CommandManager.getInstance().go(command);
		}
	}

	// A no-arg Handler uses the looper of the thread that creates the fragment. Message what=1
	// carries the code as a String, and any other what is ignored.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String code = (String) msg.obj;
				// Fills in the received code and restores the button's label.
				registerCode.setText(code);
				getCodeButton.setText(DfthMonitorApplication
						.getStringRes(R.string.register_get_code));
				break;
			}
		}

	};

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, then wired by initalize before it is returned.
		View view = inflater.inflate(R.layout.userrigister, null);
		initalize(view);
		// Requests the pan soft-input mode, so the window shifts rather than resizes when the
		// keyboard covers the form.
		DisplayUtils.changeKeyboard(getActivity(),
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
