/*
 * Entry point for sending network requests by type code. The integer constants below name each
 * request type, and the `NetworkTaskFactory` HTTP handler switches on them. A singleton created
 * with a `Context` fetches the factory and immediately issues startup requests. `sendTask` and
 * `sendSyncTask` build a task through the factory. When `NetworkCheckReceiver` reports no network,
 * they give the task to `HttpExcetionHandle` and return null; otherwise they pass it on for
 * sending.
 */
package com.elnevan.patient.connect;

import android.content.Context;

import com.elnevan.patient.about.UpdateManager;
import com.elnevan.patient.connect.http.HttpExcetionHandle;
import com.elnevan.patient.connect.http.HttpTask;

public class SendTaskManager {

	/**
	 * Network state values, separate from the request codes that follow.
	 */
	public static final int NETWORK_BAD = 0;
	public static final int NETWORK_GOOD = 1;

	/**
	 * Shares the value 0 with `NETWORK_BAD`; the two sets of constants are used in different
	 * places.
	 */
	public static final int SENDDATA = 0;
	/**
	 * 发送提醒
	 */
	public static final int SENDUSERMSG = 1;
	/**
	 * 更新软件
	 */
	public static final int SENDUPDATEAPK = 2;
	/**
	 * 登录
	 */
	public static final int SENDLOGIN = 3;
	/**
	 * 注册
	 */
	public static final int SENDRIGISTER = 4;
	/**
	 * 下载药典
	 */
	public static final int SENDMEDICATIONDICTIONARY = 5;
	/**
	 * 发送反馈
	 */
	public static final int SENDFEEDBACK = 6;
	/**
	 * 发送错误信息
	 */
	public static final int SENDBUGMSG = 7;
	/**
	 * 下载用户信息
	 */
	public static final int SENDDOWNLOADUSER = 8;
	/**
	 * 获取验证码
	 */
	public static final int SENDGETCODE = 9;
	/**
	 * 绑定用户信息
	 */
	public static final int SENDBIND = 10;
	/**
	 * 找回密码提醒
	 */
	public static final int SENDALERT = 11;
	/**
	 * 查询用户状态
	 */
	public static final int SENDUSERSTATUS = 12;
	/**
	 * 下载疾病/手术信息
	 */
	public static final int SENDDISEASEDOWNLOAD = 13;
	/**
	 * 开始服药
	 */
	public static final int SENDSTARTMEDICATION = 14;
	/**
	 * 结束服药
	 */
	public static final int SENDENDMEDICATION = 15;
	/**
	 * 评估服药
	 */
	public static final int SENDEVMEDICATION = 16;
	public static final int SENDGETPAST = 17;
	/**
	 * 获得小组
	 */
	public static final int SENDGETGROUP = 18;
	/**
	 * 获取消息和咨询和问答
	 */
	public static final int SENDGETMESSAGE = 19;
	/**
	 * 识别点评
	 */
	public static final int SENDREVIEW = 20;
	/**
	 * 识别点赞
	 */
	public static final int SENDPRAISE = 21;
	/**
	 * 药典评论
	 */
	public static final int SENDMEDICATIONREVIEW = 22;
	/**
	 * 点赞
	 */
	public static final int SENDGETPRAISENUMBERS = 23;
	/**
	 * 点评的数据
	 */
	public static final int SENDGETREVIEWNUMBERS = 24;
	/**
	 * 注销
	 */
	public static final int SENDLOGOUT = 25;
	/**
	 * 查询数据版本
	 */
	public static final int SENDLASTVERSION = 26;
	/**
	 * 查询ECG上传状态
	 */
	public static final int SENDGETECGSTATUS = 27;
	/**
	 * 获取广告列表
	 */
	public static final int SENDADLISTTASK = 28;
	
	/**
	 * 广告图片
	 */
	public static final int SENDADTASK=110;

	/**
	 * The codes are not contiguous. Each must stay unique, because they are used as case labels in
	 * one switch and a duplicate label would not compile.
	 */
	public static final int SENDADVICELIST = 41;

	/**
	 * 获取某条建议详情
	 */
	public static final int SENDCURRENTADVICE = 42;

	/**
	 * 获取问答列表
	 */
	public static final int SENDQUESTIONLIST = 44;

