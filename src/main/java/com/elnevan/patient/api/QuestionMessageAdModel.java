/*
 * Message subclass that adds a notice id; getLink returns QuestionMessageModel's value, NOTTHING.
 */
package com.elnevan.patient.api;

/***
 * 广告信息
 */
public class QuestionMessageAdModel extends QuestionMessageModel {
    private static final long serialVersionUID = 1L;
    private int mNoticeId;

    public int getmNoticeId() {
        return mNoticeId;
    }

    public void setmNoticeId(int mNoticeId) {
        this.mNoticeId = mNoticeId;
    }

    @Override
    public String getLink() {
        return super.getLink();
    }
}
