/*
 * Holds everything known about one device connection: the task name, the BluetoothDevice, the
 * manager, a state machine built around this task, and the acquisition, parser and socket in use.
 * It also keeps the timeout and measure-type flags, how the MAC address was obtained, and a
 * connection count. Task names decide the device-status binder chosen at construction, the
 * advertised Bluetooth name, the display string and the preference key for a saved MAC address.
 * The literal names "TKECG-70", "TKECG_H01" and "TKBP-H01" differ from the advertised-name
 * constants. Equality depends on the task name alone.
 */
package com.elnevan.patient.blue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrinex.tkecg_h01.ecg.SingleECGDeviceStatusChange;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.blue.state.BlueState;
import com.elnevan.patient.blue.state.BlueStateMachine;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.measure.ecg.ECGDeviceStatusChange;
import com.elnevan.patient.measure.nibp.NIBPDeviceStatusChange;

import java.util.concurrent.atomic.AtomicInteger;

public class BluetoothConnectTask {

    private final static String TAG = "BluetoothConnectTask";
    //设备名称常量
    public static final String ECG_BLUE_NAME = "DFTHECG";
    public static final String NIBP_BLUE_NAME = "DFTHBP";
    public static final String TKECGH01_BLUE_NAME = "TKECGH01";
    public static final String TKBP_BLUE_NAME = "TKBPH01";

    /**
     * 支持hmsoft生产的模块
     */
    public static final String TKECGH01_HMSOFT_BLUE_NAME = "HMSoft";

    //测量发起方式
    public static final int HANDLE_MEASYRE = 100;//手动发起测量的
    public static final int AUTO_MEASURE = 101;//自动发起测量的

    //任务名
    private String taskName;
    //蓝牙设备
    private BluetoothDevice device;
    //蓝牙连接管理器
    private BluetoothManager manager;
    //当前状态机
    private BlueStateMachine stateMachine;

    public static final String EXTRA_STATE_MACHINE = "EXTRA_STATE_MACHINE";

    private BluetoothAcquisition acquisition;
    private IParser iParser;
    private BluetoothSocket socket;

    //区分是供用户手动操作的测量，还是自动发起测量
    private int measureType = HANDLE_MEASYRE;
    private int pendingId;

    //超时时间记录
    private long connectTimeOutStartTime = 0;
    //设备是否已经超时
    private boolean isTimeOut = true;

    //获取MAC地址的方法枚举
    private BluetoothGetMacMethod method = BluetoothGetMacMethod.AUTO_GET;
    /**
     * Set through setMacAddressTmp, which also rebuilds device from it. saveTmp persists it under
     * AUTO_GET and then clears it.
     */
    private String macAddressTmp;
    //连接次数控制
    private AtomicInteger connectCount = new AtomicInteger(0);

    /**
     * AUTO_GET is the default; saveTmp only persists a temporary MAC under AUTO_GET.
     */
    public static enum BluetoothGetMacMethod {
        AUTO_GET, SCAN
    }

    //蓝牙模块类型，默认为0
    private int mBluetoothType = 0;

