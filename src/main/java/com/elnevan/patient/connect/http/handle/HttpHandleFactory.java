/*
 * Turns a response type string into a new HttpHandle subclass that processes that kind of server
 * reply. Every handler built here gets the one HttpConnectManager given to the factory, so all of
 * them act on the same login state, cookie store and task queue. The caller asks for a handler by
 * type and then calls its handle method with the parsed JSON reply. A type with no matching branch
 * yields null, so callers must check the result before using it.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;

public class HttpHandleFactory {

	/**
	 * Passed unchanged to every handler constructor; the factory itself never reads it.
	 */
	private HttpConnectManager httpConnectManager;

	public HttpHandleFactory(HttpConnectManager httpConnectManager) {
		this.httpConnectManager = httpConnectManager;
	}

	// 根据创建HttpHandle的类型，给其赋值
	public HttpHandle createHandle(String type) {
		// Stays null when no branch matches, so createHandle("unknown") returns null rather than
		// throwing.
		HttpHandle httpHandle = null;
		// Branches are tested from top to bottom and the first match wins. equals is called on the
		// argument, so a null type throws NullPointerException before any branch is tried. "login"
		// and "autoLogin" share LoginHandle, which reads the task's method value to decide whether
		// to post a login-ok event.
		if (type.equals("login")
				|| type.equals("autoLogin")) {
			httpHandle = new LoginHandle(httpConnectManager);
		} else if (type.equals("user_update")) {
			httpHandle = new UserUpdateHandle(httpConnectManager);
		} else if (type
				.equals("user_register_verification")) {
			httpHandle = new UserRegisterHandle(httpConnectManager);
		} else if (type.equals("update_apk")) {
			// "update_apk" builds UpdateAPKHanlder, which is a different class from the
			// UpdateApkHandle used for "get_is_need_upgreade" further down.
			httpHandle = new UpdateAPKHanlder(httpConnectManager);
		} else if (type.equals("user_download")) {
			httpHandle = new UserDownloadHandle(httpConnectManager);
		} else if (type.equals("medication")) {
			httpHandle = new MedicationHandle(httpConnectManager);
		} else if (type
				.equals("medication_dictionary")) {
			httpHandle = new MedicationDictionaryHandle(httpConnectManager);
		} else if (type.equals("feedback")) {
			httpHandle = new FeedBackHandle(httpConnectManager);
		} else if (type.equals("report_bug")) {
			httpHandle = new ReportBugHandle(httpConnectManager);
		} else if (type.equals("get_verification_code")) {
			httpHandle = new GetCodeHandle(httpConnectManager);
		} else if (type
				.equals("bind_phone_verification")) {
			httpHandle = new UserBindHandle(httpConnectManager);
		} else if (type
				.equals("user_update_pwd_verification")) {
			httpHandle = new UserAlertPasswordHandle(httpConnectManager);
		} else if (type
				.equals("disease_list")) {
			httpHandle = new DiseaseDownloadHandle(httpConnectManager);
		} else if (type.equals("get_past")) {
			httpHandle = new GetPastHandle(httpConnectManager);
		} else if (type.equals("logout")) {
			httpHandle = new LogoutHandle(httpConnectManager);
		} else if (type
				.equals("mobile_send_dialog_messages")) {
			httpHandle = new QuestionReviewHandle(httpConnectManager);
		} else if (type
				.equals("dialog_messages_group")) {
			httpHandle = new QuestionGroupHandle(httpConnectManager);
		} else if (type
				.equals("dialog_messages_detailed")) {
			httpHandle = new QuestionResponesHandle(httpConnectManager);
		} else if (type
				.equals("praise_task")) {
			httpHandle = new MedicationPraiseHandle(httpConnectManager);
		} else if (type
				.equals("medication_review_task")) {
			httpHandle = new MedicationReviewHandle(httpConnectManager);
		} else if (type
				.equals("medication_reviews")) {
			httpHandle = new MedicationReviews(httpConnectManager);
		} else if (type
				.equals("medication_praises")) {
			httpHandle = new MedicationPraises(httpConnectManager);
		} else if (type.equals("exception_ecg")) {
			httpHandle = new HttpEcgExceptionHandle(httpConnectManager);
		} else if (type.equals("base_ecg")) {
			httpHandle = new HttpBaseEcgHandle(httpConnectManager);
		} else if (type.equals("ecg_end")) {
			httpHandle = new HttpECGEndHandle(httpConnectManager);
		} else if (type.equals("single_ecg_end")) {
			// "single_ecg_end" and "ecg_end" map to separate classes; the single variant only
			// stamps the local record's upload time, on result 0 or 2.
			httpHandle = new HttpSingleECGEndHandle(httpConnectManager);
		} else if (type
				.equals("get_last_version")) {
			httpHandle = new LastVersionHandle(httpConnectManager);
		}
		else if (type.equals("ssc_task")) {
			httpHandle = new SSCHandle(httpConnectManager);
		}
		else if (type.equals("bp")) {
			httpHandle = new NibpHandle(httpConnectManager);
		}else if (type
				.equals("service_deadline_userlist")) {
			httpHandle = new BindDeviceHandle(httpConnectManager);
		}else if(type.equals("login_baidu")||
				 type.equals("auto_login_baidu")){
			httpHandle=new LoginBaiduHandle(httpConnectManager);
		}
		else if (type.equals("get_ads")) {
			httpHandle = new AdsHandle(httpConnectManager);
		}
		else if (type.equals("ad_list")) {
			httpHandle = new AdListHandle(httpConnectManager);
		}
		else if (type.equals("item")) {
			// "item" replies carry themed image lists, which HttpItemHandle merges into
			// ThemeBitmapManager.
			httpHandle = new HttpItemHandle(httpConnectManager);
		}
		else if (type.equals("get_recovery_list")) {
			httpHandle = new AdviceListHandle(httpConnectManager);
		}
		else if (type.equals("get_current_advice")) {
			httpHandle = new CurrentAdviceHandle(httpConnectManager);
		}
		else if (type.equals("get_advice")) {
			httpHandle = new AdviceHandle(httpConnectManager);
		}
		else if (type.equals("get_photo_upload")) {
			httpHandle = new PhotoUploadHandle(httpConnectManager);
		}
		else if (type.equals("get_photo_delete")) {
			httpHandle = new PhotoDeleteHandle(httpConnectManager);
		}
		else if (type.equals("get_question")) {
			httpHandle = new QuestionHandle(httpConnectManager);
		}
		else if (type.equals("find_sms_type")) {
			httpHandle =new GetSmsInterfaceHandle(httpConnectManager);
		}
		else if (type.equals("get_question_list")) {
			httpHandle =new QuestionListHandle(httpConnectManager);
		}
		//医患互动
		else if (type.equals("get_my_doctor")) {
			httpHandle =new MyDoctorHandle(httpConnectManager);
		}
		else if (type.equals("get_photo_select")) {
			httpHandle =new PhotoSelectHandle(httpConnectManager);
		}
		else if(type.equals("get_bloodsugar")){
			httpHandle=new BloodSugarHandle(httpConnectManager);
		}else if (type.equals("upload_measure_plan")) {
					httpHandle =new MeasurePlanHandle(httpConnectManager);
		}else if (type.equals("send_message")) {
			// HttpMessageHandle expects the task for "send_message" to be an HttpPostFromTask
			// whenever the sent content has no "text" field, because it casts the task to read the
			// attached file.
			httpHandle =new HttpMessageHandle(httpConnectManager);
		}
		
		//是否需要升级
		else if (type.equals("get_is_need_upgreade")) {
			httpHandle =new UpdateApkHandle(httpConnectManager);
		}
		//获取医生列表
		else if (type.equals("get_doctor_list")) {
			httpHandle =new DoctorListHandle(httpConnectManager);
		}
		//用户绑定医生
		else if (type.equals("bind_doctor")) {
			httpHandle =new BindDoctorHandle(httpConnectManager);
		}
		// A new handler instance is returned on every call and none is cached, so two calls with
		// the same type give two distinct objects.
		return httpHandle;
	}

}
