/*
 * Base for building the outgoing message of type E for each server request, with one method per
 * request: login, registration, measurement uploads, advice, photos, questions, doctors and more.
 * Every method here returns null, so a subclass overrides just the requests it supports, and a
 * caller must treat null as a request this sender cannot build. Parameters are ignored at this
 * level; how they are used is up to the overriding class.
 */
package com.elnevan.patient.connect;

import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGServiceStrategy;
import com.elnevan.patient.question.Message;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.NIBPStorageData;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public abstract class NetworkSend<E> {
    /**
     * 获取登录的消息字符串
     */
    public E getLoginMessage(User... user) {
        return null;
    }

    /**
     * 获取注册信息表单
     */
    public E getRegisterMessage(Object obj) {
        return null;
    }

    public E getMedicationMessage() {
        return null;
    }

    public E getUpdateApkMessage() {
        return null;
    }

    public E getDownloadUserMessage() {
        return null;
    }

    public E getAlertUserMessage(User user) {
        return null;
    }

    /**
     * Paged request; an override receives the page number and version exactly as given, with no
     * range check here.
     */
    public E getMedicationDictionaryMessage(int pageNum, int version) {
        return null;
    }

    public E getFeedbackMessage(String msg) {
        return null;
    }

    public E getBugMessge(String msg, File file) {
        return null;
    }

    public E getGetCode(String count) {
        return null;
    }

    public E getBindMessage(Object obj) {
        return null;
    }

    public E getAlertPasswordMessage(Object obj) {
        return null;
    }

    public E getUserStatusQueryMessage() {
        return null;
    }

    public E getDiseaseDownloadMessage(String version) {
        return null;
    }

    public E getTestInfoMessage() {
        return null;
    }

    public E getSendEcgExceptionMessage(ECGData data, ECGServiceStrategy.ECG_TYPE type, long time) {
        return null;
    }

    public E getSendNIbpDataMessage() {
        return null;
    }

    public E getSendSSCMessage() {
        return null;
    }


    public E getSendStopServerMessage() {
        return null;
    }


    public E getSendEcgNowMessage(ECGData data) {
        return null;
    }

    public E getSendMeasureEndMessage(ECGData data) {
        return null;
    }

    public E getSendECGModelMessage(ECGData ecgData) {
        return null;
    }

    /**
     * 下载历史
     */
    public E getSendGetPast(String version) {
        return null;
    }

    /**
     * 绑定退出
     */
    public E getLogoutMessage(Class t, User... users) {
        return null;
    }

    public E getGroupMessage(int start, int end) {
        return null;
    }

    public E getResponesMessage(int plid, int start, int end) {
        return null;
    }

    public E getSendReviewMessage(int plid, String message) {
        return null;
    }

    public E getSendPraiseTask(int medicaitonId, int praiseType) {
        return null;
    }

    public E getSendMedicationReviewTask(String medicaitonId, String text) {
        return null;
    }


    public E getSendMedicationReviews(String medicaitonId, int start, int count) {
        return null;
    }

    public E getSendMedicationPraises(String medicaitonId) {
        return null;
    }

    public E getLastDataBaseVersion() {
        return null;
    }

    public E getHomeCycleImage() {
        return null;
    }

    public E getEcgStatus(long time, long type) {
        return null;
    }


    public E getBindDeviceTask() {
        return null;
    }

    public E getAdTask(String url) {
        return null;
    }

    public E getBitmapTask(int ietmType) {
        return null;
    }

    public E getAdList(long time) {
        return null;
    }

    public E getAdviceList(long from, int orderBy) {
        return null;
    }

    public E getCurrentAdvice() {
        return null;
    }

    /**
     * The value is a double and the status a short, so a caller with an int status, even a
     * literal, needs an explicit cast.
     */
    public E getBloodSugarUpload(int aid, double value, short status) {
        return null;
    }

    public E getAdvice(int aid) {
        return null;
    }

    public E getUserPhotoUpload(String filename) {
        return null;
    }

    public E getPhotoUpload(int aid, int itemType, String filename) {
        return null;
    }

    public E getPhotoDownload(int aid, int itemType, String fileName) {
        return null;
    }

    public E getPhotoSelect(int aid, int itemType) {
        return null;
    }

    public E getPhotoDelete(int aid, int itemType, String fileName) {
        return null;
    }

    public E getQuestionList(int from) {
        return null;
    }

    public E getQuestion(int to, int id, String msg) {
        return null;
    }

    /**
     * 获取绑定的医生接口
     */
    public E getMyDoctor(int type) {
        return null;
    }

    /**
     * Takes the ECGData from com.elrinex.tkecg_h01.ecg, a different class from the imported
     * ECGData used by getSendEcgExceptionMessage, which is why it is fully qualified.
     */
    public E getSendSingleEcgExceptionMessage(com.elrinex.tkecg_h01.ecg.ECGData data) {
        return null;
    }

    /**
     * Overloaded with the ECGStorageData version below; Java picks the overload from the
     * argument's static type at compile time, so passing a bare null would be ambiguous and fail
     * to compile.
     */
    public E getSendSingleMeasureEndMessage(com.elrinex.tkecg_h01.ecg.ECGData data) {
        return null;
    }

    public E getSendSingleMeasureEndMessage(ECGStorageData data) {
        return null;
    }

    /**
     * Takes one plan and a List of NIBPStorageData; the base never reads either, so an empty or
     * null list only matters to an override.
     */
    public E getSendMeasurePlanData(MeasurePlanModel plan, List<NIBPStorageData> datas) {
        return null;
    }

    /**
     * 发送短信记录
     */
    public E getSendMessageTask(Message message) {
        return null;
    }

    public E getIsNeedUpgrade() {
        return null;
    }

    /**
     * 获取医院的医生列表
     */
    public E getDoctorListByHospital(String hospital) {
        return null;
    }

    /**
     * 绑定医生接口
     */
    public E bindDoctor(JSONObject jsonObject) {
        // Takes a ready org.json JSONObject rather than separate fields; an override decides how
        // it becomes E.
        return null;
    }

    /**
     * 获取短信接口的字符串
     */
    public E getSmsInterface(String count){
        // Takes the count as a String, as getGetCode does.
        return null;
    }
}
