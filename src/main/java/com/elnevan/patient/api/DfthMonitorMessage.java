/*
 * Gathers the int codes for handler messages and screens, plus two string keys. The codes form
 * separate groups that reuse values, so a receiver must know which group a code belongs to. Device
 * codes 1 and 2 equal the page codes NIBP and USER_REGISTER and the battery codes BATTERY_NORMAL
 * and BATTERY_LOW.
 */
package com.elnevan.patient.api;

/**
 * 定义所有handler的消息信息
 */
public class  DfthMonitorMessage
{
	//-------------------------------------------------------------------
	/**除血压和心电以外的其他设备*/
	public final static int ECG_FILE_DEVICE = 10002;
	/**
	 * OPEN_FILE 10001 and ECG_FILE_DEVICE 10002 stay clear of every other code here. ECG_HISTORY
	 * 27 differs from DfthImage.DfthImageUtils.ECG_HISTORY, which is 60.
	 */
	public final static int OPEN_FILE = 10001;
	public final static int ECG_DEVICE = 1;//心电
	public final static int NIBP_DEVICE = 2;//血压
	public static final int ECG_HISTORY = 27;//心电历史
	public static final int NIBP_HISTORY = 28;//血压历史
	//----------------------------------------------------------------------
	/** 心电 */
	public final static int ECG = 25;
	/** 血压 */
	public final static int NIBP  = 1;
	/** 公共页面 */
	public final static int HOME  = 0;
	/**个人中心--历史记录共用*/
	public final static int HISTORY  = 7;
	/**新闻类别  */
	public final static int NEWS  = 9;
	/**
	 * Leaving the device and battery codes aside, the screen codes across both blocks cover 0 to
	 * 59, each value used once, with 10 and 12 unassigned; SET's 3 still equals BATTER_LOWEST.
	 */
	public final static int SET  = 3;
	public final static int WELCOME = 11;
	public final static int MEDICATION = 5;
	public final static int USER_REGISTER = 2;
	public final static int USER_LOGIN = 4;
	public final static int USER_SELF = 6;
	public final static int MEDICATION_HISTROY = 14;
	public final static int MEDICATION_EVALUATE = 15;
	public final static int MEDICATION_PLAN_DETAIL = 13;
	public final static int USER_BIND = 16;
	public final static int USER_ALERT = 17;
	public final static int DISCUZ = 18;
	public final static int FIND = 19;
	public final static int USER_CENTER = 20;
	public final static int DIALOG  = 21; //提示对话框
	public final static int HISTORYCASE  = 22; //个人中心--历史病例
	public final static int ADDCONTACTS  = 23; //新的好友
	public final static int FINDCONTACTS  = 24;
	public static final int MEASURE_RESULT = 26;
	public static final int ECG_PROGRAM = 8;
	public static final int COLLECTION = 30;
	public static final int GUIDE = 29;//新手引导
	public static final int HIBIT = 31;//用户习惯
	/**药剂选择评价详情*/
	public static final int MEDICATION_EVAL_DETAILS = 32;//药剂选择评价详细介绍
	/**群添加聊天*/
	public static final int GROUP_ADD_DIALOG = 33;
	/**我的问题*/
	public static final int MyQuestion = 34;
	/**问题回复*/
	public static final int QUESTION_RESPONE = 35;
	/**评估量表*/
	public static final int NIBPSTATITICES = 36;
	/**所在城市*/
	public static final int CITY = 37;
	/** 身体健康状况 */
    public static final int BODY = 38;
    /** 药物介绍界面 */
    public static final int MEDICINE_SELECT = 39;
    /** 服药时间选择 */
    public static final int MEDICINE_TIME_SELECT = 40;
    /** 反馈意见 */
    public static final int FEEDBACK = 41;
    /** 关于我们 */
    public static final int ABOUT = 42;
    /** 选择铃声 */
    public static final int CHOOSE_BELL = 43;
    /** 间隔时间,用于紧急事件 */
    public static final int REMIND_INTERVAL = 44;
    /** 绑定的设备列表界面消息 */
    public static final int BINDED_DEVICE = 45;
    /** 服务协议界面 */
    public static final int SERVICE_AGREEMENT = 46;
    /** 新手帮助 */
    public static final int HELP = 47;
    /** 浏览器请求 */
    public static final int WEB_VIEW = 48;
    /** 通知 */
    public static final int NOTIFICATION = 49;
    /**头像更换*/
	public final static int PHOTO  = 50;
	 /**用药记录*/
	public final static int ADVICE = 51;
    /**医生服务设备*/
	public final static int DOCTOR = 52;	
	/**用药记录的详细情况*/
	public final static int ADVICE_LIST = 53;	
	 /**服务相关*/
	public final static int ADVICE_LISTS = 55;
	 /**侦测方案*/
	public final static int SCAN_PHOTO = 54;	
	 /**动态血压*/
	public final static int AMBULATORY_BP = 56;	
	 /**单次心电*/
	public final static int SINGLE_ECG = 57;
	/**动态图表*/
	public final static int AMB_CHART = 58;
	/**血压计电量统计*/
	public final static int BATTERY_NORMAL = 1;//心电或血压计电量正常
	/**
	 * The battery codes rise as the charge falls, so code that compares them numerically reads 3
	 * as the worst level.
	 */
	public final static int BATTERY_LOW = 2;//心电或血压计电量低
	public final static int BATTER_LOWEST = 3;//心电或血压计电量很低
	/**单次心电结果*/
	public final static int SINGLE_ECG_RESULT = 59;
	
	/**是否是第一次登陆*/
	public static final String IS_FIRST = "is_first";
	
	/**引导页面第一次*/
	public static final String GUIDE_FIRST_KEY = "guide_first_key";
}
