package com.elnevan.patient.dialog;

import android.app.Dialog;

/**
 * Callback a dialog runs on confirm; the boolean result decides whether the follow-up step runs.
 */
public interface DialogHandleListener {

	/**
	 * 对事件进行处理
	 * 
	 * @param dialog
	 *            事件来源Dialog
	 */
	public boolean onHandle(Dialog dialog);

}
