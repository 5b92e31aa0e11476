/*
 * Holds one ECG measurement: the waveform, the latest heart rate and rhythm diagnosis, beat
 * results, timing and the storage it writes to. Result bytes and premature-beat counts come lazily
 * from an ECGLocal built from the storage's result and data file names, and are cached until
 * reset. processTask asks ECGServiceStrategy whether to upload and, if so, queues a send task now
 * or after a delay. storage() and sendResultEvent hand the object to the storage layer and the
 * event bus; both depend on dataStorage or the local results being set first.
 */
package com.elnevan.patient.measure.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg_h01.ecg.util.HeartIndexAlgorithm;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.ecg.ECGDataStorage;

public class ECGData implements IData<BinMatrix<Short>> {
	//组成部分
	private WaveData _wave_data = null;
	private DiagnoseData _diagnose = null;
	private boolean _diagnose_update = false;
	private ECGStroageResult[] _cur_beat = null;
	private ECGStroageResult[] _task_cur_beat = null;
	protected Object obj = new Object();

	private long startMeasureTime;
	protected long endTime;
	protected ECGDataStorage dataStorage;
	protected ECGServiceStrategy strategy;
	private ECGProcessor processor;

	private BinMatrix<Short> binMatrix;
	
	private ECGLocal mLocal = null;
	private byte[] resultBuffer;
	private ECGStroageResult[] stroageResult;
	private int nonZeroHr;
	private long processTime;

