/*
 * Holds one ECG recording's summary for storage and display: timing, file names, heart rate
 * figures, beat counts and the raw rhythm result bytes. It is filled either from a live
 * measurement object or by reading a recording file back from disk. On disk, a companion ".sport"
 * file marks a single-lead recording and its absence a 12-lead one. Rhythm text and evaluation
 * text are computed on first request and cached in fields.
 */
package com.elnevan.patient.storage;

import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elrinex.tkecg_h01.ecg.ECGLocal;
import com.elrinex.tkecg_h01.ecg.util.HeartIndexAlgorithm;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;
import com.elnevan.patient.measure.ecg.STParse;

import java.io.File;
import java.text.SimpleDateFormat;

public class ECGStorageData extends BaseData<IData> {
	public final static int LINES_SINGLE = 1;
	public final static int LINES_12 = 12;
	private long endTime;
	private int pulseData;
	/**
	 * Null means not yet built; getRhythm fills it from rhythmBuffer on first call.
	 */
	private String rhythm = null;
	private String mECGEval;
	private String dataFileName;
	private String resultFileName;
	private int mPvcCount;
	private int mSPCount;
	private byte[] rhythmBuffer;
	private String path;
	private int type = 0;
	/**
	 * Defaults to 12 leads until a setter or the file loader changes it.
	 */
	private int lines = LINES_12;
	private int mECGIndex;
	private int min_hr;
	private int max_hr;
	private int mBeatCount;
	private int mAverPulse;

	private long lastUploadTime;
	
	private long id;
	
	public ECGStorageData() {
		super();
	}

	public ECGStorageData(IData data) {
		this(data, 0);
	}

	/**
	 * Both path and dataFileName take the data file name from the measurement's storage. For
	 * ECGData the index is calculated before it is read. Heart rate range, average and beat counts
	 * come from its local result only when that is non-null; otherwise they stay zero.
	 */
	public ECGStorageData(IData data, int type) {
		super(data);
		this.type = type;
		setEndTime(data.getEndTime());
		setPath(data.getDataStorage().getDataFilename());
		dataFileName = data.getDataStorage().getDataFilename();
		resultFileName = data.getDataStorage().getResultFilename();
		setPulseData(data.get_hr());

		rhythmBuffer = data.getResultBuffer();

		if (data instanceof ECGData) {
			ECGData ecg12 = (ECGData) data;
			ECGLocal local = ecg12.getLocal();
			ecg12.calcECGIndex();
			this.mECGIndex = ecg12.getECGIndex();
			if (local != null) {
				mPvcCount = local.getPVCCount();
				mSPCount = local.getSPCount();
				max_hr = local.getMax_hr();
				min_hr = local.getMin_hr();
				mAverPulse = local.getAver_hr();
				mBeatCount = local.getBeatCount();
			}
		}
	}

