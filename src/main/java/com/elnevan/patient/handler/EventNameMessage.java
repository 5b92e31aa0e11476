/*
 * Defines the string keys that name events in HandlerManager, where a listener is stored under one
 * of these values and a HandlerEvent reaches it only when its event name is the same string.
 * Matching uses String equality as a HashMap key, so case and spelling count exactly. Every value
 * here is distinct, so no two constants share listeners. Several values do not follow their
 * constant's name, so search for the constant rather than for a string built from its name.
 */
package com.elnevan.patient.handler;

/**
 * Holds only constants, no state or methods. Each field is a compile-time constant, so its value
 * is copied into the classes that use it when they are compiled; after a value changes, those
 * classes must be recompiled too.
 */
public class EventNameMessage {
	/**
	 * These first keys are upper case; a listener registered under the lower-case spelling would
	 * not receive them.
	 */
	public static final String DOWNLOAD_PLAN_REPONE = "DOWNLOAD_PLAN_REPONE";
	public static final String QUERY_MEASURE_PLAN = "QUERY_MEASURE_PLAN";
	public static final String CAN_QUERY_RESULTS = "CAN_QUERY_RESULTS";
	/**
	 * Distinct from USER_STATUS_QUERY_SUCCESS, whose value is "status_query_success".
	 */
	public static final String USER_STATUS_SUCCESS = "user_status_success";
	public static final String MEASUR_PLAN_END = "MEASUR_PLAN_END";
	public static final String ECG_DATA_ADD = "ecg_data_add";
	/**
	 * ECG_DATA_UPDATE and S_ECG_DATA_UPDATE differ only by the "s_" prefix and are separate keys.
	 */
	public static final String ECG_DATA_UPDATE = "ecg_data_update";
	public static final String S_ECG_DATA_UPDATE = "s_ecg_data_update";
	
	/**
	 * HandlerManager.isCurrentAdsFragment checks this key to see whether an AdsFragment is
	 * registered.
	 */
	public static final String ADS_CHANGE = "ads_change";
	public static final String ADS_READ = "ads_read";
	public static final String NIBP_DATA_UPDATE = "nibp_data_update";
	public static final String ECG_LEADER_OUT = "ecg_leader_out";
	public static final String ECG_MEASURE_START = "ecg_measure_start";
	public static final String ECG_MEASURE_STOP = "ecg_measure_stop";
	public static final String ECG_MEASURE_END = "ecg_measure_end";
	public static final String ECG_MEASURE_END_COUNT = "ecg_measure_end_count";
	public static final String ECG_PRO_MEASURE_START = "ecg_pro_measure_start";
	public static final String ECG_PRO_MEASURE_STOP = "ecg_pro_measure_stop";
	/**
	 * The value is "ecg_data_change", not a string built from the constant's name.
	 */
	public static final String ECG_BASE_CHANGE = "ecg_data_change";
	public static final String NIBP_MEASURE_START = "nibp_measure_start";
	public static final String NIBP_MEASURE_STOP = "nibp_measure_stop";
	public static final String NIBP_MESURE_END_COUNT="nibp_measure_end_count";
	/**
	 * Like ECG_BASE_CHANGE, the value says data_change, not base_change.
	 */
	public static final String NIBP_BASE_CHANGE = "nibp_data_change";
	/**
	 * The value is "ecgtemp_faild", which shares no word with the constant's name apart from the
	 * ecg prefix.
	 */
	public static final String ECG_TEMP_OVER = "ecgtemp_faild";
	public static final String USER_LOGIN_OK = "user_login_ok";
	public static final String USER_LOGIN_FAILD = "user_login_faild";
	public static final String USER_BIND_SUCCESS = "user_bind_success";
	public static final String USER_BIND_FAILED = "user_bind_failed";
	/**
	 * The success key is spelled "unrigister" while the failure key is spelled "unregister"; they
	 * are separate strings.
	 */
	public static final String USER_UNRIGISTER = "user_unrigister";
	public static final String USER_UNRIGISTER_FAILED = "user_unregister_failed";
	public static final String USER_CODE_SUCCESS = "user_code_success";
	public static final String USER_CODE_FAILED = "user_code_failed";
	public static final String DATA_RESULT_EVENT = "data_result_event";
	public static final String USER_DOWNLOAD_OK = "user_download_ok";
	public static final String USER_DOWNLOAD_FAILD = "user_download_faild";
	public static final String USER_ALERT_FAILD = "user_alert_faild";
	public static final String USERCOUNT_ALERT_FAILED = "usercount_alert_failed";
	public static final String USERCOUNT_ALERT_SUCCESS = "usercount_alert_success";
	public static final String USERCOUNT_REGISTER_OK = "usercount_register_ok";
	/**
	 * The constant says REGITER, but its value spells "register".
	 */
	public static final String USERCOUNT_REGITER_FAILED = "usercount_register_failed";
	public static final String USER_EDIT_OK = "user_edit_ok";
	public static final String MESSAGE_CHANGE = "message_change";
	/**
	 * The value is "suggestion_read_change", a different key from SUGGESTION_CHANGE
	 * ("suggestion_change").
	 */
	public static final String SUGGRSTION_READ_CHANGE = "suggestion_read_change";
	public static final String MEASURE_FORBIDDEN = "measure_forbidden";
	
