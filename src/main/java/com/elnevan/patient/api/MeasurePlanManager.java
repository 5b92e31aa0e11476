/*
 * Singleton that keeps a measurement plan in step across the local database, a bound TimerService
 * and a connected device. It listens for "QUERY_MEASURE_PLAN" and "DOWNLOAD_PLAN_REPONE". A
 * queried plan that differs from the stored ones opens a dialog, while a matching one broadcasts
 * "CAN_QUERY_RESULTS". The other event starts or stops the timer according to the stored plan's
 * run flag. Most plan edits go through updateMeasurePlan. checkAllPlan sends the readings of
 * stopped plans as task 53 and is called from the constructor, stopPlan and overPlan.
 */
package com.elnevan.patient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.elrinex.tkecg.util.IOUtils;
import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.dialog.DialogFactory;
import com.elnevan.patient.db.MeasurePlanBuilder;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.storage.nibp.NibpStorageDataBuilder;

import java.util.ArrayList;
import java.util.List;

public class MeasurePlanManager implements NotifyInterface, TimerService.MeasurePlanListener {

    private final DataBaseImpl mDatabase;

    /**
     * Created on the first getManager call and never cleared, so it keeps the Context it was first
     * built with.
     */
    private static MeasurePlanManager manager;

    private Context context;

    /**
     * Cache of the stored default plan. getDefaultModel fills it on demand, stopPlan sets it
     * directly, and addMeasurePlanModel, sendStopPlan and sendResetPlan clear it.
     */
    public MeasurePlanModel mDefaultModel;

    // 查询血压计是否有测量数据
    private boolean isqueryResults = false;

    /**
     * Null until the bind completes and again after a disconnect; notifyView checks it before use.
     */
    private TimerService mService;

