/*
 * Builds the byte frames sent over TCP and wraps each in a task that carries a status string for
 * display. Every frame starts with the 56-byte header from _build_header, whose length field holds
 * the whole frame length, followed by a body specific to the message. The ECG frames share one
 * body: 10 date bytes, 8 time bytes, one heart-rate byte, a 16-byte beat summary from getSendByte,
 * then the sample block from getEcgDataBuffer. All multi-byte numbers follow the static LE flag,
 * which TCPNetworkTask.getTaskType also uses to read the message id back, so changing the flag
 * affects both writing and reading.
 */
package com.elnevan.patient.connect.tcp;

import android.util.Log;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.mobliemonitor.measure.ecg.Utils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.NetworkSend;
import com.elnevan.patient.connect.NetworkTaskFactory;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGServiceStrategy;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class TcpByteSend extends NetworkSend<TCPNetworkTask> {

	public static final String TAG = "TcpByteSend";

	public static final String SEQ = "seq";
	
	/**
	 * Shared by all instances and advanced once per header, starting from 0; it is never reset and
	 * wraps on int overflow.
	 */
	private static int _seq_id = 0;

	private int _msg_ver = 0x100;
	private String _msg_dev;
	private String _username;

	/**
	 * Equals the sum of the header fields, 4+4+4+20+20+4; every frame size below is computed on
	 * top of it.
	 */
	public static int HEADER_LEN=56;

	// 大小端的协商
	public static boolean LE = false;// true = little endian, false = big endian

	/**
	 * 构建header自定义个数据。
	 * 
	 * @param len
	 *            总协议长度
	 * @param msg_id
	 *            协议标记
	 * @param data
	 *            缓冲区
	 * @param off
	 *            偏移地址
	 * @return 头部结束后的偏移地址
	 */
	private int _build_header(int len, int msg_id, byte[] data, int off) {

		int offset = off;
		byte[] str;
		int len2;
		// Device and username are fetched again on every call, so each header reflects the current
		// default user.
		_msg_dev = NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().getDev();
		_username = UserManager.getUserManager().getDefaultUser().getUserName();
		// Length
		MathUtils.int2bytes(len, data, offset, LE);
		offset = offset + 4;
		// Msg ID
		MathUtils.int2bytes(msg_id, data, offset, LE);
		offset = offset + 4;
		// Seq
		MathUtils.int2bytes(_seq_id++, data, offset, LE);
		offset = offset + 4;
		// Dev
		str = _msg_dev.getBytes();
		// The device name uses the default charset and is cut to 20 bytes; a shorter name leaves
		// the rest of the field as zeros from the fresh array.
		len2 = str.length > 20 ? 20 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset = offset + 20;
		// Username
		try {
			// If GB2312 is unavailable, the username field stays zero, but the offset still
			// advances by 20, so later fields keep their fixed positions.
			str = _username.getBytes("GB2312");
			len2 = str.length > 20 ? 20 : str.length;
			System.arraycopy(str, 0, data, offset, len2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		offset = offset + 20;

		// 协议版本
		// Version
		MathUtils.int2bytes(_msg_ver, data, offset, LE);
		offset = offset + 4;

		return offset;// header -- 4 4 4 20 20 4
	}

	
	/**
	 * 获取测试消息
	 */
	public TCPNetworkTask getTestInfoMessage(){
		// A header-only frame, so the length field equals HEADER_LEN.
		int len = HEADER_LEN;
		// 生成缓存
		byte[] data = new byte[len];

		// 协议标记
		int msg_id = 268435458;

		// 生成协议头部信息
		_build_header(len, msg_id, data, 0);

		TCPNetworkTask task = new TCPNetworkTask(data, null);
		
		return task;
	}
	
	public TCPNetworkTask getSendEcgExceptionMessage(ECGData ecgData, 
			ECGServiceStrategy.ECG_TYPE type, long measureTime){
		
		byte[] ecg_data = getEcgDataBuffer(ecgData);

		// 生成缓存
		int len = ecg_data.length + 20 + TcpByteSend.HEADER_LEN + 15;
		byte[] data = new byte[len];

		// 协议标记
		int msg_id = 268435463;

		// 生成协议头部信息
		int offset = _build_header(len, msg_id, data, 0);

        // The date and time fields describe the moment the frame is built; longer strings are cut
        // to fit their fields.
        Date now = new Date();

        byte[] str;
        int len2;
        // 测量时间
        str = Utils.getDateString(now).getBytes();// 10 Bytes : yyyy-mm-dd
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 10;
		
		str = Utils.getTimeString(now).getBytes();// 8 Bytes : hh:mi:ss
		len2 = str.length > 8 ? 8 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 8;
        
        // 心率
        data[offset++] = (byte)ecgData.get_hr();
        // beat数据
        str = getSendByte(ecgData.get_cur_beat()[0]);
        // Only the first entry of get_cur_beat is encoded; the cast above keeps the low 8 bits of
        // the heart rate, so 200 is sent as the byte 0xC8.
        System.arraycopy(str, 0, data, offset, 16);
        offset += 16;
		
        System.arraycopy(ecg_data, 0, data, offset, ecg_data.length);
        
        Log.e(TAG, "ecg_task--->" + data.length);
        TCPNetworkTask task = new TcpECGTask(data, null, true, DfthMonitorApplication.getStringRes(
				R.string.service_sending_ecg),ecgData.get_hr(), isEmergency(ecgData.get_cur_beat()[0]));
        return task;
	}
	
	/**
	 * 将心拍分析结果转换为16字节数据
	 * @param result
	 * @return
	 */
    private byte[] getSendByte(ECGStroageResult result) {
        
        // Each of the 12 _ST values keeps only its low 8 bits; bytes 12 and 13 are fixed, and the
        // rhythm and waveform fill the last two.
        byte[] data = new byte[16];
        for(int i = 0;i<12; i++) {
            data[i]=(byte)result._ST[i];
        }
        data[12]= 0;
        data[13]= 38;
        data[14]=(byte)result._Rhythm;
        data[15]=(byte)result._Waveform;
        
        return data;
    }
    
	public TCPNetworkTask getSendSSCMessage(){
		
		int msg_data_len = 26;
		// 10 date bytes, 8 time bytes and two 4-byte ints, so the frame is 82 bytes.
		int len = HEADER_LEN + msg_data_len;
		// 生成缓存
		byte[] data = new byte[len];

		// 协议标记
		int msg_id = 268435462;

		// 生成协议头部信息
		int offset = _build_header(len, msg_id, data, 0);
		
        Date now = new Date();
        byte[] str;
        int len2;

        // 测量时间
        str = Utils.getDateString(now).getBytes();// 10 Bytes : yyyy-mm-dd
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 10;
		
		str = Utils.getTimeString(now).getBytes();// 8 Bytes : hh:mi:ss
		len2 = str.length > 8 ? 8 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 8;
		
		// 地址信息
		int longitude = (int) (ServiceTaskUtils.x * 3.14159265E08 / 360.0);
		int latitude = (int) (ServiceTaskUtils.y * 3.14159265E08 / 360.0);
		
		Utils.int2bytes(longitude, data, offset, TcpByteSend.LE);
		offset += 4;
		Utils.int2bytes(latitude, data, offset, TcpByteSend.LE);
		offset += 4;
		
		TCPNetworkTask task = new TCPNetworkTask(data, null, true, DfthMonitorApplication.getStringRes(
				R.string.service_sending_ssc));
		
		return task;
	}
	
	public TCPNetworkTask getSendStopServerMessage() {
		return super.getSendStopServerMessage();
	}

	public TCPNetworkTask getSendEcgNowMessage(ECGData ecgData){
		byte[]bytes_buffer=getEcgDataBuffer(ecgData);
		Log.e(TAG,"bytes_buffer--->"+bytes_buffer.length);
		for (int i = 0; i < bytes_buffer.length; i++) {
			System.out.println(bytes_buffer[i]+",");
		}
		// 生成缓存
		int len = bytes_buffer.length + 20 + TcpByteSend.HEADER_LEN + 15;
		// Same layout, sizing and status string as getSendEcgExceptionMessage; only the message id
		// differs.
		byte[] data = new byte[len];

		// 协议标记
		int msg_id = 268435480;

		// 生成协议头部信息
		int offset = _build_header(len, msg_id, data, 0);

        Date now = new Date();

        byte[] str;
        int len2;
        // 测量时间
        str = Utils.getDateString(now).getBytes();// 10 Bytes : yyyy-mm-dd
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 10;
		
		str = Utils.getTimeString(now).getBytes();// 8 Bytes : hh:mi:ss
		len2 = str.length > 8 ? 8 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 8;
		
        
        // 心率
        data[offset++] = (byte)ecgData.get_hr();
        str =getSendByte(ecgData.get_cur_beat()[0]);
        System.arraycopy(str, 0, data, offset, 16);
        offset += 16;
		
        System.arraycopy(bytes_buffer, 0, data, offset, bytes_buffer.length);

        Log.e(TAG, "ecg_task--->"+data.length);
        TCPNetworkTask task =new TcpECGTask(data, null, true, 
				DfthMonitorApplication.getStringRes(
						R.string.service_sending_ecg), ecgData.get_hr(), isEmergency(ecgData.get_cur_beat()[0]));
        
        return task;
	}

	public TCPNetworkTask getSendMeasureEndMessage(ECGData ecgData){

		// 协议标记
		int msg_id = 268435475;
		
		// One type byte, 10 date bytes and room for the time give a 75-byte frame; the date comes
		// from the clock, but the time comes from ecgData.getMeasureTime.
		int len = 1 + HEADER_LEN + 18;
		byte[] data = new byte[len];

		// 生成协议头部信息
		int offset = _build_header(len, msg_id, data, 0);
		
		// ECG类型
		data[offset] = 0x01;
		offset++;

        Date now = new Date(System.currentTimeMillis());

        byte[] str;
        int len2;
        // 测量日期
        str = Utils.getDateString(now).getBytes();// 10 Bytes : yyyy-mm-dd
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 10;
		
		// 测量时间
		str = MathUtils.getStrTimeByLong(ecgData.getMeasureTime(), "HHmmss").getBytes();// 6 Bytes : hhmiss
		// With the HHmmss pattern, the time is 6 bytes at offsets 67 to 72, so the last two bytes
		// stay zero.
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		
		TCPNetworkTask task =new TCPEndTask(data, null, true, 
				DfthMonitorApplication.getStringRes(R.string.service_sending_end), ecgData);
		return task;
	}

	public TCPNetworkTask getSendECGModelMessage(ECGData ecgData){
		byte[]bytes_buffer=getEcgDataBuffer(ecgData);
		// 生成缓存
		int len = bytes_buffer.length + 20+TcpByteSend.HEADER_LEN + 15;
		// Same layout as the other ECG frames, with its own message id and status string resource.
		byte[] data = new byte[len];

		// 协议标记
		int msg_id = 268435479;

		// 生成协议头部信息
		int offset = _build_header(len, msg_id, data, 0);

        Date now = new Date();

        byte[] str;
        int len2;
        // 测量时间
        str = Utils.getDateString(now).getBytes();// 10 Bytes : yyyy-mm-dd
		len2 = str.length > 10 ? 10 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 10;
		
		str = Utils.getTimeString(now).getBytes();// 8 Bytes : hh:mi:ss
		len2 = str.length > 8 ? 8 : str.length;
		System.arraycopy(str, 0, data, offset, len2);
		offset += 8;
		
        
        // 心率
        data[offset++] = (byte)ecgData.get_hr();
        str = getSendByte(ecgData.get_cur_beat()[0]);
        System.arraycopy(str, 0, data, offset, 16);
        offset += 16;
		
        System.arraycopy(bytes_buffer, 0, data, offset, bytes_buffer.length);
		
		int hr = ecgData.get_hr();
		TcpECGTask task =new TcpECGTask(data, null, true, 
				DfthMonitorApplication.getStringRes(R.string.service_sending_ecg_temp), hr, isEmergency(ecgData.get_cur_beat()[0]));
		return task;
	}

	private byte[] getEcgDataBuffer(ECGData ecgData){
		// The block is 12 field bytes plus 240 bytes per unit of get_smapling, and getRawData
		// fills it from offset 12; for example, 250 gives 60012 bytes.
		int beat_cnt = ecgData.getWaveData().get_smapling();
		int data_len = beat_cnt * 240;
		byte[] ecg_data = new byte[12 + data_len];// 数据格式：
		int offset = 0;
		// 类型 1; 时间戳 4; 增益 4_float; 个数 1; 长度 2_short; 采样点
		ecg_data[offset++] = 1;
		// Whole seconds since the epoch, truncated to int.
		int time_now = (int)(System.currentTimeMillis() / 1000);
		Utils.int2bytes(time_now, ecg_data, offset, TcpByteSend.LE);
		offset += 4;

        Utils.float2bytes(ecgData.getWaveData().get_adunit(), ecg_data, offset, TcpByteSend.LE);
        offset += 4;

        BinMatrix<Short> beats = (BinMatrix<Short>)ecgData.getWaveData().getLastData();
        // The count byte is the row count of the last data matrix, keeping its low 8 bits.
        ecg_data[offset++] = (byte)beats.row();
        
        // get_smapling times 10, cut to a short: 250 gives 2500, and results above 32767 wrap.
        data_len = ecgData.getWaveData().get_smapling() * 10;
        Utils.short2bytes((short)data_len, ecg_data, offset, TcpByteSend.LE);
        offset += 2;

        ecgData.getWaveData().getRawData(2500, ecg_data, offset);
		return ecg_data;
	}
	
	/**
	 * 节律属于紧急类型时返回1，否则返回0
	 * @param ecgStroageResult
	 * @return
	 */
	public int isEmergency(ECGStroageResult ecgStroageResult){
		// Only the rhythm of the first beat decides the flag that the ECG builders pass to
		// TcpECGTask.
		int rhythm=ecgStroageResult._Rhythm;
		if(rhythm==10
		||rhythm==12
		||rhythm==15
		||rhythm==16
		||rhythm==37
		||rhythm==20
		){
			return 1;//紧急
		}
		return 0;
	}

}
