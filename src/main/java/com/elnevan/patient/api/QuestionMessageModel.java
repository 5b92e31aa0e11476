/*
 * Carries one chat or notice message: text, sender name and type, time, the conversation id plid,
 * title and description, plus ids and attachment fields. compareTo orders messages by time but
 * treats times within 10 of each other as equal, which QuestionGroupModel uses both to sort its
 * list and to detect duplicates. getLink returns NOTTHING and subclasses can override it;
 * getmOtherHeadPicture builds a head picture URL for doctor messages.
 */
package com.elnevan.patient.api;

import com.elnevan.patient.connect.http.HttpUtils;

import java.io.Serializable;

/***
 * 此类功能，显示单条消息，也是广告通告之类消息的父类
 */
public class QuestionMessageModel implements Serializable,
        Comparable<QuestionMessageModel> {
    private static final long serialVersionUID = 1L;

    public static final String TO_BP = "to:bloodpress";
    public static final String TO_BG = "to:bloodsugar";
    public static final String TO_BIDS = "to:bloodlipids";
    public static final String TO_KIDNEY = "to:kidney";
    public static final String TO_ECG = "to:heart";
    public static final String NOTTHING = "to:nothing";

    /**
     * Values compared with userType; of these, only DOCTOR changes behaviour in this class, in
     * getmOtherHeadPicture.
     */
    public static final int ME = 1;
    public static final int OTHER = 2;
    public static final int DOCTOR = 3;

    protected String message;
    protected String name;
    protected long time;
    protected int userType;
    /**
     * Conversation id; QuestionGroupModel accepts a message only when this equals its own plid.
     */
    protected int plid;

    protected String title;
    protected String description;

    protected int mId;
    protected int mMessageId;
    protected int mAttchmentType;
    protected String mAttchmentUri;
    protected int mQuestionCount;
    protected String mOtherHeadPicture;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPlid() {
        return plid;
    }

    public void setPlid(int plid) {
        this.plid = plid;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getmId() {
        return mId;
    }


    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmMessageId() {
        return mMessageId;
    }

    public void setmMessageId(int mMessageId) {
        this.mMessageId = mMessageId;
    }

    public int getmAttchmentType() {
        return mAttchmentType;
    }

    public void setmAttchmentType(int mAttchmentType) {
        this.mAttchmentType = mAttchmentType;
    }

    public String getmAttchmentUri() {
        return mAttchmentUri;
    }

    public void setmAttchmentUri(String mAttchmentUri) {
        this.mAttchmentUri = mAttchmentUri;
    }

    public int getmQuestionCount() {
        return mQuestionCount;
    }

    public void setmQuestionCount(int mQuestionCount) {
        this.mQuestionCount = mQuestionCount;
    }

    public String getmOtherHeadPicture() {
        // Built on each call from HttpUtils.getBaseURL() and mId; any userType other than DOCTOR
        // returns an empty string.
        return userType == DOCTOR ? HttpUtils.getBaseURL() + "/data/surgery/getExpertHeadPicture.action?eid="
                + mId : "";
    }

    public void setmOtherHeadPicture(String mOtherHeadPicture) {
        this.mOtherHeadPicture = mOtherHeadPicture;
    }

    // 时间相差不超过10视为同一条消息
    @Override
    public int compareTo(QuestionMessageModel another) {
        // Examples: 1000 against 1008 gives 0 (same message), 1000 against 1015 gives -1, and 1015
        // against 1000 gives 1.
        return time - another.time > 10 ? 1 : time - another.time < -10 ? -1
                : 0;
    }

    public String getLink() {
        return NOTTHING;
    }

}
