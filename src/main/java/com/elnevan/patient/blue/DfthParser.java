/*
 * Reassembles the byte stream from a Bluetooth acquisition into frames that start with 0x55 0xAA,
 * acts on each frame by its command byte, and turns device payloads into measurement data or app
 * events. parse appends incoming bytes to a 4096-byte buffer, and _parse_package recursively
 * consumes every complete frame and then moves any leftover bytes to the front. Data frames go
 * through _parse_data, which builds or extends _receive_data; the caller later takes that object
 * with get_receive_data, and both of these methods are synchronized with parse. While _state is
 * WAIT_SHOCK_HAND only the 0xA1 handshake reply is acted on; that reply records the device type
 * and makes startRepone queue time sync, version and status requests. Replies and queries go out
 * as Task objects through the acquisition, and a CAN_QUERY_RESULTS listener added in init and
 * removed in stop triggers a result query.
 */
package com.elnevan.patient.blue;

import android.util.Log;

import com.elrinex.tkecg.sport.SportLocal;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BpData;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.NIBPUtils;
import com.elnevan.patient.api.Task;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGUtils;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.elnevan.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 协议解析
 *
 */
public class DfthParser implements IParser, NotifyInterface {
    private final String tag = DfthParser.class.getSimpleName();


    private BluetoothConnectTask bluetoothConnectTask;
    /**
     * Every outgoing task goes through this acquisition, and its current process, when present,
     * supplies the data object that ECG and waveform packets accumulate into.
     */
    private BluetoothAcquisition _acq;

    public static final int DEVICE_NONE = 0;    ///< 未获取到设备类型
    public static final int DEVICE_ECG = 1;     ///< 心电设备
    public static final int DEVICE_BP = 2;      ///< 血压设备
    /**
     * Besides DEVICE_ECG, this is the only device type whose 0xD0 version reply is stored, under
     * bp_machine_version.
     */
    public static final int DEVICE_TKBPBP_H01 = 6;  ///<新设备，BP的无创血压

    /**
     * While the state is WAIT_SHOCK_HAND, _parse_package dispatches only command 0xA1; other
     * frames are consumed without effect.
     */
    public static final int WAIT_SHOCK_HAND = 1; ///< 等待握手
    public static final int SHOCK_HAND_OK = 2;  ///< 已经握手


    /**
     * Last battery level reported in a device_battery event; starts at 1, so a first report of
     * level 1 raises no event.
     */
    private int battery_type = 1;
    /**
     * Measurement object built up across data frames; get_receive_data hands it out and sets it
     * back to null.
     */
    private IData _receive_data = null;
    /**
     * Receive buffer; bytes between _start and _end are unparsed, and a chunk that does not fit
     * makes parse throw and reset it.
     */
    byte[] _bytes = null;
    /**
     * _start marks the first unparsed byte and _end is one past the last received byte; after each
     * pass they are rebased so _start is 0.
     */
    int _start = 0;
    int _end = 0;

    /**
     * Counts commands sent; the reply frames built here carry the device's sequence number, not
     * this one.
     */
    short _seq_id = 0;

    private int _state = WAIT_SHOCK_HAND;

    /**
     * Time in milliseconds of the last complete frame, refreshed for every frame, not only 0x06
     * heartbeats.
     */
    private long _prev_heartbeat = 0;

    /**
     * Filled from the first payload byte of the handshake reply; it selects where the version
     * string is stored and is sent with battery events.
     */
    private int _device_type = DEVICE_NONE;
    /**
     * Passed as the initial data of a newly created ECG target in _parse_data, and set to null
     * when a patient ECGData is handed out.
     */
    private BinMatrix<Short> binMatrix;


    @Override
    public int get_device_type() { return _device_type; }


    /**
     * The acquisition is taken from the task once; init must run before parse so the buffer
     * exists.
     */
    public DfthParser (BluetoothConnectTask task) {
        bluetoothConnectTask = task;
        _acq = task.getAcquisition();
        init();
    }

    private void init()
    {
        // 4096 bytes is the ceiling on unparsed data; frames longer than 1000 by their length
        // field are dropped anyway.
        _bytes = new byte[4096];
        _start = 0;
        _end = 0;


        // Registration is undone in stop; while registered, each CAN_QUERY_RESULTS event calls
        // notifyView.
        HandlerManager.getManager().addEventListener(this, "CAN_QUERY_RESULTS");

    }

    /**
     * 发送命令
     *
     * @param bytes
     */
    private void _send_command(byte[] bytes) {
        // Wraps raw frame bytes in a Task and queues it on the acquisition; nothing is sent
        // directly from this class.
        Task task = new Task(bytes);
        _acq.send_task(task);
        _seq_id++;
    }

    /**
     * 解析
     *
     * @param bytes
     * @param start
     * @param end
     */
    @Override
    public synchronized int parse(byte[] bytes, int start, int end) {
        // Copies the new chunk after _end and parses everything buffered; returns 1 if any data
        // frame was decoded, 0 if only an unknown data type was seen, else -1.
        int ret;
        try {
            System.arraycopy(bytes, start, _bytes, _end, end - start);
            _end += end - start;
            ret = _parse_package();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a chunk overflowing the 4096-byte buffer or a malformed
            // payload read out of range, drops all buffered bytes, so the stream resumes at the
            // next header.
            _end = 0;
            _start = 0;
            ret = -1;
        }
        return ret;
    }


