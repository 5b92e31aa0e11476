/*
 * Holds the state of one ECG measurement: the latest sample matrix, heart rate and rhythm,
 * per-beat results and queued sport entries, which ECGDataStorage reads when it writes this
 * object. Results are read back lazily through an ECGLocal built from the storage's result and
 * data file names, so setDataStorage must be called before getLocal, getResultBuffer,
 * processEndTask or calcECGIndex. When the measurement ends, processEndTask derives the end time
 * from the recorded length and then computes the heart index that getECGIndex and getEcgEval
 * report.
 */
package com.elrinex.tkecg_h01.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.sport.SportLocal;
import com.elrinex.tkecg_h01.ecg.util.HeartIndexAlgorithm;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGProcessor;
import com.elnevan.patient.measure.ecg.WaveData;
import com.elnevan.patient.storage.ECGStorageData;

import java.util.ArrayList;
import java.util.List;

public class ECGData implements IData<BinMatrix<Short>> {    
	private WaveData _wave_data = null;    
	private DiagnoseData _diagnose = null;    
	/**
	 * Beat results from the latest block; null means there are none to write, and ECGDataStorage
	 * then skips the beat file.
	 */
	private ECGStroageResult[] _cur_beat = null;    
	
	public HeartIndexAlgorithm.IndexResult mEcgIndex;
	private ECGDataStorage dataStorage;
    private long startMeasureTime;
    private long endTime;
    private byte[] resultBuffer;
    private ECGServiceStrategy strategy;
    private int nonZeroHr;
    private ECGLocal mLocal;
    private BinMatrix<Short> binMatrix;
    private List<SportLocal> mSportLocal;
    
    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public byte[] getResultBuffer() {
    	// Cached on first use, so reset() does not clear it; assign it through setResultBuffer to
    	// replace it.
    	if(resultBuffer == null) {
    		resultBuffer = getLocal().getECGResult();
    	}
        return resultBuffer;
    }
    
    public ECGLocal getLocal() {
    	// Built once and cached until reset(); needs dataStorage to be set first.
    	if(mLocal == null){
    		mLocal = new ECGLocal(dataStorage.getResultFilename(), dataStorage.getDataFilename());
    	}
		return mLocal;
	}
    
    public void setResultBuffer(byte[] resultBuffer) {
        this.resultBuffer = resultBuffer;
    }

    public ECGData() {
		_wave_data = new WaveData(100, 250);
        _diagnose = new DiagnoseData();
        startMeasureTime = System.currentTimeMillis();
    }
	
	@Override
	public WaveData getWaveData() {
		return _wave_data;
	}

	public void set_cur_beat(ECGStroageResult[] results) {
		_cur_beat = results;
	}
	
	public ECGStroageResult[] get_cur_beat()
	{
		return _cur_beat;
	}

    public void set_diagnose(int hr, int rhythm) {
    	_diagnose._hr = hr;
    	_diagnose._rhythm = rhythm;
        // A zero rate leaves nonZeroHr alone: set_diagnose(72, r) followed by set_diagnose(0, r)
        // gives get_hr() 0 but getNonZeroHr() 72.
        if (hr != 0) {
            nonZeroHr = hr;
        }
    }

    @Override
    public int get_hr() {
        return _diagnose._hr;
    }
    
	public int get_rhythm() {
		return _diagnose._rhythm;
	}

    public int getNonZeroHr() {
        return nonZeroHr;
    }

    public void setNonZeroHr(int nonZeroHr) {
        this.nonZeroHr = nonZeroHr;
    }

    public void setStartMeasureTime(long startMeasureTime) {
        this.startMeasureTime = startMeasureTime;
    }

    class DiagnoseData
	{
		public int _hr = 0;			//心率
		public int _rhythm = 0; 	//心律
	}

	@Override
	public ECGData cloneSelf() {
		return this;
	}

	@Override
	public void updataEvent() {
		HandlerEvent event = new HandlerEvent("s_ecg_data_update", 0, this);
		HandlerManager.getManager().sendSynchronizedEvent(event);
	}

	@Override
	public void setData(BinMatrix<Short> data) {
		this.binMatrix = data;
	}

	@Override
	public BinMatrix<Short> getData() {
		return binMatrix;
	}

    @Override
    public void processTask() {
        if(strategy == null){
            strategy = new ECGServiceStrategy();
        }
    }

    public void processEndTask() {
        // The end time is the start time plus the interval reported by ECGLocal, which is read
        // from the result files.
        endTime = startMeasureTime + getLocal().getIntervalTime();
        calcECGIndex();
    }

	@Override
	public void sendResultEvent() {
		HandlerEvent handlerEvent = new HandlerEvent("data_result_event", 0, this);
		HandlerManager.getManager().sendEvent(handlerEvent);
		
	}
	
	public void setProcessTime(long time){
	}

	@Override
	public ECGDataStorage getDataStorage() {
		return dataStorage;
	}

	public void setDataStorage(ECGDataStorage dataStorage) {
		this.dataStorage = dataStorage;
	}

	@Override
	public long getMeasureTime() {
		return startMeasureTime;
	}

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Recomputes from the current ECGLocal; mEcgIndex stays unset until this runs.
     */
    public void calcECGIndex() {
    	mEcgIndex = HeartIndexAlgorithm.getAlgorithm().getTotal(getLocal(), null);
    }
    
    public int getECGIndex(){
    	return mEcgIndex.mIndex;
    }
    
    public static String getEcgEval(HeartIndexAlgorithm.IndexResult result){

        // The two reason codes are checked first and override the index score.
        if(result.mReason == 3000){
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_less_30);
        }
        if(result.mReason == 3002){
            return DfthMonitorApplication.getStringRes(R.string.ecg_measure_normal);
        }

		// Thresholds are checked from the top down, so mIndex 1700 fails 1900, passes 1500 and
		// selects ecg_measure_good2; anything below 600 selects ecg_measure_good5.
		return result.mIndex >= 1900 ? DfthMonitorApplication.getStringRes(R.string.ecg_measure_good)
				  :(result.mIndex >= 1500 ? DfthMonitorApplication.getStringRes(R.string.ecg_measure_good2)
				  :(result.mIndex >= 1000 ? DfthMonitorApplication.getStringRes(R.string.ecg_measure_good3)
				  :(result.mIndex >= 600 ? DfthMonitorApplication.getStringRes(R.string.ecg_measure_good4)
				  :DfthMonitorApplication.getStringRes(R.string.ecg_measure_good5))));
	}

    public void reset() {
    	// Drops the cached ECGLocal so the next getLocal re-reads the files; resultBuffer stays as
    	// it was.
    	mLocal = null;
	}

	@Override
	public void storage() {
		// Wraps this measurement as a single-line record and hands it to the storage, which
		// inserts a database row and notifies listeners.
		ECGStorageData storageData = new ECGStorageData(this);
		storageData.setLines(1);
		dataStorage.addItem(storageData);
	}
	
	@Override
	public ECGProcessor getProcessor(){
		return null;
	}

    @Override
    public void setProcessor(ECGProcessor processor) {
    }

	public List<SportLocal> getSportLocal() {
		return mSportLocal;
	}

	public void setSportLocal(SportLocal mSportLocal) {
		// Entries are appended, not replaced; the list is created on the first call, and
		// ECGDataStorage.write clears it once the entries are logged.
		if(this.mSportLocal == null){
			this.mSportLocal = new ArrayList<SportLocal>();
		}
		this.mSportLocal.add(mSportLocal);
	}
	
}
