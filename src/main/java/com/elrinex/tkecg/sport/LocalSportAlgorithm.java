/*
 * Sorts successive three-axis samples into peaceful, slow or fast motion. Each process call
 * differences the sample against the previous one and takes its magnitude. The magnitude goes
 * through a 10-sample running sum, and the last 10 filtered values in a 50-slot ring are averaged
 * and compared with fixed thresholds. All state carries across calls, so one instance must see one
 * stream, in sample order.
 */
package com.elrinex.tkecg.sport;

/**
 * FileName: LocalSportAlgorithm.java
 * 
 * 运动情况算法文件，判断算法
 */
public class LocalSportAlgorithm {
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_PEACEFUL = 0;
	public static final int STATUS_SLOW_MOTION = 100;
	public static final int STATUS_FAST_MOTION = 200;

	static final int FILTER_BUFF_SIZE = 10;
	static final int BUFF_SIZE = 50;

	double _filter_buff[] = new double[FILTER_BUFF_SIZE];
	double _data[] = new double[BUFF_SIZE];
	double _filter_data[] = new double[BUFF_SIZE];
	double _diff_data[] = new double[BUFF_SIZE];
	int _filter_index = 0;
	int _index = 0;

	double _sum = 0;
	SportLocal _prev = new SportLocal();

	private int get_index(int i, int buff_size) {
		// Adding buff_size first lets index - 1 wrap: (-1 + 50) % 50 = 49. Valid for i ≥
		// -buff_size.
		return (i + buff_size) % buff_size;
	}

	private double filter(double in) {
		int cur_index = get_index(_filter_index, FILTER_BUFF_SIZE);
		_filter_index++;

		// The slot being overwritten holds the input from 10 calls ago; removing it from _sum
		// keeps _sum equal to the last 10 inputs.
		double old = _filter_buff[cur_index];
		_filter_buff[cur_index] = in;

		_sum += in;
		_sum -= old;

		// Returns 0.0 for the first 9 calls; from the 10th on, sum * 10 / 10 is the sum of the
		// last 10 inputs.
		return (_filter_index < FILTER_BUFF_SIZE) ? 0.0 : _sum * 10 / FILTER_BUFF_SIZE;
	}

	/**
	 * 对当前的运动情况进行分析
	 * @param in
	 * @return
	 */
	public int process(SportLocal in) {
		// On the first call _prev is all zeros, so the difference is the raw sample; results are
		// truncated to short.
		short diff_s_X = (short) (in.getX() - _prev.getX());
		short diff_s_Y = (short) (in.getY() - _prev.getY());
		short diff_s_Z = (short) (in.getZ() - _prev.getZ());

		SportLocal diff_s = new SportLocal();
		diff_s.setX(diff_s_X);
		diff_s.setY(diff_s_Y);
		diff_s.setZ(diff_s_Z);
		// Keeps the caller's object as the reference for the next difference.
		_prev = in;

		double mod = diff_s.mod();
		int real_index = get_index(_index, BUFF_SIZE);
		_data[real_index] = mod;

		// 滤波输出
		double filter_out = filter(mod);
		_filter_data[get_index(_index, BUFF_SIZE)] = filter_out;

		// 差分
		double diff_out = filter_out - _filter_data[get_index(_index - 1, BUFF_SIZE)];
		_diff_data[get_index(_index, BUFF_SIZE)] = diff_out;

		// Slots not yet written count as 0, so the average ramps up over the first calls.
		double sum = 0;
		for (int i = 0; i < FILTER_BUFF_SIZE; i++) {
			sum += _filter_data[get_index(_index - i, BUFF_SIZE)];
		}

		sum /= FILTER_BUFF_SIZE;

		// Thresholds are strict: an average of 250 gives FAST, 50 gives SLOW, exactly 30 gives
		// PEACEFUL.
		int ret = (sum > 200.) ? STATUS_FAST_MOTION : (sum > 30.) ? STATUS_SLOW_MOTION : STATUS_PEACEFUL;

		_index = get_index(_index + 1, BUFF_SIZE);

		return ret;
	}
}
