/*
 * Shows a result screen whenever a data_result_event arrives. initalize must run with a
 * HomeActivity before any event, since the stored activity is cast to one. Each call makes a new
 * instance that registers again. notifyView picks a result type and fragment class from the
 * payload's runtime type. Building the result already saves it. The fragment is then opened in
 * content_frame through a FragmentCommand.
 */
package com.elnevan.patient.measure.result;

import com.elrinex.tkecg.fragment.ResultFragment;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.fragment.MeasureResultFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.measure.nibp.NibpData;

/**
 * 显示测量结果
 *
 */
public class ResultManager implements NotifyInterface{
	
	private static ResultManager resultManager;
	
	private Result result;
	
	private BaseActivity activity;
	
	private ResultManager(BaseActivity context) {
		this.activity = context;
		HandlerManager.getManager().addEventListener(this, "data_result_event");
		HandlerManager.getManager().addEventListener(this, "ecg_data_add");
	}

	public static void initalize(BaseActivity activity) {
		resultManager = new ResultManager(activity);
	}
	
	public ResultManager getManager() {
		return resultManager;
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		if("data_result_event".equals(event.getEventName())) {
			
			// A null payload leaves this null, and it is still passed to FragmentCommand.
			BaseFragment fragment = null;
			if(event.getData() != null) {
				// NibpData uses NibpResult, the H01 library's ECGData uses that library's
				// ResultFragment, and any other payload is cast to this app's ECGData. A payload
				// of some other type throws ClassCastException.
				if(event.getData() instanceof NibpData) {
					// Constructing the result writes it to the database before the fragment is
					// built.
					Result<NibpData, NibpData> result = new NibpResult((NibpData)event.getData());
					fragment = new MeasureResultFragment(result);
				}else if(event.getData() instanceof ECGData){
					ECGData singleECGData = (ECGData) event.getData();
					fragment = new ResultFragment(new com.elrinex.tkecg.ecg.result.ECGEndResult(singleECGData), 0);
				} else {
					Result<com.elnevan.patient.measure.ecg.ECGData, String> result = new ECGEndResult((com.elnevan.patient.measure.ecg.ECGData)event.getData());
					fragment = new MeasureResultFragment(result);
				}
			}
			
			// Throws ClassCastException if initalize was given an activity that is not a
			// HomeActivity.
			FragmentCommand command = new FragmentCommand((HomeActivity)activity,fragment, R.id.content_frame);
			CommandManager.getInstance().go(command);	
		}else if("ecg_data_add".equals(event.getEventName())) {
			
		}
		return true;
	}
	
}
