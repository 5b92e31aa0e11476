/*
 * Binds a phone number to the account. The user enters a number, asks for a verification code
 * through VerificationManager, then submits the number and code as user task 10.
 * VerificationManager receives the code button and the handler; a message with what 1 fills the
 * code field and restores the button label. The fragment stays registered with UserNetworkManager
 * from attach until destroy, and a "user_bind_success" event makes CommandManager go back.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.VerificationManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机类
 *
 */
@SuppressLint("ShowToast")
public class UserBindPhoneFragment extends BaseFragment implements View.OnClickListener,UserNetworkManager.UserEventListener {

	private VerificationManager manager;
	private EditText bindPhone;
	private Button bindButton,codeButton;
	private EditText codeInput;

	/**
	 * Only what 1 is handled. Its obj must be a String, which becomes the code field text, and the
	 * code button gets its default label back. Other message codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				codeInput.setText((String)msg.obj);
				codeButton.setText(DfthMonitorApplication.getStringRes(R.string.register_get_code));
				break;
			}
		}
	};

	public UserBindPhoneFragment(){
		super();
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_user_bind);
	}

	private void initalize(View mainview){
		bindPhone = (EditText) mainview.findViewById(R.id.bind_phone);	
		bindButton = (Button)mainview.findViewById(R.id.user_bind_do);
		UserManager.getUserManager().getDefaultUser();
		bindButton.setOnClickListener(this);
		codeButton = (Button)mainview.findViewById(R.id.user_bind_code);
		codeInput = (EditText)mainview.findViewById(R.id.user_input_code);


		codeButton.setOnClickListener(this);
		// The manager is built only here, after the views exist, so onClick relies on the view
		// having been created first.
		manager = new VerificationManager(codeButton, (HomeActivity)getActivity(), handler);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_bind_code:
			// The field text is passed on without trimming or checking here.
			String count = bindPhone.getText().toString();
			manager.onClick(count);
			break;
		case R.id.user_bind_do:
			// Nothing is sent unless isJudge passes, and isJudge shows its own toast when it
			// fails.
			if(isJudge()){
				Object[] obj = new Object[2];
				obj[0] = bindPhone.getText().toString();
				obj[1] = codeInput.getText().toString();
				UserNetworkManager.sendUserTask(10, obj, DfthMonitorApplication.getStringRes(R.string.user_binding), HomeActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定信息提交的判断
	 * 
	 * @return 输入是否有效
	 */
	private boolean isJudge() {
		// Checks run in a fixed order and stop at the first failure with one toast: empty phone,
		// phone with an inner space, empty code, code with any space, then phone format. The phone
		// is trimmed first, so " 13912345678 " passes the space check while "139 1234 5678" fails
		// it. The code is not trimmed, so "1234 " fails.
		boolean valid = false;
		String count = bindPhone.getText().toString().trim();
		if("".equals(count)){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.phone_num_null));
			return valid;
		}else if(count.contains(" ")){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_phone_have_space));
			return valid;
		}

		String confirmPsw = codeInput.getText().toString();
		if("".equals(confirmPsw)){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_code_null));
			return valid;
		}else if(confirmPsw.contains(" ")){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_code_have_space));
			return valid;
		}

		if(!isTelNum(count)){

			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.register_phone_num_error));
			return valid;
		}

		valid = true;

		return valid;
	}

	/**
	 * 判断是否为电话号码
	 * 
	 * @param telNum
	 * @return
	 */
	public static boolean isTelNum(String telNum) {

		// matches requires the whole string to fit: a three-digit prefix from the listed sets,
		// then exactly eight digits, eleven digits in all. "13912345678" passes, "12912345678"
		// fails at the prefix, and "1391234567" is one digit short.
		Pattern pattern = Pattern.compile("(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}");

		Matcher matcher = pattern.matcher(telNum);
		return matcher.matches();
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserNetworkManager.bind(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserNetworkManager.unBind(this);
	}

	@Override
	public void event(HandlerEvent event) {
		// Events with any other name are ignored.
		if(event.getEventName().equals("user_bind_success")){
			CommandManager.getInstance().back();
		}
	}


	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_phone_bind, null);
		initalize(view);
		return view;
	}

}