    /**
     * Registers for both events, starts the asynchronous bind and then runs checkAllPlan at once,
     * so the first getManager call already queries the database.
     */
    private MeasurePlanManager(Context context) {

        this.context = context;
        mDatabase = DataBaseImpl.getDatabase();
        HandlerManager.getManager().addEventListener(this, "QUERY_MEASURE_PLAN");
        HandlerManager.getManager().addEventListener(this, "DOWNLOAD_PLAN_REPONE");
        Intent intent = new Intent(context, TimerService.class);
        // Binding is asynchronous: mService stays null until onServiceConnected, so notifyView
        // leaves the timer alone before then.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        checkAllPlan();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder to reach the service object directly. The listener
            // is set before startTimer so the first callbacks reach this manager.
            mService = ((TimerService.LocalBinder) service).getService();
            mService.setMeasurePlanListener(MeasurePlanManager.this);
            mService.startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference; the timer is started again by the next onServiceConnected.
            mService = null;
        }
    };

    /**
     * Later calls return the existing instance, and the Context they pass is not used.
     */
    public static MeasurePlanManager getManager(Context context) {
        if (manager == null) {
            manager = new MeasurePlanManager(context);
        }
        return manager;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean notifyView(HandlerEvent event) {

        if (event.getEventName().equals("QUERY_MEASURE_PLAN")) {
            MeasurePlanModel queryModel = (MeasurePlanModel) event.getData();

            int currentCount = queryModel.getCurrentCount();
            int startTime = queryModel.getStartTime();
            Short totalCount = queryModel.getTotalCount();
            boolean same = DataBaseImpl.getDatabase().isSameMeasurePlanByPlam(queryModel);
            MeasurePlanModel haveModel = DataBaseImpl.getDatabase().getDefalutModel();
            // A monitor plan the phone does not hold is cleared or kept as the user answers; a
            // plan other than the running one is kept or sent over. The dialogs go on from there.
            if (!same) {
                if (haveModel == null || !haveModel.isRun()) {
                    DialogFactory.getIsClearPlanDialog(this, queryModel, haveModel);
                } else {
                    DialogFactory.getDiffClearPlanDialog(this, queryModel, haveModel);
                }
                return false;
            }
            // 有数据可供查询
            HandlerEvent event1 = new HandlerEvent("CAN_QUERY_RESULTS",
                    0, null);
            // Sent only when the queried plan matches a stored one, with 0 as its time and no
            // data.
            HandlerManager.getManager().sendEvent(event1);

        } else {
            // Reads the database directly instead of the mDefaultModel cache.
            MeasurePlanModel plan = DataBaseImpl.getDatabase().getDefalutModel();
            if (mService == null) {
                // Not bound yet; onServiceConnected starts the timer.
            } else if (plan != null && plan.isRun()) {
                // The timer runs only while the stored plan's run flag is set; a missing plan
                // stops it.
                mService.startTimer();
            } else {
                mService.stopTimer();
            }
            // Sent whether or not the service is bound, stamped with the current time.
            HandlerEvent handlerEvent = new HandlerEvent("measure_plan_updata_event", System.currentTimeMillis(), null);
            HandlerManager.getManager().sendEvent(handlerEvent);
        }

        return false;
    }

    /**
     * Clears the local plan, then sends the device a plan with id 0. The "TKBP-H01" task's
     * acquisition is tried first, then "TKBP-40"'s if the first is null, and nothing is sent if
     * both are null.
     */
    public void sendStopPlan() {
        MeasurePlanModel stopPlan = new MeasurePlanModel();
        stopPlan.setId(0);
        // Both times are 12*60*60 = 43200, compared with 57600 and 28800 in getDefaultStopModel.
        stopPlan.setDay_time(12 * 60 * 60);
        stopPlan.setNight_time(12 * 60 * 60);
        // The local stop comes before the device lookup, so the database is cleared even when no
        // device is found.
        DataBaseImpl.getDatabase().stopMeasurePlan(null);
        mDefaultModel = null;
        BluetoothAcquisition acq=BluetoothCreateManager.getManager().getTaskByName("TKBP-H01").getAcquisition();
        if (null==acq){
            acq = BluetoothCreateManager.getManager().getTaskByName("TKBP-40").getAcquisition();
        }
        if (null!=acq){
            acq.send_plan_task(stopPlan);
        }
    }

    /**
     * Performs the same local clearing as sendStopPlan, but only announces MEASUR_PLAN_END and
     * sends nothing to a device.
     */
    public void sendResetPlan() {
        DataBaseImpl.getDatabase().stopMeasurePlan(null);
        mDefaultModel = null;
        HandlerEvent handlerEvent = new HandlerEvent("MEASUR_PLAN_END", System.currentTimeMillis(), null);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }

    /**
     * Never returns null. With no stored plan it returns a new model with id -1, which is not
     * cached, so the next call queries the database again.
     */
    public MeasurePlanModel getDefaultModel() {
        if (mDefaultModel == null)
            mDefaultModel = mDatabase.getDefalutModel();
        if (mDefaultModel == null) {

            MeasurePlanModel defalutModel = new MeasurePlanModel();
            defalutModel.setId(-1);

            return defalutModel;
        }
        return mDefaultModel;
    }

    /**
     * Returns a new unsaved model with id -2, day time 16*60*60 = 57600 and night time 8*60*60 =
     * 28800.
     */
    public MeasurePlanModel getDefaultStopModel() {
        MeasurePlanModel defalutModel = new MeasurePlanModel();
        defalutModel.setDay_time(16 * 60 * 60);
        defalutModel.setNight_time(8 * 60 * 60);
        defalutModel.setId(-2);

        return defalutModel;
    }

    public List<MeasurePlanModel> getAllModels() {
        return mDatabase.getPlans();
    }

    /**
     * Does not alter the plan itself: the state the caller gave it is written, cached as the
     * default, and followed by a checkAllPlan pass and MEASUR_PLAN_END.
     */
    public void stopPlan(MeasurePlanModel plan) {

        updateMeasurePlan(plan);
        mDefaultModel = plan;

        checkAllPlan();

        HandlerEvent handlerEvent = new HandlerEvent("MEASUR_PLAN_END", System.currentTimeMillis(), null);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }

    public void addMeasurePlanModel(MeasurePlanModel plan) {

        mDatabase.addMeasureModel(plan);
        // Clearing the cache makes the next getDefaultModel re-read the database.
        mDefaultModel = null;
    }

    @Override
    public void updateTime(long time) {

        // The timer's time goes out as the event's third argument, with 0 as the second.
        HandlerEvent e = new HandlerEvent("measure_time_timer_update", 0, time);
        HandlerManager.getManager().sendEvent(e);
    }

    @Override
    public void overPlan() {
        MeasurePlanModel plan = getDefaultModel();
        plan.setRun(false);
        // The end time is start plus 1*24*60*60 = 86400; for example, start 1000 gives 87400,
        // whenever the callback fires.
        plan.setEndTime(plan.getStartTime() + 1 * 24 * 60 * 60);
        updateMeasurePlan(plan);
        // The plan is marked not running before checkAllPlan, whose query selects plans with isrun
        // 0.
        checkAllPlan();
        HandlerEvent handlerEvent = new HandlerEvent("MEASUR_PLAN_END", System.currentTimeMillis(), null);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }




    /**
     * Looks at the default user's plans with isrun 0 and is_get_data 1 and gathers each plan's
     * nibp rows of type 1. A plan with no such rows gets is_get_data 2. Otherwise the plan, its
     * rows and the first extra argument (or null) are sent as task 53.
     */
    public void checkAllPlan(Object... obj) {
        SQLiteDatabase db = mDatabase.getDb();
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select * from plan where user_id = ? and isrun = ? and is_get_data = ?",
                    new String[] { String.valueOf(userId),
                            String.valueOf(0), String.valueOf(1) });
            while (c.moveToNext()) {
                MeasurePlanModel build = new MeasurePlanBuilder().build(c);
                Cursor c2 = db.rawQuery(
                        "select * from nibp where plan_id = ? and type = ?",
                        new String[] { String.valueOf(build.getId()),
                                String.valueOf(1) });
                List<NIBPStorageData> returnList = new ArrayList<NIBPStorageData>();
                while (c2.moveToNext()) {
                    NibpStorageDataBuilder builder = new NibpStorageDataBuilder();
                    NIBPStorageData nibpStorageData = builder.build(c2);
                    returnList.add(nibpStorageData);
                }
                c2.close();
                if (returnList.size() == 0) {// 说明没有有效数据，修改数据
                    // A value of 2 takes the plan out of this query's is_get_data = 1 filter on
                    // later passes.
                    db.execSQL("update plan set is_get_data = ? where id = ?",
                            new String[] { String.valueOf(2),
                                    String.valueOf(build.getId()) });
                } else {
                    // A call with no arguments gives an empty array, and an explicit null gives a
                    // null array; both send null as the third element.
                    SendTaskManager.getInstance(context).sendTask(53, new Object[] {
                            build, returnList, obj != null && obj.length != 0 ? obj[0] : null});
                }
            }
        } finally {
            // Closes the outer cursor even when building a plan or a reading throws.
            IOUtils.close(c);
        }
    }

    /**
     * Marks all of the plan's nibp rows with post_id 1 and sets the plan's is_get_data to 2, so
     * checkAllPlan will not send it again. A valid of -1 leaves the plan's valid value as it was.
     */
    public void uploadSuccessPlan(int planId, int valid) {

        L.e("measureplan", "plan_id--->" + planId);
        //更新数据
        MeasurePlanModel planById = mDatabase.getPlanById(planId);
        SQLiteDatabase db = mDatabase.getDb();
        db.execSQL("update nibp set post_id = ? where plan_id = ?", new String[]{String.valueOf(1), String.valueOf(planId)});
        //更新计划
        planById.setIsGetPlanData(2);
        if (valid != -1)
            planById.setValid(valid);
        updateMeasurePlan(planById);

    }

    /**
     * Writes the plan, then broadcasts measure_plan_content_change. The raw is_get_data update in
     * checkAllPlan and the stops in sendStopPlan and sendResetPlan do not pass through here.
     */
    public void updateMeasurePlan(MeasurePlanModel planModel) {
        mDatabase.updateMeasurePlan(planModel);
        HandlerEvent handlerEvent = new HandlerEvent("measure_plan_content_change", 0, null);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }
}
