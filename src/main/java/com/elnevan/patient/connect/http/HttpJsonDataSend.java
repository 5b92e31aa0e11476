/*
 * Builds the request tasks that the networking layer sends. Each overriding method assembles
 * either a JSON body or a query-string URL from its arguments, app-wide preferences, the database
 * or the current user. It then wraps that in an HttpTask subclass carrying the endpoint and any
 * context its response handling needs, such as the User, the rows sent or the ECG record. Nothing
 * is transmitted here: callers get the task back, or null when there is nothing to send or
 * building fails. A few private helpers pack ECG waveform and beat data into byte arrays, which
 * are sent hex-encoded inside the JSON.
 */
package com.elnevan.patient.connect.http;

import android.util.Log;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.mobliemonitor.measure.ecg.Utils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.CityInitHelper;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.NetworkSend;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGLocal;
import com.elnevan.patient.measure.ecg.ECGServiceStrategy;
import com.elnevan.patient.measure.ecg.WaveData;
import com.elnevan.patient.push.PushUtils;
import com.elnevan.patient.question.Message;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.storage.ecg.ECGDataStorage;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.theme.ThemeBitmapManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of NetworkSend with HttpTask as its task type; getSendNIbpDataMessage,
 * getBindDeviceTask and getSendMessageTask fall back to the superclass builder when their own
 * building fails, and getSendSingleEcgExceptionMessage simply delegates to it.
 */
public class HttpJsonDataSend extends NetworkSend<HttpTask>{

