/*
 * Handles network failures in one place. Each entry point publishes a network_error HandlerEvent
 * through HandlerManager, and they differ in what else they do with the failed task or task list.
 * A static handler on the main looper shows a no-network toast when a failed task asks for failure
 * handling.
 */
package com.elnevan.patient.connect.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;

@SuppressLint("ShowToast")
public class HttpExcetionHandle {

	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			Toast.makeText(null, R.string.no_network);
		};
	};

	public static void sendExcetion(HttpTask task) {
		

		HandlerEvent event = new HandlerEvent("network_error",
				System.currentTimeMillis(), DfthMonitorApplication.getStringRes(R.string.no_network));
		HandlerManager.getManager().sendEvent(event);

		
		// Only tasks flagged isFailedIsHandle get the toast, and the event above is raised even
		// for a null task. Posting to the main-looper handler puts the toast on the UI thread
		// whichever thread reports the failure.
		if (task != null && task.isFailedIsHandle()) {
			handler.sendEmptyMessage(0);

		}

		// ECG tasks, including subclasses such as HttpBaseEcgTask, also call
		// ServiceTaskUtils.cancelSSC.
		if (task instanceof HttpEcgTask) {
			// 心电
			ServiceTaskUtils.cancelSSC();
		}
	}

	public static void sendExcetion(ArrayList<HttpTask> tasks) {
		// Empties the caller's list before notifying, so every queued task is dropped.
		tasks.clear();
		HandlerEvent event = new HandlerEvent("network_error",
				System.currentTimeMillis(), DfthMonitorApplication.getStringRes(R.string.no_network));
		HandlerManager.getManager().sendEvent(event);
	}

	/**
	 * 网络连接异常统一进行处理
	 */
	public static void sendExcetionContent(String content,
			ArrayList<HttpTask> tasks) {
		// Collects every task whose type is not one of the seven listed and removes those tasks,
		// so only the listed kinds stay in the caller's list. For example, a list holding login
		// and praise_task keeps only login.
		ArrayList<HttpTask> taskss = new ArrayList<HttpTask>();
		for (HttpTask task : tasks) {
			if ("login".equals(task.getTaskType())
					|| "login_baidu".equals(task.getTaskType())
					|| "user_update_pwd_verification".equals(task
							.getTaskType())
					|| "update_apk".equals(task.getTaskType())
					|| "get_verification_code".equals(task.getTaskType())
					|| "user_register_verification".equals(task
							.getTaskType())
					|| "report_bug".equals(task.getTaskType())) {
			} else {
				taskss.add(task);
			}

		}
		tasks.removeAll(taskss);

		HandlerEvent event = new HandlerEvent("network_error",
				System.currentTimeMillis(), content);
		HandlerManager.getManager().sendEvent(event);
	}
}