	/**
	 * For recording.ecg the method looks for recording.sport and recording.dat beside it. The .ecg
	 * path becomes path and dataFileName, while the .dat path becomes resultFileName. Any failure,
	 * including a name that does not parse as a time, prints the trace and returns null.
	 */
	public static ECGStorageData createFromECGFile(File file) {
		ECGStorageData storageData = new ECGStorageData();

		boolean isSingle = true;
		String absPath = file.getAbsolutePath();
		String dataFileName = absPath.replace(".ecg", ".dat");
		File sportFile = new File(absPath.replace(".ecg", ".sport"));

		// A sport file marks the recording as single-lead.
		if (sportFile.exists()) {
			isSingle = true;
		} else {
			isSingle = false;
		}
		if (isSingle) {
			storageData.lines = LINES_SINGLE;
		} else {
			storageData.lines = LINES_12;
		}

		try {
			if (storageData.lines == LINES_SINGLE) {
				ECGLocal al = new ECGLocal(dataFileName, file.getAbsolutePath());
				// Drops the four-character ".ecg" extension and parses the rest with the
				// underscore-separated pattern below to get the start time in milliseconds.
				String measuretime = file.getName().substring(0, file.getName().length() - 4);

				SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				storageData.measuretime = format.parse(measuretime).getTime();
				storageData.path = file.getAbsolutePath();
				storageData.dataFileName = file.getAbsolutePath();
				storageData.resultFileName = dataFileName;
				storageData.pulseData = al.getAver_hr();
				// End time is start plus the interval the result reports.
				storageData.endTime = storageData.measuretime + al.getIntervalTime();
				storageData.rhythmBuffer = al.getECGResult();
				storageData.type = 0;
				storageData.mPvcCount = al.getPVCCount();
				storageData.mSPCount = al.getSPCount();
				storageData.mAverPulse = al.getAver_hr();
				storageData.mBeatCount = al.getBeatCount();

			} else {
				// The 12-lead branch uses the application's own ECGLocal class instead of the
				// library one, with otherwise the same field mapping. Min and max heart rate are
				// left unset in both branches.
				com.elnevan.patient.measure.ecg.ECGLocal al = new com.elnevan.patient.measure.ecg.ECGLocal(
						dataFileName, file.getAbsolutePath());
				String measuretime = file.getName().substring(0, file.getName().length() - 4);

				SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				storageData.measuretime = format.parse(measuretime).getTime();
				storageData.path = file.getAbsolutePath();
				storageData.dataFileName = file.getAbsolutePath();
				storageData.resultFileName = dataFileName;
				storageData.pulseData = al.getAver_hr();
				storageData.endTime = storageData.measuretime + al.getIntervalTime();
				storageData.rhythmBuffer = al.getECGResult();
				storageData.type = 0;
				storageData.mPvcCount = al.getPVCCount();
				storageData.mSPCount = al.getSpCount();
				storageData.mAverPulse = al.getAver_hr();
				storageData.mBeatCount = al.getBeatCount();
			}

			return storageData;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getStoragePath() {
		return path;
	}

	public int getPusleData() {
		return pulseData;
	}

	/**
	 * Each byte is widened as a signed value and followed by an underscore, so bytes {1, 3} give
	 * "1_3_". The string is built once and reused until setRhythm replaces it.
	 */
	public String getRhythm() {
		if (rhythm == null) {
			rhythm = "";
			for (int i = 0; i < rhythmBuffer.length; i++) {
				rhythm += (int) rhythmBuffer[i] + "_";
			}
		}
		return rhythm;
	}

	public void setRhythm(String rhythm) {
		this.rhythm = rhythm;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPulseData(int pulseData) {
		this.pulseData = pulseData;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public byte[] getRhythmBuffer() {
		return rhythmBuffer;
	}

	public void setRhythmBuffer(byte[] rhythmBuffer) {
		this.rhythmBuffer = rhythmBuffer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getECGIndex() {
		return mECGIndex;
	}

	public void setECGIndex(int mECGIndex) {
		this.mECGIndex = mECGIndex;
	}

	/**
	 * Only the first call runs the heart index algorithm on the given local result. Later calls
	 * return the cached text and ignore their argument.
	 */
	public String getECGEval(ECGLocal local) {
		if (mECGEval == null) {
			HeartIndexAlgorithm.IndexResult result = HeartIndexAlgorithm.getAlgorithm().getTotal(local, null);
			mECGEval = ECGData.getEcgEval(result);
		}
		return mECGEval;
	}

	public int getPvcCount() {
		return mPvcCount;
	}

	public void setPvcCount(int mPvcCount) {
		this.mPvcCount = mPvcCount;
	}

	public int getSPCount() {
		return mSPCount;
	}

	public void setSPCount(int mSPCount) {
		this.mSPCount = mSPCount;
	}

	public void setECGEval(String mECGEval) {
		this.mECGEval = mECGEval;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The report starts with the service report text. When the rhythm parses to the ecg_result3
	 * text, the name of disease 1 from the diagnostic list is appended. Otherwise the parsed text
	 * is appended minus its final character.
	 */
	public String processData(int time) {
		StringBuilder builder = new StringBuilder();
		builder.append(DfthMonitorApplication.getStringRes(R.string.service_report));

		String ecg_result = STParse.getStringByRhythm(this.rhythmBuffer);
		if (ecg_result.equals(DfthMonitorApplication.getStringRes(R.string.ecg_result3))) {
			builder.append(ECGDiagnoticList.getInstance(DfthMonitorApplication.getInstance()).getDiseaseName(1));
		} else {
			builder.append(ecg_result.subSequence(0, ecg_result.length() - 1));
		}
		return builder.toString();
	}

	public int getMin_hr() {
		return min_hr;
	}

	public int getMax_hr() {
		return max_hr;
	}

	public void setMin_hr(int min_hr) {
		this.min_hr = min_hr;
	}

	public void setMax_hr(int max_hr) {
		this.max_hr = max_hr;
	}

	public String getDataFileName() {
		return dataFileName;
	}

	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}

	public String getResultFileName() {
		return resultFileName;
	}

	public void setResultFileName(String resultFileName) {
		this.resultFileName = resultFileName;
	}

	public long getLastUploadTime() {
		return lastUploadTime;
	}

	public void setLastUploadTime(long lastUploadTime) {
		this.lastUploadTime = lastUploadTime;
	}

	public int getmBeatCount() {
		return mBeatCount;
	}

	public void setmBeatCount(int mBeatCount) {
		this.mBeatCount = mBeatCount;
	}

	public int getmAverPulse() {
		return mAverPulse;
	}

	public void setmAverPulse(int mAverPulse) {
		this.mAverPulse = mAverPulse;
	}

}