	/**
	 * 向医生提问
	 */
	public static final int SENDQUESTION = 45;

	/**
	 * 获取我绑定的医生个人信息
	 */
	public static final int SENDMYDOCTOR = 46;
	
	/**
	 * 获取医院下所有医生的信息
	 */
	public static final int SENDDOCTORLIST=113;
    /**
     * 绑定医生
     */
	public final static int SENDBINDDOCTOR=114;
	
	public static final int SENDADVICE = 48;
	public static final int SENDITEMTASK = 39;

	public static final int SENDPHOTOUPLOAD = 40;
	public static final int SENDPHOTOSELECT = 47;
	// 删除诊断图片
	public static final int SENDPHOTODELETE = 43;
	public static final int SENDPHOTODOWNLOAD = 49;
	public static final int SENDBLOODSUGAR = 50;
	public static final int SENDBPTASK = 104;
	/**
	 * 异常心电上传
	 */
	public static final int SENDEXCETION_ECG = 103;
	public static final int SINGLE_SENDEXCETION_ECG = 51;
	

	
	public final static int SINGLE_SENDMEASUREENDTASK = 52;
	public final static int SENDMEASUREPLANDATA = 53;
	/**
	 * 发送消息
	 */
	public static final int SENDMESSAGE = 54;
	/**
	 * 保存用户头像
	 */
	public static final int SENDUSERPHOTOUPLOAD = 55;
	/**
	 * 获取短信接口
	 */
public static final int SENDGETSMSINTERFACE=56;
	
	/**
	 * 短信接口
	 */
	public static final int SENDSSCTASK = 102;
	public static final int SENDSTOPSERVERTASK = 105;
	public static final int SENDTESTINFO = 101;
	public static final int SENDMEASUREENDTASK = 106;
	public static final int SENDECGMODELTASK = 107;
	public static final int SENDECGNOWTASK = 108;
  /**
   * 绑定设备
   */
  public static final int SENDBINDDEVICETASK=109;
  /**
   * 检查版本是否需要更新
   */
  public static final int SENDNEEDUPDATE=112;

	/**
	 * Lazily created shared instance.
	 */
	private static SendTaskManager manager;

	private NetworkTaskFactory factory;

	/**
	 * The factory must be assigned before `autoLogin`, because `autoLogin` calls `sendTask`.
	 * Constructing the manager therefore sends requests straight away.
	 */
	private SendTaskManager(Context context) {
		factory = NetworkTaskFactory.getFactory();
		autoLogin(context);

	}

	/**
	 * Only the `Context` from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static SendTaskManager getInstance(Context context) {
		if (manager == null)
			manager = new SendTaskManager(context);
		return manager;
	}

	/**
	 * 返回类型为HttpTask
	 */
	public NetworkTask sendTask(int type, Object obj) {

		// The task is built before the network check, so when offline the built task is still
		// passed to the exception handler.
		NetworkTask t =  factory.handle(type, obj);

		// Offline, the method returns null; online, it returns the same task it passed to the
		// factory.
		if (!NetworkCheckReceiver.getNetwork()) {

			HttpExcetionHandle.sendExcetion((HttpTask) t);
			t = null;

		} else
			factory.sendTask(t);

		return t;
	}
	
	public NetworkTask sendSyncTask(int type,Object obj){
		NetworkTask task;
		// Same flow as `sendTask`, but handed to the factory's synchronous send.
		task = factory.handle(type, obj);
		if(!NetworkCheckReceiver.getNetwork()){
			HttpExcetionHandle.sendExcetion((HttpTask) task);
			task = null;
		}else{
			factory.sendSyncTask(task);
		}
		
		return task;
	}

	/**
	 * 更新
	 * 
	 * @param context
	 */
	public void autoLogin(Context context) {

		// The update check runs only when `UpdateManager.activity` has been set.
		if (UpdateManager.activity != null) {
			UpdateManager.getManager(null).autoUpdate(false);
		}

		// Both startup requests pass null, and both of their HTTP cases ignore the payload.
		sendTask(SendTaskManager.SENDBPTASK, null);

		sendTask(SendTaskManager.SENDSTARTMEDICATION, null);
	}

	public void stop() {
		if (factory != null)
			factory.stop();
	}

	public NetworkTaskFactory getFactory() {
		return factory;
	}

}
