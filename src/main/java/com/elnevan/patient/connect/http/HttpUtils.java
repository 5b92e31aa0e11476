/*
 * Holds the server addresses and task-type keys used by the HTTP layer, plus small helpers that
 * build and read query strings. The host is chosen from the version_t string resource: getBaseURL
 * maps that flag to the test, normal or development host, and getFindUrl picks the forum address.
 * Many constants call these helpers in static initializers, so for them the flag is read once at
 * class load and stays fixed. The getSuccess_URL and getLogin_URL getters read it again on every
 * call. isNeedLogin splits task-type keys into those that need a logged-in user and those that do
 * not.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class HttpUtils {
/**
 * Holds only the getItemURL prefix and the path; getSuccess_URL puts the base host in front of it
 * at each call.
 */
private static final String SUCCESS_URL=getItemURL()+"/update.action";
/**
 * Computed once at class load, so the host stays whatever getBaseURL returned then. Setting the
 * patient.base.url system property later changes neither this nor Patient_base_url.
 */
public static final String Find_dev_url=getBaseURL()+"/tobbs.action";
private static final String LOGIN_URL=getItemURL()+"/getMessage.action";

public static final String Patient_base_url=getBaseURL()+"/data/";
/**
 * Strings here that begin with a slash are paths without a host. The lower-case keys below are
 * task-type names rather than addresses.
 */
public static final String SEND_GET_QUESTIONS_URL="/data/dialog/dialogMessagesDetailed.action";
public static final String SEND_REVIEW_MESSGAE="mobile_send_dialog_messages";
public static final String SEND_QUESTION_URL="/data/dialog/mobileSendDialogMessages.action";
public static final String SEND_MESSAGE_URL="/data/dialog/sendDialog.action";
public static final String SEND_MEASURE_PLAN_DATA_URL="/data/surgery/saveMeasurePlan.action";
public static final String AD_LIST_URL=getItemURL()+"/data/notice/list.action";
/**
 * getFindUrl returns this test address for flag "2" and the next constant for every other flag.
 */
public static final String Find_url_test = "http://forum-test.surgery-service.example/tobbs.action";
public static final String Find_url = "http://forum.surgery-service.example/tobbs.action";

	/**
	 * Reached only through getBaseURL with flag "3", and only when the patient.base.url system
	 * property is not set.
	 */
	private static final String DEVELOP_BASE_URL = "http://203.0.113.15:8080/crm-tkbp-p";
	private static final String TEST_BASE_URL = "http://test.surgery-service.example";
	private static final String NORMAL_BASE_URL = "http://surgery-service.example";
	public static final String FORMAL_WEBSITE = "http://www.company-site.example";
	/**
	 * getItemURL returns this value in every branch, so each constant built as getItemURL() plus a
	 * path shares it as its prefix.
	 */
	private static final String ITEM_URL = "";
	public static final String ITEM_IMAGE_URL = getItemURL()+"/data/column/getColumn.action";
	