    private static final String TAG = "HttpJsonDataSend";
    /**
     * 自动登陆，不处理数据
     * 登陆，更新数据
     */
    @Override
    public HttpTask getLoginMessage(User... loginUser) {
        HttpLoginTask mHttpBaseTask = null;
        // 10: auto login, 11: login
        int type =  10;

        User protoLogin=null;
        // Push identifiers are read from default preferences and default to "0" when they were
        // never stored.
        String userId = DfthMonitorApplication.getDefaultPreferences().getString("push_user_id", "0");
        String channelId = DfthMonitorApplication.getDefaultPreferences().getString("channel_id", "0");

        if(loginUser!=null&&loginUser.length!=0){
            protoLogin= loginUser[0];
            type= 11;

        }else {
            //使用user_manager
            protoLogin = UserManager.getUserManager().getDefaultUser();
        }
        try{
            if(protoLogin==null||protoLogin.getmId()==-1){
                return null;
            }
            // A non-null, non-empty access token selects the token-based body; otherwise the body
            // carries the account and password instead.
            String accessToken=protoLogin.getAccessToken();
            //使用token登录
            if(accessToken!=null&&!"".equals(accessToken)){
                // Only the datatype string tells the server whether this token login is automatic
                // or explicit; the rest of the body is the same for both.
                String dataTypeString="auto_login_baidu";
                if(type == 11){
                    dataTypeString="login_baidu";
                }
                JSONObject  jsonObjectData;
                JSONObject jsonObjectContent = new JSONObject();
                jsonObjectContent.put("datatype", dataTypeString);
                jsonObjectData = new JSONObject();
                jsonObjectData.put("access_token", protoLogin.getAccessToken());
                jsonObjectData.put("userid", userId);
                jsonObjectData.put("channel_id", channelId);
                jsonObjectData.put("softVersion", DfthMonitorApplication.getInstance().getSoftVersionName());
                jsonObjectData.put("firmwareVersion", DfthMonitorApplication.getInstance().getHardVersionName());
                jsonObjectData.put("androidVersion", DfthMonitorApplication.getInstance().getAndroidName());
                jsonObjectData.put("deviceType", DfthMonitorApplication.getInstance().getDeviceName());
                JSONArray mac=DfthMonitorApplication.getInstance().getBlueMacAddress();
                jsonObjectData.put("bluetoothAddr", mac);
                jsonObjectData.put("longitude", DfthMonitorApplication.getInstance().getLongitude());
                jsonObjectData.put("latitude", DfthMonitorApplication.getInstance().getLatitude());
                // The same appid literal 6 is also sent by getIsNeedUpgrade and getAdList.
                jsonObjectData.put("appid",6);
                jsonObjectData.put("baidu_target", PushUtils.getTag());
                jsonObjectContent.put("data", jsonObjectData);
                // ishandle is false only for type 10, so an automatic login is built with handling
                // off and an explicit login with it on.
                boolean ishandle = true;
                if(type == 10){
                    ishandle = false;
                }
                mHttpBaseTask = new HttpLoginTask(jsonObjectContent, HttpUtils.getLogin_URL(), type,ishandle,DfthMonitorApplication.getStringRes(R.string.logining));
            }else{
                //使用用户名，密码登陆
                String dataTypeString="autoLogin";
                if(type==11){
                    dataTypeString="login";
                }

                JSONObject  jsonObjectData = null;
                JSONObject jsonObjectContent = new JSONObject();
                jsonObjectContent.put("datatype", dataTypeString);
                jsonObjectData = new JSONObject();
                jsonObjectData.put("account", protoLogin.getUser_count());
                jsonObjectData.put("password", protoLogin.getUser_password());
                // Unlike the token branch, which sends the stored push user id as userid, this
                // branch sends the value from StringUtils.getPhoneImei under the same key.
                String androidId=StringUtils.getPhoneImei(DfthMonitorApplication.getInstance());
                jsonObjectData.put("userid", androidId);
                jsonObjectData.put("channel_id", channelId);
                jsonObjectData.put("softVersion", DfthMonitorApplication.getInstance().getSoftVersionName());
                jsonObjectData.put("firmwareVersion", DfthMonitorApplication.getInstance().getHardVersionName());
                jsonObjectData.put("androidVersion", DfthMonitorApplication.getInstance().getAndroidName());
                jsonObjectData.put("deviceType", DfthMonitorApplication.getInstance().getDeviceName());
                JSONArray mac=DfthMonitorApplication.getInstance().getBlueMacAddress();
                jsonObjectData.put("bluetoothAddr", mac);
                jsonObjectData.put("longitude", DfthMonitorApplication.getInstance().getLongitude());
                jsonObjectData.put("latitude", DfthMonitorApplication.getInstance().getLatitude());
                jsonObjectData.put("appid",6);
                jsonObjectData.put("baidu_target",PushUtils.getTag());
                jsonObjectContent.put("data", jsonObjectData);
                boolean ishandle = true;
                if(type==10){
                    ishandle = false;
                }
                mHttpBaseTask = new HttpLoginTask(jsonObjectContent, HttpUtils.getLogin_URL(), type,ishandle,DfthMonitorApplication.getStringRes(R.string.logining));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return mHttpBaseTask;
    }

    /**
     * user must be an Object[] whose first element is a User (account and password) and whose
     * second is the verification code String. A null argument returns null. A different shape
     * throws ClassCastException, which is not caught here because the catch only covers
     * JSONException. The User travels on the HttpEditTask alongside the body.
     */
    @Override
    public HttpTask getRegisterMessage(Object user) {
        HttpEditTask mHttpBaseTask = null;
        if(user==null)
            return null;
        try{
            Object[] objects = (Object[])user;
            User r_user=(User)objects[0];
            String codeNum = (String) objects[1];

            String dataTypeString="user_register_verification";

            JSONObject  jsonObjectData;
            JSONObject jsonObjectContent = new JSONObject();
            jsonObjectContent.put("datatype", dataTypeString);
            jsonObjectData = new JSONObject();
            jsonObjectData.put("account", r_user.getUser_count());
            jsonObjectData.put("password", r_user.getUser_password());
            jsonObjectData.put("verification", codeNum);
            jsonObjectContent.put("data", jsonObjectData);
            mHttpBaseTask = new HttpEditTask(jsonObjectContent, HttpUtils.getLogin_URL(),r_user, true, DfthMonitorApplication.getStringRes(R.string.registering));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mHttpBaseTask;
    }

    /**
     * Expects an Object[] of two Strings, phone number then verification code. Null returns null,
     * and a cast failure propagates. A plain HttpTask is used, so no User object is attached for
     * the response.
     */
    @Override
    public HttpTask getBindMessage(Object user) {
        HttpTask mHttpBaseTask = null;
        if(user==null)
            return null;
        try{
            Object[] objects = (Object[])user;
            String user_phone=(String) objects[0];
            String codeNum = (String) objects[1];

            String dataTypeString="bind_phone_verification";

            JSONObject  jsonObjectData;
            JSONObject jsonObjectContent = new JSONObject();
            jsonObjectContent.put("datatype", dataTypeString);
            jsonObjectData = new JSONObject();
            jsonObjectData.put("account", user_phone);
            jsonObjectData.put("verification", codeNum);
            jsonObjectContent.put("data", jsonObjectData);
            mHttpBaseTask = new HttpTask(jsonObjectContent, HttpUtils.getLogin_URL(), true, DfthMonitorApplication.getStringRes(R.string.user_binding));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return mHttpBaseTask;
    }

    /**
     * Sends every medication plan returned by findMedicationsHttpData. A null or empty list
     * returns null, so nothing is queued. The same list is stored in an HttpDataModel on the task,
     * which lets the response side know exactly which plans were included. Null entries are
     * skipped in the body but remain in that list.
     */
    @Override
    public HttpTask getMedicationMessage() {
        HttpDataTask messages_task = null;
        try {
            List<MedicationPlanModel> list=DataBaseImpl.getDatabase().findMedicationsHttpData();
            if(list==null||list.size()==0)return null;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", "medication");
            JSONArray jsonArray = new JSONArray();
            for(MedicationPlanModel model:list){
                if(model == null) continue;
                JSONObject child = new JSONObject();
                // Negative medicine ids are sent as 0 (id -1 gives index 0, id 7 stays 7).
                child.put("index",model.getBaseMedicine().getId()<0? 0: model.getBaseMedicine().getId());
                child.put("m_id", model.getBaseMedicine().getMedicationId());
                child.put("m_name", model.getBaseMedicine().getAllName());
                // The long literal 1000l makes the multiplication long arithmetic before the
                // result is formatted as a date-time string; the end time below is handled the
                // same way.
                child.put("begin", MathUtils.getStrTimeByLong(model.getStart_time()*1000l, "yyyy-MM-dd HH:mm:ss"));
                child.put("end",MathUtils.getStrTimeByLong(model.getEndTime()*1000l, "yyyy-MM-dd HH:mm:ss"));
                child.put("dose", 0);
                child.put("source", 1);
                child.put("type", 1);
                child.put("unit", "mg");
                child.put("per", model.getDoseStr());
                child.put("effect", 0);
                jsonArray.put(child);
            }
            jsonObject.put("data", jsonArray);
            HttpDataModel dm  = new HttpDataModel();
            dm.setMedicationPlanModels(list);
            messages_task = new HttpDataTask(jsonObject,HttpUtils.getSuccess_URL(),dm);
        }catch (Exception e){
            e.printStackTrace();
        }
        return messages_task;
    }

    /**
     * Exceptions while filling the body are ignored, so a task is always returned, possibly
     * carrying only part of the body.
     */
    @Override
    public HttpTask getUpdateApkMessage(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("datatype","update_apk");
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("current_version",DfthMonitorApplication.getSystemVersion());
            jsonObjectChild.put("project_type",1);
            jsonObject.put("data",jsonObjectChild);
        }catch (Exception e){
        }
        return new HttpTask(jsonObject, HttpUtils.getLogin_URL());
    }


    /**
     * The body carries only the datatype; the task is built with its flag on and the syncing
     * message text.
     */
    @Override
    public HttpTask getDownloadUserMessage() {
        JSONObject json = new JSONObject();
        try{
            json.put("datatype","user_download");
        }catch (Exception e){
        }

        return new HttpTask(json,HttpUtils.getSuccess_URL(),true,DfthMonitorApplication.getStringRes(R.string.user_info_syncing));
    }

    /**
     * phoneNum is sent unchanged under number; a JSON failure is only logged, and a task is still
     * returned.
     */
    @Override
    public HttpTask getGetCode(String phoneNum) {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("datatype", "get_verification_code");
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("number", phoneNum);
            jsonObject.put("data", jsonObjectChild);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new HttpTask(jsonObject, HttpUtils.getLogin_URL(),true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
    }

    /**
     * Every exception while building the body is swallowed, so an HttpEditTask is always returned
     * holding whatever fields were added before the failure. For example, a null user throws at
     * the first getter and leaves a body with only the datatype. The user is attached to the task
     * as given.
     */
    @Override
    public HttpTask getAlertUserMessage(User user) {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("datatype", "user_update");
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("id", "");
            // Encoding to UTF-8 and decoding back yields an equal string; a null name is omitted.
            jsonObjectChild.put("name", user.getUserName() == null ? null : new String(user.getUserName().getBytes("utf-8"),"utf-8"));
            // Concatenating with an empty string sends gender as text, so 1 becomes "1".
            jsonObjectChild.put("gender", user.getUserSex() + "");
            // The birth date uses compact yyyyMMdd formatting, for example 19800102.
            jsonObjectChild.put("birth_day", MathUtils.getStrTimeByLong(user.getUserBirth(), "yyyyMMdd"));
            jsonObjectChild.put("standard", user.getIsHaveDisease());
            JSONArray jsonArray = new JSONArray();
            String disease = user.getDiseaseHistroy();
            // The empty-string test runs first, and "".equals(null) is false, so a null history
            // reaches the null check and skips the block without a NullPointerException. A history
            // "a:b" becomes the array ["a","b"].
            if(!"".equals(disease)&&disease!=null){
                String[] diseases = disease.split(":");
                for (int i = 0;i < diseases.length;i++){
                    jsonArray.put(i,diseases[i]);
                }
            }
            jsonObjectChild.put("past_disease", jsonArray);
            // Habits are stored colon-separated but sent comma-separated; a null value is omitted.
            jsonObjectChild.put("habit", user.getHibitHistory() == null ? null : user.getHibitHistory().replaceAll(":",","));
            jsonObjectChild.put("height", user.getUserHeight());
            jsonObjectChild.put("weight", user.getUserWeight());
            jsonObjectChild.put("friend_phone", user.getFriendPhone());

            CityInitHelper helper;
            // A new CityInitHelper is created on every call just to map the stored city id to a
            // city name.
            helper = new CityInitHelper(DfthMonitorApplication.getInstance());
            // If the city id has no match, the city name is null and the city is omitted.
            jsonObjectChild.put("addr_city",helper.findCityById(user.getUserCity()).getCity_name());
            jsonObjectChild.put("home_addr",user.getHomeAddr());
            jsonObjectChild.put("hospital",user.getHospital());
            jsonObjectChild.put("doctor_name",user.getDoctorName());

            jsonObjectChild.put("medicat_history",user.getMedicatHistory());
            // The boolean surgery flag is sent as 1 or 0.
            jsonObjectChild.put("surgery",user.isSurgery()?1:0);
            // surgery_date is only added when a date exists; a formatting failure is caught
            // locally, so the remaining surgery fields are still added.
            if(user.getSurgeryDate()!=null) {
                String temp = null;
                try {
                    SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
                    temp = SDF_yyyy_MM_dd.format(user.getSurgeryDate());
                    jsonObjectChild.put("surgery_date",temp);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObjectChild.put("surgery_summary",user.getSurgerySummary());
            jsonObjectChild.put("surgery_evaluate",user.getSurgeryEvaluate());

            jsonObject.put("data", jsonObjectChild);
        }catch (Exception e){
        }
        return new HttpEditTask(jsonObject, HttpUtils.getSuccess_URL(),user,true,DfthMonitorApplication.getStringRes(R.string.user_editing));

    }

    /**
     * Requests one page of up to 1000 dictionary entries for the given version; the caller moves
     * through the dictionary by raising requestPage.
     */
    @Override
    public HttpTask getMedicationDictionaryMessage(int requestPage,int version){
        JSONObject object = new JSONObject();
        try{
            object.put("datatype","medication_dictionary");
            JSONObject content = new JSONObject();
            content.put("version",version);
            content.put("page_size",1000);
            content.put("page_num",requestPage);
            content.put("type","1");
            object.put("data",content);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new HttpTask(object,HttpUtils.getSuccess_URL());
    }

    /**
     * The feedback text goes under msg with a fixed app value of 1; the task is built with its
     * flag on and the sending message text.
     */
    @Override
    public HttpTask getFeedbackMessage(String msg){
        JSONObject object = new JSONObject();
        try{
            object.put("datatype","feedback");
            JSONObject content = new JSONObject();
            content.put("msg", msg);
            content.put("app", 1);
            object.put("data",content);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new HttpTask(object,HttpUtils.getSuccess_URL(),true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
    }

    /**
     * The description goes in the JSON body and the file is handed to HttpBugTask as given, with
     * the login URL as endpoint.
     */
    @Override
    public HttpTask getBugMessge(String description, File file){
        JSONObject object = new JSONObject();
        try{
            object.put("datatype","report_bug");
            JSONObject content = new JSONObject();
            content.put("msg", description);
            content.put("app",1);
            object.put("data",content);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new HttpBugTask(object,HttpUtils.getLogin_URL(),file);
    }

    /**
     * Same Object[] contract as getRegisterMessage: a User carrying the account and password,
     * followed by the verification code String. Only JSONException is caught, so a wrong argument
     * shape throws out of the method.
     */
    @Override
    public HttpTask getAlertPasswordMessage(Object user) {
        HttpEditTask promiseHttpTask = null;
        if(user==null)
            return null;
        try{
            Object[] objects = (Object[])user;
            User r_user=(User)objects[0];
            String codeNum = (String) objects[1];
            JSONObject  jsonObjectData;
            JSONObject jsonObjectContent = new JSONObject();
            jsonObjectContent.put("datatype", "user_update_pwd_verification");
            jsonObjectData = new JSONObject();
            jsonObjectData.put("account", r_user.getUser_count());
            jsonObjectData.put("password", r_user.getUser_password());

            jsonObjectData.put("verification", codeNum);

            jsonObjectContent.put("data", jsonObjectData);
            promiseHttpTask = new HttpEditTask(jsonObjectContent, HttpUtils.getLogin_URL(),r_user, true, DfthMonitorApplication.getStringRes(R.string.sendding_task));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return promiseHttpTask;
    }
    /**
     * The body is empty. The query fixes startTime=0, and the caller's version string is handed to
     * HttpVersionTask rather than placed in the URL.
     */
    @Override
    public HttpTask getDiseaseDownloadMessage(String version){
        JSONObject jsonObject = new JSONObject();

        return new HttpVersionTask("disease_list",jsonObject,HttpUtils.getBaseURL()+HttpUtils.ECG_DISEASE_DOWNLOAD+"?startTime=0",version);
    }

    /**
     * model_data_url is not appended to the URL; it is passed to HttpVersionTask, and the request
     * itself carries an empty body.
     */
    @Override
    public HttpTask getSendGetPast(String model_data_url){
        JSONObject jsonObject = new JSONObject();
        return new HttpVersionTask("get_past",jsonObject,HttpUtils.getBaseURL()+HttpUtils.GET_PAST,model_data_url);
    }

    /**
     * Always logs out the default user from UserManager, sending its account, password and the
     * stored push user id. Returns null when there is no such user, when its id is -1, or when
     * building throws.
     */
    @Override
    public HttpTask getLogoutMessage(Class clazz, User... users){
        Log.e(TAG, "--getLogoutMessage--");
        HttpTask mHttpBaseTask = null;
        User user;
        user = UserManager.getUserManager().getDefaultUser();

        String userId = DfthMonitorApplication.getDefaultPreferences().getString("push_user_id", "0");
        try{
            if(user==null||user.getmId()==-1){
                return null;
            }
            String dataTypeString="logout";
            JSONObject  jsonObjectData;
            JSONObject jsonObjectContent = new JSONObject();
            jsonObjectContent.put("datatype", dataTypeString);
            jsonObjectData = new JSONObject();
            jsonObjectData.put("account", user.getUser_count());
            jsonObjectData.put("password", user.getUser_password());
            jsonObjectData.put("userid", userId);
            jsonObjectContent.put("data", jsonObjectData);
            mHttpBaseTask = new HttpTask(jsonObjectContent, HttpUtils.getSuccess_URL(),true,DfthMonitorApplication.getStringRes(R.string.user_un_registering));

        }catch (Exception e){
            e.printStackTrace();
        }
        return mHttpBaseTask;
    }

    /**
     * begin and count appear both in the body and as HttpGroupTask constructor arguments. A
     * JSONException leaves the task null.
     */
    @Override
    public HttpTask getGroupMessage(int begin, int count) {
        HttpGroupTask mHttpBaseTask = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectChild = new JSONObject();
        try {
            jsonObjectChild.put("begin", begin);
            jsonObjectChild.put("count", count);
            jsonObject.put("data", jsonObjectChild);
            jsonObject.put("datatype","dialog_messages_group");
            mHttpBaseTask = new HttpGroupTask(jsonObject, HttpUtils.getSuccess_URL(), begin, count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mHttpBaseTask;
    }

    /**
     * The whole request is in the query; for example begin 0, count 20 and plid 5 give
     * ...dialogMessagesDetailed.action?begin=0&count=20&plid=5, sent with an empty JSON body and
     * the flag off.
     */
    @Override
    public HttpTask getResponesMessage(int plid, int begin, int count) {
        JSONObject jsonObject = new JSONObject();
        StringBuffer url = new StringBuffer();
        url.append(HttpUtils.getBaseURL())
                .append("/data/dialog/dialogMessagesDetailed.action")
                .append("?");
        url.append("begin").append("=")
                .append(begin).append("&")
                .append("count").append("=")
                .append(count).append("&")
                .append("plid").append("=")
                .append(plid);
        return new HttpUrlTask("dialog_messages_detailed",jsonObject, url.toString(),false,"");
    }

    /**
     * The message is URL-encoded as UTF-8, so spaces and non-ASCII text survive the query string.
     * Java guarantees that charset, so in practice the catch is not reached and the URL ends with
     * message= followed by the encoded text.
     */
    @Override
    public HttpTask getSendReviewMessage(int plid, String message) {
        JSONObject jsonObject = new JSONObject();
        StringBuffer url = new StringBuffer();
        url.append(HttpUtils.getBaseURL())
                .append("/data/dialog/mobileSendDialogMessages.action")
                .append("?");
        try{
            String temp = URLEncoder.encode(message,"utf-8");
            url.append("message").append("=")
                    .append(temp);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return new HttpUrlTask("mobile_send_dialog_messages",jsonObject, url.toString(),true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
    }

    /**
     * For example, medicationId 12 and praise 2 append ?medicationId=12&praiseType=2; the numeric
     * id is also given to the task.
     */
    @Override
    public HttpTask getSendPraiseTask(int medicationId,int praise){
        JSONObject jsonObject = new JSONObject();
        return new HttpEvalMedicationTask("praise_task",jsonObject,HttpUtils.getBaseURL()+HttpUtils.PRAISE
                +"?medicationId="+medicationId+"&"
                +"praiseType="+praise,true, DfthMonitorApplication.getStringRes(R.string.sendding_task), medicationId);
    }

    /**
     * medicationId must parse as an int, because Integer.parseInt runs on it for the task. A
     * non-numeric id throws NumberFormatException, which is not caught here. praiseType is fixed
     * at 1, and the review text is URL-encoded. Null is returned only if UTF-8 encoding is
     * reported unsupported.
     */
    @Override
    public HttpTask getSendMedicationReviewTask(String medicationId, String reviewContent){
        JSONObject jsonObject  = new JSONObject();
        HttpEvalMedicationTask httpEvalMedicationTask = null;
        try {
            String content = URLEncoder.encode(reviewContent,"utf-8");
            httpEvalMedicationTask = new HttpEvalMedicationTask("medication_review_task", jsonObject, HttpUtils.getBaseURL() + HttpUtils.REVIEW +
                    "?medicationId=" + medicationId + "&" +
                    "praiseType=1&reviewcontent=" + content, true, DfthMonitorApplication.getStringRes(R.string.sendding_task), Integer.parseInt(medicationId));

        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return null;
        }
        return httpEvalMedicationTask;
    }

    /**
     * Requests count reviews starting at index start with reviewType fixed at 1; as with the other
     * medication builders, a non-numeric medicationId throws from parseInt.
     */
    @Override
    public HttpTask getSendMedicationReviews(String medicationId, int start, int count){
        JSONObject jsonObject = new JSONObject();
        return new HttpEvalMedicationTask("medication_reviews",jsonObject,HttpUtils.getBaseURL()+HttpUtils.REVIEWS+"?medicationId="+medicationId+"&reviewType=1&start="+start+"&count="+count,
                false,"", Integer.parseInt(medicationId));
    }

    /**
     * Uses the shorter HttpEvalMedicationTask constructor without a progress flag or message; the
     * same parseInt precondition applies.
     */
    @Override
    public HttpTask getSendMedicationPraises(String medicationId){
        JSONObject jsonObject = new JSONObject();
        return new HttpEvalMedicationTask("medication_praises",jsonObject,HttpUtils.getBaseURL()+ HttpUtils.PRAISES
                +"?medicationId="+medicationId, Integer.parseInt(medicationId));
    }

    @Override
    public HttpTask getSendEcgExceptionMessage(ECGData dvalue, ECGServiceStrategy.ECG_TYPE type, long time) {
        HttpEcgTask mHttpBaseTask = null;
        try {
            // When type.mPeak is non-zero, the waveform bytes come from stored data at that peak;
            // see getEcgDataBuffer.
            byte[] data = getEcgDataBuffer(dvalue,type);
            // Peaks above 1250 replace the caller's time with the measurement start plus four per
            // peak unit: start 1000000 with mPeak 2000 gives 1008000, while mPeak 1000 keeps the
            // passed time.
            time = (type.mPeak > 1250 ? dvalue.getMeasureTime() + type.mPeak * 4 : time);
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("hDate", time);
            // Integer division then multiplication truncates the start time to a multiple of 1000,
            // so 1234567 becomes 1234000.
            jsonObjectChild.put("group", dvalue.getMeasureTime() / 1000 * 1000);
            // Only the first beat result is read; an empty array throws, and the catch then leaves
            // the method returning null.
            byte[] buff = dvalue.get_task_cur_beat()[0].getByte();
            int[] levels=new int[4];
            // Reads four 4-byte ints from the first 16 bytes of the beat record, in the byte order
            // getByte writes it.
            for(int i = 0; i < 16; i+=4){
                levels[i/4] = MathUtils.bytes2int(buff, i,ECGStroageResult._LE);
            }
            jsonObjectChild.put("level1", levels[0]);
            jsonObjectChild.put("level2", levels[1]);
            jsonObjectChild.put("level3", levels[2]);
            jsonObjectChild.put("level4", levels[3]);
            jsonObjectChild.put("rate", dvalue.get_hr());
            jsonObjectChild.put("valid", 0);
            jsonObjectChild.put("binaryData", MathUtils.getStringToHex(data));
            jsonObjectChild.put("type","exception_ecg");
            // Zero type codes are dropped; if every code is zero the list becomes [0], so the
            // field is never an empty array.
            JSONArray jsonArray = new JSONArray();
            for(int item : type.mType){
                if(item != 0 )jsonArray.put(item);
            }
            if(jsonArray.length()==0) jsonArray.put(0);
            jsonObjectChild.put("types",jsonArray);
            jsonObjectChild.put("oneminute",type.mModel);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data",jsonObjectChild);
            // symptom is put after the child was attached to jsonObject; org.json stores the
            // reference, so the field still appears in the body. It defaults to "-1" when no body
            // status was saved.
            jsonObjectChild.put("symptom",DfthMonitorApplication.getDefaultPreferences().getString("body_status", "-1"));
            // The emergency flag is taken from isEmergency on the same first beat used for the
            // levels.
            mHttpBaseTask = new HttpEcgTask("exception_ecg",jsonObject,
                    HttpUtils.getBaseURL()+HttpUtils.ECG,false,
                    DfthMonitorApplication.getStringRes(R.string.service_sending_ecg),dvalue.get_hr(),isEmergency(dvalue.get_task_cur_beat()[0]));
            // The same child object is also added as a separate data parameter on the task, in
            // addition to sitting inside the JSON body.
            mHttpBaseTask.addParam("data", jsonObjectChild);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mHttpBaseTask;
    }

    /**
     * Delegates entirely to the NetworkSend implementation for this data type.
     */
    @Override
    public HttpTask getSendSingleEcgExceptionMessage(com.elrinex.tkecg_h01.ecg.ECGData data) {
        return super.getSendSingleEcgExceptionMessage(data);
    }

    /**
     * Builds a multipart upload. The param field holds the JSON summary, and the ecg and ecgResult
     * parts are the data and result files named by the record's storage. Any exception, such as a
     * null local or storage object, is logged and yields null.
     */
    @Override
    public HttpTask getSendSingleMeasureEndMessage(com.elrinex.tkecg_h01.ecg.ECGData data){
        HttpFilesUploadTask httpBaseTask=null;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_time",data.getMeasureTime());
            jsonObject.put("end_time",data.getEndTime());
            jsonObject.put("minRate",data.getLocal().getMin_hr());
            jsonObject.put("maxRate",data.getLocal().getMax_hr());
            jsonObject.put("pvc_count",data.getLocal().getPVCCount());
            jsonObject.put("sp_count",data.getLocal().getSPCount());
            jsonObject.put("ECGIndex",data.getECGIndex());
            //上传最后确认的数据
            JSONArray diseaseArray = new JSONArray();
            // Only result buffer positions 14 through 38 are scanned; non-zero values there become
            // the disease list, so values 0,5,0,9 in that range give [5,9].
            for(int i = 14; i< 39; i++){
                if(data.getResultBuffer()[i] != 0){
                    diseaseArray.put(data.getResultBuffer()[i]);
                }
            }
            jsonObject.put("Diseases",diseaseArray);
            HashMap<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("param", jsonObject.toString());
            // The File objects are created from the stored names as they are; nothing here checks
            // that the files exist.
            final String path = data.getDataStorage().getDataFilename();
            final String pathResult = data.getDataStorage().getResultFilename();
            File file = new File(path);
            File fileResult = new File(pathResult);
            fileMap.put("ecg",file);
            fileMap.put("ecgResult",fileResult);
            String url = HttpUtils.getBaseURL()+"/customerService/heart/saveSingleHeartAndData.action";
            String pros = "正在上传心电";
            httpBaseTask = new HttpFilesUploadTask("single_ecg_end",url,fileMap,true,pros);

        }catch (Exception e ){
            e.printStackTrace();
        }
        return httpBaseTask;
    }

    /**
     * Same upload as the overload above, but built from a stored record. It adds average rate and
     * beat count, can attach a sport file, and passes the record id as local_id. A failure sets
     * failed-handling on before returning.
     */
    @Override
    public HttpTask getSendSingleMeasureEndMessage(ECGStorageData data){
        HttpFilesUploadTask httpBaseTask=null;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_time",data.getMeasuretime());
            jsonObject.put("end_time",data.getEndTime());
            jsonObject.put("minRate",data.getMin_hr());
            jsonObject.put("maxRate",data.getMax_hr());
            jsonObject.put("pvc_count",data.getPvcCount());
            jsonObject.put("sp_count",data.getSPCount());
            jsonObject.put("ECGIndex",data.getECGIndex());
            jsonObject.put("avgRate", data.getmAverPulse());
            jsonObject.put("heartCount", data.getmBeatCount());
            //上传最后确认的数据
            String rhythm = data.getRhythm();
            // The rhythm is underscore-separated, and fields from index 14 to the end are kept
            // unless they equal "0". For example, fourteen leading fields followed by 0_3_7 give
            // ["3","7"]. A null rhythm throws, and the method returns null.
            String[] diseases = rhythm.split("_");
            JSONArray diseaseArray = new JSONArray();
            for(int i = 14; i < diseases.length;i++){
                if("0".equals(diseases[i]))continue;
                diseaseArray.put(diseases[i]);
            }
            // Unlike the other overload, Diseases is sent as the array's JSON text, a string,
            // rather than as a nested array.
            jsonObject.put("Diseases",diseaseArray.toString());
            HashMap<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("param", jsonObject.toString());
            String path = data.getDataFileName();
            String pathResult = data.getResultFileName();
            String pathSport = data.getStoragePath();
            // When the record has no data file name, the storage path itself is used as the ECG
            // data file.
            if(path == null && pathSport != null){
                path = pathSport;
            }
            if(pathResult == null && pathSport != null){
                // The .ecg suffix is swapped, so /data/a.ecg yields /data/a.dat, and the sport
                // file below becomes /data/a.sport. A storage path without ".ecg" makes
                // lastIndexOf return -1, substring throws, and the method returns null.
                pathResult = pathSport.substring(0,pathSport.lastIndexOf(".ecg")) + ".dat";
            }
            if(pathSport != null){
                pathSport = pathSport.substring(0,pathSport.lastIndexOf(".ecg")) + ".sport";
            }
            // The files are attached only when both the data and the result paths are known; the
            // sport file is attached only together with them.
            if(path != null && pathResult != null){
                File file = new File(path);
                File fileResult = new File(pathResult);
                fileMap.put("ecg",file);
                fileMap.put("ecgResult",fileResult);
                if(pathSport != null){
                    File filesport = new File(pathSport);
                    fileMap.put("ecgSport",filesport);
                }
            }
            String url = HttpUtils.getBaseURL()+"/customerService/heart/saveSingleHeartAndData.action";
            String pros = "正在上传心电";
            httpBaseTask = new HttpFilesUploadTask("single_ecg_end",url,fileMap,true,pros);
            // The record's database id goes as a separate local_id parameter, outside the JSON
            // param field.
            httpBaseTask.addParam("local_id",data.getId());
            httpBaseTask.setFailedIsHandle(true);
        }catch (Exception e ){
            e.printStackTrace();
        }
        return httpBaseTask;
    }
    /**
     * Fills a new list from the database using the type filter -1. An empty result returns null,
     * so nothing is sent. The list is handed to HttpNibpTask along with the body. On
     * JSONException, the superclass builder is used instead.
     */
    @Override
    public HttpTask getSendNIbpDataMessage(){
        JSONObject jsonObject = new JSONObject();
        HttpTask mHttpBaseTask = null;
        List<NIBPStorageData> list=new ArrayList<NIBPStorageData>();
        DataBaseImpl.getDatabase().findHttpNibpDatasByType(list,-1);
        if(list.size()==0)return null;
        try {
            jsonObject.put("datatype","bp");
            JSONArray jsonArray = new JSONArray();
            for(NIBPStorageData nibpStorageData : list){
                JSONObject jsonObjectChild = new JSONObject();
                // Each reading's time is sent formatted as yyyy-MM-dd HH:mm:ss rather than as a
                // raw number.
                jsonObjectChild.put("time",MathUtils.getStrTimeByLong(nibpStorageData.getMeasuretime(), "yyyy-MM-dd HH:mm:ss"));
                jsonObjectChild.put("sz",nibpStorageData.getSzy());
                jsonObjectChild.put("ss",nibpStorageData.getSsy());
                jsonObjectChild.put("ml",nibpStorageData.getBeat());

                // zt and mode are fixed at 0 and -1 here, whereas getSendMeasurePlanData sends
                // each reading's single-measure flag as mode.
                jsonObjectChild.put("zt",0);
                jsonObjectChild.put("mode",-1);

                jsonArray.put(jsonObjectChild);
            }
            jsonObject.put("data",jsonArray);
            mHttpBaseTask = new HttpNibpTask(jsonObject,HttpUtils.getSuccess_URL(),list);
        } catch (JSONException e) {
            e.printStackTrace();
            mHttpBaseTask = super.getSendNIbpDataMessage();
        }
        return mHttpBaseTask;
    }
    /**
     * Returns null while HttpSSCTask.isDoing reports true, so no new task is built during that
     * time.
     */
    @Override
    public HttpTask getSendSSCMessage() {
        if(!HttpSSCTask.isDoing()){
            JSONObject jsonObject = new JSONObject();
            // Coordinates are scaled by 3.14159265E08 / 360 and truncated to int; for example
            // 180.0 becomes 157079632.
            int x = (int)(ServiceTaskUtils.x * 3.14159265E08 / 360.0);
            int y = (int)(ServiceTaskUtils.y * 3.14159265E08 / 360.0);
            // sTime is the current time in milliseconds; note that the constructor receives the
            // scaled y before x.
            return new HttpSSCTask("ssc_task",jsonObject,HttpUtils.getBaseURL()+ HttpUtils.SSC_URL+"?sTime="+System.currentTimeMillis()+"&lon="+x+"&lat="+y,true, DfthMonitorApplication.getStringRes(R.string.service_sending_ssc),y,x);
        }else{
            return null;
        }
    }
    /**
     * A missing ECGLocal counts as zero for both beat types. prematureBeatCount is their sum, so
     * pvc 3 and sp 2 send 5, 2 and 3 in the three count parameters. Any exception is swallowed,
     * and the method returns null.
     */
    @Override
    public HttpTask getSendMeasureEndMessage(ECGData value) {
        HttpEcgEndTask mHttpBaseTask = null;
        try {
            ECGLocal local=value.getLocal();
            int pvcCount = local!=null?local.getPVCCount():0;
            int spCount = local!=null?local.getSpCount():0;
            int total = pvcCount + spCount;
            JSONObject jsonObjectChild = new JSONObject();

            // The stop time is the moment the task is built, not a time stored in the record.
            long endTime = System.currentTimeMillis();

            String url = HttpUtils.getBaseURL()+HttpUtils.ECG_END_URL+"?startTime="+value.getMeasureTime()+"&stopTime="+endTime+
                    "&prematureBeatCount="+total+"&supraventricularPrematureBeatCount="+spCount+
                    "&prematureVentricularContractionCount="+pvcCount;

            mHttpBaseTask = new HttpEcgEndTask("ecg_end",jsonObjectChild, url,true,"",value);
        }catch (Exception e){
        }
        return mHttpBaseTask;

    }

    /**
     * Builds a base ECG upload from the current beat and buffered waveform. Unlike the exception
     * path, hDate is sent as a string of the current milliseconds, and no types, symptom or valid
     * fields are added. A failure is logged and null is returned.
     */
    @Override
    public HttpTask getSendECGModelMessage(ECGData value) {
        HttpBaseEcgTask mHttpBaseTask = null;
        try {
            byte[] data = getEcgDataBuffer(value,null);
            String time = String.valueOf(System.currentTimeMillis());
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("hDate", time);
            // The current beat result is recorded on the data with setStroageResult before its
            // first element is packed into 16 bytes by getSendByte.
            value.setStroageResult(value.get_cur_beat());
            byte[] buff = getSendByte(value.get_cur_beat()[0]);
            ECGLocal local=value.getLocal();
            int[] levels=new int[4];
            // getSendByte always returns 16 bytes, so this loop reads exactly four ints at offsets
            // 0, 4, 8 and 12; the order flag here is true, where the exception path passes
            // ECGStroageResult._LE.
            for(int i = 0; i < buff.length; i+=4){
                levels[i/4] = MathUtils.bytes2int(buff, i,true);
            }

            jsonObjectChild.put("level1", levels[0]);
            jsonObjectChild.put("level2", levels[1]);
            jsonObjectChild.put("level3", levels[2]);
            jsonObjectChild.put("level4", levels[3]);
            jsonObjectChild.put("rate", value.get_hr());
            jsonObjectChild.put("binaryData", MathUtils.getStringToHex(data));
            jsonObjectChild.put("type","base_ecg");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jsonObjectChild);
            mHttpBaseTask = new HttpBaseEcgTask("base_ecg",jsonObject, HttpUtils.getBaseURL()+HttpUtils.ECG,true,DfthMonitorApplication.getStringRes(R.string.service_sending_ecg_temp),value.get_hr(),isEmergency(value.get_cur_beat()[0]));
        }catch (Exception e){
            e.printStackTrace();
        }
        return mHttpBaseTask;
    }

    private byte[] getSendBytes(byte[] allDatas,ECGLocal local){

        return null;
    }

    /**
     * 单个心跳数据
     * 长度 16
     */
    private byte[] getSendByte(ECGStroageResult rlt){
        // Bytes 0 to 11 take the twelve _ST values narrowed by cast. Byte 12 is 0 and byte 13 the
        // constant 38, and bytes 14 and 15 take the rhythm and waveform codes narrowed the same
        // way.
        byte[] data = new byte[16];
        for(int i=0;i<12;++i)
            data[i] = (byte)rlt._ST[i];
        data[12] = 0;
        data[13] = 38;
        data[14] = (byte)rlt._Rhythm;
        data[15] = (byte)rlt._Waveform;

        return data;
    }

    /**
     * ECG所用的保存数据格式。
     *
     *    帧信息 时间戳 度量信息 行数 采样数 波形数据
     *      1      4       4      1     2     size
     * @return
     */
    private byte[] getEcgDataBuffer(IData value,ECGServiceStrategy.ECG_TYPE type) {
        byte[] ecgData ;
        // The header takes 12 bytes (1+4+4+1+2), followed by room for get_smapling()*240 wave
        // bytes; a sampling value of 250 gives 12 + 60000 = 60012 bytes.
        ecgData= new byte[12 + value.getWaveData().get_smapling() * 240];
        // len is the write cursor. Each field advances it by its width, so the wave data always
        // starts at offset 12.
        int len = 0;
        //帧信息
        ecgData[len++] = 1;
        //时间戳
        Utils.int2bytes((int) (System.currentTimeMillis()/1000), ecgData, len, false);
        len += 4;
        //度量信息
        Utils.float2bytes((float)value.getWaveData().get_adunit(),ecgData,len,false);
        len+=4;
        //波形数据
        final BinMatrix<Short> lastData = (BinMatrix<Short>) value.getWaveData().getLastData();
        // The row count of the last matrix is narrowed to one byte.
        ecgData[len++] = (byte)lastData.row();
        // The count field holds sampling times 10, narrowed to short: 250 gives 2500.
        Utils.short2bytes((short)(value.getWaveData().get_smapling()*10),ecgData, len, false);
        len += 2;
        WaveData wave = value.getWaveData();
        wave.getRawData(2500, ecgData, len);

        // With no type, or a type whose mPeak is 0, the wave bytes come from WaveData. Otherwise
        // 120 * 500 = 60000 are read from the record's ECGDataStorage at type.mPeak, starting at
        // the same offset.
        if(type == null || type.mPeak == 0){
            wave.getRawData(2500, ecgData, len);
        }else {
            ECGDataStorage storage = (ECGDataStorage) value.getDataStorage();
            storage.getECGData(120 * 500, ecgData, len, type.mPeak);
        }
        return ecgData;
    }


    /**
     * Returns 1 when the rhythm code is one of the six listed values (10, 12, 15, 16, 20 or 37)
     * and 0 otherwise; the result is passed to the ECG task constructors.
     */
    public static int isEmergency(ECGStroageResult result){
        if(result._Rhythm == 10 ||
                result._Rhythm == 12 ||
                result._Rhythm == 15 ||
                result._Rhythm == 16 ||
                result._Rhythm == 37 ||
                result._Rhythm == 20){
            return 1;
        }
        return 0;
    }

    @Override
    public HttpTask getLastDataBaseVersion(){
        JSONObject jsonObject = new JSONObject();
        // An empty body; the task carries only its name and the last-version URL.
        return new HttpUrlTask("get_last_version",jsonObject,HttpUtils.getBaseURL()+HttpUtils.LAST_VERSION_URL);
    }

    /**
     * uid is sent under the query name type, and time is also passed to HttpGetTask for its own
     * use.
     */
    @Override
    public HttpTask getEcgStatus(long time,long uid){
        JSONObject jsonObject = new JSONObject();
        HttpGetTask task = new HttpGetTask(time,"ecg_status",jsonObject,HttpUtils.getBaseURL()+HttpUtils.ECG_STATUS_URL+"?time="+time+"&type="+uid);
        return task;
    }

    /**
     * The body carries only the datatype; if a JSONException occurs, the superclass builder
     * supplies the task.
     */
    @Override
    public HttpTask getBindDeviceTask() {
        HttpTask mHttpBaseTask;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("datatype", "service_deadline_userlist");
            mHttpBaseTask = new HttpTask(jsonObject, HttpUtils.getSuccess_URL());
        } catch (JSONException e) {
            e.printStackTrace();
            mHttpBaseTask = super.getBindDeviceTask();
        }
        return mHttpBaseTask;
    }

    /**
     * id is used as the complete request URL, with an empty body.
     */
    @Override
    public HttpTask getAdTask(String id) {
        JSONObject jsonObject = new JSONObject();
        return new HttpUrlTask("get_ads", jsonObject, id);
    }

    /**
     * Always requests page 1 of 20 entries from the given start, for example
     * ?from=0&appid=6&page=1&pagesize=20.
     */
    @Override
    public HttpTask getAdList(long start) {
        StringBuilder sb = new StringBuilder(HttpUtils.getBaseURL());
        int appId = 6;
        int page = 1;
        int pageSize = 20;
        sb.append(HttpUtils.AD_LIST_URL).append("?from=")
                .append(start).append("&appid=")
                .append(appId).append("&page=")
                .append(page).append("&pagesize=")
                .append(pageSize);
        HttpUrlTask message = new HttpUrlTask("ad_list", new JSONObject(), sb.toString());
        return message;
    }

    /**
     * The version of the locally held image list for this type is sent as ver and also given to
     * HttpItemTask, for example ?id=3&ver=5.
     */
    @Override
    public HttpTask getBitmapTask(int bitmapType) {
        long version = ThemeBitmapManager.getManager().getImageList(bitmapType).getVersion();
        StringBuilder sb = new StringBuilder(HttpUtils.getBaseURL());
        sb.append(HttpUtils.ITEM_IMAGE_URL).append("?id=")
                .append(bitmapType).append("&ver=")
                .append(version);
        JSONObject jsonObject = new JSONObject();
        HttpTask httpTask = new HttpItemTask("item",jsonObject,sb.toString(),bitmapType,version);
        return httpTask;
    }

    /**
     * Page and page size are fixed at 1 and 10; the caller moves through the list with from, and
     * orderby is passed through unchanged.
     */
    @Override
    public HttpTask getAdviceList(long from,int orderby) {
        final int pageSize = 10;
        final int page = 1;
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("listPlan.action?from=")
                .append(from).append("&page=")
                .append(page).append("&pagesize=")
                .append(pageSize).append("&orderby=")
                .append(orderby);
        HttpTask replyTask = new HttpUrlTask("get_recovery_list", new JSONObject(), sb.toString());
        return replyTask;
    }

    @Override
    public HttpTask getCurrentAdvice() {
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("findAdviceData.action");
        HttpTask replyTask = new HttpUrlTask("get_current_advice", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * bgValue is appended with Java's double formatting, so 5.6 appears as value=5.6; the task is
     * built with its flag on and the sending message text.
     */
    @Override
    public HttpTask getBloodSugarUpload(int aid,double bgValue,short bgType) {
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("uploadBGValue.action")
                .append("?aid=").append(aid)
                .append("&value=").append(bgValue)
                .append("&type=").append(bgType);
        HttpTask replyTask = new HttpUrlTask("get_bloodsugar", new JSONObject(), sb.toString(),true, DfthMonitorApplication.getStringRes(R.string.sendding_task));
        return replyTask;
    }

    @Override
    public HttpTask getAdvice(int aid){
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("findAdviceData.action")
                .append("?aid=").append(aid);
        HttpTask replyTask = new HttpUrlTask("get_advice", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * The query carries the file's short name and the full local path; the File itself is handed
     * to HttpFileUpload for the upload body.
     */
    @Override
    public HttpTask getPhotoUpload(int aid, int type,String path) {
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        final File file = new File(path);
        sb.append("uploadFile.action")
                .append("?aid=").append(aid)
                .append("&itemtype=").append(type)
                .append("&filename=").append(file.getName())
                .append("&thefile=").append(path);

        final HttpTask replyTask = new HttpFileUpload(new JSONObject(), sb.toString(),true,
                DfthMonitorApplication.getStringRes(R.string.upload_photo_ing),file);
        return replyTask;
    }

    /**
     * Posts to uploadUserPicture.action with the File under the key file in the parameter map, and
     * the same File is also passed to HttpFileUploadPost directly.
     */
    @Override
    public HttpTask getUserPhotoUpload(String path){
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        final File file = new File(path);
        sb.append("uploadUserPicture.action");
        Map<String, Object> par = new HashMap<>();
        par.put("file", file);

        final HttpTask replyTask = new HttpFileUploadPost(new JSONObject(), sb.toString(),true,
                DfthMonitorApplication.getStringRes(R.string.upload_photo_ing),file,par);
        return replyTask;
    }

    /**
     * Produces two lowercase hex digits per byte, high nibble first. For example, the bytes 0x0A
     * and 0xAB give "0aab", and an empty array gives "".
     */
    public  static String byte2Str(byte[] str){
        StringBuffer sb=new StringBuffer();
        for(byte b:str){
            // Masking with 0xf after the shift removes sign extension: for 0xAB (-85), b>>4 is -6,
            // and -6&0xf is 10, giving "a".
            byte b1=(byte) (b>>4&0xf);
            byte b2=(byte)(b&0xf);

            String s1=Integer.toHexString(b1);
            String s2=Integer.toHexString(b2);
            sb.append(s1);
            sb.append(s2);
        }
        return sb.toString();
    }

    /**
     * Lists files for the given aid and item type, for example ?aid=4&itemtype=2.
     */
    @Override
    public HttpTask getPhotoSelect(int aid, int type) {
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("findFiles.action")
                .append("?aid=").append(aid)
                .append("&itemtype=").append(type);
        HttpTask replyTask = new HttpUrlTask("get_photo_select", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * fileName is appended to the query as given, without URL encoding.
     */
    @Override
    public HttpTask getPhotoDelete(int aid, int type,String fileName){
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("deleteFiles.action")
                .append("?aid=").append(aid)
                .append("&itemtype=").append(type)
                .append("&filename=").append(fileName);
        HttpTask replyTask = new HttpUrlTask("get_photo_delete", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * Fixed to page 1 with 10 entries per page; from selects where the listing starts.
     */
    @Override
    public HttpTask getQuestionList(int from) {
        StringBuilder sb = new StringBuilder(HttpUtils.getQuestionUrl());
        sb.append("listdialog.action")
                .append("?from=").append(from)
                .append("&page=").append(1)
                .append("&pagesize=").append(10);
        HttpTask replyTask = new HttpUrlTask("get_question_list", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * The message is URL-encoded as UTF-8, and if encoding were reported unsupported the raw text
     * would be appended instead. aid goes under to and expertId under id.
     */
    @Override
    public HttpTask getQuestion(int aid, int expertId, String message) {
        String msg = message;
        try {
            msg = URLEncoder.encode(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder(HttpUtils.getQuestionUrl());
        sb.append("senddialog.action")
                .append("?to=").append(aid)
                .append("&id=").append(expertId)
                .append("&msg=").append(msg);

        HttpTask replyTask = new HttpUrlTask("get_question", new JSONObject(), sb.toString());
        return replyTask;
    }

    /**
     * aid is not placed in the URL; it only decides the boolean flag passed with the message text,
     * which is true only when aid is 1.
     */
    @Override
    public HttpTask getMyDoctor(int aid) {
        StringBuilder sb = new StringBuilder(HttpUtils.getSurgeryUrl());
        sb.append("findExpert.action");

        HttpTask replyTask = new HttpUrlTask("get_my_doctor", new JSONObject(), sb.toString(),
                aid == 1,
                DfthMonitorApplication.getStringRes(R.string.get_doctor));
        return replyTask;
    }

    @Override
    public HttpTask getSendEcgNowMessage(ECGData value) {
        // This builder always returns null, so callers get no task for this data.
        return null;
    }

    /**
     * 上传测量方案数据
     */
    @Override
    public HttpTask getSendMeasurePlanData(MeasurePlanModel plan, List<NIBPStorageData> bpData) {
        // Plan start and end are multiplied by 1000 with a long literal. The day and night
        // intervals use integer division by 60, so 1800 gives 30 and 90 gives 1. A JSONException
        // stops filling, but the form task is still returned with whatever was added.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("id",plan.getId());
            jsonObject.put("begin",plan.getStartTime() * 1000l);
            jsonObject.put("end",plan.getEndTime() * 1000l);
            jsonObject.put("day_interval",plan.getDay_time()/60);
            jsonObject.put("night_interval",plan.getNight_time()/60);
            for(NIBPStorageData data : bpData){
                JSONObject child = new JSONObject();
                child.put("time",data.getMeasureTime());
                child.put("sz",data.getSzy());
                child.put("ss",data.getSsy());
                child.put("ml",data.getBeat());
                child.put("zt",0);
                child.put("mode",data.getIsSingle());
                jsonArray.put(child);
            }
            jsonObject.put("bp_list",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpFormTask("upload_measure_plan",jsonObject,HttpUtils.getBaseURL()+"/data/surgery/saveMeasurePlan.action");
    }

    /**
     * 添加上传附件功能
     */
    @Override
    public HttpTask getSendMessageTask(Message message) {
        try{
            // The body and attachment come from the Message itself; if toJsonObject or building
            // throws, the superclass builder is used instead.
            JSONObject jsonObject = message.toJsonObject();
            String url = HttpUtils.getBaseURL()+"/data/dialog/sendDialog.action";
            return new HttpPostFromTask(jsonObject, url,true,DfthMonitorApplication.getStringRes(R.string.sendding_task),message.getmFile());
        }catch (Exception e){
            return super.getSendMessageTask(message);
        }
    }

    /**
     * 添加APK更新功能。
     */
    @Override
    public HttpTask getIsNeedUpgrade() {
        JSONObject jsonObject = new JSONObject();
        // Sends the appid and the installed version code; null is returned only if putting these
        // values throws a JSONException.
        try {
            jsonObject.put("appid", 6);
            jsonObject.put("version", DfthMonitorApplication.getSystemVersionCode());
            String url = HttpUtils.getBaseURL()+"/judgeUpgrade.action";
            return new HttpUrlTask("get_is_need_upgreade", jsonObject, url,true,DfthMonitorApplication.getStringRes(R.string.checking));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据医院查询医生信息
     */
    @Override
    public HttpTask getDoctorListByHospital(String hospital) {
        JSONObject jsonObject = new JSONObject();
        // The hospital name goes under workunit. A JSONException, which org.json raises for
        // example on a null key, leads to a null return.
        try {
            jsonObject.put("workunit",hospital);
            String url = HttpUtils.getBaseURL()+"/customerService/expert/findExpertList.action";
            return  new HttpUrlTask("get_doctor_list",jsonObject,url,true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绑定医生。
     */
    @Override
    public HttpTask bindDoctor(JSONObject jsonObject){
        // The caller's JSON object is sent unchanged; nothing is added or checked here.
        String url = HttpUtils.getBaseURL()+"/customerService/expert/saveBindExpert.action";
        return  new HttpUrlTask("bind_doctor",jsonObject,url,true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
    }

    @Override
    public HttpTask getSmsInterface(String version){
        // The body is empty; version is handed to HttpSmsTask rather than placed in the request.
        JSONObject jsonObject = new JSONObject();
        String url = HttpUtils.getBaseURL()+"/findSmsType.action";
        HttpSmsTask httpSmsTask = new HttpSmsTask(jsonObject,url,version,true,DfthMonitorApplication.getStringRes(R.string.sendding_task));
        return httpSmsTask;
    }
}
