/*
 * Drives measurement over the socket held by a BluetoothConnectTask. connected() opens the
 * streams, builds a parser for the task, starts the base acquisition, sends a handshake task and
 * schedules a link check 30 s later. Each process() call feeds a received block to the parser,
 * takes the parsed data, and gets a storage object on first use. It then runs the ECG processor
 * matching the data class, writes the data, and fires the data's event and task on a clone. stop()
 * reports Disconnect to the task's state machine before stopConnect tears down the socket, parser,
 * storage and cache.
 */
package com.elnevan.patient.blue;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.Task;
import com.elnevan.patient.blue.state.BlueEvent;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGProcessor;
import com.elnevan.patient.measure.ecg.IECGProcessor;
import com.elnevan.patient.storage.IDataStorage;
import com.elnevan.patient.storage.StorageManager;
import com.elnevan.patient.storage.ecg.ECGDataStorage;

import java.io.IOException;

/**
 * 蓝牙采集
 *
 */
public class BluetoothAcquisition extends IRealTimeAcquisition {
	//当前采集的数据
	protected IData _data = null;
	//当前要写入的数据库
	protected IDataStorage _stroage = null;
	//上下文
	private Context context;
	//蓝牙连接
	BluetoothSocket _socket = null;
	/**
	 * Runs on the main looper. Any message triggers check(0), which stops the link when the parser
	 * reports state 1.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			check(0);//检查连接是否正常
		};
	};
	
	//构造函数
	BluetoothAcquisition(BluetoothManager manager,Context context,BluetoothConnectTask task) {
		this.bluetoothConnectTask = task;
		this._socket = task.getSocket();
		this.context = context;
	}

	/**
	 * 连接后开启线程
	 * @throws IOException
	 */
	public synchronized void connected() throws IOException {
		_in_stream = _socket.getInputStream();
		_out_stream = _socket.getOutputStream();
		
		
		// A reconnect first stops the previous parser so only one parser consumes the new stream.
		if(_parser!=null){
			_parser.stop();
			_parser = null;
		}
		
		_parser = new ParserFactory(bluetoothConnectTask).createParse();
		
		// The base acquisition is started before the handshake task is sent through send_task.
		super.start();
		wakeUpTask = TaskCreator.createHandShockTask();
		send_task(wakeUpTask);
		handler.sendEmptyMessageDelayed(0, 30*1000);
	}

	/**
	 * Unlike stopConnect alone, this also moves the task's state machine to Disconnect.
	 */
	@Override
	public synchronized void stop() {
		//将BluetoothState置成Disconnect
		BlueEvent blueEvent = new BlueEvent("Disconnect", null);
		bluetoothConnectTask.getStateMachine().processEvent(blueEvent);
		stopConnect();
	}

	/**
	 * 断开连接
	 */
	public synchronized void stopConnect() {
		super.stop();
		try {
			if (_socket != null)
				_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Marks the parser with state 1 before it is stopped and released.
		if(this._parser!=null){
			_parser._set_state(1);
		}
		
		_socket = null;
		if (_parser != null)
		{
			_parser.stop();
			_parser = null;	
		}
		
		_stroage = null;
		if(blueDataCache!=null){
			blueDataCache.close();
			blueDataCache = null;
		}
	}

	/**
	 * 结束采集
	 */
	@Override
	public synchronized boolean end_bp_acq() {
		if (_stroage != null)
			_stroage.close();
		_stroage = null;
		return super.end_bp_acq();
	}

	/**
	 * 解析收到的数据块
	 * 
	 * @param data
	 * @param real_len
	 * @return processed
	 */
	public synchronized boolean process(byte[] data, int real_len) {
		// Returns false only when there is no parser or parsing yields a negative state. Data that
		// arrives while no acquisition is started is dropped, yet the call still returns true. The
		// 40 ms sleep runs while this object's lock is held.
		int progress_state = -1;
		if (_parser != null)
			progress_state = _parser.parse(data, 0, real_len);// 解析数据块
		if (progress_state > -1) {
			IData data1 = _parser.get_receive_data();// 从profile取出当前数据块
			
			if (data1 == null || !_acq_started) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
			_data = data1;
			// Storage is looked up once, from the task and the first data's measure time, and kept
			// until end, stop or release clears it.
			if (_stroage == null){
				_stroage = StorageManager.getManager(context).getStorage(bluetoothConnectTask, _data.getMeasureTime());	
			}
			
			// The processor is built on the first matching data and cached in processor, so later
			// data of either class reuses that first processor.
			if (_data instanceof ECGData) {	// TKECG-70
				createProcess().process(_data);
			} else if(_data instanceof com.elrinex.tkecg_h01.ecg.ECGData){//TKECGH01
				createSingleHeartProcess().process(_data);
			}
			if (_stroage != null)
			{
				try {
					_stroage.write(_data);// 存数据
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (_data != null) {
				// The stored object is the parsed one; the event update and task processing run on
				// its clone, which replaces _data.
				_data = _data.cloneSelf();
				_data.updataEvent();
				_data.processTask();
			}
			
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Not synchronized, unlike process. It sends the end-acquisition task, clears _acq_started and
	 * closes storage without clearing the reference, then finishes and releases the processor. It
	 * returns the last data clone.
	 */
	public IData end_ecg_acq() {
		Task t = TaskCreator.createEndAcqTask();
		send_task(t);
		_acq_started = false;
		if (_stroage != null)
			_stroage.close();
		if(processor!=null){
			processor.doResult();
			processor.release();
		}
		return _data;
	}

	public IData getData() {
		return _data;
	}
	/**
	 * 整个测量界面关闭时，做必要处理
	 */
	public void release(){
		processor = null;
		_data = null;
		_stroage = null;
	}

	@Override
	public  synchronized void check(int code) {
		
		// code is ignored; a parser in state 1 leads to a full stop(), including the Disconnect
		// event.
		if(_parser!=null&&_parser!=null){
			if(_parser.get_state() == 1){
				stop();
			}
		}
	}

	@Override
	public void send_plan_task(MeasurePlanModel plan) {
		super.send_plan_task(plan);
	}
	/**
	 * 创建心电的process
	 * @return
	 */
	private IECGProcessor processor;
	/**
	 * _stroage must be null or an ECGDataStorage, because it is cast and attached to the first
	 * ECGData.
	 */
	private IECGProcessor createProcess() {
		if(processor!=null){
			return processor;
		}
		processor = new ECGProcessor((ECGData)_data);
		((ECGData)_data).setDataStorage((ECGDataStorage)_stroage);
		return processor;
	}
	
	/**
	 * Same caching as createProcess, but for the single-lead data type; _stroage must be null or
	 * that type's storage.
	 */
	private IECGProcessor createSingleHeartProcess() {
		if(processor!=null){
			return processor;
		}
		processor = new com.elrinex.tkecg_h01.ecg.ECGProcessor((com.elrinex.tkecg_h01.ecg.ECGData)_data);
		((com.elrinex.tkecg_h01.ecg.ECGData)_data).setDataStorage((com.elrinex.tkecg_h01.ecg.ECGDataStorage)_stroage);
		return processor;
	}	
	
	public IECGProcessor getProcess(){
		return processor;
	}

}
