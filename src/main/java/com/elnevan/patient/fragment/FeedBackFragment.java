/*
 * Lets the user submit feedback text and reacts to the reply. The constructor registers for
 * "send_feedback_sucess" and "send_feedback_faild", and onDestroy removes both. onChildCreateView
 * inflates the form and wires its fields through initalize. Submitting sends task 6 with the
 * content text; a success event shows a toast and goes back one step, and any other event shows
 * the failure toast.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;

/**
 * 
 * FeedBack Fragment
 * 
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener, NotifyInterface{
	
	/**
	 * rootView 根View
	 */
	private View rootView;
	
	/**
	 * 信息输入框
	 */
	private EditText feedback_content, feedback_QQ;
	
	/**
	 * 手机号输入框
	 */
	private EditText feedback_phone_number;
	
	/**
	 * 提交按钮
	 */
	private Button feedback_submit;

	/**
	 * FeedBackFragment 初始化
	 */
	public FeedBackFragment() {
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_feedback);
		HandlerManager.getManager().addEventListener(this, "send_feedback_sucess");
		HandlerManager.getManager().addEventListener(this, "send_feedback_faild");
	}
	
	/**
	 * rootView is replaced with the system_settings_feedback_layout view found under mainView, so
	 * the given view must contain that id.
	 */
	public void initalize(View mainView) {
		rootView = mainView.findViewById(R.id.system_settings_feedback_layout);
		feedback_content = (EditText) rootView.findViewById(R.id.system_settings_feedback_content);
		feedback_QQ = (EditText) rootView.findViewById(R.id.system_settings_feedback_QQ);
		feedback_phone_number = (EditText) rootView.findViewById(R.id.system_settings_feedback_phone_number);
		feedback_submit = (Button) rootView.findViewById(R.id.system_settings_feedback_submit);
		
		// All four views get this listener, but onClick acts only on the submit button.
		feedback_content.setOnClickListener(this);
		feedback_QQ.setOnClickListener(this);
		feedback_phone_number.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.feedback, null);
		initalize(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.system_settings_feedback_submit) {
			// Empty content sends nothing and shows no message; text made only of spaces still
			// counts as content and is sent.
			if (!feedback_content.getText().toString().equals("")) {
				StringBuffer str = new StringBuffer();
				// Prefixing "" leaves the text unchanged, so the task carries exactly the typed
				// content.
				str.append(""+feedback_content.getText().toString());
				SendTaskManager.getInstance(getActivity()).sendTask(6, str.toString());
			}
		}
	}
	
	/**
	 * Message 事件
	 */
	@Override
	public boolean notifyView(HandlerEvent event) {
		// Any event whose name is not the success name takes the failure branch, not only
		// "send_feedback_faild".
		if (event.getEventName().equals("send_feedback_sucess")) {
			Toast.makeText(getActivity(), R.string.send_feedback_sucess);
			// After the success toast, the screen goes back one step through CommandManager.
			CommandManager.getInstance().back();
		} else {
			Toast.makeText(getActivity(), R.string.send_messge_faild);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerManager.getManager().removeListener(this, "send_feedback_sucess");
		HandlerManager.getManager().removeListener(this, "send_feedback_faild");
	}

}