    /**
     *      蓝牙任务
     *
     * @param taskName                  蓝牙设备名
     * @param device                    蓝牙设备对象
     * @param bluetoothManager          蓝牙连接管理工具
     */
    public BluetoothConnectTask(String taskName, BluetoothDevice device,
                                BluetoothManager bluetoothManager) {
        // taskName must be non-null. Only "TKECG-70" and "TKECG_H01" get ECG binders; any other
        // name, including "TKBP-H01", gets the NIBP binder.
        this.taskName = taskName;
        this.device = device;
        this.manager = bluetoothManager;

        // The state machine gets a reference to this task, so the two are created together and
        // refer to each other.
        this.stateMachine = new BlueStateMachine(this);

        if (taskName.equals("TKECG-70")) {
            deviceStatus = new ECGDeviceStatusChange();
        } else if(taskName.equals("TKECG_H01")){
            deviceStatus = new SingleECGDeviceStatusChange();
        }else {
            deviceStatus = new NIBPDeviceStatusChange();
        }
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * 设置 蓝牙配置信息
     *
     * @param taskName 蓝牙任务名称
     */
    public void setTaskName(String taskName) {
        // Renaming later does not replace deviceStatus, but it does change equals, toString,
        // getBluetoothName and the key used by saveTmp.
        this.taskName = taskName;
    }


    /**
     * 获取 蓝牙设备
     *
     * @return 蓝牙设备
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 设置 蓝牙设备
     *
     * @param device 蓝牙设备
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
        // Logs an empty address when device is null.
        Log.e(TAG, "deviceAddress-->" + (device == null ? "" : device.getAddress()));
    }

    /**
     * 获取 蓝牙状态机
     *
     * @return 蓝牙状态机
     */
    public BlueStateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * 设置 蓝牙状态机
     *
     * @param stateMachine 蓝牙状态机
     */
    public void setStateMachine(BlueStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    /**
     * 获取 蓝牙数据采集线程
     *
     * @return 蓝牙数据采集线程
     */
    public BluetoothAcquisition getAcquisition() {
        return acquisition;
    }

    /**
     * 设置 蓝牙数据采集线程
     *
     * @param acquisition 蓝牙数据采集线程
     */
    public void setAcquisition(BluetoothAcquisition acquisition) {
        this.acquisition = acquisition;
    }

    /**
     * 获取 蓝牙数据解析对象
     *
     * @return 蓝牙数据解析对象
     */
    public IParser getiParser() {
        return iParser;
    }

    /**
     * 设置 蓝牙数据解析对象
     *
     * @param iParser 蓝牙数据解析对象
     */
    public void setiParser(IParser iParser) {
        this.iParser = iParser;
    }

    /**
     * 获取 状态机当前状态
     *
     * @return 状态机当前状态
     */
    public BlueState getState() {
        // Returns null when no state machine has been set.
        if (stateMachine == null) {
            return null;
        }
        return stateMachine.getCurState();
    }


    /**
     * 获取 蓝牙连接socket
     *
     * @return 蓝牙连接原生socket
     */
    public BluetoothSocket getSocket() {
        return socket;
    }

    /**
     * 设置 蓝牙连接socket
     *
     * @param socket 蓝牙连接原生socket
     */
    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    /**
     * 得到Mac地址
     *
     * @return 蓝牙设备Mac地址
     */
    public String getMacAddress() {
        // Returns null when no device has been set.
        if (device == null) {
            return null;
        }
        return device.getAddress();
    }

    @Override
    public String toString() {
        // Indexes 0, 1 and 4 are read from the device string array, so it needs at least five
        // entries. Names other than the three checked give null.
        String[] devices = DfthMonitorApplication.getStringArrayRes(R.array.device);
        if (taskName.equals("TKECG-70")) {
            return devices[0];
        } else if (taskName.equals("TKBP-H01")) {
            return devices[1];
        } else if (taskName.equals("TKECG_H01")) {
            return devices[4];
        }
        return null;
    }

    /**
     * 获取 超时时间记录
     *
     * @return 超时时间记录
     */
    public long getConnectTimeOutStartTime() {
        // Starts at 0 and changes only through the setter.
        return connectTimeOutStartTime;
    }

    /**
     * 设置 超时时间记录
     *
     * @param connectTimeOutStartTime 超时时间记录
     */
    public void setConnectTimeOutStartTime(long connectTimeOutStartTime) {
        this.connectTimeOutStartTime = connectTimeOutStartTime;
    }

    /**
     * 获取 蓝牙管理器
     *
     * @return 蓝牙管理器
     */
    public BluetoothManager getManager() {
        return manager;
    }

    /**
     * 设置 蓝牙管理器
     *
     * @param manager 蓝牙管理器
     */
    public void setManager(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean equals(Object o) {
        // o is cast without a check, so it must be a non-null BluetoothConnectTask. Two tasks with
        // the same name count as equal even with different devices.
        BluetoothConnectTask c = (BluetoothConnectTask) o;
        if (c.taskName.equals(this.taskName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取 pendingId
     *
     * @return pendingId
     */
    public int getPendingId() {
        return pendingId;
    }


    /**
     * 设置 pendingId
     *
     * @param pendingId pendingId
     */
    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    /**
     * 设备是否已经超时
     *
     * @return 是否超时标志位
     */
    public boolean isTimeOut() {
        // Starts true and changes only through setTimeOut.
        return isTimeOut;
    }

    /**
     * 设置设备的超时状态标志位
     *
     * @param isTimeOut 是否超时
     */
    public void setTimeOut(boolean isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    /**
     * 该设备是否已经连接成功
     *
     * @return 是否已经连接
     */
    public boolean isConnected() {
        // Connected means the current state equals the shared BlueStateMachine.stateConnected. The
        // current state must be non-null whenever a state machine is present.
        if (stateMachine != null && stateMachine.getCurState().equals(BlueStateMachine.stateConnected)) {
            return true;
        }
        return false;
    }


    /**
     * Chosen by the constructor from the task name, and replaceable through setDeviceStatus.
     */
    private DeviceStatusChange.MeasureBind deviceStatus;

    public DeviceStatusChange.MeasureBind getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatusChange.MeasureBind deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * 获取MAC地址的方式
     *
     * @return 自动获取/扫描获取
     */
    public BluetoothGetMacMethod getMethod() {
        return method;
    }

    /**
     * 设置获取MAC地址的方式
     *
     * @param method 自动获取/扫描获取
     */
    public void setMethod(BluetoothGetMacMethod method) {
        this.method = method;
    }

    public String getMacAddressTmp() {
        return macAddressTmp;
    }

    public void setMacAddressTmp(String macAddressTmp) {
        this.macAddressTmp = macAddressTmp;
        // device follows the temporary address, so a new MAC also replaces the device object.
        device = BtAutoConnect.createDevice(macAddressTmp);
    }

    public void saveTmp() {
        // A non-null temporary MAC is written under the task name as key, task 3 is sent through
        // SendTaskManager, and the value is cleared, so a second call does nothing. Under SCAN the
        // value is neither saved nor cleared.
        if (method.equals(BluetoothGetMacMethod.AUTO_GET)
                && macAddressTmp != null) {
            SharedPreferences sp = DfthMonitorApplication.getDefaultPreferences();
            sp.edit().putString(taskName, macAddressTmp).commit();

            SendTaskManager.getInstance(null).sendTask(3, null);
            macAddressTmp = null;
        }
    }


    public String getBluetoothName() {
        // "TKECG-70" maps to "DFTHECG", "TKBP-H01" to "TKBPH01" and "TKECG_H01" to "TKECGH01"; any
        // other name gives null.
        if (taskName.equals("TKECG-70")) {
            return ECG_BLUE_NAME;
        } else if (taskName.equals("TKBP-H01")) {
            return TKBP_BLUE_NAME;
        } else if (taskName.equals("TKECG_H01")) {
            return TKECGH01_BLUE_NAME;
        }
        return null;
    }

    //获取蓝牙连接次数
    public int getConnectCount() {
        // Stored in an AtomicInteger, so reads and writes from different threads see the latest
        // value.
        return connectCount.get();
    }

    //设置蓝牙连接次数
    public void setConnectCount(int count) {
        this.connectCount.set(count);
    }

    /**
     * @return 蓝牙设备模块类型
     */
    public int getBluetoothType() {
        // Defaults to 0 until setBluetoothType is called.
        return mBluetoothType;
    }

    /**
     * 设置蓝牙设备内置模块类型
     *
     * @param mBluetoothType 蓝牙设备模块类型
     */
    public void setBluetoothType(int mBluetoothType) {
        this.mBluetoothType = mBluetoothType;
    }

    /**
     * 获取测量类型，区分是供用户手动操作的测量，还是自动发起测量
     */
    public int getMeasureType() {
        // Defaults to HANDLE_MEASYRE (100); AUTO_MEASURE (101) marks an automatically started
        // measurement.
        return measureType;
    }

    /**
     * 设置测量类型，区分是供用户手动操作的测量，还是自动发起测量
     */
    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }


}
