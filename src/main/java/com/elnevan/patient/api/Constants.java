/*
 * Holds compile-time constants only: string keys, page ids, delays, and the EcgProc result and
 * signal codes. NO_MEASURE_TIME evaluates to 60*12*60 = 43,200.
 */
package com.elnevan.patient.api;

public class Constants {
	/**
	 * As a static final constant, IS_DEBUG is inlined into every class that reads it, so changing
	 * it means recompiling those classes.
	 */
	public static final boolean IS_DEBUG = true;
	
	public static final String SOFT_IS_FORCE_UPDATE = "soft_is_force_update";
	/** 是否第一次使用软件 */
	public static final String FIRST_USER_SOFT = "first_user_soft";
	/** 身体状况 */
	public static final String BODY_STATUS = "body_status";
	/** 测量提醒间隔时间*/
	public static final String SETTINGS_FILTER1_KEY = "settings_filter1_key";
	public static final String SETTINGS_FILTER2_KEY = "settings_filter2_key";
	/** 界面方向 */
	public static final String SETTINGS_ORIENTATION_KEY = "settings_orientation_key";
	/** 血压设备版本号*/
	public static final String set_bp_machine_version = "bp_machine_version";
	/** 远程心电设备版本 */
	public static final String set_ecg_machine_version = "ecg_machine_version";
	/** 以下是Fregment页面对应的ID */
	public static final int HOME_PHOTO_LAYER = 10001;//拍照的状态
	/**
	 * 20001 and 20002 sit in a different range from HOME_PHOTO_LAYER's 10001.
	 */
	public static final int MEASURE_MAIN = 20001;
	public static final int MEASURE_START = 20002;
	//下拉刷新时,"没有测量时间"标志
	public static final int NO_MEASURE_TIME = 60*12*60;
	/**
	 * fregment切换停留的时间再加载数据
	 */
	public static final long FRAGMENT_DELAY_LOADING_TIME = 400l;
	/**
	 * 单次血压计登陆界面停留时间
	 */
	public static final long SIGN_DIALOG_DISMISS_DELAY_TIME = 1000l;
	/**
	 * 总数据
	 */
	public static final int TOTAL_COUNT = 2000;
	/**
	 * 普通按钮延迟1.5秒之后才能再点击
	 */
	public static final long BUTTON_DELAY_TIME_NORMAL = 1500l;
	/**
	 * 心电第一次实例时间时间掉用心电实例类的时间(包含创建心电的文件夹)
	 */
	public static final long ECG_GET_REPORT_TIME = 1000;
	/**
	 * 在测量多人显示的时间(单次多人)
	 */
	public static final long MEASURE_MANY_TIME_LATER = 3000;
	
	
	/**
	 * EXCEPTION_ECG, MODEL_ECG and BODY_ECG (0 to 2) overlap in value with the ECG_TYPE codes (1
	 * to 3), so a code only has meaning together with the group it came from. The time products
	 * evaluate to 60,000 for TEMPATLE_UPLOAD_END_TIME and 120,000 for EXCEPTION_UPLOAD_TIME.
	 */
	public static class EcgProc
	{
		/**
		 * 检测出有异常的结果
		 */
		public static final int EXCEPTION_ECG = 0;
		/**
		 * 模板是心电且可以传输
		 */
		public static final int MODEL_ECG = 1;
		/**
		 * 人体是心电且可以传输
		 */
		public static final int BODY_ECG = 2;
		/**
		 * 开始异常发送的时间时间间隔
		 */
		public static final long TEMPATLE_UPLOAD_TIME = 20000;
		/**
		 * 异常发送结束时间,判定仅仅测了一下无异常信号
		 */
		public static final long TEMPATLE_UPLOAD_END_TIME = 1000*60;


		/** 结果心电后人体传输时间 */
		public static final long ECG_DELAY_TIME = 3000;
		/**
		 * 异常，最后检测到有人体，返回的结果的时间
		 */
		public static final long EXCEPTION_UPLOAD_TIME = 1000*60*2;
		/*
		 *心率RR大于2s
		 */
		public static final int ECG_TYPE_RR_MORE_THAN_2_S = 1;
		/**
		 * 原始心电信号ST无效值75%，高于+60mV
		 */
		public static final int ECG_TYPE_ST_HIGH_MORE_THAN_60_S = 2;
		/**
		 * 心电信号ST低于-80mV
		 */
		public static final int ECG_TYPE_ST_LOW_MORE_THAN_60_S = 3;
	}
}
