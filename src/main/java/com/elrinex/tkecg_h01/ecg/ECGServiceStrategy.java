/*
 * Decides for each beat result whether to raise an ECG exception. getServiceTask looks only at the
 * first beat result and asks isECGException. That method ignores the first 10 s of a measurement
 * and rhythm codes of 0 or 1. It then checks the pair against a 20-slot ring buffer of pairs
 * already reported. A pair already in the buffer is suppressed unless its stored time is more than
 * 15 minutes old, in which case it is reported again.
 */
package com.elrinex.tkecg_h01.ecg;

import android.util.Log;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elnevan.patient.measure.ecg.RingBuffer;

public class ECGServiceStrategy {

	private ActiveModel _total_active_count = new ActiveModel();
	private long time;

	/**
	 * Holds the models already reported; putElement is called only after findElement returns -1.
	 */
	ECGRingBuffer _pre_type = null;

	final int ECG_TEMP_SEND_TIME = 1000 * 30;// 30s

	final int ECG_FIRST_SEND_TIME = 1000 * 10;

	public ECGServiceStrategy() {
		_pre_type = new ECGRingBuffer(20);
		_total_active_count.setCount(0);
		time = System.currentTimeMillis();
	}

	public ECG_TYPE getServiceTask(ECGData ecg) {

		// A null array yields ECG_NULL, and only result[0] is examined.
		ECGStroageResult[] result = ecg.get_cur_beat();

		if (result != null) {
			byte ecg_exception = isECGException(ecg, result[0]);
			if (ecg_exception > 0)
				return ECG_TYPE.ECG_EXCEPTION;
		}

		return ECG_TYPE.ECG_NULL;
	}

	private byte isECGException(ECGData ecg, ECGStroageResult result) {

		long cur_time = System.currentTimeMillis();
		long beg_time = ecg.getMeasureTime();

		// Both conditions must hold: 12 s into a measurement with rhythm 6 continues, while 8 s
		// in, or rhythm 1, returns 0 without touching the buffer.
		if (!(cur_time - beg_time > ECG_FIRST_SEND_TIME && result._Rhythm > 1)) {
			return 0;
		}

		ECGModel model = new ECGModel();
		if (result._Rhythm > 1) {
			model.rhythm = result._Rhythm;
			// Rhythm 6 is folded into 5, so both codes count as the same exception when matching.
			if (model.rhythm == 6) {
				model.rhythm = 5;
			}
		}

		if (result._Waveform > 45) {
			model.waveform = 0;
		}

		Log.e("ECGStragy", "model--->" + model.rhythm);

		int type = _pre_type.findElement(model);
		Log.e("ECGStragy", "type--->" + type);

		// This timer runs from construction, so during the strategy's first 10 s even a new pair
		// is neither stored nor reported.
		if (type == -1
				&& (cur_time - time > ECG_FIRST_SEND_TIME)) {
			model.time = cur_time;
			_pre_type.putElement(model);
			return 1;
		}

		return 0;
	}

	public enum ECG_TYPE {
		ECG_TEMP, ECG_EXCEPTION, ECG_RIGHT_NOW, ECG_NULL;
	}

	class ECGModel {
		int rhythm;
		int waveform;
		int ST;
		long time;
	}

	class ECGRingBuffer extends RingBuffer<ECGModel> {

		public ECGRingBuffer(int capability) {
			super(capability);
		}

		@Override
		public int findElement(ECGModel t) {

			int result = 1;
			long cur_time = System.currentTimeMillis();
			// A model with rhythm 0 and waveform 0 always reports as found, so it is never stored.
			if (t.rhythm == 0 && t.waveform == 0) {
				return result;
			}

			for (int i = 0; i < capability; i++) {
				ECGModel model = getElement(i + 1);
				if (model == null)
					continue;

				if (t.rhythm == model.rhythm && t.waveform == model.waveform) {
					// 同类异常超过15分钟则视为新异常
					if (cur_time - model.time > 1000 * 60 * 15) {
						// Clearing the stale slot lets the caller store the pair again with a
						// fresh time; e.g. a match stored 16 minutes ago returns -1, one stored 10
						// minutes ago returns 1.
						buffer[i % capability] = null;
						sortElement();
						return -1;
					}
					return result;
				}
			}

			return -1;
		}

		public void sortElement() {

			// Writes buffer[index - 1] from buffer[index] when getElement(index) is empty or newer
			// than getElement(index + 1), moving entries down over gaps.
			for (int i = 1; i < capability; i++) {
				for (int index = i; index < capability; index++) {
					ECGModel model1 = getElement(index);
					ECGModel model2 = getElement(index + 1);

					if (model1 == null || model2 != null
							&& model1.time > model2.time) {
						buffer[index - 1] = buffer[index];
					}

				}

			}
			// putIndex ends at the first empty position so the next putElement fills the gap; with
			// no gap it goes back to 0.
			for (int i = 0; i < capability; i++) {
				ECGModel model1 = getElement(i + 1);
				if (model1 == null) {
					putIndex = i;
					return;
				}
			}
			putIndex = 0;
		}

	}

	class ActiveModel {
		private int count = 0;
		private boolean isFirst = false;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public boolean isFirst() {
			return isFirst;
		}

		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}

	}

}
