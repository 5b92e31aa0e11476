/*
 * A grid item for the user's doctor, with a white background, an icon and the item_doctor label. A
 * tap requires a logged-in user. Offline, it reads the doctor from the local database and shows a
 * toast when none is stored; online, it sends task 46 through SendTaskManager. Results come back
 * as named events through HandlerManager to notifyView.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.Doctor;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.NetworkCheckReceiver;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

public class DoctorItemView extends GridChangedItemView implements NotifyInterface {
    public DoctorItemView(Context context) {
        super(context);
        // Subscribes to the two doctor result events that notifyView handles.
        HandlerManager.getManager().addEventListener(this, "mydoctor_get_success");
        HandlerManager.getManager().addEventListener(this, "mydoctor_not_exist");
    }

    @Override
    protected void initalize(Context context) {
        setBackgroundResource(R.color.white);
        setOnClickListener(this);
        // image and textview are used only after the superclass initalize has run.
        super.initalize(context);
        BitmapCache cache = BitmapCache.getCache();
        cache.loadBitmap(R.drawable.my_doctor, this.image, 0, 0, true);
        this.textview.setTextSize(SMALL_FONT);
        this.textview.setTextColor(Color.BLACK);
        this.textview.setText(DfthMonitorApplication.getStringRes(R.string.item_doctor));
        this.postInvalidate();
        this.setClickable(true);
    }

    @Override
    protected void onClickEvent(View v) {
        // Stops with a login toast before any database or network access.
        if (!UserManager.getUserManager().isHaveLogin()) {
            Toast.makeText(getContext(), R.string.login_alarm);
            return;
        }
        Doctor doctor = null;
        if (!NetworkCheckReceiver.getNetwork()) {
            doctor = DataBaseImpl.getDatabase().selectDoctor();
            if (doctor == null) {
                Toast.makeText(getContext(), "该专家不存在");
            }
        } else {
            // The request is sent with null data, and its outcome arrives later as an event rather
            // than as a return value.
            SendTaskManager.getInstance(getContext()).sendTask(46, null);
        }

    }


    @Override
    public boolean notifyView(HandlerEvent event) {
        // The success event needs no action here. A not-exist event shows its data as a toast, and
        // the method returns false for every event.
        if (!event.getEventName().equals("mydoctor_get_success")) {
            if (event.getEventName().equals("mydoctor_not_exist")) {
                String msg = event.getData().toString();
                Toast.makeText(getContext(), msg);
            } else if (event.getEventName().equals("session_error")) {
                Toast.makeText(getContext(), "session失效");
            }
        }
        return false;
    }
}
