/*
 * Login screen. It reads the account and password, checks them, and sends user task 3 with a User
 * built from the fields. The account is prefilled from the default user and, each time the
 * fragment is shown again, from the last stored user; a popup listing accounts lets the user pick
 * one. The fragment stays registered with UserNetworkManager from attach until destroy. A
 * "user_login_ok" event, taken only while HomeActivity reports this fragment as current, clears
 * CommandManager's commands and opens UserSelfInfoFragment.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.UserUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;

import java.util.List;

/**
 * 用户登录主界面
 * 
 */

@SuppressLint({ "ShowToast", "ValidFragment" })
public class UserLoginFragment extends BaseFragment implements View.OnClickListener,UserNetworkManager.UserEventListener {
	public static  enum LOGIN_STATUS{
		HANDLE,AUTO,WEBVIEW//手动登录，自动登录
	}
	// Starts as HANDLE and is only read and written through the getter and setter below; nothing
	// else in this class uses it.
	private LOGIN_STATUS status = LOGIN_STATUS.HANDLE;
	private LinearLayout moreLayout,usercountLayout;
	private Button loginButton, user_register_do;
	private View baiduLogin;
	private EditText login_count, login_password;
	private TextView forget_psw;
	private User currentUser;
	// Set only in onHiddenChanged, so the account popup cannot open until the fragment has been
	// shown again after being hidden and the user list is nonempty.
	private List<User>listuser;
	private ImageView moreButton;
	private PopupWindow window;

	public UserLoginFragment(){
		super();
		mStatus = 4294967296L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_user_login);
	}

	public LOGIN_STATUS getLoginStatus() {
		return status;
	}

	public void setStatus(LOGIN_STATUS status) {
		this.status = status;
	}

	/**
	 * 初始化各控件
	 * 
	 * @param view
	 */
	
	
	private void initalize(View view) {

		login_count = (EditText) view.findViewById(R.id.login_count);
		login_password = (EditText) view.findViewById(R.id.login_password);
		loginButton = (Button) view.findViewById(R.id.login);
		user_register_do = (Button) view.findViewById(R.id.user_register_do);
		forget_psw = (TextView) view.findViewById(R.id.forget_psw);
		moreButton = (ImageView)view.findViewById(R.id.moreuser);
		moreLayout = (LinearLayout)view.findViewById(R.id.morelayout);
		usercountLayout = (LinearLayout)view.findViewById(R.id.usercountlayout);
		baiduLogin = view.findViewById(R.id.baiduloginlayout);
		loginButton.setOnClickListener(this);
		user_register_do.setOnClickListener(this);
		forget_psw.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		baiduLogin.setOnClickListener(this);
		forget_psw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		//设置默认显示用户的账号
		User user = UserManager.getUserManager().getDefaultUser();
		// An id of -1 is treated as no real user, so the account field stays empty in that case.
		if(user!=null&&user.getmId()!=-1){
			login_count.setText(user.getUser_count());
		}
	}

	 @Override
	    public void onHiddenChanged(boolean hidden) {
	        super.onHiddenChanged(hidden);
	        if(!hidden){
	        	// Only the last user in the list is used. An empty list leaves the field as it is.
	        	listuser = UserManager.getUserManager().getAllUsers();//登陆后重新获取user
		        if(listuser.size()>0){
					User u = listuser.get(listuser.size()-1);
					if(u!=null&&u.getmId()!=-1){
						login_count.setText(u.getUser_count());
					}
				}
	        }
	    }
	 
	 @Override
	public void onPause() {
		super.onPause();
		// The popup is closed whenever the fragment pauses. Dismissing it also runs
		// dismissListener, which resets the more icon.
		if(window!=null){
			window.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morelayout:
			// When the user list is null or empty, a tap does nothing. A tap while the popup is
			// showing only closes it, so the control toggles.
			if(listuser!=null&&listuser.size()!=0){
				if(window!=null&&window.isShowing()){
					window.dismiss();
					break;
				}
				window = UserUtils.getInstance().showPopWindow(getActivity(), usercountLayout.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, saveListener);
				// The popup is as wide as the account row and is shifted up by a quarter of the
				// account field's height. A field measured at 120 px gives an offset of -30.
				window.showAsDropDown(usercountLayout,0,-login_count.getMeasuredHeight()/4);
				window.setOnDismissListener(dismissListener);
				if(moreButton!=null){
					moreButton.setImageResource(R.drawable.more2);
				}
			}
			break;
		case R.id.login:
			login();
			break;
		case R.id.forget_psw:
			FragmentCommand command = new FragmentCommand((HomeActivity)getActivity(),
					UserAlertFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
			break;
		case R.id.user_register_do:
			command = new FragmentCommand((HomeActivity)getActivity(),
					UserRegisterFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
			break;
		}
	}
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {


		@Override
		public void onDismiss() {
			// Restores the icon that the open branch of onClick swapped to more2.
			if(moreButton!=null){
				moreButton.setImageResource(R.drawable.more);
			}
		}};
		
		/**
		 * 账号下拉列表的选择监听，即更改用户登录的账号
		 */
			private DialogManager.DialogSaveListener saveListener = new DialogManager.DialogSaveListener() {
				@Override
				public void onSave(Object obj) {
					// Only a String selection is used. It replaces the account text and closes the
					// popup, which in turn resets the icon through dismissListener. Other objects
					// are ignored.
					if(obj!=null&&obj instanceof String){
						if(login_count!=null){
							login_count.setText((String)obj);	
						}
						if(window!=null){
							window.dismiss();
						}
					}

				}
			};
			
			/**
			 * 账号、密码的判定事件处理
			 */
	private void login(){
		// The User is filled before the checks, so currentUser holds the latest entries even when
		// a check fails. Checks stop at the first failure with one toast: empty account, account
		// with a space, empty password, then password with a space. Nothing is trimmed, so "abc "
		// fails the account space check.
		currentUser = new User();
		currentUser.setUser_count(login_count.getText().toString());
		currentUser.setUser_password(login_password.getText().toString());
		if("".equals(login_count.getText().toString())){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_null));
		}else if(login_count.getText().toString().contains(" ")){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_count_have_space));
		}else if("".equals(login_password.getText().toString())){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_psw_null));
		}else if(login_password.getText().toString().contains(" ")){
			Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.user_password_have_space));
		}else{
			UserNetworkManager.sendUserTask(3, currentUser, 
					DfthMonitorApplication.getStringRes(R.string.logining), HomeActivity.class);
		}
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
		// Events that arrive while another screen is current are ignored, even though the fragment
		// stays bound.
		if(((HomeActivity)getActivity()).getCurrentPosition().equals(UserLoginFragment.class)){
			if(event.getEventName().equals("user_login_ok")){
				CommandManager.getInstance().clearCommand();
				TabFragmentCommand command = new TabFragmentCommand((HomeActivity)getActivity(), 
						UserSelfInfoFragment.class, true,R.id.content_frame);
				CommandManager.getInstance().go(command);
			}
		}
	}



	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and initalize then wires the click listeners on
		// this view.
		View view = inflater.inflate(R.layout.user_login, null);
		initalize(view);
		return view;
	}
}