public static final String GET_BLOODSUGAR="get_bloodsugar";

	/*
	 * 发送的任务类型名
	 * */
	public static final String USER_DOWLOAD_TASK="user_download";//从服务器从下载用户资料
	public static final String USER_GET_CODE_TASK="get_verification_code";//在服务器上获取验证码
	public static final String USER_REGISTER_TASK="user_register_verification";//在服务器上注册用户
	public static final String USER_UPDATE_TASK="user_update";//修改用户信息
	public static final String ALERT_PASSWORD_TASK="user_update_pwd_verification";//修改密码
	public static final String BIND_PHONE_TASK="bind_phone_verification";//绑定手机
	public static final String LOGIN_TASK="login";//登录
	public static final String AUTO_LOGIN_TASK="autoLogin";//自动登录
	public static final String LOGIN_BAIDU_TASK="login_baidu";
	public static final String AUTO_BAIDU_LOGIN_TASK="auto_login_baidu";
	public static final String LOGOUT_TASK="logout";//登出
	public static final String REPORT_BUG_TASK="report_bug";//报告bug
	public static final String FEEDBACK_TASK="feedback";//意见反馈
	public static final String LAST_VERSION_TASK="get_last_version";//获取最新的版本
	public static final String UPDATE_APK_TASK="update_apk";
	public static final String ITEM="item";
	public static final String KEY="datatype";
	
	
	public static final String  SENDSSCTASK="ssc_task";
	public static final String  SENDNIBPTASK="bp";
	public static final String  SENDMEDICAITIONREVIEWTASK="medication_review_task";//服用药物评论
	public static final String  SENDPRAISETASK="praise_task";//服用药物点赞
	public static final String  MEDICATION_TASK="medication";//药物信息
	public static final String  MEDICATION_DICTIONARY_TASK="medication_dictionary";//药物字典
	public static final String  GETPASTTASK="get_past";//获取最新的病历模板
	
	/*
	 * 心电任务
	 * */
	public static final String  ECG_STATUS_TASK="ecg_status";
	public static final String  EXCEPTION_ECG="exception_ecg";
	public static final String  BASE_ECG="base_ecg";
	public static final String  SINGLE_EXCEPTION_ECG="single_exception_ecg";
	public static final String  SINGLE_ECG="/customerService/heart/saveSingleECGData.action";
	public static final String ECG_END_URL =getItemURL()+"/customerService/heart/findServiceReport.action";
	public static final String  ECG_END="ecg_end";
	public static final String  SINGLE_ECG_END="single_ecg_end";
	public static final String  SINGLE_ECG_END_URL_2 ="/customerService/heart/saveSingleHeartAndData.action";
	public static final String  SINGLE_ECG_END_URL ="/customerService/heart/saveSingleHeart.action";
	public static final String  SAVE_ECG_SERVICE="/customerService/heart/saveHeartByTattor.action";
	public static final String  SAVE_SINGLE_SERVICE="/customerService/heart/saveSingleHeartByTattor.action";
	public static final String  UPLOAD_MEASURE_PLAN="upload_measure_plan";
	public static final String  AD_LIST="ad_list";
	public static final String  ECG_DISEASE_KEY ="ecg_disease_key";
	public static final String  PAST_TIME_KEY ="past_time_key";
	public static final String MEDICATION_VERSION_KEY="medication_version_key";
	public static final String  DISEASE_DOWNLOAD="disease_list";
	public static final  int MEDICATION_UPDATE_PAGE_SIZE=1000;//药物更新时每页一次下载的数量
	public static final String  SENDMEDICATIONREVIEWS="medication_reviews";
	public static final String  SENDMEDICATIONPRAISES="medication_praises";
	public static final int POST_NO_COMMIT=-1;//入力框中，问题、评论发送类型不是提交的
	public static final int POST_COMMIT=1;//输入框中，问题、评论发送类型是提交
	public static final long SERVICE_DO_PROCESS_TIME=200;//服务中定时器时间
	public static final String GET_IS_NEED_UPGREADE="get_is_need_upgreade";//是否需要升级的代码
	public static final String GET_CONCLUSION="get_conclusion";
	
	public static final String CODE_SENDER_NUMBER="code_sender_number";//发送验证码的账号
	
	/*
	 * 发送的任务地址
	 * */
	public static final String  SSC_URL=getItemURL()+"/userinfocenter/insertSSC.action";//发送SSC数据的任务地址
	
	public static final String  SYNC_DATA_URL="/customerService/heart/findSingleResult.action";
	
	public static final String  GET_SINGLE_DATA_FILE_UPLOAD="GET_SINGLE_DATA_FILE_UPLOAD";//获取用户的原始dat文件进行上传
	
	
	public static final String  SMS_ACTION_URL="/findSmsType.action";
	public static final String  GET_GROUP_MESSAGE="dialog_messages_group";
	public static final String  GET_RESPONES_MESSGAE="dialog_messages_detailed";
	
	public static final String SMS_INTERFACE="find_sms_type";//后台返回短信验证的key
	public static final String ECG =getItemURL()+"/customerService/heart/saveUserHeartDigramOrBaseModel.action";
	public static final String ECG_END_URL_ECG ="/customerService/heart/saveHeartReport.action";
	public static final String ECG_END_URL_SINGLE_ECG ="/customerService/heart/saveSingleHeart.action";
	
	public static final String GET_PAST=getItemURL()+"/userinfocenter/getPastModel.action";
	public static final String GET_PHOTO_UPLOAD = "get_photo_upload";
	public static final String GET_PHOTO_SELECT ="get_photo_select";
	public static final String GET_PHOTO_DELETE ="get_photo_delete";
	public static final String GET_PHOTO_DOWNLOAD ="get_photo_download";
	public static final String PRAISE =getItemURL()+"/userinfocenter/praiseMedication.action";
	public static final String REVIEW =getItemURL()+"/userinfocenter/reviewMedication.action";
	public static final String REVIEWS =getItemURL()+"/customerService/review/getReviewCountToOneMedication.action";
	public static final String PRAISES =getItemURL()+"/customerService/praise/getUserPraiseCountAndEatMCount.action";
	public static final String UPLOAD_URL =getItemURL()+"/customerService/heart/uploadTatter.action";
	public static final String LAST_VERSION_URL= getItemURL()+"/userinfocenter/getLastVersion.action";
	public static final String ECG_DISEASE_DOWNLOAD= getItemURL()+"/userinfocenter/getDiseaseTableModel.action";
	public static final String GET_CURRENT_ADVICE="get_current_advice";
	public static final String GET_ADVICE="get_advice";
	public static final String GET_ADVICE_LIST="get_recovery_list";
	public static final String BIND_DOCTOR = "bind_doctor";
	public static final String BIND_DEVICE ="service_deadline_userlist";
	public static final String GET_MY_DOCTOR="get_my_doctor";
	public static final String GET_DOCTOR_LIST="get_doctor_list"; 
	public static final String GET_DOCTOR_PICTURE="/data/surgery/getExpertHeadPicture.action";
	public static final String BIND_DOCTOR_URL="/customerService/expert/saveBindExpert.action";
	public static final String GET_DOCTOR_LIST_URL="/customerService/expert/findExpertList.action";
	public static final String ECG_STATUS_URL=getItemURL()+"/userinfocenter/getBackMsg.action";
	
	
	
	public static final String GET_QUESTION="get_question";//获取问题信息
	public static final String GET_QUESTION_LIST="get_question_list";//获取问题信息
	public static final String SEND_MESSAGE="send_message";
	public static final String GET_ADS="get_ads";
	public static final String SEND_IS_NEED_UPGRADE = "/judgeUpgrade.action";


	/**
	 * Returns false only for the twelve task types listed, which may run without a logged-in user.
	 * Every other value returns true, null included, because each equals call on a constant is
	 * false for null.
	 */
	public static boolean isNeedLogin(String task_type){
		/*
		 * 所有新增的任务都不需要登录的  都添加过来
		 * */
		if(LOGIN_TASK.equals(task_type)
				||AUTO_LOGIN_TASK.equals(task_type)
				||LOGIN_BAIDU_TASK.equals(task_type)
				||ALERT_PASSWORD_TASK.equals(task_type)
				||UPDATE_APK_TASK.equals(task_type)
				||USER_GET_CODE_TASK.equals(task_type)
				||USER_REGISTER_TASK.equals(task_type)
				||REPORT_BUG_TASK.equals(task_type)
				||AD_LIST.equals(task_type)
				||ITEM.equals(task_type)
				||SMS_INTERFACE.equals(task_type)
				||GET_IS_NEED_UPGREADE.equals(task_type)
				) 
		return false;
		else return true;
	}
	 /**
	  * Patient_base_url already ends in "/data/", so with flag "2" this yields TEST_BASE_URL +
	  * "/data/surgery/". getQuestionUrl builds the dialog/ folder the same way.
	  */
	 public static final String getSurgeryUrl(){
		 return Patient_base_url+"surgery/";
	 }
	 public static final String getQuestionUrl(){
		 return Patient_base_url+"dialog/";
	 }
	/**
	 * Has no development branch: flags "1" and "3" and any unknown value all give the production
	 * forum.
	 */
	public static String getFindUrl() {
		String t = DfthMonitorApplication
				.getStringRes(R.string.version_t);
		if("2".equals(t)){
			return Find_url_test;
		}else{
			return Find_url;
		}
	}
	/**
	 * Reads the flag on every call: "2" gives the test host, "1" the normal host and "3" the
	 * development host. Any other value returns url with its initial value.
	 */
	public static String getBaseURL() {
		String t = DfthMonitorApplication
				.getStringRes(R.string.version_t);
		String url  = "";

			if("2".equals(t)){
				url = TEST_BASE_URL;
			}else if("1".equals(t)){
				url = NORMAL_BASE_URL;
			}else if("3".equals(t)){
				// The system property lets a run point at another development server, with
				// DEVELOP_BASE_URL as the fallback.
				url = System.getProperty("patient.base.url", DEVELOP_BASE_URL);
			}
			
		return url;
	}
	/**
	 * All three flag branches assign the same ITEM_URL the variable already holds, so the result
	 * never depends on the flag.
	 */
	private static final String getItemURL() {
		String t = DfthMonitorApplication
				.getStringRes(R.string.version_t);
		String url  = ITEM_URL;

			if("2".equals(t)){
				url = ITEM_URL;
			}else if("1".equals(t)){
				url = ITEM_URL;
			}else if("3".equals(t)){
				url = ITEM_URL;
			}
		return url;
	}
	/**
	 * SUCCESS_URL already includes getItemURL(), so with flag "1" the result is NORMAL_BASE_URL +
	 * ITEM_URL + "/update.action". getLogin_URL assembles its address the same way.
	 */
	public static String getSuccess_URL() {
		return getBaseURL() + SUCCESS_URL;
	}

	public static String getLogin_URL() {
		return getBaseURL() + LOGIN_URL;
	}
	
	/**
	 * 获取属性 * @param key * @return
	 */
	public static String getContent(final String key, final String url) {
		// Returns null when key is not in url, when there is no '?', when no parameter name equals
		// key, or when any exception occurs. A null url throws inside the try and is caught.
		String value = null;
		try {
			// This is only a quick substring test. A key found in the path but not as a parameter
			// name still falls through the loop and yields null.
			if (!url.contains(key)) {
				return value;
			}
			// Only the part between the first and second '?' is scanned, so parameters after a
			// second '?' are ignored.
			final String[] urls = url.split("\\?");
			if (urls.length <= 1) {
				return value;
			}
			final String end = urls.length > 1 ? urls[1] : "";
			final String[] params = end.split("&");
			for (final String param : params) {
				// Example: key "from" on "a?from=1&appid=7" splits to {"from","1"} and returns
				// "1". The first match wins, and a value containing '=' keeps only the part before
				// that sign. A matched name with no '=' throws ArrayIndexOutOfBoundsException,
				// which is caught below, so null is returned.
				final String[] object = param.split("=");
				if (object[0].equals(key)) {
					value = object[1];
					break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Mismatched array lengths throw before anything is built. Names {"a","b"} with values
	 * {"1","2"} on base "x" give "x?a=1&b=2". Values are appended verbatim with no escaping, and
	 * empty arrays leave just "x?".
	 */
	public static String getPostUrl(String baseUrl,String[] paramsNames,String[] paramsValue) throws IllegalArgumentException{
		if(paramsNames.length!=paramsValue.length) throw new IllegalArgumentException("参数与值不相等");
		StringBuilder sb=new StringBuilder(baseUrl);
		sb.append("?");
		for (int i = 0; i < paramsNames.length; i++) {
			sb.append(paramsNames[i]).append("=").append(paramsValue[i]);
			// The separator goes after every pair except the last, so no trailing '&' appears.
			if(i!=paramsNames.length-1) sb.append("&");
		}
		return sb.toString();
	}
}
