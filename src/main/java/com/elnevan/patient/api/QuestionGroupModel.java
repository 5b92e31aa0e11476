/*
 * Holds one conversation in the question list: its id (plid), display fields, counts and a
 * time-sorted list of QuestionMessageModel. Groups sort by newest lastestTime first. New messages
 * enter through addMessageModel or addMessageModels, which drop messages with another plid or that
 * match a held message within the message compare tolerance, keep the list sorted, and post a
 * "message_change" event through HandlerManager. copy refreshes a group from another instance, and
 * setUnRead notifies QuestionDataCache.
 */
package com.elnevan.patient.api;

import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.question.QuestionDataCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 聊天主界面item的model
 */

public class QuestionGroupModel implements Serializable, Comparable<QuestionGroupModel> {

    private static final long serialVersionUID = 2706821541812833931L;
    private int plid;
    private int userType;
    private String message;
    private int photoRes;
    private long lastestTime;
    private String name;
    private int totalCount;
    //未读问题的数量
    private int unRead;
    /**
     * Kept in ascending time order by QuestionMessageModel.compareTo, so index 0 is the earliest
     * message; judgeType relies on that.
     */
    private List<QuestionMessageModel> messages;

    public QuestionGroupModel() {
        messages = new ArrayList<QuestionMessageModel>();
        // The default avatar resource comes from UserUtils; copy and setPhotoRes can replace it.
        photoRes = UserUtils.getUserPhotoRes();
    }

    public List<QuestionMessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<QuestionMessageModel> messages) {
        this.messages = messages;

        // Sorts the caller's list in place and keeps that same list, so later adds change the
        // caller's list too.
        Collections.sort(messages);

    }

    public int getPlid() {
        return plid;
    }

    public void setPlid(int plid) {
        this.plid = plid;
    }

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

    public long getLastestTime() {
        return lastestTime;
    }

    public void setLastestTime(long lastestTime) {
        this.lastestTime = lastestTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public void setPhotoRes(int photoRes) {
        this.photoRes = photoRes;
    }

    /**
     * @return the unRead
     */
    public int getUnRead() {
        return unRead;
    }

    /**
     * @param unRead the unRead to set
     */
    public void setUnRead(int unRead) {
        this.unRead = unRead;
        // Every change of the unread count triggers the cache's existsUnread call, even when the
        // value is unchanged.
        QuestionDataCache.getCache().existsUnread();
    }


    @Override
    public int compareTo(QuestionGroupModel another) {
        // Larger lastestTime sorts first: 200 against 100 gives -1, putting the 200 group ahead.
        if (lastestTime < another.lastestTime)
            return 1;
        else if (lastestTime == another.lastestTime)
            return 0;
        else
            return -1;
    }

    public boolean isexistMessage(QuestionMessageModel model) {
        if (messages == null || messages.size() == 0)
            return false;

        for (QuestionMessageModel message : messages) {
            // Presence means compareTo returns 0, the 10-unit tolerance, not identity: a message
            // at 1005 counts as present if one at 1000 is held.
            if (message.compareTo(model) == 0)
                return true;
        }
        return false;
    }

    public void copy(QuestionGroupModel model) {

        // The list is taken from model when it has messages or belongs to a different
        // conversation; for the same plid with an empty list the current messages are kept. The
        // list is shared, not copied, and unRead is not copied.
        messages = model.getMessages().size() > 0 || plid != model.getPlid() ? model.getMessages() : messages;
        plid = model.getPlid();
        name = model.getName();
        message = model.getMessage();
        lastestTime = model.getLastestTime();
        totalCount = model.totalCount;
        photoRes = model.getPhotoRes();
        userType = model.getUserType();
    }

    public void addMessageModels(List<QuestionMessageModel> models) {
        if (models == null || models.size() == 0)
            return;

        List<QuestionMessageModel> submodel = new ArrayList<QuestionMessageModel>();
        for (QuestionMessageModel model : models) {
            // Messages for another plid or already present are filtered out.
            if (!isexistMessage(model) && model.getPlid() == plid) {
                submodel.add(model);
            }
        }
        if (submodel.size() > 0) {
            Collections.sort(submodel);
            // submodel is sorted first so judgeType sees the earliest new message, and it must run
            // before addAll while messages.get(0) is still the old first message. totalCount is
            // left unchanged here, whereas addMessageModel increments it.
            int type = judgeType(submodel.get(0));
            messages.addAll(submodel);
            Collections.sort(messages);
            sendMessageEvent(type);
        }
    }

    public void addMessageModel(QuestionMessageModel model) {
        if (model != null && model.getPlid() == plid) {
            if (!isexistMessage(model)) {
                int type = judgeType(model);
                messages.add(model);
                totalCount++;
                Collections.sort(messages);
                sendMessageEvent(type);
            }
        }
    }

    // 早于已有第一条消息返回0，否则返回1
    private int judgeType(QuestionMessageModel model) {
        // Example: if the first held message is at 500, a new one at 300 yields 0 and one at 700
        // yields 1; an empty list yields 1.
        if (messages.size() > 0) {
            QuestionMessageModel temp = messages.get(0);
            if (model.getTime() < temp.getTime())
                return 0;
        }
        return 1;
    }

    private void sendMessageEvent(int type) {
        // The judgeType value travels as the event's third argument; the second is 0 here.
        HandlerEvent event = new HandlerEvent("message_change", 0, type);
        HandlerManager.getManager().sendEvent(event);
    }
}