	public static final String BIND_DOCTOR_LIST_EVENT = "bind_doctor_list_event";
	public static final String BIND_DOCTOR_EVENT = "bind_doctor_event";
	public static final String CONNECT_NETWORK = "connect_network";
	public static final String CONNECT_SERVER_FAILED = "connect_server_failed";
	public static final String MYDOCTOR_NOT_EXIST = "mydoctor_not_exist";
	public static final String MYDOCTOR_GET_SUCCESS = "mydoctor_get_success";
	
	/**
	 * The value keeps the "sucess" spelling, so a search for "success" will miss it.
	 */
	public static final String CONCLUSION_GET_SUCESS = "conclusion_get_sucess";
	public static final String WEBVIEW_QUESTION_LOAD = "webview_question_load";
	public static final String WEBVIEW_RELOAD = "webview_reload";
	public static final String MODIFYCONTACTS = "modifycontacts";
	public static final String ADDCONTACTS = "addcontacts";
	
	public static final String MAC_ADDRESS_ADD_SUCCESS = "mac_address_add_success";
	/**
	 * The two user photo keys are separate from PHOTO_UPLOAD_SUCCESS and PHOTO_UPLOAD_FAILURE
	 * below; a listener on one family does not get the other.
	 */
	public static final String USER_PHOTO_UPLOADER_FAILED = "user_photo_uploader_failed";
	public static final String USER_PHOTO_UPLOADER_SUCCESS = "user_photo_uploader_success";
	public static final String SEND_BUG_SUCCESS = "send_bug_success";
	/**
	 * This review group and GROUP_GET_SUCCESS use upper-case values.
	 */
	public static final String REVIEW_SEND_SUCCESS="REVIEW_SEND_SUCCESS";
	public static final String REVIEW_SEND_FAILD="REVIEW_SEND_FAILD";
	public static final String REVIEW_SEND_LIMIT_FAILD="REVIEW_SEND_LIMIT_FAILD";
	public static final String GROUP_GET_SUCCESS="GROUP_GET_SUCCESS";
	public static final String END_PROCESS = "end_process";
	//手机短信
	public static final String SENDSMSVIEW = "sendsmsview";
	
	/**
	 * SESSION_ERROR, NETWORK_ERROR, NO_NETWORK and CONNECT_SERVER_FAILED are four separate keys; a
	 * listener must register under each one it needs.
	 */
	public static final String SESSION_ERROR = "session_error";
	public static final String NETWORK_ERROR = "network_error";
	public static final String ADVICE_LIST_GET_SUCCESS = "advice_list_get_success";
	public static final String ADVICE_LIST_GET_FAILURE="advice_list_get_failure";
	public static final String ADVICE_ITEM_DISMISS="advice_item_dismiss";
	public static final String ADVICE_GET_SUCCESS="advice_get_success";
	public static final String ADVICE_LIST_CHANGED="advice_list_changed";
	/**
	 * PHOTO_DELETE and PHOTO_DELETE_SUCCESS are separate keys.
	 */
	public static final String PHOTO_DELETE="photo_delete";
	public static final String PHOTO_UPLOAD_START = "photo_upload_start";
	public static final String PHOTO_UPLOAD_SUCCESS="photo_upload_success";
	public static final String PHOTO_SELECT_SUCCESS="photo_select_success";
	public static final String PHOTO_UPLOAD_FAILURE="photo_upload_failure";
	public static final String PHOTO_DELETE_SUCCESS="photo_delete_success";
	
	//服药情景
	public static final String MEDICATION_PLAN_UPDATE_LIST = "alarm_updata_dialog_list";
	/**
	 * The medication plan constant just above uses the value "alarm_updata_dialog_list", which
	 * does not follow its name.
	 */
	public static final String DOSE_CHOOSE = "dose_choose";
	