    /**
     * 解析数据包
     *
     */
    private int _parse_package()
    {
        // Frame layout as read here: 0x55 0xAA, a 2-byte length counting itself, 2-byte sequence,
        // 1-byte command, payload and a trailing checksum byte, so a frame spans length + 3 bytes;
        // the checksum is not verified on receive.
        short data_len = 0;
        int ret = -1;

        int curren_length = _end - _start;
        // Four bytes are the least needed to hold the header and the length field.
        if (curren_length < 4) {
            // 无法解析
            return ret;
        }

        boolean check_noise = false;
        int data_start = _start;
        // 删除噪声
        for (int i = _start; i < _end; ++i) {
            // Scans for the 0x55 0xAA header; bytes before it are skipped once _start moves past
            // this frame.
            if (_bytes[i] == 0x55 && _bytes[i+1] == (byte) 0xAA) {
                check_noise = true;
                data_start = i;
                break;
            }
        }

        // With no header and more than 10 bytes buffered, everything is discarded; with 10 or
        // fewer the code goes on reading from _start.
        if (!check_noise  && _end > 10) {
            // 未发现正确的数据包头
            _end = 0;
            _start = 0;
            return ret;
        }

        // 如果有新的数据, 且当前剩余数据大于最小值, 则解析
        curren_length = _end - data_start;
        // Example: a 9-byte SOS frame carries length 6, so at least 6 + 3 = 9 bytes must be
        // buffered from data_start.
        data_len = MathUtils.bytes2short(_bytes, data_start + 2, true);
        if (data_len < 0) {
            // 长度原因
            return ret;
        }

        // An incomplete frame returns -1 and leaves _start and _end untouched so the next parse
        // call can complete it.
        if (curren_length < data_len + 3) {
            // 长度未达到
            return ret;
        }


        // A declared length above 1000 that is already fully buffered empties the whole buffer
        // rather than skipping one frame.
        if (data_len > 1000) {
            // 长度太长
            _start = 0;
            _end = 0;
            return ret;
        }

        int command_start = data_start + 2;
        // command_start equals data_start + 2, so this reads the same length field again; offsets
        // below are relative to it.
        data_len = MathUtils.bytes2short(_bytes, command_start, true);
        if (data_len < 0) {
            // 长度原因
            return ret;
        }

        if (curren_length < data_len + 3) {
            return ret;
        }

        // 序号
        short seq_id = MathUtils.bytes2short(_bytes, command_start + 2, true);
        // 命令
        byte c = _bytes[command_start + 4];

        // Masking with 0xFF makes commands 0x80 and above, such as 0xA1 or 0xD5, compare as
        // positive ints against the case labels.
        int command = c & 0xFF;


        // Any complete frame counts as a sign of life, which is why 0x06 only repeats this update.
        set_prev_heartbeat(System.currentTimeMillis());
        Log.i(this.getClass().getSimpleName(),"command c:"+StringUtils.bytesToHexString(c)+", seq_id:"+ seq_id + ", command:" + Integer.toHexString(command)+ ", _state:" + _state);
        // 等待握手时只处理握手返回
        if (_state != WAIT_SHOCK_HAND || command == 0xA1) {
            // Frames rejected by the state check are still consumed, because _start is advanced
            // after this block in every case.
            switch (command) {
                // Only this branch can set ret to a non-negative value; all other commands leave
                // it at -1.
                case 0x01:
                    // 数据
                    ret = _parse_data(_bytes, command_start + 5, _end);
                    break;

                case 0x02: {
                    // 导联脱落
                    short ecg_out_lead = MathUtils.bytes2short(_bytes, command_start + 5, true);
                    int press = 0;
                    int limb = 0;
                    // Ten flags are sent with the event; the bit-to-index map below sets every
                    // index except 1.
                    boolean[] bytes = new boolean[10];

                    for (int i = 0; i < 16; i++) {
                        // ecg_out_lead is sign-extended to int, so bit 15 still reaches the low
                        // bit here; % 2 is -1 for negative values, which also counts as set.
                        int isLead = ecg_out_lead >> i;
                        if (isLead % 2 != 0) {
                            //表示脱落
                            switch (i) {
                                case 0:     //top
                                    bytes[0] = true;
                                    break;
                                case 1:     //左手
                                    limb = 1;
                                    bytes[2] = true;
                                    break;

                                case 2:     //左腿
                                    press = 1;
                                    bytes[3] = true;
                                    break;
                                case 8:
                                    bytes[4] = true;
                                    break;
                                case 11:     //v1
                                    bytes[5] = true;
                                    break;

                                case 12:     //v2
                                    bytes[6] = true;
                                    break;

                                case 13:     //v3
                                    bytes[7] = true;
                                    break;
                                case 14:     //v4
                                    bytes[8] = true;
                                    break;
                                case 15:     //v5
                                    bytes[9] = true;
                                    break;

                            }
                        }
                    }

                    // Limb flags take priority: bits 1 and 2 together, or bit 1 alone, leave index
                    // 2 set after clearBoolean; bit 2 alone leaves index 3. Example: mask 0x0806
                    // (bits 1, 2, 11) ends with index 2 set after the clearBoolean call.
                    if (press == 1 && limb == 1) {
                        ECGUtils.clearBoolean(bytes, false);
                        bytes[2] = true;
                    } else if (bytes[3]) {
                        ECGUtils.clearBoolean(bytes, false);
                        bytes[3] = true;
                    } else if (bytes[2]) {
                        ECGUtils.clearBoolean(bytes, false);
                        bytes[2] = true;
                    }

                    // Sent for every 0x02 frame, even when no bit is set, so listeners also learn
                    // that all leads are attached.
                    HandlerEvent handlerEvent3 = new HandlerEvent("ecg_leader_out", 0, bytes);
                    HandlerManager.getManager().sendEvent(handlerEvent3);
                }
                break;

                case 0x03: {
                    // SOS
                    byte sos = _bytes[command_start + 5];

                    //先回包
                    _response_sos(seq_id, c, sos);
                    // The acknowledgement is queued before the alert so the device gets its reply
                    // even if the TCP task is slow; only a value of 1 raises the alert.
                    if (sos == 1) {
                        TCPServiceShowHandle.getHandle().sendTask(102, null);
                    }
                }
                break;

                case 0x04: {
                    // 电量
                    int batteryLevel = _bytes[command_start + 5] & 0xFF;
                    //不是一样的才要触发
                    if (batteryLevel != battery_type) {
                        // Unsigned battery level; an event is raised only when it differs from the
                        // last one, with the device type alongside.
                        battery_type = batteryLevel;
                        HandlerEvent handlerEvent = new HandlerEvent("device_battery", 0, new int[]{_device_type, battery_type});
                        HandlerManager.getManager().sendEvent(handlerEvent);
                    }
                }
                break;

                case 0x05: {
                    // 关机
                    HandlerEvent event_power_off = new HandlerEvent("device_shut_down", 0, bluetoothConnectTask.getStateMachine());
                    // Carries the connection's state machine so the listener can act on this link.
                    HandlerManager.getManager().sendEvent(event_power_off);
                }
                break;

                case 0x06:
                    // 心跳
                    set_prev_heartbeat(System.currentTimeMillis());
                    break;

                // Both codes end a blood pressure measurement with the localized failure text as
                // the event payload.
                case 0x07:
                case 0x09: {
                    //血压测量出错，请重测
                    HandlerEvent handlerEvent3 = new HandlerEvent("nibp_measure_stop", 0, DfthMonitorApplication.getStringRes(R.string.nibp_measure_failed));
                    HandlerManager.getManager().sendEvent(handlerEvent3);
                }
                break;

                case 0x08:
                    // Device request to begin planned blood pressure acquisition; no reply frame
                    // is sent.
                    _acq.start_plan_bp_acq();
                    break;

                case 0x0B: {
                    //有其他心电测量
                    HandlerEvent handlerEvent2 = new HandlerEvent("measure_forbidden", System.currentTimeMillis(), null);
                    // The event time is the phone's clock, not a value from the frame.
                    HandlerManager.getManager().sendEvent(handlerEvent2);
                }
                break;

                case 0xA1: {
                    // 只有在等待握手state的情况下,才会接收握手返回
                    if (_state == WAIT_SHOCK_HAND) {
                        // The state check makes a repeated 0xA1 a no-op, so startRepone runs once
                        // per handshake.
                        _set_state(SHOCK_HAND_OK);
                        // The byte is signed, so only values 0 to 127 can match the DEVICE_
                        // constants.
                        _device_type = _bytes[command_start + 5];

                        // The placeholder stays stored until the 0xD0 reply to the version query
                        // sent by startRepone overwrites it.
                        if (_device_type == DEVICE_ECG) {
                            // 先写入默认版本号
                            DfthMonitorApplication.getDefaultPreferences().edit().putString("ecg_machine_version", "V1.0.0").commit();
                        }

                        // Queues the post-handshake commands before listeners hear handshoock_ok.
                        startRepone();
                        HandlerEvent event = new HandlerEvent("handshoock_ok", 0, bluetoothConnectTask.getStateMachine());
                        HandlerManager.getManager().sendEvent(event);
                    }
                }
                break;

                case 0xC0: {
                    //开始血压测量
                    HandlerEvent handlerEvent = new HandlerEvent("nibp_measure_start", 0, null);
                    HandlerManager.getManager().sendEvent(handlerEvent);
                }
                break;

                case 0xC1: {
                    //结束测量
                    HandlerEvent handlerEvent = new HandlerEvent("nibp_measure_stop", 0, null);
                    HandlerManager.getManager().sendEvent(handlerEvent);
                }
                break;

                case 0xD0: {
                    // 版本号
                    int len = 0;
                    // Counts every non-zero byte of the 8-byte field, not only leading ones; for
                    // "V1.2.3" followed by two zero bytes len is 6.
                    for (int i = 0; i < 8; i++) {
                        if (_bytes[command_start + 5 + i] != 0) {
                            len += 1;
                        }
                    }
                    String version = "";
                    try {
                        // With an empty field len is 0 and an empty string is stored.
                        version = new String(_bytes, command_start + 5, len, "ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Devices other than DEVICE_ECG and DEVICE_TKBPBP_H01 have their version read
                    // and dropped.
                    if (_device_type == DEVICE_ECG)
                        DfthMonitorApplication.getDefaultPreferences().edit().putString("ecg_machine_version", version).commit();
                    else if (_device_type == DEVICE_TKBPBP_H01) {
                        DfthMonitorApplication.getDefaultPreferences().edit().putString("bp_machine_version", version).commit();
                    }
                }
                break;

                case 0xD1: {
                    // 计划下载完成
                    HandlerEvent handleEvent4 = new HandlerEvent("DOWNLOAD_PLAN_REPONE", System.currentTimeMillis(), 0);
                    HandlerManager.getManager().sendEvent(handleEvent4);
                }
                break;

                case 0xD4: {        //查询计划
                    MeasurePlanModel queryModel = new MeasurePlanModel();
                    // Payload: total count at +5, current count at +7, alarm time at +9, 4-byte
                    // start time at +11, then one 2-byte value per planned measurement from +15.
                    short totalCount = MathUtils.bytes2short(_bytes, command_start + 5, true);//总个数
                    short currentCount = MathUtils.bytes2short(_bytes, command_start + 7, true);//当前更新个数
                    short alarmTime = MathUtils.bytes2short(_bytes, command_start + 9, true);//警告时间
                    int startTime = MathUtils.bytes2int(_bytes, command_start + 11, true);//开始时间
                    // A negative totalCount makes this allocation throw, which parse catches by
                    // clearing the buffer.
                    short[] endTimes = new short[totalCount];

                    // j advances by the 2-byte field size, so j / 2 is the slot index; for
                    // totalCount 40 this reads offsets +15 to +93.
                    for (int j = 0; j < totalCount * 2; j += 2) {//解析间隔
                        endTimes[j / 2] = MathUtils.bytes2short(_bytes, (command_start + 15 + j), true);
                    }

                    queryModel.setStartTime(startTime, false);
                    queryModel.setAlarmTime(alarmTime);
                    queryModel.calcIntervalTimeByCounts(endTimes);
                    queryModel.setCurrentCount(currentCount);

                    // Only plans with 40 to 42 entries are passed on; any other count makes the
                    // manager stop the plan on the device.
                    if (totalCount >= 40 && totalCount <= 42) {
                        HandlerEvent handleEvent5 = new HandlerEvent("QUERY_MEASURE_PLAN", System.currentTimeMillis(), queryModel);
                        HandlerManager.getManager().sendEvent(handleEvent5);
                    } else {//计划个数不对,停用
                        MeasurePlanManager.getManager(null).sendStopPlan();
                    }
                }
                break;

                case 0xD5: {     //测量结果上传
                    // data_pos is the first payload byte; the result count is at data_pos + 1 and
                    // 13-byte records start at data_pos + 2.
                    int data_pos = command_start + 5;
                    MeasurePlanModel plan = MeasurePlanManager.getManager(null).getDefaultModel();
                    int user_id = UserManager.getUserManager().getDefaultUser().getmId();
                    // Signed byte, so a count above 127 reads as negative and the loop does not
                    // run.
                    int countResult = _bytes[data_pos + 1];//总共有几个结果

                    NibpData nibpData = new NibpData((byte) 10);
                    List<BpData> list = new ArrayList<>();
                    Log.e("DFTHPARGER", "countResult-->" + countResult);
                    boolean s = false;
                    for (int i = 0; i < countResult; i++) {
                        // Record layout: count at +0, time at +1..+4, systolic at +5, diastolic at
                        // +7, an unused value at +9 and heart rate at +11, so each record is 13
                        // bytes.
                        int count = _bytes[data_pos + 2 + i * 13];//-1 表示单次测量
                        // Device time is in seconds and is scaled to milliseconds below.
                        int measureTime = MathUtils.bytes2int(_bytes, data_pos + 3 + i * 13, true);//测量时间

                        short[] bpValue = new short[4];
                        bpValue[0] = MathUtils.bytes2short(_bytes, data_pos + 1 + 6 + i * 13, true);
                        bpValue[1] = MathUtils.bytes2short(_bytes, data_pos + 1 + 8 + i * 13, true);
                        bpValue[2] = MathUtils.bytes2short(_bytes, data_pos + 1 + 10 + i * 13, true);
                        bpValue[3] = MathUtils.bytes2short(_bytes, data_pos + 1 + 12 + i * 13, true);//心率

                        BpData data = new BpData();
                        data.setSsy(bpValue[0]);
                        data.setSzy(bpValue[1]);

                        data.setBeat(bpValue[3]);
                        // A count of -1 marks a single measurement; any other count is stored as
                        // 1.
                        data.setIsSingle(count == -1 ? -1 : 1);
                        data.setMeasureTime(measureTime * 1000L);
                        int plan_id;
                        // With the plan running every result belongs to it; otherwise single
                        // measurements get plan id -1 and the rest keep the plan id.
                        if (plan.isRun()) {
                            plan_id = plan.getId();
                        } else {
                            if (count == -1) {
                                plan_id = (-1);
                            } else {

                                plan_id = plan.getId();
                            }
                        }

                        data.setPlan_id(plan_id);

                        data.setUser_id(user_id);

                        list.add(data);
                        // Overwritten on each pass, so only the last record decides whether the
                        // plan is marked as collected.
                        if (count == plan.getTotalCount() || !plan.isRun()) {
                            s = true;
                        } else {
                            s = false;
                        }
                    }
                    for (BpData data : list) {
                        Log.e("DFTHPARGER", "value-->" + data.getSsy() + "--count--->" + data.getIsSingle());
                    }
                    if (list.size() > 0) {
                        // BpData's own ordering is applied before the list is stored.
                        Collections.sort(list);
                        nibpData.setData(list);
                        // The result set is written both to the database and to NIBPUtils; nothing
                        // is stored when no record was read.
                        DataBaseImpl.getDatabase().addNibpData(nibpData);
                        NIBPUtils.addNibpData(nibpData);
                    }
                    Log.e("DFTHPARGER", "s-->" + s);
                    // Marks the plan's data as fetched and re-checks all plans after the last
                    // planned result or whenever the plan is not running.
                    if (s) {
                        plan.setIsGetPlanData(1);
                        MeasurePlanManager.getManager(null).updateMeasurePlan(plan);
                        MeasurePlanManager.getManager(null).checkAllPlan();
                    }
                }
                break;

                // Device-initiated request; the answer arrives later as a 0xD4 frame.
                case 0xD8: {
                    // 查询计划
                    Task task = TaskCreator.createQueryPlan();
                    _acq.send_task(task);
                }
                break;

                default:
                    break;
            }
        }
        // command_start + data_len + 1 equals data_start + data_len + 3, the byte after the
        // checksum; for the 9-byte SOS frame at 0 this is 9.
        _start = command_start + data_len + 1;
        // Recursion parses the next buffered frame; depth grows by one per complete frame in the
        // buffer, and an incomplete tail returns -1 without changing _start.
        int ret2 = _parse_package();

        // Combines results so that one decoded data frame anywhere in the batch makes the whole
        // call report 1.
        ret = Math.max(ret, ret2);

        // 移除过期包
        if (_start == _end) {
            // Fully consumed buffers are reset; otherwise the unparsed tail is moved to index 0,
            // which is a self-copy when a deeper call already rebased it.
            _end = 0;
            _start = 0;
        } else {
            int diff = _end - _start;
            // A negative diff can occur only if a frame's end passed _end; then _end becomes 0 and
            // the buffer is emptied.
            if (diff > 0 && diff < _bytes.length) {
                System.arraycopy(_bytes, _start, _bytes, 0, diff);
            }
            _start = 0;
            _end = (diff > 0) ? diff : 0;
        }


        return ret;
    }

    /**
     * 返回命令
     *
     * @param seq_id 命令序号
     * @param command 命令
     * @param val
     */
    private void _response(short seq_id, byte command, byte val) {
        // Builds a 9-byte frame: header, length 6, the device's sequence number, the echoed
        // command, one value byte and the checksum.
        byte[] bytes = new byte[9];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        // 长度
        short len = 6;
        MathUtils.short2bytes(len, bytes, 2, true);
        MathUtils.short2bytes(seq_id, bytes, 4, true);
        bytes[6] = command;
        bytes[7] = val;
        bytes[8] = 0;
        for (int i = 0; i < len; ++i) {
            // Sums bytes 2 to 7 with byte wraparound. Example: length 6, seq 1, command 0x03,
            // value 1 gives 6 + 1 + 3 + 1 = 11 whatever the byte order of the fields.
            bytes[8] += bytes[i+2];
        }
        this._send_command(bytes);
    }
    /**SOS暂时分开此处理
     *
     * @param seq_id
     * @param command
     * @param val
     */
    private void _response_sos(short seq_id, byte command, byte val) {
        // Builds the same 9-byte frame layout as _response; parse uses it for the SOS
        // acknowledgement.
        byte[] bytes = new byte[9];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        // 长度
        short len = 6;
        MathUtils.short2bytes(len, bytes, 2, true);
        MathUtils.short2bytes(seq_id, bytes, 4, true);
        bytes[6] = command;
        bytes[7] = val;
        bytes[8] = 0;
        for (int i = 0; i < len; ++i) {
            bytes[8] += bytes[i+2];
        }
        this._send_command(bytes);
    }




    /**
     * 解析数据
     *
     * @param arr
     * @param start
     * @param end
     * @return
     */
    private int _parse_data(byte[] arr, int start, int end) {
        // start points at the payload, whose first byte selects the data type; returns 1 for every
        // handled type and 0 otherwise, and end is not read.
        int ret = 0;
        byte type = arr[start];
        switch (type) {
            case 0x01: {
                // 单导或十二导心电数据
                byte channel = arr[start + 9];
                // A new ECG target is created only when none is pending; a running process's data
                // object is preferred, otherwise channel 1 picks one ECGData class and any other
                // channel the patient one.
                if (_receive_data == null) {
                    if (_acq.getProcess() == null) {
                        if (channel == 1) {
                            _receive_data = new ECGData();
                        }else {
                            _receive_data = new com.elnevan.patient.measure.ecg.ECGData();
                        }
                    }
                    else {
                        _receive_data = _acq.getProcess().getData();
                    }
                    _receive_data.setData(binMatrix);
                }
                // Payload: ADC unit as a 4-byte float at +5, channel count at +9, sample count at
                // +10 and 2-byte samples from +12.
                float adunit = MathUtils.bytes2float(arr, start + 5, true);
                short size = MathUtils.bytes2short(arr, start + 10, true);
                BinMatrix<Short> receive_data = null;
                int ao = 0;
                // Single channel: the inner loop runs once per sample since j steps by 2 from 0,
                // so sample i is read at start + 12 + 2i.
                if (channel == 1) {
                    receive_data = new BinMatrix<Short>(channel, size);
                    for (int i = 0; i < size; ++i) {
                        for (int j = 0; j < channel; j += 2) {
                            receive_data.set_element(j, i, MathUtils.bytes2short(arr, start + 12 + ao * 2, true));
                            ao += 1;
                        }
                    }
                }
                else if (channel == 8) {
                    // Eight channels arrive per sample interleaved, 16 bytes per sample, and are
                    // expanded into a 12-row matrix.
                    int real_channel = 12;
                    short[] receive_ecg = new short[8];
                    receive_data = new BinMatrix<Short>(real_channel, size);
                    for (int i = 0; i < size; ++i) {
                        for (int j = 0; j < channel; ++j) {
                            receive_ecg[j] = MathUtils.bytes2short(arr, start + 12 + ao * 2, true);
                            ao += 1;
                        }

                        // 数据解算
                        receive_data.set_element(0, i, receive_ecg[0]);
                        receive_data.set_element(1, i, receive_ecg[1]);
                        // Rows 2 to 5 are derived from channels 0 and 1 with integer math.
                        // Example: 100 and 300 give row 2 = 200, row 3 = -200, row 4 = 100 - 150 =
                        // -50, row 5 = 300 - 50 = 250.
                        receive_data.set_element(2, i, (short)(receive_ecg[1] - receive_ecg[0]));
                        receive_data.set_element(3, i, (short)(-(receive_ecg[1] + receive_ecg[0]) / 2));
                        receive_data.set_element(4, i, (short)(receive_ecg[0] - receive_ecg[1] / 2));
                        receive_data.set_element(5, i, (short)(receive_ecg[1] - receive_ecg[0] / 2));
                        // Rows 6 to 11 copy channels 2 to 7 unchanged.
                        receive_data.set_element(6, i, (short)(receive_ecg[2] - 0));
                        receive_data.set_element(7, i, (short)(receive_ecg[3] - 0));
                        receive_data.set_element(8, i, (short)(receive_ecg[4] - 0));
                        receive_data.set_element(9, i, (short)(receive_ecg[5] - 0));
                        receive_data.set_element(10, i, (short)(receive_ecg[6] - 0));
                        receive_data.set_element(11, i, (short)(receive_ecg[7] - 0));
                    }
                }
                // New samples are appended as columns to the pending matrix, which is rebuilt each
                // time; the adunit of the latest packet is set on the result. Example: 12x250
                // pending plus 50 samples becomes 12x300.
                if (_receive_data.getData() != null) {
                    BinMatrix<Short> old_data = ((BinMatrix<Short>)(_receive_data.getData()));
                    int col = old_data.col();
                    int row = old_data.row();
                    BinMatrix<Short> new_data =
                            new BinMatrix<Short>(row, col + size);
                    // Row count comes from the pending matrix, so a packet with a different
                    // channel layout would be read with the old row count.
                    for (int j = 0; j < col + size; ++j) {
                        for (int i = 0; i < row; ++i) {
                            if (j < col) new_data.set_element(i, j, old_data.get_element(i, j));
                            else
                                new_data.set_element(i, j, receive_data.get_element(i, j - col));
                        }
                    }
                    _receive_data.setData(new_data);
                }
                else {
                    _receive_data.setData(receive_data);
                }
                ((BinMatrix)(_receive_data.getData())).set_adunit(adunit);
                ret = 1;
            }
            break;
            case 0x02: {
                // 血压结果
                short[] bp = new short[4];
                // Payload: 4-byte time in seconds at +1, systolic at +5, diastolic at +7, an
                // unused value at +9 and heart rate at +11.
                bp[0] = MathUtils.bytes2short(arr, start + 1 + 4, true);
                bp[1] = MathUtils.bytes2short(arr, start + 1 + 6, true);
                bp[2] = MathUtils.bytes2short(arr, start + 1 + 8, true);
                bp[3] = MathUtils.bytes2short(arr, start + 1 + 10, true);
                BpData result = new BpData();
                result.setMeasureTime(MathUtils.bytes2int(arr, start + 1, true) * 1000L);
                result.setSsy(bp[0]);
                result.setSzy(bp[1]);
                result.setBeat(bp[3]);
                result.setIsSingle(BpData.SINGLE_MEASURE);
                result.setPlan_id(-1);
                result.setUser_id(UserManager.getUserManager().getDefaultUser().getmId());
                List<BpData> results = new ArrayList<>();
                results.add(result);
                // Replaces any pending data, including an unfinished ECG matrix, with a
                // single-result blood pressure set.
                _receive_data = new NibpData((byte) 10);
                _receive_data.setData(results);
                ret = 1;
            }
            break;
            case 0x03: {
                // Length at +1 followed by len + 1 values; for len 2 values are read at +3, +5 and
                // +7.
                short len = MathUtils.bytes2short(arr, start + 1, true);
                // A negative length makes this allocation throw, which parse catches by clearing
                // the buffer.
                short[] l = new short[len + 1];
                for (int i = 0; i <= len; ++i) {
                    l[i] = MathUtils.bytes2short(arr, start + 3 + i * 2, true);
                }
                _receive_data = new NibpData((byte) 11);
                _receive_data.setData(l);

                ret = 1;
            }
            break;

            case 0x07: {
                //BP压力
                short len = MathUtils.bytes2short(arr, start + 1, true);
                short[] l = new short[len + 1];
                for (int i = 0; i <= len; ++i) {
                    l[i] = MathUtils.bytes2short(arr, start + 3 + i * 2, true);
                }
                // Same reading as type 0x03, but the values are wrapped as the pressure array of
                // one BpData under NibpData type 11.
                _receive_data = new NibpData((byte) 11);
                List<BpData> list = new ArrayList<>();
                BpData data = new BpData();
                data.setPress(l);
                list.add(data);
                _receive_data.setData(list);

                ret = 1;
            }
            break;
            case 0x08: {     //测量结果
                // Same 13-byte record layout as command 0xD5, counted from the type byte; the
                // results become _receive_data instead of being stored directly.
                MeasurePlanModel plan = MeasurePlanManager.getManager(null).getDefaultModel();
                int user_id = UserManager.getUserManager().getDefaultUser().getmId();
                // Reads the shared buffer directly, which is the same array parse passes in as
                // arr.
                int countResult = _bytes[start + 1];//总共有几个结果

                NibpData nibpData = new NibpData((byte) 10);
                List<BpData> list = new ArrayList<>();
                boolean s = false;
                for (int i = 0; i < countResult; i++) {
                    int count = _bytes[start + 2 + i * 13];//-1 表示单次测量
                    int measureTime = MathUtils.bytes2int(_bytes, start + 3 + i * 13, true);//测量时间

                    short[] bpValue = new short[4];
                    bpValue[0] = MathUtils.bytes2short(_bytes, start + 1 + 6 + i * 13, true);
                    bpValue[1] = MathUtils.bytes2short(_bytes, start + 1 + 8 + i * 13, true);
                    bpValue[2] = MathUtils.bytes2short(_bytes, start + 1 + 10 + i * 13, true);
                    bpValue[3] = MathUtils.bytes2short(_bytes, start + 1 + 12 + i * 13, true);//心率

                    BpData data = new BpData();
                    data.setSsy(bpValue[0]);
                    data.setSzy(bpValue[1]);

                    data.setBeat(bpValue[3]);
                    data.setIsSingle(count == -1 ? -1 : 1);
                    data.setMeasureTime(measureTime * 1000L);
                    int plan_id;
                    if (plan.isRun()) {
                        plan_id = plan.getId();
                    } else {
                        if (count == -1) {
                            plan_id = (-1);
                        } else {

                            plan_id = plan.getId();
                        }
                    }

                    data.setPlan_id(plan_id);

                    data.setUser_id(user_id);

                    list.add(data);
                    if (count == plan.getTotalCount() || !plan.isRun()) {
                        s = true;
                    } else {
                        s = false;
                    }
                }
                // An empty result set leaves _receive_data null, so get_receive_data returns null
                // for this packet.
                if (list.size() > 0) {
                    Collections.sort(list);
                    nibpData.setData(list);
                    _receive_data = nibpData;
                } else {
                    _receive_data = null;
                }
                if (s) {
                    plan.setIsGetPlanData(1);
                    MeasurePlanManager.getManager(null).updateMeasurePlan(plan);
                    MeasurePlanManager.getManager(null).checkAllPlan();
                }

                // The measurement-stop event is sent whether or not any result was read.
                HandlerEvent event = new HandlerEvent("nibp_measure_stop", 0, null);
                HandlerManager.getManager().sendEvent(event);
                ret = 1;
            }
            break;
            case 0x09: {
                // Reads len triples of 2-byte values from +4 into a local array, then falls
                // through to the waveform handling of 0x0A for the same payload.
                byte len = arr[start + 3];
                short[][] data = new short[3][len];
                for (int i = 0; i < len; ++i) {
                    data[0][i] = MathUtils.bytes2short(arr, start + 4 + i * 6, true);
                    data[1][i] = MathUtils.bytes2short(arr, start + 6 + i * 6, true);
                    data[2][i] = MathUtils.bytes2short(arr, start + 8 + i * 6, true);
                }
            }
            // 继续按波形数据处理
            case 0x0A: {
                //BP的波形
                if (_receive_data == null) {
                    // When no target is pending, a new ECGData or the process's data object is
                    // used with its data cleared, so samples start from an empty matrix.
                    if (_acq.getProcess() == null) {
                        _receive_data = new ECGData();
                    } else {
                        _receive_data = _acq.getProcess().getData();
                    }
                    _receive_data.setData(null);
                }
                // Each packet carries a fixed 50 samples of one row.
                BinMatrix<Short> receive_data = new BinMatrix<Short>(1, 50);
                // raw_WP is a baseline added to every unpacked sample.
                short raw_WP = MathUtils.bytes2short(arr, start + 1, true);
                // 每3个字节解出两个12位的采样值
                for (int i = 0, j = 0; i < 25; ++i, j += 3) {
                    byte val1 = arr[start + j + 3];
                    byte val2 = arr[start + j + 4];
                    byte val3 = arr[start + j + 5];
                    // Three bytes hold two 12-bit samples: bytes 0xAB, 0xCD, 0xEF give a = 0xDAB
                    // and b = 0xEFC before the baseline is added.
                    int a = (val1 & 0xFF) + ((val2 & 0xF) << 8);
                    int b = ((val2 & 0xF0) >> 4) + (((val3 & 0xFF) << 4));

                    // Samples plus baseline are narrowed to short when stored.
                    a += raw_WP;
                    b += raw_WP;
                    receive_data.set_element(0, i * 2, (short) a);
                    receive_data.set_element(0, i * 2 + 1, (short) b);
                }
                // 加速度数据
                short[] l = new short[6];
                // Six 2-byte values follow the 75 packed bytes at +78; each group of three is
                // passed as a SportLocal with offset 0 and then 3.
                for (int i = 0; i < 6; ++i) {
                    l[i] = MathUtils.bytes2short(arr, start + 78 + i * 2, true);

                    if ((i + 1) % 3 == 0) {//每三个一组
                        // Only targets of the imported ECGData class receive motion data; other
                        // target types ignore it.
                        SportLocal local = new SportLocal(l, i - 2);
                        if (_receive_data instanceof ECGData) {
                            ((ECGData) _receive_data).setSportLocal(local);
                        }
                    }
                }
                // Appends the 50 new columns to any pending matrix as in the ECG case; the adunit
                // is fixed at 81.243 for these packets.
                if (_receive_data.getData() != null) {
                    //原有数据叠加
                    BinMatrix<Short> old_data = ((BinMatrix<Short>) (_receive_data.getData()));
                    int col = old_data.col();
                    int row = old_data.row();
                    BinMatrix<Short> new_data =
                            new BinMatrix<Short>(row, col + 50);
                    for (int j = 0; j < col + 50; ++j) {
                        for (int i = 0; i < row; ++i) {
                            if (j < col) new_data.set_element(i, j, old_data.get_element(i, j));
                            else
                                new_data.set_element(i, j, receive_data.get_element(i, j - col));
                        }
                    }
                    _receive_data.setData(new_data);
                } else {
                    _receive_data.setData(receive_data);
                }
                ((BinMatrix) (_receive_data.getData())).set_adunit(81.243f);
                ret = 1;
            }
            break;
            default:
                // Unknown data types leave _receive_data untouched and make parse report 0 unless
                // another frame reports 1.
                ret = 0;
                break;
        }
        return ret;
    }

    /**
     * 设置状态
     *
     * @param state
     */
    @Override
    public void _set_state(int state) { _state = state; }

    /**
     * 获取状态
     *
     * @return
     */
    @Override
    public int get_state() { return _state; }

    /**
     * 获取上次心跳
     *
     * @return
     */
    @Override
    public long get_prev_heartbeat() { return _prev_heartbeat; }

    /**
     * 设置上次心跳
     *
     * @param prev_heartbeat
     */
    @Override
    public void set_prev_heartbeat(long prev_heartbeat) { _prev_heartbeat = prev_heartbeat; }


    /**
     * 获取解析结果
     *
     * @return
     */
    @Override
    public synchronized IData get_receive_data() {
        // Hands the pending object to the caller and clears it, so each decoded result is returned
        // once and the next data packet starts a new target.
        IData ret;

        if (_receive_data instanceof com.elnevan.patient.measure.ecg.ECGData) {
            ret = (com.elnevan.patient.measure.ecg.ECGData) _receive_data;

            // For the patient ECGData, binMatrix is also cleared so the next new ECG target starts
            // from null data.
            binMatrix = null;
            _receive_data = null;
        }
        else {
            ret = _receive_data;
            _receive_data = null;
        }

        return ret;
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // 查询结果
        Task task = TaskCreator.createQueryMeasureResult();
        // Reacts to CAN_QUERY_RESULTS by asking the device for stored results, which come back as
        // 0xD5 frames; returning false leaves the event unconsumed as far as this code is
        // concerned.
        if(_acq!=null){
            _acq.send_task(task);
        }
        return false;
    }

    public void startRepone() {

        // Queues, in order: start of planned acquisition, time sync, version query and device
        // status check.
        if (_acq != null) {

            // 开始测量
            _acq.start_plan_bp_acq();
            // Current time in whole seconds since the epoch, narrowed to int for the sync task.
            int time =(int)(System.currentTimeMillis()/1000);
            Task task = TaskCreator.createSyncTimeTask(time);
            _acq.send_task(task);
            task = TaskCreator.createQueryVersion();
            _acq.send_task(task);
            task = TaskCreator.createCheckDeviceStatus();
            _acq.send_task(task);

        }
    }

    @Override
    public void stop() {
        // Undoes the registration made in init so notifyView is no longer called after the
        // connection ends.
        HandlerManager.getManager().removeListener(this, "CAN_QUERY_RESULTS");
    }

}
