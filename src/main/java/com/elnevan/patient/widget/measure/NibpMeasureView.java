/*
 * Drives the blood-pressure screen. An inner view holds four drawing views and the start/stop
 * button, and the outer view reacts to device status and to HandlerManager events. The constructor
 * subscribes to two events and onDestory removes both. Drawing is started or stopped after a delay
 * through DelayPerformMethod, which is given the method name as a string, so renaming startDraw or
 * endDraw breaks those calls.
 */
package com.elnevan.patient.widget.measure;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BpData;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.widget.BaseView;
import com.elnevan.patient.widget.measure.nibp.BPHgView;
import com.elnevan.patient.widget.measure.nibp.BpActionView;
import com.elnevan.patient.widget.measure.nibp.BpHeartView;
import com.elnevan.patient.widget.measure.nibp.BpValueView;

/**
 * 血压View
 * 
 */
public class NibpMeasureView extends
		BaseMeasureView<NibpMeasureView.HomeMeasureView> implements
		NotifyInterface {
	private static final String TAG = "NibpMeasureView";

	public interface MeasureStatusInterface {
		public void pause();

		public void start();

		void setValue(short value);
	}

	public NibpMeasureView(Context context) {
		super(context);
		HandlerManager.getManager()
				.addEventListener(this, "nibp_data_update");
		HandlerManager.getManager().addEventListener(this,
				"measure_time_timer_update");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	@Override
	protected void initalize() {
		measureView = new HomeMeasureView(getContext());
	}

	@Override
	public void startBlueAction(DeviceStatus status) {
		super.startBlueAction(status);
		// A disconnected device starts an automatic search for the connection task registered
		// under this name. START begins drawing after 500 ms.
		if (status == DeviceStatus.DISCONNECTED) {
			BluetoothConnectTask task = BluetoothCreateManager.getManager()
					.getTaskByName("TKBP-H01");
			BluetoothManager.getDefalutManager().startMenuAutoSearch(task);
		} else if (status == DeviceStatus.START) {
			DelayPerformMethod.getMethod().performMethodDelayTime(500L,
					measureView, "startDraw");
		}
	}

	@Override
	public void change(DeviceStatus status) {
		this.blueStatus = status;
		// DISCONNECTED and STOP both end drawing after 300 ms, but only DISCONNECTED also
		// re-enables the action button. Any other status is only recorded.
		if (status == DeviceStatus.DISCONNECTED) {
			DelayPerformMethod.getMethod().performMethodDelayTime(300L,
					measureView, "endDraw");
			measureView.forbidden(false);
		} else if (status == DeviceStatus.STOP) {
			DelayPerformMethod.getMethod().performMethodDelayTime(300L,
					measureView, "endDraw");
		}
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();
		// When the timer value is 60000 or below and the status is CONNECTED or STOP, the action
		// button is disabled; otherwise it is enabled. blueStatus must already be set, because
		// equals is called on it.
		if ("measure_time_timer_update".equals(eventName)) {
			if ((Long) event.getData() <= 60 * 1000
					&& (blueStatus.equals(DeviceStatus.CONNECTED) || blueStatus
							.equals(DeviceStatus.STOP))) {
				measureView.forbidden(true);
			} else {
				measureView.forbidden(false);
			}
		} else if (event.getData() != null
				&& event.getData() instanceof NibpData) {
			Log.e(TAG, "data_nibp");
			NibpData bpEntity = (NibpData) event.getData();
			measureView.updateValue(bpEntity);
			measureView.forbidden(false);
		}
		return false;

	}

	/**
	 * This is the widget's content. As an inner class it reads the outer blueStatus, and
	 * measureView inside it refers to this same instance.
	 */
	class HomeMeasureView extends BaseView {
		private BPHgView bpHgView;
		private BpHeartView bpHeartView;
		private BpValueView bpValueView;
		private BpActionView actionView;

		private int count = 0;

		public HomeMeasureView(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.nibp_measure, null);
			addView(view);
			setBackgroundColor(getResources()
					.getColor(R.color.home_view_back));
			bpHgView = (BPHgView) view.findViewById(R.id.bghg_view);
			bpHeartView = (BpHeartView) view.findViewById(R.id.bpheartview);
			bpValueView = (BpValueView) view.findViewById(R.id.bpvalueview);
			actionView = (BpActionView) view.findViewById(R.id.bpactionview);
			actionView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bpactionview:
				// The button toggles. During START it stops the measurement, and in any status
				// other than DISCONNECTED it starts one.
				if (blueStatus == DeviceStatus.DISCONNECTED) {
					Toast.makeText(getContext(), "设备未连接", Toast.LENGTH_LONG)
							.show();
				} else if (blueStatus == DeviceStatus.START) {
					measureView.stopMeasure();
				} else {
					measureView.startMeasure();
				}
				break;

			default:
				break;
			}
		}

		public void startMeasure() {
			BluetoothAcquisition acquisition = BluetoothCreateManager
					.getManager().getAcquisition("TKBP-H01");
			// If no acquisition exists under this name, nothing starts, no event is sent and
			// drawing does not begin.
			if (acquisition != null) {
				acquisition.start_bp_acq();
				HandlerEvent event = new HandlerEvent(
						"nibp_measure_start", 0L, null);
				HandlerManager.getManager().sendEvent(event);
				startDraw();
			}
		}

		public void startDraw() {
			Log.e(TAG, "开始画图");
			actionView.start();
			bpHeartView.start();
			bpHgView.start();
			bpValueView.start();
		}

		public void endDraw() {
			Log.e(TAG, "结束画图");
			actionView.pause();
			bpHeartView.pause();
			bpHgView.pause();
			bpValueView.pause();
		}

		public void stopMeasure() {
			BluetoothAcquisition acquisition = BluetoothCreateManager
					.getManager().getAcquisition("TKBP-H01");
			if (acquisition != null) {
				acquisition.end_bp_acq();
				HandlerEvent event = new HandlerEvent(
						"nibp_measure_stop", 0L, null);
				HandlerManager.getManager().sendEvent(event);
				// Unlike startMeasure, which draws at once, drawing here stops only after 300 ms.
				DelayPerformMethod.getMethod().performMethodDelayTime(300L,
						measureView, "endDraw");
			}
		}

		public void updateValue(NibpData data) {
			// The first entry of the data list must be a BpData; an empty list throws.
			short[] datas = ((BpData) data.getData().get(0)).getPress();
			// Only every fifth call with at least two samples updates the views: count runs
			// 0,1,2,3,4,0 and only 0 passes.
			if (count == 0 && datas.length >= 2) {
				if (datas.length < 2) {
					return;
				}
				float factor = 12.6f;
				// The first sample is divided by the factor and truncated to short, so 1260 gives
				// 100 and 1270 also gives 100.
				short cur_press = (short) (datas[0] / factor);// 对应数据
				actionView.setValue(cur_press);
				bpHeartView.setValue(cur_press);
				bpHgView.setValue(cur_press);
				bpValueView.setValue(cur_press);
			}
			// Pre-increment then modulo keeps count in 0..4; from 4 it becomes 5 % 5 = 0.
			count = ++count % 5;
		}

		/**
		 * Only the action button is enabled or disabled.
		 */
		private void forbidden(boolean isForbidden) {
			actionView.forbidden(isForbidden);
		}
	}

	@Override
	public void onDestory() {
		HandlerManager.getManager().removeListener(this,
				"nibp_data_update");
		HandlerManager.getManager().removeListener(this,
				"measure_time_timer_update");
	}

	@Override
	public void onPause() {

	}
}
