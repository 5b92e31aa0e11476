/*
 * Keeps the current user's question conversation in memory as one process-wide instance and stores
 * it through a per-user file manager. Creation subscribes to login and unregister events and loads
 * the group at once. Login reloads it on a background thread; the other event writes it out and
 * drops the file manager. Incoming server JSON is parsed into message or ad models, added only
 * when not already present, then the list is re-sorted and marked unread. existsUnread mirrors the
 * unread flag onto a badge.
 */
package com.elnevan.patient.question;

import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.api.QuestionGroupModel;
import com.elnevan.patient.api.QuestionMessageAdModel;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.Collections;

import org.json.JSONObject;

public class QuestionDataCache implements NotifyInterface {

    private static QuestionDataCache cache;
    private QuestionGroupModel mGroup;
    private QuestionModelIOManager ioManager;

    private QuestionDataCache() {
        HandlerManager.getManager().addEventListener(this, "user_login_ok");
        HandlerManager.getManager().addEventListener(this, "user_unrigister");
        readSync();
    }

    /**
     * Created lazily on first access, so the first caller pays for the synchronous file read in
     * the constructor.
     */
    public static QuestionDataCache getCache() {
        if (cache == null) {
            cache = new QuestionDataCache();
        }
        return cache;
    }
    private int currentDisplayCount= 0;
    public int getCurrentDisplayCount(){
        return currentDisplayCount;
    }
    public void setCurrentDisplayCount(int count){
        currentDisplayCount = count;
    }

    /**
     * A positive user id gives a file name like "id-42"; otherwise the user's count string is used
     * as the name. Each call replaces the file manager, so reads and saves after a user change go
     * to that user's file.
     */
    private void initalizeIO() {
        String fileName;
        if(UserManager.getUserManager().getDefaultUser().getmId() > 0){
            fileName = "id-"+UserManager.getUserManager().getDefaultUser().getmId();
        }else{
            fileName = UserManager.getUserManager().getDefaultUser().getUser_count();
        }
        ioManager = new QuestionModelIOManager(fileName);
    }

    /**
     * Returns before loading finishes. Until the thread assigns the new group, getData still
     * returns the previous one.
     */
    public void read() {
        initalizeIO();
        Thread thread = new Thread() {
            public void run() {
                mGroup = ioManager.readQuestion();
            }
        };
        thread.start();

    }

    public synchronized void readSync() {
        initalizeIO();
        mGroup = ioManager.readQuestion();
    }

    /**
     * Does nothing once an unregister event has cleared the file manager.
     */
    public void save() {
        if (ioManager != null) {
            ioManager.writeQuestion(mGroup);
        }
    }

    public QuestionGroupModel getData() {
        return mGroup;
    }

    /**
     * A missing required key or wrong type throws inside the try, and the message is dropped after
     * the stack trace prints. The sender id key follows nametype: 1 reads u_id, 2 reads d_id, and
     * any other value reads e_id.
     */
    public void addQuestionMessage(JSONObject jsonObj) {
        try {
            String name = jsonObj.getString("name");
            long time = jsonObj.getLong("time");
            String message = jsonObj.getString("message");
            QuestionMessageModel mm = new QuestionMessageModel();
            mm.setMessage(message);
            mm.setName(name);
            mm.setTime(time);
            mm.setPlid(0);
            int nameType = jsonObj.getInt("nametype");
            mm.setUserType(nameType);
            int mId;
            if (nameType == 1) {
                mId = jsonObj.getInt("u_id");
            } else if (nameType == 2) {
                mId = jsonObj.getInt("d_id");
            } else {
                mId = jsonObj.getInt("e_id");
            }
            mm.setmId(mId);
            mm.setmMessageId(jsonObj.getInt("id"));
            if (jsonObj.has("attachment_type")) {
                mm.setmAttchmentType(jsonObj.getInt("attachment_type"));
            }
            if (jsonObj.has("attachment_uri")) {
                mm.setmAttchmentUri(jsonObj.getString("attachment_uri"));
            }
            String headimgurl = jsonObj.optString("headpicture", "");
            mm.setmOtherHeadPicture(headimgurl);

            // The duplicate check keeps repeated pushes from adding the same message twice.
            // Sorting after each insert keeps the list in the models' natural order.
            if (!mGroup.isexistMessage(mm)) {
                mGroup.addMessageModel(mm);
                mGroup.setUnRead(1);
                Collections.sort(mGroup.getMessages());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as addQuestionMessage, but the id keys have no underscore (uid, did, eid).
     * notice_url is read as an integer, and attachment and head picture fields are not read.
     */
    public void addQuestionAdMessage(JSONObject jsonObj) {


        try {
            String name = jsonObj.getString("name");
            long time = jsonObj.getLong("time");
            String message = jsonObj.getString("message");
            QuestionMessageAdModel ad = new QuestionMessageAdModel();
            ad.setMessage(message);
            ad.setName(name);
            ad.setTime(time);
            ad.setPlid(0);
            int nameType = jsonObj.getInt("nametype");
            ad.setUserType(nameType);
            int mId;
            if (nameType == 1) {
                mId = jsonObj.getInt("uid");
            } else if (nameType == 2) {
                mId = jsonObj.getInt("did");
            } else {
                mId = jsonObj.getInt("eid");
            }
            ad.setmId(mId);
            ad.setmMessageId(jsonObj.getInt("id"));
            ad.setmNoticeId(jsonObj.getInt("notice_url"));
            if (!mGroup.isexistMessage(ad)) {
                mGroup.addMessageModel(ad);
                mGroup.setUnRead(1);
                Collections.sort(mGroup.getMessages());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Any event other than login saves the group before clearing the file manager, so the save
        // still reaches the old user's file.
        if ("user_login_ok".equals(event.getEventName())) {
            read();
        } else {
            save();
            ioManager = null;
        }
        return false;
    }

    public void existsUnread() {
        // Any non-zero unread value shows the badge for item 2003; zero removes it.
        boolean exists = (mGroup.getUnRead() != 0);

        if (!exists) {
            BadgeManager.removeRedCircle(2003);
        } else {
            BadgeManager.addItemRedCircle(2003);
        }
    }

}
