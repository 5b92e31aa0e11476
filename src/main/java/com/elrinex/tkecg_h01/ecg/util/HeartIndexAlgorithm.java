/*
 * Scores an ECG recording as a heart index that starts at 2000 and loses penalties. getTotal runs
 * its checks in a fixed order on one IndexResult: rhythm, recording length, heart rates, PVC rate,
 * SP rate, then disease codes. Each penalty is a Ratio fraction of 2000, scaled by how far the
 * measurement lies beyond its limit. The reason code set by the rhythm check can be overwritten by
 * the length check, and a final step replaces a non-positive index with a random value below 99.
 */
package com.elrinex.tkecg_h01.ecg.util;

import com.elrinex.tkecg_h01.ecg.ECGLocal;
import com.elnevan.patient.api.User;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class HeartIndexAlgorithm {
	private static HeartIndexAlgorithm mHeartIndexAlgorithm = null;

	private HeartIndexAlgorithm() {

	}

	/**
	 * Lazily creates the single instance under the class lock. The class has no fields beyond this
	 * one, so results depend only on the arguments.
	 */
	public static synchronized HeartIndexAlgorithm getAlgorithm() {
		if (mHeartIndexAlgorithm == null)
			mHeartIndexAlgorithm = new HeartIndexAlgorithm();
		return mHeartIndexAlgorithm;
	}

	/**
	 * 计算心脏指数
	 */
	public IndexResult getTotal(ECGLocal mECGLocal, User mUser) {
		IndexResult mIndexResult = new IndexResult();
		mIndexResult.mIndex = 2000;
		int mTime = mECGLocal.getIntervalTime();
		// normal ECG
		normalRhythm(mIndexResult, mECGLocal);

		// time
		timeCalc(mIndexResult, mTime);

		// detection rate
		rateCalc(mIndexResult, mECGLocal.getMax_hr(), mECGLocal.getMin_hr(),
				mECGLocal.getAver_hr());

		// build run code PVC SP Relative heart disease
		pvcCalc(mIndexResult, mTime, mECGLocal.getPVCCount());

		// sp calc
		spCalc(mIndexResult, mTime, mECGLocal.getSPCount());

		// bulid Relative heart disease
		diseaseCalc(mIndexResult, mTime, mECGLocal);

		return mIndexResult;
	}

	/**
	 * 心律正常
	 * 
	 * @param mECGLocal
	 */
	private void normalRhythm(IndexResult mIndexResult, ECGLocal mECGLocal) {
		// Scans up to the first byte that is neither 0 nor 1. Reaching the end, which includes an
		// empty array, marks the result as normal sinus rhythm; otherwise mReason is left
		// unchanged.
		int i = 0;
		byte[] ECGResult = mECGLocal.getECGResult();
		while (i < ECGResult.length
				&& (ECGResult[i] == 0 || ECGResult[i] == 1))
			i++;
		if (i == mECGLocal.getECGResult().length)
			mIndexResult.mReason = IndexResult.NORMAL_SINUS_RHYTHM;

	}

	/**
	 * 根据检测时间计算心脏指数 时间单位:ms
	 */
	private void timeCalc(IndexResult mIndexResult, int mTime) {
		// A recording of 25 s or less sets LESS_THAN_30S and loses up to 100 points, scaled down
		// toward 30 s. For example, 15000 ms gives 100 - 100*15000/30000 = 50, so the index drops
		// to 1950.
		if (mTime <= 25 * 1000) {
			mIndexResult.mReason = IndexResult.LESS_THAN_30S;
			int mCurValue = (int) (2000 * Ratio.TIME.getType());
			mCurValue -= mCurValue * mTime / (30 * 1000);
			mIndexResult.mIndex -= mCurValue;
		}
	}

	/**
	 * 检测心率
	 * 
	 * @param mMaxRate
	 *            最大心率 mMinRate 最小一次心率 mPerRate 平均心率
	 */

	private void rateCalc(IndexResult mIndexResult, int mMaxRate,
			int mMinRate, int mPerRate) {
		/*--------心率加速/减速检测------------*/
		if (mMaxRate >= 100) {
			// The penalty grows by 50 points per 155 bpm above 100. For example, a maximum of 130
			// gives 50*30/155 = 9.
			int mCurValue = ((int) (2000 * Ratio.HighRate.getType()))
					* (mMaxRate - 100) / 155;
			mIndexResult.mIndex -= mCurValue;
		}
		/*--------心率减/加速检测------------*/
		if (mMinRate <= 60) {
			// The penalty grows as the minimum rate falls below 60, out of 50 points. For example,
			// 45 bpm gives 50 - 50*45/60 = 13, and 0 bpm gives the full 50.
			int mCurValue = (int) (2000 * Ratio.LowRate.getType());
			mCurValue -= mCurValue * mMinRate / 60;
			mIndexResult.mIndex -= mCurValue;
		}
		/*--------平均心率过高------------*/
		if (mPerRate >= 100) {
			int mCurValue = ((int) (2000 * Ratio.AverRate.getType()))
					* (mPerRate - 100) / 155;
			mIndexResult.mIndex -= mCurValue;
		}
		/*--------平均心率过低------------*/
		if (mPerRate <= 60) {
			// The average rate uses the larger AverRate weight of 100 points on both sides. For
			// example, an average of 40 gives 100 - 100*40/60 = 34.
			int mCurValue = (int) (2000 * Ratio.AverRate.getType());
			mCurValue -= mCurValue * mPerRate / 60;
			mIndexResult.mIndex -= mCurValue;
		}

	}

	/**
	 * 室性早搏PVC
	 * 
	 * @param mTime
	 * @param mPerPvc
	 */
	private void pvcCalc(IndexResult mIndexResult, int mTime, int mPerPvc) {
		if (mPerPvc > 0) {
			// Beats per second, with the time cut to whole seconds first. A rate of 0.4 or more
			// takes the full 500 points. For example, 12 PVCs in 60000 ms give 0.2, so 250 points
			// are subtracted, with the float result cast back to int. A recording under 1000 ms
			// divides by zero as a float, which gives Infinity and the full penalty.
			float mCurValueF = mPerPvc * 1.0f / (mTime / 1000);
			if (mCurValueF >= 0.4f) {
				mIndexResult.mIndex -= 2000 * Ratio.PVC.getType();
			} else {
				mIndexResult.mIndex -= 2000 * Ratio.PVC.getType() * mCurValueF / 0.4f;
			}
		}
	}

	/**
	 * 房性早搏SP
	 * 
	 * @param mTime
	 * @param mPerSP
	 */
	private void spCalc(IndexResult mIndexResult, int mTime, int mPerSP) {

		if (mPerSP > 0) {
			// Same scaling as pvcCalc with the SP weight: 0.4 SP per second or more costs 500
			// points.
			float mCurValueF = mPerSP * 1.0f / (mTime / 1000);
			if (mCurValueF >= 0.4f) {
				mIndexResult.mIndex -= 2000 * Ratio.SP.getType();
			} else {
				mIndexResult.mIndex -= 2000 * Ratio.SP.getType() * mCurValueF / 0.4f;
			}
		}
	}

	/**
	 * 计算 相关疾病 影响系数
	 * 
	 * @param mTime
	 * @param mECGLocal
	 */
	private void diseaseCalc(IndexResult mIndexResult, int mTime,
			ECGLocal mECGLocal) {
		// Subtracts 100 when a disease is flagged, and otherwise a random amount from 0 to 98, so
		// equal inputs can give different indexes.
		mIndexResult.mIndex -= mECGLocal.isHaveDisease() ? 100
						: new Random().nextInt(99);
		Map<Short, ArrayList<Integer>> mMap = mECGLocal.getMap();
		// Expects the map to hold a list for each code looked up here. Each Ratio weight applies
		// once when its code has enough entries, two for most codes and one for code 23.
		int mCount = mMap.get((short) 24).size();
		if(mCount >= 2)
			mIndexResult.mIndex -= 2000 * Ratio.SINUS_ARRHYTHMIA.getType();
		if (mMap.get((short) 2).size() >= 2)
			mIndexResult.mIndex -= 2000 * Ratio.SINUS_TACHYCARDIA.getType();
		if (mMap.get((short) 7).size() >= 2)
			mIndexResult.mIndex -= 2000 * Ratio.SUPRAVENTRICULAR_BRADYCARDIA
					.getType();
		if (mMap.get((short) 23).size() >= 1)
			mIndexResult.mIndex -= 2000 * Ratio.ATRIAL_FIBRILLATION.getType();
		if (mMap.get((short) 15).size() >= 2)
			mIndexResult.mIndex -= 2000 * Ratio.BIGEMINY.getType();
		if (mMap.get((short) 16).size() >= 2)
			mIndexResult.mIndex -= 2000 * Ratio.TRIGEMINY.getType();

		// Clamps the result: a total of zero or less is replaced by a random value from 0 to 98.
		mIndexResult.mIndex = mIndexResult.mIndex > 0 ? mIndexResult.mIndex
				: new Random().nextInt(99);

	}

	/**
	 * Penalty weights, each a fraction of the 2000 base; for example, PVC 0.25 means at most 500
	 * points.
	 */
	enum Ratio {
		TIME(0.05f), HighRate(0.025f), LowRate(0.025f), AverRate(0.05f), PVC(
				0.25f), SP(0.25f), SINUS_ARRHYTHMIA(0.1f), SINUS_TACHYCARDIA(
				0.1f), SUPRAVENTRICULAR_BRADYCARDIA(0.1f), ATRIAL_FIBRILLATION(
				0.3f), BIGEMINY(0.2f), TRIGEMINY(0.25f);

		private float percent;

		private Ratio(float percent) {
			this.percent = percent;
		}

		public float getType() {
			return percent;
		}

	}

	/**
	 * Carries the score and a reason code. mReason stays 0 when no check sets it, and mIndex is
	 * 2000 minus the penalties.
	 */
	public static class IndexResult {
		public static final int LESS_THAN_30S = 3000;
		public static final int NOISE_WAVE = 3001;
		public static final int NORMAL_SINUS_RHYTHM = 3002;
		public int mReason;
		public int mIndex;
	}

}
