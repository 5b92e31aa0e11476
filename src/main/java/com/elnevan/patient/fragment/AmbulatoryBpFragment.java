/*
 * Shows and controls the ambulatory blood-pressure measurement plan for the TKBP-H01 Bluetooth
 * device. From construction on, the fragment listens for two plan events and binds to the device's
 * status object, and it starts an automatic search if the device is disconnected. onDestroy undoes
 * those registrations. refreshView reads the default plan from MeasurePlanManager and picks one of
 * three layouts. The button handler sends either a stop plan or a new running plan to the device's
 * acquisition object, then updates local state or closes the screen.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;

public class AmbulatoryBpFragment extends MeasureFragment implements DeviceStatusChange, NotifyInterface, View.OnClickListener {

  private TextView mPlanIntervalTime;
  private TextView mSendButton;
  private TextView mAutoMeasurePlanText;
  private MeasurePlanManager mMeasurePlanManager;
  private DeviceStatus deviceStatus;

  public AmbulatoryBpFragment() {
    // Shows the title and back button but no bottom bar, because the BOTTOM_VISIBLE bit is not
    // set.
    mStatus = TITLE_VISABLE | BACK_VISBLE;
    mName = DfthMonitorApplication.getStringRes(R.string.item_ambulatory_bp);
    // Registration happens in the constructor, so events can arrive before the views exist;
    // notifyView guards against that.
    addEvent();
  }

  @Override protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.measure_plan, null);
    mPlanIntervalTime = (TextView) v.findViewById(R.id.measure_interval_time);
    mSendButton = (TextView) v.findViewById(R.id.measure_plan_send);
    mAutoMeasurePlanText = (TextView) v.findViewById(R.id.auto_measure_plan_text);
    mSendButton.setOnClickListener(this);
    // refreshView fetches its own manager, so it can run before mMeasurePlanManager is assigned on
    // the next line.
    refreshView();
    mMeasurePlanManager = MeasurePlanManager.getManager(getActivity());
    return v;
  }

  /**
   * Three states. An id of -1 means no plan yet: the range shown is now to now plus one day, and
   * the button confirms. A saved plan that is not running shows its own range, whether its data
   * was fetched (getIsGetPlanData 0 means not), and an upload-new-plan button. A running plan
   * shows the same range with a stop button.
   */
  private void refreshView() {
    MeasurePlanModel plan =
        MeasurePlanManager.getManager(getActivity()).getDefaultModel();
    if (plan.getId() == -1) {
      mPlanIntervalTime.setText(
          MathUtils.getStrTimeByLong(System.currentTimeMillis(), "yyyy.MM.dd")
              + "-"
              + MathUtils.getStrTimeByLong(System.currentTimeMillis() + 24 * 60 * 60 * 1000, "MM.dd"));
      mAutoMeasurePlanText.setText(R.string.s_auto_measure_plan);
      mSendButton.setText(R.string.confirm);
    } else {
      if (!plan.isRun()) {
        mPlanIntervalTime
            .setText(MathUtils.getStrTimeByLong(plan.getStartTime() * 1000L, "yyyy.MM.dd")
                + "-"
                + MathUtils.getStrTimeByLong((plan.getStartTime() * 1000L) + 24 * 60 * 60 * 1000,
                "MM.dd"));
        if (plan.getIsGetPlanData() == 0) {
          mAutoMeasurePlanText.setText(R.string.s_auto_measure_planed_not);
        } else {
          mAutoMeasurePlanText.setText(R.string.s_auto_measure_planed);
        }
        mSendButton.setText(R.string.s_uploader_new_measure_plan);
      } else {
        mAutoMeasurePlanText.setText(R.string.s_auto_measure_planing);
        mPlanIntervalTime
            .setText(MathUtils.getStrTimeByLong(plan.getStartTime() * 1000L, "yyyy.MM.dd")
                + "-"
                + MathUtils.getStrTimeByLong((plan.getStartTime() * 1000L) + 24 * 60 * 60 * 1000,
                "MM.dd"));
        mSendButton.setText(R.string.stop);
      }
    }
  }

  @Override public boolean notifyView(HandlerEvent event) {
    // mPlanIntervalTime is null until onChildCreateView has run, so an early event refreshes
    // nothing.
    if (mPlanIntervalTime != null) {
      refreshView();
    }
    return false;
  }

  @Override public void onClick(View view) {
    String deviceName = "TKBP-H01";
    switch (view.getId()) {
      case R.id.measure_plan_send:
        BluetoothConnectTask t =
            BluetoothCreateManager.getManager().getTaskByName(deviceName);
        // With no task of that name, the click does nothing. With a task that is not connected,
        // the user gets a toast and nothing is sent.
        if (t != null) {
          if (!t.isConnected()) {
            Toast.makeText(getActivity(), R.string.bluetooth_disconnect);
            return;
          }
          MeasurePlanModel plan =
              MeasurePlanManager.getManager(getActivity()).getDefaultModel();
          // Stopping sends the manager's stop model to the device. The local plan is then marked
          // stopped, given an end time in epoch seconds, flagged as fetched and passed to
          // stopPlan.
          if (plan.isRun()) {
            t.getAcquisition().send_plan_task(mMeasurePlanManager.getDefaultStopModel());
            plan.setRun(false);
            plan.setEndTime((int) (System.currentTimeMillis() / 1000));
            plan.setIsGetPlanData(1);
            mMeasurePlanManager.stopPlan(plan);
          } else {
            int userId = UserManager.getUserManager().getDefaultUser().getmId();
            plan = new MeasurePlanModel();
            plan.setUser_id(userId);
            plan.setRun(true);
            plan.setId(-1);
            t.getAcquisition().send_plan_task(plan);
            CommandManager.getInstance().back();
          }
        }
        break;
      default:
        break;
    }
  }

  private void addEvent() {
    HandlerManager.getManager().addEventListener(this, "measure_plan_updata_event");
    HandlerManager.getManager().addEventListener(this, "measure_plan_content_change");
    // The status object of the TKBP-H01 task is kept in bind, so removeEvent can unbind the same
    // object. Its current status is checked once right away.
    bind = BluetoothCreateManager.getManager().getTaskByName("TKBP-H01").getDeviceStatus();
    bind.bind(this);
    startBlue(bind.getDeviceStatus());
  }

  private void removeEvent() {
    HandlerManager.getManager().removeListener(this, "measure_plan_updata_event");
    HandlerManager.getManager().removeListener(this, "measure_plan_content_change");
    bind.unBind(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    removeEvent();
  }

  @Override public void change(DeviceStatus status) {

  }

  @Override public void startBlue(DeviceStatus status) {
    // Only a disconnected device triggers the automatic search; any other status leaves the
    // connection alone.
    if (status == DeviceStatus.DISCONNECTED) {
      BluetoothConnectTask task = BluetoothCreateManager.getManager().getTaskByName("TKBP-H01");
      BluetoothManager.getDefalutManager().startMenuAutoSearch(task);
    }
  }
}
