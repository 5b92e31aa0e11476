/*
 * Shows the live ECG measurement screen: a waveform, a heart-rate panel, a pause button that
 * freezes the waveform and a stop button that starts, stops or reconnects. The constructor binds
 * to the "TKECG_H01" task's device status and to BluetoothCreateManager, and registers for three
 * HandlerManager events that onDestroy removes again. Device status arrives through change and
 * startBlue, is cached in mBlueStatus, and drives the stop icon, the child views and
 * ecg_measure_start events. Clicks read mBlueStatus to choose between ecg_measure_start,
 * ecg_measure_stop and a reconnect, while waveform packets arrive through notifyView.
 */
package com.elrinex.tkecg.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinex.tkecg.util.ScreenUtils;
import com.elrinex.tkecg.widget.BpmLinearLayout;
import com.elrinex.tkecg.widget.WaveView;
import com.elrinex.tkecg_h01.drawable.TrucDrawable;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.ViewDelayUtils;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.fragment.MeasureFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;

/***
 * 手机心电测量界面
 *
 */
public class ECGMeasureFragment extends MeasureFragment implements
        DeviceStatusChange, NotifyInterface, View.OnClickListener, WaveView.WaveRectChangeListener {
    private WaveView mWaveView;
    private BpmLinearLayout mBpmLinearLayout;
    // 暂停/开始按钮
    private LinearLayout mPasueButton;
    // 停止按钮
    private LinearLayout mStopButton;
    // 暂停/开始图标
    private ImageView mPasueImage;
    // 停止/开始图标
    private ImageView mStopImage;
    /**
     * Last status seen through change, startBlue or a disconnect event; the pause and stop click
     * handlers branch on it.
     */
    private DeviceStatus mBlueStatus;
    private final BluetoothConnectTask mTask;

    private final static String TAG = "ECGMeasureFragment";
    /**
     * Cycles from 0 to 9, advancing once per waveform packet drawn.
     */
    private int mCount;

    public ECGMeasureFragment() {
        // mStatus and mName are inherited fields; mStatus is overwritten with 16L once binding
        // below is done.
        mStatus = 4294967312L;
        mName = DfthMonitorApplication
                .getStringRes(R.string.item_single_ecg);

        // A task must already be registered under "TKECG_H01" when this fragment is built, since
        // its device status is used right away.
        mTask = BluetoothCreateManager.getManager().getTaskByName(
                "TKECG_H01");
        bind = mTask.getDeviceStatus();
        // Registers this fragment with the task's device status object through the inherited bind
        // field.
        bind.bind(this);
        mStatus = 16L;
        BluetoothCreateManager.getManager().bind(this);
        // These three event names must match the ones removed in onDestroy, including the spelling
        // of bluetooth_disconntected.
        HandlerManager.getManager().addEventListener(this,
                "s_ecg_data_update");
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_connect_timeout");
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_disconntected");
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's XML layout params are not resolved
        // against container.
        View v = inflater.inflate(R.layout.single_ecg_measure, null);
        mWaveView = (WaveView) v.findViewById(R.id.wave_view);
        mBpmLinearLayout = (BpmLinearLayout) v.findViewById(R.id.ecg_bpm);
        mPasueButton = (LinearLayout) v.findViewById(R.id.ecg_pause);
        mStopButton = (LinearLayout) v.findViewById(R.id.ecg_stop);
        mPasueImage = (ImageView) v.findViewById(R.id.ecg_pause_image);
        mStopImage = (ImageView) v.findViewById(R.id.ecg_stop_image);
        mPasueButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mWaveView.setWaveRectChangeListener(this);
        // Both buttons start on a TrucDrawable background; the pause button switches to a solid
        // colour while frozen and returns to TrucDrawable when unfrozen or when status leaves
        // START.
        mPasueButton.setBackgroundDrawable(new TrucDrawable());
        mStopButton.setBackgroundDrawable(new TrucDrawable());
        DisplayUtils.displayHaveCacheResImageSync(mPasueImage,
                R.drawable.s_measure_pause);
        DisplayUtils.displayHaveCacheResImageSync(mStopImage,
                R.drawable.s_measure_start);
        // The views now exist, so the manager's current status is applied at once; change calls
        // made before inflation only cached the status.
        startBlue(BluetoothCreateManager.getManager().getDeviceStatus());
        // Orientation changes are enabled while this screen exists and disabled again in
        // onDestroy.
        ScreenUtils.enableOrientation(getActivity());
        return v;
    }

    @Override
    public void disappear() {
        mWaveView.disappear();
        mBpmLinearLayout.disappear();
    }

    @Override
    public void jump() {
        mWaveView.jump();
    }

    @Override
    public void onDestroy() {
        ScreenUtils.disableOrientation(getActivity());
        super.onDestroy();
        // Listener removal happens only while the manager instance exists.
        if (BluetoothCreateManager.getManager() != null) {
            BluetoothCreateManager.getManager().unBind(this);
            HandlerManager.getManager().removeListener(this,
                    "s_ecg_data_update");
            HandlerManager.getManager().removeListener(this,
                    "bluetooth_connect_timeout");
            HandlerManager.getManager().removeListener(this,
                    "bluetooth_disconntected");
        }
    }

    @Override
    public void change(DeviceStatus status) {
        // 设备状态改变，是ECG改变
        mBlueStatus = status;
        if (mStopImage == null) {
            // No view yet; onChildCreateView starts from the current status.
        } else if (status == DeviceStatus.START) {
            DisplayUtils.displayHaveCacheResImageSync(mStopImage,
                    R.drawable.s_measure_stop);
        } else {
            // Any status other than START unfreezes the waveform and resets the pause background,
            // cancelling a pause.
            if (mWaveView != null) {
                mWaveView.setFrozen(false);
            }

            DisplayUtils.displayHaveCacheResImageSync(mStopImage,
                    R.drawable.s_measure_start);

            mPasueButton.setBackgroundDrawable(new TrucDrawable());
        }
        // Only CONNECTED with measure type 101 sends ecg_measure_start here, without delay;
        // startBlue also accepts STOP and sends with a delay.
        if (status == DeviceStatus.CONNECTED
                && BluetoothCreateManager.getDefaultTask().getMeasureType() == 101) {
            // 开始测量
            HandlerEvent event = new HandlerEvent(
                    "ecg_measure_start", 0L, null);
            HandlerManager.getManager().sendEvent(event);
        }
        // mBpmLinearLayout is treated as present whenever mWaveView is, since both come from the
        // same inflation.
        if (mWaveView != null) {
            mWaveView.change(status);
            mBpmLinearLayout.change(status);
        }
    }

    @Override
    public void startBlue(DeviceStatus status) {
        // Called from onChildCreateView with the manager's current status, after the views have
        // been found.
        mBlueStatus = status;
        if (mWaveView != null) {
            mWaveView.startBlue(status);
        }

        if (status == DeviceStatus.START) {
            DisplayUtils.displayHaveCacheResImageSync(mStopImage,
                    R.drawable.s_measure_stop);
        } else {
            DisplayUtils.displayHaveCacheResImageSync(mStopImage,
                    R.drawable.s_measure_start);
            mPasueButton.setBackgroundDrawable(new TrucDrawable());
        }
        if ((status == DeviceStatus.CONNECTED || status == DeviceStatus.STOP)
                && BluetoothCreateManager.getDefaultTask().getMeasureType() == 101) {
            // 开始测量
            HandlerEvent event = new HandlerEvent(
                    "ecg_measure_start", 0L, null);
            // The second argument, 800L, is the delay passed to sendEvent.
            HandlerManager.getManager().sendEvent(event, 800L);
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Only the data update and disconnect names are handled; any other event, including
        // bluetooth_connect_timeout, just returns false.
        if (event.getEventName().equals("s_ecg_data_update")) {// 波形数据
            ECGData data = (ECGData) event.getData();

            if (mWaveView != null) {
                mWaveView.drawWave(data);
                mBpmLinearLayout.setRate(data.get_hr());
                // The count passed is wall-clock now minus the data's measure time, in
                // System.currentTimeMillis units, so it grows as the session runs.
                mBpmLinearLayout.setCount(
                        System.currentTimeMillis() - data.getMeasureTime());

                mCount = (mCount + 1) % 10;
            }
        } else if (event.getEventName().equals("bluetooth_disconntected")) {// 蓝牙断开
            mBlueStatus = DeviceStatus.DISCONNECTED;
        }
        // Returns false for every event name.
        return false;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        // Every click first goes through delayView with 1500L; the stop case also calls the
        // one-argument form before acting.
        ViewDelayUtils.delayView(v, 1500L);
        switch (v.getId()) {
            // Shows the not-connected toast and does nothing else.
            case R.id.blue_connect_failed:// 点击重试
                Toast.makeText(getActivity(), R.string.device_no_connect);
                break;
            case R.id.ecg_pause:// 点击暂停
                // 判断是否在测量
                if (mBlueStatus == DeviceStatus.DISCONNECTED) {
                    Toast.makeText(getActivity(), R.string.device_no_connect);
                } else {
                    // A frozen waveform is always unfrozen; an unfrozen one is frozen only while
                    // status is START, otherwise a not-started toast appears.
                    if (mWaveView.isFrozen()) {
                        mWaveView.setFrozen(false);
                        mPasueButton
                                .setBackgroundDrawable(new TrucDrawable());
                    } else {
                        if (mBlueStatus.equals(DeviceStatus.START)) {
                            mWaveView.setFrozen(true);
                            mPasueButton
                                    .setBackgroundColor(DfthMonitorApplication
                                            .getColorRes(R.color.truc_color_p));
                        } else {
                            Toast.makeText(getActivity(), R.string.ecg_measure_started_not);
                        }
                    }
                }
                break;
            case R.id.ecg_stop:// 点击结束
                ViewDelayUtils.delayView(v);
                onClickStop();

                break;
        }

    }

    @SuppressLint("ShowToast")
    private void onClickStop() {
        // DISCONNECTED reconnects through the waveform view, START forces portrait and sends
        // ecg_measure_stop, and any other status sends ecg_measure_start.
        if (mBlueStatus == DeviceStatus.DISCONNECTED) {
            // 重连
            if (mWaveView != null) {
                mWaveView.connectBlue();
            }
        } else {
            if (mBlueStatus == DeviceStatus.START) {
                // 停止
                ScreenUtils.setOrientation(getActivity(),
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                HandlerEvent event = new HandlerEvent(
                        "ecg_measure_stop", 0L,
                        null);
                HandlerManager.getManager().sendEvent(event);
            } else {
                // 开始测量
                HandlerEvent event = new HandlerEvent(
                        "ecg_measure_start", 0L, null);
                HandlerManager.getManager().sendEvent(event);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The waveform view follows fragment pause and resume only once it has been inflated.
        if (mWaveView != null)
            mWaveView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWaveView != null)
            mWaveView.onResume();
    }

    @Override
    public void recover() {
        if (mWaveView != null)
            mWaveView.recover();
    }

    /**
     * The heart-rate panel is hidden on screenIn and screenVScreen and shown on screenOut and
     * screenHScreen.
     */
    @Override
    public void screenIn() {
        mBpmLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void screenOut() {
        mBpmLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void screenHScreen() {
        mBpmLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void screenVScreen() {
        mBpmLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false when mWaveView.back() returns true. Otherwise it returns false after an
     * end_quit toast while the default task is CONNECTED or START with measure type 101, and true
     * in every other case.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mWaveView.back()) {
            // 测量进行中时不允许直接退出
            if ((BluetoothCreateManager.getDefaultTask().getDeviceStatus().getDeviceStatus()
                    .equals(DeviceStatus.CONNECTED) || BluetoothCreateManager
                    .getDefaultTask().getDeviceStatus().getDeviceStatus()
                    .equals(DeviceStatus.START))
                    && BluetoothCreateManager.getDefaultTask()
                    .getMeasureType() == 101) {
                Toast.makeText(getActivity(), R.string.end_quit);
                return false;
            }
            return true;
        }
        return false;
    }
}