	//命令通道 BLE
	public static final String BLUETOOTH_STATUS = "bluetooth_status";
	/**
	 * The values spell "disconntected" and "conntected"; any string comparison must use these
	 * exact spellings.
	 */
	public static final String BLUETOOTH_DISCONNECTED = "bluetooth_disconntected";
	public static final String BLUETOOTH_CONNECTED = "bluetooth_conntected";
	public static final String BLUETOOTH_OPENED = "bluetooth_opened";
	public static final String BLUETOOTH_CONNECTTING = "bluetooth_connectting";
	public static final String BLUETOOTH_OPENNING = "bluetooth_openning";
	
	
	/**
	 * These three values drop the bluetooth prefix: "state_listen", "handshoock_ok" and
	 * "ioexception".
	 */
	public static final String BLUETOOTH_LISTEN_EVENT = "state_listen";
	public static final String BLUETOOTH_HANDSHOCK_OK = "handshoock_ok";
	public static final String BLUETOOTH_IOEXCEPTION = "ioexception";
	public static final String BLUETOOTH_CONNECT_TIMEOUT = "bluetooth_connect_timeout";
	public static final String NO_LOGIN = "no_login";
	public static final String NO_NETWORK = "no_network";
	/**
	 * Keys used around version checks and the APK download.
	 */
	public static final String EXIST_NEW_VERSION = "exist_new_version";
	public static final String DOWNLOADAPK = "downloadapk";
	public static final String DOWNLOADAPK_FINISH = "downloadapk_finish";
	public static final String DOWNLOADAPK_ERROR = "downloadapk_error";
	/**
	 * The value is spelled "sdcradnotfound".
	 */
	public static final String SDCARDNOTFOUND = "sdcradnotfound";
	public static final String ERROR_UPDATE_VERSION = "error_update_version";
	public static final String NO_NEW_VERSION ="no_new_version";
	public static final String IS_NEED_FORCE_UPDATE = "is_need_force_update";
	
	//意见反馈
	public static final String SEND_FEEDBACK_SUCESS = "send_feedback_sucess";
	/**
	 * The success key just above keeps the "sucess" spelling, while this one uses "faild".
	 */
	public static final String SEND_FEEDBACK_FAILD = "send_feedback_faild";
	public static final String SEND_FEEDBACK_ERROR = "send_feedback_error";
	
	public static final String ALARM_UPDATE_NEXT = "alarm_update_next";
	public static final String ACTIVITY_ALIVE = "activity_alive";
	public static final String ALARM_START = "alarm_start";
	/**
	 * These values drop the user prefix: "status_query_failed" and "status_query_success".
	 */
	public static final String USER_STATUS_QUERY_FAILED = "status_query_failed";
	public static final String USER_STATUS_QUERY_SUCCESS = "status_query_success";
	public static final String USER_OVERRIDE_EVENT ="user_override_event";
	public static final String BLOODSUGAR_GET_SUCCESS = "bloodsugar_get_success";
	/**
	 * Upper-case values, with RESPONES spelled the same way in both name and value.
	 */
	public static final String RESPONES_GET_SUCCESS = "RESPONES_GET_SUCCESS";
	public static final String UPDATE_RESPONES_VIEW="UPDATE_RESPONES_VIEW";
	public static final String MEDICATION_REVIEW_SUCCESS = "medication_review_success";
	public static final String MEDICATION_REVIEW_FAILED = "medication_review_failed";
	/**
	 * The doubled MEDICATION in these names does not appear in their values, which are
	 * "medication_info_failed" and "medication_info_success".
	 */
	public static final String MEDICATION_MEDICATION_INFO_FAILED = "medication_info_failed";
	public static final String MEDICATION_MEDICATION_INFO_SUCCESS = "medication_info_success";
	public static final String MEDICATION_REVIEWS_GET_SUCCESS = "medication_reviews_get_success";
	public static final String MEDICATION_REVIEWS_GET_FAILED = "medication_reviews_get_failed";
	public static final String MEDICATION_PRAISE_SUCCESS="medication_praise_success";
	public static final String MEDICATION_PRAISE_FAILED="medication_praise_failed";
	
	//意见调查
	public static final String SUGGESTION_OLD = "suggestion_old";
	public static final String SUGGESTION_OLD_FAILED = "suggestion_old_failed";
	public static final String SUGGESTION_CHANGE = "suggestion_change";
	
	//服药计划
	public static final String MEDICATION_PLAN_START = "medication_plan_start";
	/**
	 * The value is "medication_plan_item_checked", not a form of DETAILS.
	 */
	public static final String MEDICATION_PLAN_DETAILS = "medication_plan_item_checked";
	//测量计划
	public static final String MEASURE_PLAN_TIMER_UPDATE = "measure_time_timer_update"; //计时器
	/**
	 * The timer constant just above uses the value "measure_time_timer_update".
	 */
	public static final String MEASURE_PLAN_CONTENT_CHANGE = "measure_plan_content_change"; //页面更新
	public static final String MEASURE_PLAN_UPDATA_EVENT = "measure_plan_updata_event"; //刷新计划
	public static final String MEASURE_PLAN_UPLOAD_SUCCESS = "measure_plan_upload_success"; //上传成功
	
	
	public static final String DEVICE_BATTERY = "device_battery"; // 设备电量
	public static final String DEVICE_SHUT_DOWN = "device_shut_down"; // 设备关机
	
	//医生评论
	public static final String DOCTOR_REVIEW_SUCCESS	="DOCTOR_REVIEW_SUCCESS";	//获取医生评论

}