	public ECGData() {
		// The sampling rate is set to 250 here and is independent of the start time, which
		// defaults to now until a reader overrides it with setStartMeasureTime.
		_wave_data = new WaveData(100, 250);
		_wave_data.set_smapling(250);
		_diagnose = new DiagnoseData();
		startMeasureTime = System.currentTimeMillis();
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public byte[] getResultBuffer(){
		return getResultBuffer(false);
	}
	/**
	 * 节律位为空时，若首个心搏的节律未出现在结果中，则用其补上节律
	 * */
	public byte[] getResultBuffer(boolean isPreCheck){
		// The buffer is fetched once and cached; later calls reuse it, and reset() clears it.
		if(resultBuffer == null) {
			resultBuffer = getLocal().getECGResult();
		}
		// Byte 20 is the rhythm slot. It is filled only when the buffer reaches that index, beat
		// results exist and the slot is still 0.
		if(resultBuffer != null && resultBuffer.length > 20){
			if(stroageResult != null && stroageResult.length>0){
				byte firStorageType = (byte)stroageResult[0]._Rhythm;
				if(resultBuffer[20] == 0){
					boolean hasEqual = true;
					// The scan starts at byte 13 and also covers the slot itself. Example: slot 0,
					// first beat rhythm 5, no byte from 13 on equals 5, so byte 20 becomes 5. The
					// cached array is changed in place, so the patch persists.
					for(int i=13;i<resultBuffer.length;i++){
						if(resultBuffer[i] == firStorageType){//消息对象中有发生类型 则不修改节律
							hasEqual = false;
							break;
						}
					}
					if(hasEqual){
						resultBuffer[20] = firStorageType;
					}
				}
			}
		}
		return resultBuffer;
	}
	
	public ECGLocal getLocal() {
		return getLocal(false);
	}
	
	public ECGLocal getLocal(boolean isPreCheck) {
		// With neither storage nor a cached local, each call returns a new, uncached ECGLocal with
		// no file names.
		if(dataStorage== null && mLocal == null)
		{
			return new ECGLocal("", "");
		}
		if(mLocal == null){
            // Built once from the storage file names and reused until reset() clears it.
            mLocal = new ECGLocal(dataStorage.getResultFilename(), dataStorage.getDataFilename());
        }
		return mLocal;
	}
	
	public void setResultBuffer(byte[] resultBuffer) {
		this.resultBuffer = resultBuffer;
	}
	
	public WaveData getWaveData() {
		return this._wave_data;
	}
	
	public void setWaveData(WaveData waveData) {
		this._wave_data = waveData;
	}

	public void set_cur_beat(ECGStroageResult[] beat) {
		_cur_beat = beat;
	}

	public ECGStroageResult[] get_cur_beat() {
		return _cur_beat;
	}

	public ECGStroageResult[] get_task_cur_beat()
	{
		return _task_cur_beat;
	}
	public void set_task_cur_beat(ECGStroageResult[] task_cur_beat) {
		this._task_cur_beat = task_cur_beat;
	}

	class DiagnoseData {
		public int _hr = 0;
		public int _rhythm = 0;
		public Object _obj;
	}

	public void set_diagnose(int hr, int rhythm, Object object) {
		this._diagnose._hr = hr;
		this._diagnose._rhythm = rhythm;
		this._diagnose._obj = object;
		this._diagnose_update = true;

		// A zero heart rate still replaces the current diagnosis, but nonZeroHr keeps the last
		// rate that was above zero.
		if(hr != 0)
		{
			nonZeroHr = hr;
		}
	}

	public int get_hr() {
		return _diagnose._hr;
	}

	public int get_rhythm() {
		return _diagnose._rhythm;
	}

	public Object get_Object() {
		return _diagnose._obj;
	}

	public boolean isDiagUpdate() {
		return _diagnose_update;
	}

	public int getNonZeroHr() {
		return nonZeroHr;
	}

	public void setNonZeroHr(int hr) {
		this.nonZeroHr = hr;
	}

	public DiagnoseData getDiagnoseData() {
		// Reading the diagnosis clears the update flag, so isDiagUpdate reports true only until
		// the next getDiagnoseData call.
		_diagnose_update = false;
		return _diagnose;
	}
	
	public void setStartMeasureTime(long startMeasureTime) {
		this.startMeasureTime = startMeasureTime;
	}
	
	public long getProcessTime() {
		return processTime;
	}

	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	@Override
	public IData<BinMatrix<Short>> cloneSelf() {
		// Returns this same instance, not a copy, so every holder shares and mutates one object.
		return this;
	}

	@Override
	public void updataEvent() {
		HandlerEvent event = new HandlerEvent("ecg_data_update",0,this);
		// Dispatched through the synchronized send, unlike sendResultEvent, which uses plain
		// sendEvent.
		HandlerManager.getManager().sendSynchronizedEvent(event);
	}

	@Override
	public void setData(BinMatrix<Short> matrix) {
		this.binMatrix = matrix;
	}

	@Override
	public BinMatrix<Short> getData() {
		return binMatrix;
	}

	@Override
	public void processTask() {
		if(strategy == null)
		{
			strategy = new ECGServiceStrategy();
		}

		// An mModel of -1 means no upload, and nothing is queued.
		ECGServiceStrategy.ECG_TYPE task = strategy.getServiceTask(this);
		if(task.mModel == -1)
		{
			return;
		}
		// 上传任务使用的心搏缓存
		this.set_task_cur_beat(this.get_cur_beat());

		if(task.mType[0] == 1)
		{
			// sendTaskNow is reached by its name string here, so renaming it or changing its
			// parameters breaks the delayed path. Delayed sends pass now minus 3 seconds, and
			// immediate sends pass now minus 10 seconds.
			DelayPerformMethod.getMethod().performMethodDelayTime(3000, this, "sendTaskNow", task, System.currentTimeMillis() - 3000);
		}else {
			this.sendTaskNow(task, System.currentTimeMillis() - 10000);
		}
	}

	public void sendTaskNow(ECGServiceStrategy.ECG_TYPE task, Long time) {
		Object[] obj = new Object[]{this, task, time};
		// The array order is this, task, time; the receiver of task 103 gets exactly this array.
		SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(103, obj);
	}

	@Override
	public void sendResultEvent() {

		// endTime must be set before the event fires so listeners see it. This calls getLocal(),
		// which is cached only once storage is set.
		endTime = startMeasureTime + getLocal().getIntervalTime();

		HandlerEvent event = new HandlerEvent("data_result_event",0,this);
		HandlerManager.getManager().sendEvent(event);

	}

	@Override
	public ECGDataStorage getDataStorage() {
		return dataStorage;
	}

	public void  setDataStorage(ECGDataStorage dataStorage) {
		this.dataStorage = dataStorage;
	}

	public ECGServiceStrategy getStrategy() {
		return strategy;
	}


	public void storage(){
		//存储数据到文件
		ECGStorageData storage = new ECGStorageData(this);
		storage.setLines(12);
		// Needs dataStorage to be set first; a null storage throws here.
		dataStorage.addItem(storage);
	}

	@Override
	public long getMeasureTime() {
		return startMeasureTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public ECGProcessor getProcessor() {
		return processor;
	}

	@Override
	public void setProcessor(ECGProcessor p) {
		this.processor = p;
	}
	
	public void reset() {
		mLocal = null;
		resultBuffer = null;
	}
	
	public static String getEcgEval(HeartIndexAlgorithm.IndexResult result) {
        // A reason of 3000 overrides the index. Otherwise the highest threshold reached wins: for
        // example, index 1600 fails 1900 but passes 1500, giving the second message, and anything
        // under 600 gives the last.
        if (result.mReason == 3000) {
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_less_30);
        } else if (result.mIndex >= 1900) {
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_good);
        } else if (result.mIndex >= 1500) {
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_good2);
        } else if (result.mIndex >= 1000) {
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_good3);
        } else if (result.mIndex >= 600) {
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_good4);
        }
        return DfthMonitorApplication.getStringRes(R.string.ecg_measure_good5);
    }

	public ECGStroageResult[] getStroageResult() {
		return stroageResult;
	}


	public void setStroageResult(ECGStroageResult[] stroageResult) {
		this.stroageResult = stroageResult;
	}
	
	public int getSupraventricularPrematureBeatCount() {
		int count = 0;
		// Assigning the result caches it even when no storage is set, so a later setDataStorage
		// will not replace that local until reset().
		mLocal = getLocal();
		if (mLocal != null) {
			count = mLocal.getSpCount();
		}
		return count;
	}
	
	public int getPrematureVentricularContractionCount() {
		int count = 0;
		mLocal = getLocal();
		if (mLocal != null) {
			count = mLocal.getPVCCount();
		}
		return count;
	}

}
