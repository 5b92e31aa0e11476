/*
 * Keeps the app's local SQLite store behind one shared helper that getDatabase creates on first
 * use. The helper creates or migrates the schema, fills reference tables from bundled asset files,
 * and offers reads and writes for the medicine catalog, medication plans and their history, alarms
 * and doses taken, blood pressure and ECG records, devices, doctors, photos, banner images and
 * red-dot flags. Many per-user methods read the default user's id from UserManager at call time,
 * so their results follow whoever that user is at the moment. Blood pressure readings and
 * medication history rows start with post_id -1, and later calls overwrite post_id with a send
 * result. close() drops the shared instance so that the next getDatabase call builds a new helper.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrinex.tkecg.util.IOUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.alarm.AlarmModel;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.BpData;
import com.elnevan.patient.api.DfthImage;
import com.elnevan.patient.api.Doctor;
import com.elnevan.patient.api.EatedPill;
import com.elnevan.patient.api.FilePath;
import com.elnevan.patient.api.HibitModel;
import com.elnevan.patient.api.HistoryTypeModel;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.MedicineModel;
import com.elnevan.patient.api.Photo;
import com.elnevan.patient.api.PinyinUtils;
import com.elnevan.patient.api.ServiceInfoModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpDataModel;
import com.elnevan.patient.device.DeviceModel;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.ecg.DiseaseModel;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.notification.AdModelIOManager;
import com.elnevan.patient.question.QuestionModelIOManager;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.storage.ecg.ECGStorageDataBuilder;
import com.elnevan.patient.storage.nibp.NibpStorageDataBuilder;
import com.elnevan.patient.elnevan.SuggestionModelIOManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because this extends SQLiteOpenHelper, the framework calls onCreate when the file has no schema
 * yet and onUpgrade when the stored version is below VERSION. Both happen lazily, on the first
 * getWritableDatabase call made through getDb, not when the object is constructed.
 */
public class DataBaseImpl extends SQLiteOpenHelper {

    /**
     * This constructor lets a caller pick any file name, cursor factory and version. Instances
     * made this way are separate from the shared one that getDatabase hands out.
     */
    public DataBaseImpl(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Both values feed the private constructor. When VERSION is raised, existing installs pass
     * their stored number to onUpgrade as oldVersion, so every new migration step there must be
     * guarded by oldVersion. onCreate must also build the same final schema, because a fresh
     * install never runs onUpgrade.
     */
    private final static String DB_NAME = "dfth_monitor";//数据库名称
    private final static int VERSION = 20;

    /**
     * These are table name constants. Much of the SQL below writes the same names as literals,
     * such as "MEDICATION" or "plan", so renaming a table means changing both the constant and
     * each literal query.
     */
    public final static String TABLE_NIBP = "nibp";//NIBP表名
    public final static String TABLE_ECG = "ecg";
    public final static String TABLE_ECG_TEMP = "ecg_temp";
    public final static String TABLE_USER = "user";//用户表明
    public final static String TABLE_DOCTOR = "doctor";//医生表明
    private final static String TABLE_MEDICATION_PLAN = "MEDICATION_PLAN";
    private final static String TABLE_MEDICATION_HAVE_EATED="have_eated";
    public final static String TABLE_MEDICATION="MEDICATION";
    private final static String TABLE_ALARM = "alarm";
    private final static String TABLE_MEDICATION_HISTROY = "MEDICATION_HISTROY";
    private final static String TABLE_DISEASE = "disease";
    private final static String TABLE_HIBIT = "hibit";
    private final static String TABLE_MEDICINE = "medicine";
    public final static String TABLE_DEVICE = "device";
    public final static String TABLE_CYCLE = "cycle";
    public final static String TABLE_RED = "red";
    public final static String TABLE_PHOTO="photo";
    public final static String TABLE_CONCLUSION="conclusion";
    public final static String TABLE_BLOOD_SUGAR="blood_sugar";
    public final static String TABLE_SERVICE_INFO="service_info";
    public final static String TABLE_ECG_UPLOAD = "ecg_upload";
    public final static String TABLE_PLAN = "plan";

    /**
     * This holds the shared instance returned by getDatabase. close() sets it back to null, so the
     * next getDatabase call constructs a fresh helper instead of handing back a closed one.
     */
    public static DataBaseImpl _impl;

    private DataBaseImpl(Context context) {
        super(context, DB_NAME, null, VERSION);
    }


    /**
     * The helper is created on first use from the application object kept by
     * DfthMonitorApplication. Constructing it does not open the file. Opening, and any onCreate or
     * onUpgrade run, happens on the first getDb call.
     */
    public static DataBaseImpl getDatabase()
    {
        if (_impl == null)
        {
            _impl = new DataBaseImpl(DfthMonitorApplication.getInstance());
        }

        return _impl;
    }

    /**
     * This is a prefix search. Appending % turns the typed text into a LIKE pattern, so 'ab'
     * becomes 'ab%'. It matches rows whose Chinese name, alias, or the full or initial pinyin of
     * either begins with the text. SQLite's LIKE ignores ASCII case, so 'AB' matches too. The
     * caller owns the returned cursor and must close it.
     */
    public Cursor findMedicationsMathFront(String name){
        SQLiteDatabase db=getDb();
        String name1=name+"%";
        Cursor cursor=db.rawQuery("select * from MEDICATION where name like ? or aliase like ? or name_pinyin like ? or name_py like ? or aliase_pinyin like ? or aliase_py like ?",new String[]{name1,name1,name1,name1,name1,name1});
        return cursor;
    }

    /**
     * This works like findMedicationsMathFront but only checks the English name and vsName
     * columns. A blank name becomes '%', which matches every row with a non-null value in either
     * column. The caller closes the cursor.
     */
    public Cursor findMedicationsMathFromForEng(String name){
        SQLiteDatabase db=getDb();
        String name1=name+"%";
        Cursor cursor=db.rawQuery("select * from MEDICATION where engName like ? or vsName like ?",new String[]{name1,name1});
        return cursor;
    }

    /**
     * This is an exact match on the Chinese name or the alias, with no wildcards. The caller owns
     * and closes the returned cursor.
     */
    public Cursor findMedicationByName(String name){
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from MEDICATION where name=? or aliase = ?",new String[]{name,name});
        return cursor;
    }

    /**
     * Returns the smallest negative id in MEDICATION, or -1 when no id is below zero. The id < 0
     * filter with ascending order and limit 1 picks the lowest value: with stored ids -1 and -3
     * the result is -3. Catalog ids taken from the asset file sit apart from this negative range.
     */
    public int findDefineId(){
        int id;
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from MEDICATION where  id < ? ORDER BY id limit 1",new String[]{"0"});
        if(cursor!=null&&cursor.getCount()>0){
            cursor.moveToNext();
            id=cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
        }else {
            id=-1;
        }
        return id;
    }

    /**
     * BaseMedicineBuilder turns the medicine into column values. putSearchKeys then adds the four
     * pinyin columns before the insert, so the prefix searches above can find the new row by
     * pinyin as well as by name.
     */
    public void addMedication(BaseMedicine medicine){
        SQLiteDatabase db=getDb();
        ContentValues values=new BaseMedicineBuilder().deconstruct(medicine);
        putSearchKeys(values, medicine);
        db.insert("MEDICATION",null,values);
    }

    /**
     * Rows are matched by the medication_id column, not by the primary id. Every row that shares
     * that medication_id is removed.
     */
    public void deleteMedication(BaseMedicine medicine){
        SQLiteDatabase db=getDb();
        db.delete("MEDICATION","medication_id=?",new String[]{medicine.getMedicationId()+""});
    }

    /**
     * The row is matched by its primary id. The pinyin columns are recomputed from the current
     * names, so renaming a medicine keeps its pinyin search keys in step.
     */
    public void updateMedication(BaseMedicine medicine){
        SQLiteDatabase db=getDb();
        ContentValues values=new BaseMedicineBuilder().deconstruct(medicine);
        putSearchKeys(values, medicine);
        db.update("MEDICATION", values, "id=?", new String[]{medicine.getId()+""});
    }

    /**
     * The pinyin columns are computed from the names so that prefix searches match added and
     * edited medicines.
     */
    private static void putSearchKeys(ContentValues values, BaseMedicine medicine){
        // getPinYin gives the full pinyin spelling, which fills name_pinyin and aliase_pinyin.
        // getPinYinHeadChar gives the initials, which fill name_py and aliase_py.
        // findMedicationsMathFront matches prefixes against all four columns.
        String pinyin=PinyinUtils.getPinYin(medicine.getMedicationNameCN());
        String pinyinAliase=PinyinUtils.getPinYin(medicine.getMedicationNameAliase());
        String py=PinyinUtils.getPinYinHeadChar(medicine.getMedicationNameCN());
        String pyAliase=PinyinUtils.getPinYinHeadChar(medicine.getMedicationNameAliase());
        values.put("name_pinyin",pinyin);
        values.put("name_py",py);
        values.put("aliase_pinyin",pinyinAliase);
        values.put("aliase_py",pyAliase);
    }

    /**
     * Returns the id of the first matching row, or 0 when nothing matches. A row matches when its
     * Chinese name, alias, English name or vsName starts with the given text. The query has no
     * ORDER BY, so when several rows match, the winner is whichever SQLite returns first.
     */
    public int findMedicationIdByName(String name){
        int id=0;
        String name2=name+"%";
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select id from MEDICATION  where name like ? or aliase like ?  or engName like ? or vsName like ?",new String[]{name2,name2,name2,name2});
        if(cursor!=null&&cursor.getCount()>0){
            cursor.moveToNext();
            id=cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }

    /**
     * Returns a cursor over every catalog row, unfiltered. The caller must close it.
     */
    public Cursor findAllMedications(){
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from MEDICATION",null);
        return cursor;
    }

    /**
     * This is a contains-but-not-prefix search that complements findMedicationsMathFront. For
     * input 'ab', a name 'xab' matches '%ab%' and not 'ab%', so it is returned. A name 'abc'
     * starts with 'ab' and is left out. Showing the prefix hits first and these second therefore
     * lists no row twice, unless the row matches through one column as a prefix and through
     * another column only by containment.
     */
    public Cursor findMedications(String name){
        SQLiteDatabase db=getDb();
        String name1="%"+name+"%";
        String name2=name+"%";
        Cursor cursor=db.rawQuery("select * from MEDICATION where (name like ? and name not like ?) or (aliase like ? and aliase not like ?)",new String[]{name1,name2,name1,name2});
        return cursor;
    }

    /**
     * This is the English counterpart of findMedications. It uses the same
     * containment-without-prefix rule on engName and vsName.
     */
    public Cursor findMedicationsForEng(String name){
        SQLiteDatabase db=getDb();
        String name1="%"+name+"%";
        String name2=name+"%";
        Cursor cursor=db.rawQuery("select * from MEDICATION where (engName like ? and engName not like ?) or (vsName like ? and vsName not like ?)",new String[]{name1,name2,name1,name2});
        return cursor;
    }

    /**
     * Returns the current user's plans with the newest start_time first. The user is read from
     * UserManager at call time. The caller closes the cursor.
     */
    public Cursor findMedicationPlans() {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase db = getDb();
        //查询MEDICATION_PLAN表
        Cursor cursor = db.rawQuery("select * from MEDICATION_PLAN where user_id = ? order by start_time desc", new String[]{user_id + ""});
        return cursor;
    }

    /**
     * Every plan row of the current user is turned into a model by MedicationPlanBuilder. With no
     * rows, the result is an empty list, never null.
     */
    public List<MedicationPlanModel> findAllMedcationPlans(){
        List<MedicationPlanModel> models=new ArrayList<>();
        SQLiteDatabase db = getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        Cursor cursor = db.rawQuery("select * from MEDICATION_PLAN where user_id = ?",new String[]{user_id+""});
        if(cursor!=null&&cursor.getCount()>0){
            MedicationPlanModel model;
            while (cursor.moveToNext()){
                model=new MedicationPlanBuilder().build(cursor);
                models.add(model);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return models;
    }

    /**
     * The current user's id is stamped onto the plan row. addMedicationPlanHistroy then writes a
     * matching history row and queues a send, so each plan insert also yields one history entry.
     */
    public void addMedicationPlan(MedicationPlanModel model){
        MedicationPlanBuilder builder=new MedicationPlanBuilder();
        ContentValues values=builder.deconstruct(model);
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase db=getDb();
        values.put("user_id",user_id);
        db.insert("MEDICATION_PLAN", null, values);
        addMedicationPlanHistroy(model);
    }

    /**
     * Loads every plan of the current user and checks membership with List.contains. Whether two
     * plans count as the same is therefore decided by MedicationPlanModel.equals, not by any
     * column compared here.
     */
    public boolean selectMedicationPlan(MedicationPlanModel model){
        List<MedicationPlanModel> models=new ArrayList<>();
        SQLiteDatabase db = getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        Cursor cursor = db.rawQuery("select * from MEDICATION_PLAN where user_id = ?",new String[]{user_id+""});
        if(cursor!=null&&cursor.getCount()>0){
            MedicationPlanModel model1;
            while (cursor.moveToNext()){
                model1=new MedicationPlanBuilder().build(cursor);
                models.add(model1);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return models.contains(model);
    }

    /**
     * updates the history rows of the given medication plans with post_id
     */
    public void updateHttpDataMedication(List<MedicationPlanModel> list, int post_id){
        ContentValues contentValues = null;
        SQLiteDatabase database = getDb();
        for(MedicationPlanModel m: list){
            MedicationPlanHistroyBuilder builder = new MedicationPlanHistroyBuilder();
            contentValues = builder.update(post_id, m);
            // Each history row is matched by the plan's start_time together with the medicine's
            // primary id. The columns written come from MedicationPlanHistroyBuilder.update with
            // post_id and the plan. Rows that match neither key are left untouched.
            database.update("MEDICATION_HISTROY", contentValues, "start_time=? and medication_id=?", new String[]{m.getStart_time()+"",m.getBaseMedicine().getId()+""});
        }

    }

    /**
     * Looks up a catalog row by primary id and builds it with BaseMedicineBuilder. The result is
     * null when no row has that id.
     */
    public BaseMedicine findBaseMedicineById(int id) {
        SQLiteDatabase database = getDb();
        String sql = "select * from MEDICATION where id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{id+""});
        BaseMedicine medicine;
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToNext();
            medicine = new BaseMedicineBuilder().build(cursor);
            cursor.close();
        }
        else{
            medicine = null;
        }
        return medicine;
    }

    /**
     * this method is be used to get the User which has 'post_id' = 1
     */
    public User findUserHttpData(){
        User user;
        SQLiteDatabase db = getDatabase().getDb();
        String sql = "select * from "+TABLE_USER+" where post_id = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{"1"});
        // A missing row gives a null user. HttpDataModel built by findHttpData can therefore hold
        // a null user, and its consumers must allow for that.
        if(cursor.getCount()<=0) {
            cursor.close();
            user = null;
        }
        else{
            cursor.moveToNext();
            user = new UserBuilder().builderHttpData(cursor);
            cursor.close();
        }
        return user;
    }

    /**
     * this method is be used to get all the MedicationPlanModels which need to http
     * include 'add' and 'update'
     */
    public List<MedicationPlanModel> findMedicationsHttpData() {
        List<MedicationPlanModel> lists;
        SQLiteDatabase database = getDb();
        lists = new ArrayList<>();
        String sql = "select * from MEDICATION_HISTROY where user_id = ?";
        // Rows are filtered by the value of UserManager's getDefaultUserCount().
        // findAllMedicationPlanHistroy uses the same key. Each row is read with builderHttpData
        // rather than build, so the fields it fills are those that method chooses.
        Cursor cursor = database.rawQuery(sql, new String[]{UserManager.getUserManager().getDefaultUserCount()+""});
        if(cursor != null && cursor.getCount()>0){
            while ((cursor.moveToNext())){
                MedicationPlanModel medicationPlanModel = new MedicationPlanHistroyBuilder().builderHttpData(cursor);
                lists.add(medicationPlanModel);
            }
        }
        if(cursor != null)
            cursor.close();
        return lists;
    }

    /**
     * Only plans flagged isruning = 1 for the current user are returned. updateMedicationState and
     * updateMedicationPlan change that flag.
     */
    public List<MedicationPlanModel> getAllRunMedicationPlan(){
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        List<MedicationPlanModel> modelList=new ArrayList<MedicationPlanModel>();
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from MEDICATION_PLAN where isruning = ? and user_id = ?",new String[]{"1", user_id+""});
        MedicationPlanModel model;
        while (cursor.moveToNext()){
            model=new MedicationPlanBuilder().build(cursor);
            modelList.add(model);
        }
        cursor.close();
        return modelList;
    }

    /**
     * The alarm table is kept as a single logical row. The ids are joined with '@' after each
     * value, so {3, 7} becomes '3@7@'. If any alarm row exists, the unconditional UPDATE
     * overwrites every row with the new time, id string and time key. Otherwise AlarmBuilder
     * builds values for a first insert.
     */
    public void updataAlarm(AlarmModel model){
        SQLiteDatabase db=getDb();
        int[] ids=model.getContent();
        String s="";
        for(int i=0;i<ids.length;i++){
            s=s+String.valueOf(ids[i])+"@";
        }
        Cursor cursor=db.rawQuery("select * from alarm",null);
        if(cursor!=null&&cursor.getCount()>0){
            db.execSQL("update alarm set time = ?, medication_id = ? , time_key = ?",new Object[]{model.getTime(),s,model.getTimeKey()});
        }else {
            ContentValues contentValues=new AlarmBuilder().deconstruct(model);
            db.insert(TABLE_ALARM,null,contentValues);
        }
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * An empty table yields a new default AlarmModel rather than null. When rows exist, only the
     * first one returned is built.
     */
    public AlarmModel findAlarmModel(){
        AlarmModel model;
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from alarm",null);
        if(cursor.getCount()<=0){
            model=new AlarmModel();
        }else{
            cursor.moveToNext();
            model=new AlarmBuilder().build(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * The loop keeps the last row the cursor yields for that medicine and the current user. The
     * result is null when no plan matches. addEatPill calls this for each medicine in an alarm.
     */
    public MedicationPlanModel findMedicationPlanByMedicationId(int id){
        MedicationPlanModel model=null;
        SQLiteDatabase db=getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        //查询MEDICATION_PLAN表
        Cursor cursor=db.rawQuery("select * from MEDICATION_PLAN where medication_id = ? and user_id = ?",new String[]{id+"", user_id+""});
        while (cursor.moveToNext()){
            model=new MedicationPlanBuilder().build(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * The stored isruning value comes from model.getIsrun(). The row is found by the medicine's
     * primary id and the current user.
     */
    public void updateMedicationState(MedicationPlanModel model,boolean isRun){
        SQLiteDatabase db=getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        db.execSQL("update MEDICATION_PLAN set isruning = ? where medication_id = ? and user_id = ?",new Object[]{model.getIsrun(),model.getBaseMedicine().getId(), user_id +""});
    }

    public void updateMedicationPlan(MedicationPlanModel model){
        SQLiteDatabase db=getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        // Commas in the dose string are stored as '@', so '1,2,1' is saved as '1@2@1'. start_time
        // and isruning are overwritten in the same statement.
        db.execSQL("update MEDICATION_PLAN set dose_str = ? , start_time = ? , isruning = ? where medication_id = ? and user_id = ?",new Object[]{model.getDoseStr().replaceAll(",","@"),model.getStart_time(),model.getIsrun(),model.getBaseMedicine().getId(), user_id +""});
    }

    public void updataMedicationAssess(MedicationPlanModel model){
        SQLiteDatabase db=getDb();
    }

    /**
     * Reads the assess text of the first history row with that start_time, whichever user owns it.
     * A missing row, a null value or empty text gives 0. Otherwise the text is parsed, so '4.5'
     * yields 4.5f and non-numeric text throws NumberFormatException.
     */
    public float getMedicationAssessRatByStartTime(String start_time){
        float rat = 0.0f;
        SQLiteDatabase db=getDb();
        Cursor c=db.rawQuery("select assess from MEDICATION_HISTROY where start_time = ?",new String[]{start_time});
        if(c.getCount()<=0){
            rat = 0f;
        }else {
            c.moveToNext();
            String s = c.getString(c.getColumnIndex("assess"));
            if(s!=null&&!"".equals(s)){
                rat = Float.parseFloat(s);
            }
        }
        c.close();
        return rat;
    }

    /**
     * this method is be used to record the medication plan start or the change of medication plan
     * @param model
     */
    public void addMedicationPlanHistroy(MedicationPlanModel model){
        MedicationPlanHistroyBuilder builder=new MedicationPlanHistroyBuilder();
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        ContentValues values=builder.deconstruct(model);
        // A post_id of -1 marks this history row as not yet sent. user_id holds the numeric id
        // from getmId(), taken when the row is written.
        values.put("post_id", -1);
        values.put("user_id", userId);
        SQLiteDatabase db=getDb();
        db.beginTransaction();
        db.insert("MEDICATION_HISTROY", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
         //try to send the data
        SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(14, null);

    }

    /**
     * Returns every history row for the getDefaultUserCount() key, with the latest end_time first.
     * An empty table gives an empty list.
     */
    public List<MedicationPlanModel> findAllMedicationPlanHistroy(){
        List<MedicationPlanModel> models=new ArrayList<MedicationPlanModel>();
        MedicationPlanModel model;
        SQLiteDatabase db=getDb();
        Cursor cursor=db.rawQuery("select * from MEDICATION_HISTROY where user_id = ? order by end_time desc ",new String[]{UserManager.getUserManager().getDefaultUserCount()+""});
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                model=new MedicationPlanHistroyBuilder().build(cursor);
                models.add(model);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return models;
    }

    /**
     * this method is be used to get the data which should be sent to server
     * data include User and MedicationplanModels
     *
     * @return
     */
    public HttpDataModel findHttpData(){
        HttpDataModel model = new HttpDataModel();
        // The user part comes from findUserHttpData and may be null. The plan list comes from
        // findMedicationsHttpData and may be empty. The caller receives both in one model.
        User user = findUserHttpData();
        model.setUser(user);
        List<MedicationPlanModel> medicationPlanModels =  findMedicationsHttpData();
        model.setMedicationPlanModels(medicationPlanModels);
        return model;
    }

    /**
     * this method is be used to update the medication history row with the given start time
     * @param model
     */
    public void updateMedicationPlanHistroy(MedicationPlanModel model){
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase db=getDb();
        // Every history row with this start_time is updated, whatever its user. user_id is
        // rewritten to the current user's getmId(), and post_id is set back to -1, so the row
        // counts as unsent again before the send below is queued.
        db.execSQL(" update MEDICATION_HISTROY set user_id = ?,end_time = ? , dose_str = ? ,post_id = ? where start_time = ?",
                new Object[]{user_id, model.getEndTime(),model.getDoseStr(), -1 + "", model.getStart_time()});

       // send the data
        SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(14, null);
    }

    /**
     * Only the current user's plan rows for this medicine are deleted. The history rows written by
     * addMedicationPlanHistroy stay in place.
     */
    public void deleteMedicationPlan(int medication_id){
        SQLiteDatabase db=getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        db.delete("MEDICATION_PLAN", "medication_id=? and user_id = ?", new String[]{medication_id+"", user_id+""});
    }

    /**
     * ServiceInfoBuilder turns the model into column values. caseid is an autoincrement key, so
     * each call adds a new row.
     */
    public void addServiceInfo(ServiceInfoModel model){
        SQLiteDatabase db=getDb();
        ContentValues values=new ServiceInfoBuilder().deconstruct(model);
        db.insert(TABLE_SERVICE_INFO,null,values);
    }

    /**
     * The time range is inclusive at both ends. Passing the same value for start and end returns
     * only the entries stamped exactly at that time, which is how findEcgItemsBetweenByTime
     * handles one of its cases.
     */
    public List<ServiceInfoModel> findServiceInfoByTime(long start,long end){
        List<ServiceInfoModel> models=new ArrayList<>();
        SQLiteDatabase database=getDb();
        String sql="select * from service_info where serviceInformation_time >=? and serviceInformation_time <=?";
        Cursor cursor=database.rawQuery(sql,new String[]{start+"",end+""});
        if(cursor!=null&&cursor.getCount()>0){
            ServiceInfoBuilder serviceInfoBuilder=new ServiceInfoBuilder();
            while (cursor.moveToNext()){
                ServiceInfoModel serviceInfoModel=serviceInfoBuilder.build(cursor);
                models.add(serviceInfoModel);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return models;
    }

    /**
     * Runs once, when the database file has no schema yet. The tables built here must match what
     * onUpgrade reaches for the current VERSION, because fresh installs skip every migration step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS nibp " +
                "(id INTEGER primary key autoincrement, " +
                "user_id INTEGER, " +
                "data_id INTEGER, " +
                "ssy INTEGER, " +
                "szy INTEGER, " +
                "beat INTEGER, " +
                "plan_id INTEGER, " +
                "measuretime INTEGER, " +
                "type INTEGER," +
                " state INTEGER, " +
                "post_id INTEGER" +
                ")");
        // Column types such as vchar(100) contain CHAR, so SQLite gives them TEXT affinity. The
        // lengths in parentheses are not enforced. upload_time and last_upload_time default to 0,
        // and getUnUploadECG treats 0 as not yet uploaded.
        db.execSQL("CREATE TABLE IF NOT EXISTS ecg " +
                "(id INTEGER primary key autoincrement, " +
                "user_id INTEGER, " +
                "storage_path vchar(100), " +
                "pulse_rate INTEGER, " +
                "rhythm vchar(100), " +
                "measure_time INTEGER, " +
                "post_id INTEGER," +
                "end_time INTEGER," +
                "type INTEGER," +
                "ecg_index INTEGER, ecg_eval vchar(300), pvc_count Integer, sp_count Integer, max_hr Integer, min_hr Integer, data_file varchar(100), result_file varchar(100), lines INTEGER, upload_time INTEGER DEFAULT 0," +
                " aver_pulse INTEGER,"+
                "beat_count INTEGER,"+
                "last_upload_time INTEGER DEFAULT 0) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS ecg_temp " +
                "(id INTEGER primary key autoincrement, " +
                "user_id INTEGER, " +
                "storage_path vchar(100)) ");
        // service_info rows are keyed by an autoincrement caseid. They are looked up only by
        // serviceInformation_time ranges.
        db.execSQL("CREATE TABLE IF NOT EXISTS service_info " +
                "(caseid integer primary key autoincrement," +
                "serviceInformation_time INTEGER," +
                "service_information vchar(1000)) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS user " +
                "(id INTEGER primary key autoincrement, " +
                "m_id INTEGER, " +
                "ecg_temp_time INTEGER, " +
                "user_id INTEGER, " +
                "user_name varchar(50), " +
                "user_age INTEGER," +
                "user_sex INTEGER, " +
                "birth vchar(100), " +
                "have_disease INTEGER," +
                "histroycase vchar(300), " +
                "hibitcase vchar(300), " +
                "photopicture_path vchar(100), " +
                "user_count vchar(30), " +
                "password vchar(30), " +
                "city integer," +
                "height integer," +
                "weight integer," +
                "post_id INTEGER," +
                " alert_time INTEGER," +
                "mobilephone vchar(30)," +
                "ecg_temp INTEGER," +
                "accessToken vchar(100), " +
                "hospital varchar(50), " +
                "doctor_name varchar(20), " +
                "medicat_history varchar(300), " +
                "surgery INTEGER, " +
                "surgery_date varchar(10), " +
                "surgery_summary varchar(300), " +
                "surgery_evaluate varchar(100), " +
                "friend_phone vchar(30), " +
                "home_addr varchar(200))");
        // dose_str holds the plan's doses with '@' separators, as written by updateMedicationPlan.
        // Plan rows are scoped per user through user_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS MEDICATION_PLAN " +
                "(id INTEGER primary key autoincrement, " +
                "user_id INTEGER, " +
                "medication_id integer, " +
                "dose_str varchar(1000)," +
                "start_time INTEGER, " +
                "isruning INTEGER, " +
                "end_time INTEGER, " +
                "zero_time integer " +
                ")");
        // The id here is a plain primary key without autoincrement, so each insert takes its id
        // from the values supplied. initMedication reads it from the asset JSON. The four pinyin
        // columns exist only to serve prefix searches.
        db.execSQL("CREATE TABLE IF NOT EXISTS MEDICATION " +
                "(id INTEGER primary key, " +
                "name varchar(50), " +
                "aliase varchar(50)," +
                "medication_id INTEGER," +
                "engName varchar(50)," +
                "vsName varchar(50)," +
                "name_pinyin varchar(300), " +
                "name_py varchar(50), " +
                "aliase_pinyin varchar(300), " +
                "aliase_py varchar(50))");
        // medication_id holds the '@'-joined id string built in updataAlarm. The column is
        // declared blob but receives text.
        db.execSQL("CREATE TABLE IF NOT EXISTS alarm " +
                "(id INTEGER primary key autoincrement, " +
                "time integer, " +
                "medication_id blob,time_key vchar(10))");
        // medication_id and dose hold parallel '@'-terminated strings written by addEatPill.
        // getPills splits them back apart by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS have_eated " +
                "(id INTEGER primary key autoincrement, " +
                "eat_time integer, " +
                "medication_id blob," +
                "user_id integer," +
                "dose blob)");
        // History rows carry post_id so the send logic can tell unsent rows, marked -1, from sent
        // ones. Several updates match these rows by start_time.
        db.execSQL("CREATE TABLE IF NOT EXISTS MEDICATION_HISTROY " +
                "(id INTEGER primary key autoincrement, " +
                "user_id INTEGER, " +
                "cycle INTEGER, " +
                "frequency INTEGER, " +
                "dose_str varchar(1000)," +
                "start_time INTEGER, " +
                "isruning INTEGER, " +
                "assess varchar(300)," +
                "end_time INTEGER," +
                "time integer," +
                "medication_id vchar(200)," +
                "time_str vchar(10), " +
                "post_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS disease" +
                "(id integer primary key, " +
                "disease_name_ch varchar(50), " +
                "explain_content varchar(1024), disease_name_en varchar(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS hibit" +
                "(id integer primary key, " +
                "hibit_name varchar(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS medicine" +
                "(id integer primary key, " +
                "bad_count integer, " +
                "good_count integer," +
                "discuss_count integer," +
                "eat_count integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS device " +
                "(id INTEGER primary  key autoincrement, " +
                "version vchar(30)," +
                "mac_address vchar(30), " +
                "time Integer, " +
                "bind Integer, " +
                "user vchar(1000), " +
                "type vchar(30), " +
                "user_id integer)");

        // The cycle table has no primary key. updateDfthImage therefore looks the id up first and
        // then updates or inserts, so that repeated seeding keeps one row per id.
        db.execSQL("CREATE TABLE IF NOT EXISTS cycle " +
                "(id INTEGER, " +
                "default_uri vchar(300), " +
                "image_uri vchar(300), " +
                "version Integer, " +
                "brower_uri vchar(300), " +
                "name vchar(300))");

        // Red-dot flags are stored as key and value text per id. Id -1 holds the defaults written
        // by initalizeReds, and save() does the select-then-update-or-insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS red " +
                "(id INTEGER, " +
                "key vchar(300), " +
                "value vchar(10))");
        db.execSQL("CREATE TABLE IF NOT EXISTS photo " +
                "(id INTEGER primary key autoincrement," +
                "aid Integer," +
                "user_id Integer, " +
                "itemtype Integer, " +
                "url_path vchar(300), " +
                "local_path vchar(300), " +
                "is_upload vchar(10))");
        db.execSQL("CREATE TABLE IF NOT EXISTS doctor " +
                "(id INTEGER primary key autoincrement," +
                "user_id Integer, " +
                "name vchar(1000), " +
                "gender vchar(10), " +
                "birthday vchar(20), " +
                "workunit vchar(1000), " +
                "user_begin vchar(20), " +
                "user_end vchar(20), " +
                "doctor_begin vchar(20)," +
                "doctor_end vchar(20), " +
                "sale_name vchar(50), " +
                "sale_phone vchar(30), " +
                "position vchar(30), " +
                "workdivision vchar(30), " +
                "headpicture vchar(300))");
        db.execSQL("CREATE TABLE IF NOT EXISTS conclusion " +
                "(id INTEGER primary key autoincrement, " +
                "user_id Integer," +
                "suggestion_id Integer," +
                "conclusion vchar(2000))");
        db.execSQL("CREATE TABLE IF NOT EXISTS blood_sugar " +
                "(id INTEGER primary key autoincrement, " +
                "user_id Integer," +
                "advice_id Integer," +
                "value vchar(10))");
        // Here id is the server-side id copied in by addECGUpload, so inserting the same id twice
        // fails the primary key. The brackets around type just quote the column name.
        db.execSQL("CREATE TABLE IF NOT EXISTS ecg_upload " +
                "(id INTEGER primary key, " +
                "user_id INTEGER, " +
                "hDate LONG, " +
                "level1 INTEGER, " +
                "level2 INTEGER, " +
                "level3 INTEGER, " +
                "level4 INTEGER, " +
                "rate INTEGER, " +
                "groupid LONG, " +
                "[type] vchar(20))");
        // The type name INTEGRE on end_time still contains INT, so SQLite gives the column INTEGER
        // affinity like the others.
        db.execSQL("CREATE TABLE IF NOT EXISTS plan " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER, " +
                "day_time INTEGER, " +
                "night_time INTEGER, " +
                "start_time INTEGER, " +
                "delay_time INTEGER, " +
                "end_time INTEGRE, " +
                "alarm_time INTEGER, " +
                "isrun INTEGER, " +
                "is_get_data INTEGER, " +
                "valid INTEGER" +
                ")");
        // Seeding runs in this order: red defaults, then the medicine catalog, which is inserted
        // on a background thread and may still be running when onCreate returns. Next come
        // diseases and habits from assets, then the cached question, ad and suggestion files are
        // deleted and the built-in banner images are written.
        initalizeReds(db);
        initMedication(db);
        insertDisease(db);
        insertHibit(db);//添加起居信息
        deleteQuestion();//删除问卷调查的json文件
        initalizeCycle(db);//初始化Banner
        deleteAd();
        deleteSuggestion();

    }

    /**
     * save() updates an existing row or inserts a new one. Running this again, as onUpgrade does
     * for versions below 5, leaves exactly one row per key.
     */
    private void initalizeReds(SQLiteDatabase db) {
        // default red-dot flags, stored under id -1
        save(db, -1, String.valueOf(2001), String.valueOf(false));
        save(db, -1, String.valueOf(2003), String.valueOf(false));
        save(db, -1, String.valueOf(2002), String.valueOf(false));
        save(db, -1, String.valueOf(3003), String.valueOf(false));
        save(db, -1, String.valueOf(2004), String.valueOf(false));
    }

    /**
     * Writes eight built-in images under fixed ids: 50, 40, 41, 42, 100, 80, 60 and 70. Each one
     * points at a drawable resource and has version 0. updateDfthImage replaces any existing row,
     * so onUpgrade calls this on every upgrade to restore these entries. Ids 40 to 42 and 50 are
     * also shielded from deleteDfthImage.
     */
    private void initalizeCycle(SQLiteDatabase db) {
        DfthImage dfthImage;
        String uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.welcome));
        dfthImage = new DfthImage(50, uri, "", "welcome", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.home_cycle_bg));
        dfthImage = new DfthImage(40, uri,"http://www.sina.com", "home_cycle_bg", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.home_cycle_bg1));
        dfthImage = new DfthImage(41, uri, "http://www.baidu.com", "home_cycle_bg1", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.home_cycle_bg2));
        dfthImage = new DfthImage(42, uri, "http://www.163.com", "home_cycle_bg2", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.medication_plan_bg));
        dfthImage = new DfthImage(100, uri, "", "medication_plan", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.nibp_statistics_bg));
        dfthImage = new DfthImage(80, uri, "", "nibp_history", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.history_backgrounp));
        dfthImage = new DfthImage(60, uri, "", "ecg_history", 0L, uri);
        updateDfthImage(dfthImage, db);
        uri = DfthImage.DfthImageUtils.generateUri(DfthImage.DfthImageUtils.Type.DRAWBALE, String.valueOf(R.drawable.base_data_bg));
        dfthImage = new DfthImage(70, uri, "", "base_history", 0L, uri);
        updateDfthImage(dfthImage, db);
    }

    /**
     * 向数据库中插入起居信息
     * @param db
     */
    private void insertHibit(final SQLiteDatabase db) {
        Reader breader = null;
        try {
            List<HibitModel> lists = new ArrayList<>();
            InputStream is = DfthMonitorApplication.getInstance().getAssets().open("hibit.txt");
            breader = new InputStreamReader(is);
            char[] chars = new char[1024];
            StringBuilder builder = new StringBuilder();
            while ((breader.read(chars) != -1)) {
                builder.append(chars);
            }
            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                HibitModel model = new HibitModel(
                        jsonObject2.getInt("id"),
                        jsonObject2.getString("hibit_name"));
                lists.add(model);
            }
            addHibitModels(lists, db);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析json文件中的数据插入表中
     */
    private void insertDisease(final SQLiteDatabase db) {
        Reader breader = null;
        try {
            Vector<DiseaseModel> models = new Vector<>();
            InputStream is = DfthMonitorApplication.getInstance().getAssets().open("insertdisease.txt");
            breader = new InputStreamReader(is);
            char[] chars = new char[1024];
            StringBuilder builder = new StringBuilder();
            while ((breader.read(chars) != -1)) {
                builder.append(chars);
            }

            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                DiseaseModel model = new DiseaseModel();
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                model.setType(jsonObject2.getInt("id"));
                model.setDisease_ch(jsonObject2.getString("disease_ch"));
                model.setDisease_en(jsonObject2.getString("disease_en"));
                model.setExplain(jsonObject2.getString("explain"));
                models.addElement(model);
            }
            addDiseaseModels(models, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * this method is added all the Disease
     * @param diseaseModels
     */
    public void addDiseaseModels(List<DiseaseModel> diseaseModels){
        SQLiteDatabase db = this.getDb();
        ContentValues contentValues;
        try {
            db.beginTransaction();
            for(DiseaseModel model : diseaseModels){
                contentValues = new DiseaseModelBuilder().deconstruct(model);
                db.insert(TABLE_DISEASE, null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 向数据库中添加起居信息
     * @param models
     * @param db
     */
    private void addHibitModels(List<HibitModel> models, SQLiteDatabase db) {
        ContentValues contentValues;
        try {
            db.beginTransaction();
            for (HibitModel model : models) {
                contentValues = new HibitModelBuilder().deconstruct(model);
                db.insert(TABLE_HIBIT, null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询起居信息
     * @param models
     */
    public void findHibitModels(List<HibitModel> models) {
        models.clear();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from  hibit", null);
            while (cursor.moveToNext()) {
                HibitModel model = new HibitModelBuilder().build(cursor);
                models.add(model);
            }
            Collections.sort(models);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * this method is added all the Disease
     * @param models
     * @param db
     */
    private void addDiseaseModels(List<DiseaseModel> models, SQLiteDatabase db) {
        ContentValues contentValues;
        try {
            db.beginTransaction();
            for (DiseaseModel m : models) {
                contentValues = new DiseaseModelBuilder().deconstruct(m);
                db.insert(TABLE_DISEASE, null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * this method is find all the Disease
     * @param models
     */
    public synchronized void findDiseaseModels(Vector<DiseaseModel> models) {
        models.clear();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from Disease", null);
            while (cursor.moveToNext()) {
                DiseaseModel model = new DiseaseModelBuilder().build(cursor);
                models.addElement(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DB", "oldVersion-->" + oldVersion + "---newVersion-->" + newVersion);
        // Each step runs for any upgrade that starts below the version that introduced it.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE ecg ADD COLUMN type INTEGER");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE user ADD COLUMN accessToken vchar(100)");
        }
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS cycle " +
                    "(id INTEGER, " +
                    "default_uri vchar(300), " +
                    "image_uri vchar(300), " +
                    "version Integer, " +
                    "brower_uri vchar(300),"
                    + "name vchar(300))");
        }
        // This is outside any version check, so the built-in banner rows are rewritten on every
        // upgrade, even one that starts at version 4 or later.
        initalizeCycle(db);
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS red " +
                    "(id INTEGER, " +
                    "key vchar(300), " +
                    "value vchar(10))");

            initalizeReds(db);
        }
        if (newVersion >= 6) {
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE doctor ADD COLUMN position vchar(100)");
                db.execSQL("ALTER TABLE doctor ADD COLUMN workdivision vchar(100)");
            }
        }

        if (newVersion >= 8) {
            if (oldVersion < 8) {
                db.execSQL("CREATE TABLE IF NOT EXISTS ecg_upload " +
                        "(id INTEGER primary key, " +
                        "user_id INTEGER, " +
                        "hDate LONG, " +
                        "level1 INTEGER, " +
                        "level2 INTEGER, " +
                        "level3 INTEGER, " +
                        "level4 INTEGER, " +
                        "rate INTEGER, " +
                        "groupid LONG, " +
                        "[type] vchar(20))");
            }
        }

        // Version 9 creates plan with an older column set that includes type_plan. The columns
        // onCreate adds beyond these, such as delay_time, isrun, is_get_data and valid, come from
        // the later step for databases that start at version 15 or lower.
        if(oldVersion < 9){
            db.execSQL("CREATE TABLE IF NOT EXISTS plan " +
                    "(id INTEGER primary key autoincrement, " +
                    "user_id INTEGER, " +
                    "day_time INTEGER, " +
                    "night_time INTEGER, " +
                    "alarm_time INTEGER, " +
                    "start_time INTEGRE, " +
                    "end_time INTEGRE, " +
                    "type_plan INTEGRE)");
            db.execSQL("ALTER TABLE nibp ADD COLUMN data_id INTEGER");
            db.execSQL("ALTER TABLE nibp ADD COLUMN plan_id INTEGER");
            db.execSQL("ALTER TABLE nibp ADD COLUMN type INTEGER");
            db.execSQL("ALTER TABLE nibp ADD COLUMN state INTEGER");
        }
        // When one ALTER in this block throws, for example because the column already exists, the
        // remaining statements of the block are skipped. The exception is printed and the upgrade
        // goes on. Existing ECG rows end up with lines set to 12.
        if(oldVersion < 11){
            try{
                db.execSQL("ALTER TABLE ecg ADD COLUMN ecg_index INTEGER");
                db.execSQL("ALTER TABLE ecg ADD COLUMN ecg_eval vchar(300)");
                db.execSQL("ALTER TABLE ecg ADD COLUMN pvc_count INTEGER");
                db.execSQL("ALTER TABLE ecg ADD COLUMN lines INTEGER default(12)");
                db.execSQL("update ecg set lines=12 where lines is null");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(oldVersion <  12)
        {
            try{
                db.execSQL("ALTER TABLE ecg ADD COLUMN upload_time INTEGER default 0");
                db.execSQL("update ecg set upload_time = 1 where upload_time is null");
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // This block handles failures the same way: the first failing statement skips the rest of
        // the block only. The updates that follow turn nulls in the new counters into 0.
        if(oldVersion < 13)
        {
            try{
                db.execSQL("ALTER TABLE ecg ADD COLUMN sp_count INTEGER default 0");
                db.execSQL("ALTER TABLE ecg ADD COLUMN max_hr INTEGER default 0");
                db.execSQL("ALTER TABLE ecg ADD COLUMN min_hr INTEGER default 0");
                db.execSQL("ALTER TABLE ecg ADD COLUMN data_file varchar(100)");
                db.execSQL("ALTER TABLE ecg ADD COLUMN result_file varchar(100)");
                db.execSQL("ALTER TABLE ecg ADD COLUMN last_upload_time INTEGER default 0");
                db.execSQL("update ecg set sp_count = 0 where sp_count is null");
                db.execSQL("update ecg set max_hr = 0 where max_hr is null");
                db.execSQL("update ecg set min_hr = 0 where min_hr is null");
                db.execSQL("update ecg set last_upload_time = 0 where last_upload_time is null");
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Adds the surgery flag to user rows. A failure is printed and ignored, like the blocks
        // above.
        if(oldVersion < 14)
        {
            try{
                db.execSQL("ALTER TABLE user ADD COLUMN surgery INTEGER default 0");
                db.execSQL("update user set surgery = 1 where surgery is null");
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Two blocks cover a start at version 15 or lower. This one runs only when the target is
        // exactly 16, and the one below runs when the target is 17 or higher. With VERSION at 20,
        // only the later block runs.
        if(oldVersion <= 15 && newVersion == 16)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS have_eated " +
                    "(id INTEGER primary key autoincrement, " +
                    "eat_time integer, " +
                    "medication_id blob,user_id integer)");
            db.execSQL("ALTER TABLE plan ADD COLUMN delay_time INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN isrun INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN is_get_data INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN valid INTEGER default -1");
            db.execSQL("update nibp set type = -1 , plan_id = -1");
            Cursor cursor = db.rawQuery("select * from user where post_id = ?",new String[]{1+""});
            int userId;
            userId = -1;
            if(cursor.getCount()>0){
                cursor.moveToNext();
                userId = cursor.getInt(cursor.getColumnIndex("m_id"));
            }
            cursor.close();
            db.execSQL("update MEDICATION_HISTROY set user_id = "+ userId);
            db.execSQL("drop table display_plan");
        }
        // A database already at 16 got have_eated without the dose column from the block above, so
        // the column is added here. Any throwable is printed and ignored.
        if(oldVersion == 16)
        {
            try{
                db.execSQL("ALTER TABLE have_eated ADD COLUMN dose blob");
            }catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }


        if(oldVersion <= 15 && newVersion >= 17){
            db.execSQL("CREATE TABLE IF NOT EXISTS have_eated (id INTEGER primary key autoincrement, " +
                    "eat_time integer, " +
                    "medication_id blob," +
                    "user_id integer," +
                    "dose blob)");
            db.execSQL("ALTER TABLE plan ADD COLUMN delay_time INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN isrun INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN is_get_data INTEGER default 0");
            db.execSQL("ALTER TABLE plan ADD COLUMN valid INTEGER default -1");
            db.execSQL("update nibp set type = -1 , plan_id = -1");
            // The user id for history rows is the m_id of the user row whose post_id is 1, or -1
            // when there is no such row. That value is then written into every MEDICATION_HISTROY
            // row.
            Cursor cursor = db.rawQuery("select * from user where post_id = ?",new String[]{1+""});
            int userId;
            userId = -1;
            if(cursor.getCount()>0){
                cursor.moveToNext();
                userId = cursor.getInt(cursor.getColumnIndex("m_id"));
            }
            cursor.close();
            db.execSQL("update MEDICATION_HISTROY set user_id = "+ userId);
            // Dropping display_plan throws when that table does not exist. The catch lets the rest
            // of the upgrade continue.
            try{
                db.execSQL("drop table display_plan");
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }

        // Adds the ECG beat count, the average pulse and the friend phone column. Both defaults
        // are 0 for the ECG columns.
        if(oldVersion < 18){

            if(newVersion >= 18){
                db.execSQL("ALTER TABLE ecg ADD COLUMN beat_count INTEGER default 0");
                db.execSQL("ALTER TABLE ecg ADD COLUMN aver_pulse INTEGER default 0");
                db.execSQL("ALTER TABLE user ADD COLUMN friend_phone vchar(30)");
            }
        }

        if(oldVersion < 19){
            db.execSQL("ALTER TABLE doctor ADD COLUMN headpicture vchar(30)");
        }

        // Adds ecg_temp_time to user, matching the column onCreate already declares for new
        // installs.
        if(oldVersion <20) {
            db.execSQL("ALTER TABLE user ADD COLUMN ecg_temp_time integer");
        }
        // Runs at the end of every upgrade, whatever the version range.
        deleteBarFile();// 删除条码检测安装包

    }

    /**
     * 删除二维码下载的apk
     */
    private void deleteBarFile() {
        // The downloaded installer package is looked up in the app's private files directory. It
        // is deleted only if it is present.
        String destDirPath = DfthMonitorApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
        File fileApk = new File(destDirPath + "ZXing.apk");
        if(fileApk.exists()){
            fileApk.delete();
        }
    }

    /**
     * 删除服务器上面最新的问题信息
     */
    private void deleteQuestion() {
        // Deletes each direct child of the directory at QuestionModelIOManager.path, then the
        // directory itself. The boolean results of delete are not checked.
        File file = new File(QuestionModelIOManager.path);
        if (file.exists()) {

            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
            file.delete();
        }
    }

    /**
     * 删除服务器端存储的广告信息
     */
    private void deleteAd() {
        // Works the same way as deleteQuestion, for the cached ad files under
        // AdModelIOManager.path.
        File file = new File(AdModelIOManager.path);
        if (file.exists()) {

            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
            file.delete();
        }
    }

    /**
     * 删除服务器端存储的康复建议信息
     */
    private void deleteSuggestion() {
        // Works the same way as deleteQuestion, for the cached suggestion files under
        // SuggestionModelIOManager.path.
        File file = new File(SuggestionModelIOManager.path);
        if (file.exists()) {

            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
            file.delete();
        }
    }

    @Override
    public void close() {
        super.close();
        _impl = null;
    }

    /**
     * The cursor must be non-null. Closing is skipped when it is already closed.
     */
    public void closeCursor(Cursor cursor) {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    //初始化药品信息
    public void initMedication(final SQLiteDatabase db) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = DfthMonitorApplication.getInstance().getAssets().open("medication_json.txt");
                    BufferedReader breader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    StringBuilder builder = new StringBuilder();
                    String result;
                    while ((result = breader.readLine()) != null) {
                        builder.append(result);
                    }
                    JSONArray array = new JSONArray(builder.toString());
                    db.beginTransaction();
                    JSONObject jsonObject;
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
                        values.put("id", jsonObject.getInt("id"));// 药品id
                        values.put("medication_id", jsonObject.getInt("m_id"));// 药品唯一标识
                        values.put("name", jsonObject.getString("name"));// 中文名称
                        values.put("aliase", jsonObject.getString("aliase"));// 中文别名
                        values.put("engName", jsonObject.getString("engName"));// 英文名称
                        values.put("vsName", jsonObject.getString("vsName"));// 英文缩写名
                        values.put("name_pinyin", jsonObject.getString("name_pinyin"));
                        values.put("name_py", jsonObject.getString("name_py"));
                        values.put("aliase_pinyin", jsonObject.getString("aliase_pinyin"));
                        values.put("aliase_py", jsonObject.getString("aliase_py"));
                        db.insert(TABLE_MEDICATION, null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        });
        thread.start();


    }

    /**
     * Most methods here go through this call. getWritableDatabase opens the file on first use,
     * running onCreate or onUpgrade if needed, and then returns the same cached connection.
     */
    public SQLiteDatabase getDb() {
        return this.getWritableDatabase();
    }


    /**
     * Appends the current user's ECG rows of type 0 measured within [start, end], inclusive. For a
     * type 0 record, the service entries attached are those between its measure and end times. For
     * any other type, only entries stamped exactly at the measure time are attached. The whole
     * list is then sorted, including items the caller had already put in it.
     */
    public void findEcgItemsBetweenByTime(List<ECGStorageData> lists,
                                          long start, long end, int group) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_ECG + " where measure_time >=? and measure_time <= ? and type = ? and user_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{start + "", end + "", "0", user_id + ""});
        if (cursor.getCount() > 0) {
            ECGStorageDataBuilder builder = new ECGStorageDataBuilder();
            ECGStorageData data;
            while (cursor.moveToNext()) {
                data = builder.build(cursor);
                if (data.getType() == 0)
                    data.setModels(findServiceInfoByTime(data.getMeasuretime(), data.getEndTime()));
                else
                    data.setModels(findServiceInfoByTime(data.getMeasuretime(), data.getMeasuretime()));
                lists.add(data);
            }
        }
        if (cursor!=null){
            cursor.close();
        }
        Collections.sort(lists);
    }

    /**
     * 文件上传成功后，更新上传标记
     *
     * @param id
     * @param updateTime
     */
    public void updateEcgUploadTime(long id, long updateTime) {
        // Marks one ECG row, matched by primary id, with the given upload time. getUnUploadECG
        // skips rows whose upload_time is above 0.
        SQLiteDatabase database = getDb();
        String sql = "update ecg set upload_time=? where id=?";
        String[] selectArgs = {updateTime + "", id + ""};
        database.execSQL(sql, selectArgs);
    }

    /**
     * 文件上传成功后，更新上传标记
     *
     * @param id
     * @param updateTime
     */
    public void updateEcgUploadTimeByMeasureTime(long id, long updateTime) {
        // Despite its name, the id argument is compared with measure_time. Every ECG row recorded
        // at that exact time gets the upload time.
        SQLiteDatabase database = getDb();
        String sql = "update ecg set upload_time=? where measure_time=?";
        String[] selectArgs = {updateTime + "", id + ""};
        database.execSQL(sql, selectArgs);
    }

    /**
     * A row counts as not uploaded when upload_time is 0, negative or null. Only lines = 1 rows of
     * user uid are read, oldest id first. A record is kept only if it spans at least 10,000 ms
     * between measure and end time, so a recording of 9,999 ms is left out.
     */
    public List<ECGStorageData> getUnUploadECG(int uid) {
        SQLiteDatabase database = getDb();
        Cursor cursor = database.query("ecg", null, "(upload_time <= 0 or upload_time is null) and lines = 1 and user_id="+uid, null, null, null, "id asc");
        List<ECGStorageData> lists = new ArrayList<ECGStorageData>();
        ECGStorageDataBuilder builder = new ECGStorageDataBuilder();
        while (cursor.moveToNext()) {
            ECGStorageData data = builder.build(cursor);
            if (data.getEndTime() - data.getMeasuretime() >= 10 * 1000) {
                lists.add(data);
            }
        }
        cursor.close();
        return lists;
    }

    /**
     * GROUP BY yields one result row per distinct groupid, so the cursor's row count is the number
     * of groups in range, not the number of uploads. Rows with groupids 5, 5 and 8 give 2.
     */
    public int findECGCountBetweenByTime(long start, long end) {
        SQLiteDatabase database=null;
        Cursor cursor=null;

        try{
            int user_id = UserManager.getUserManager().getDefaultUser().getmId();
            database = getDb();
            String sql = "select count([groupid]) from ecg_upload where [groupid] >=? and [groupid] <= ?"
                    + " and user_id = ? group by [groupid]";
            cursor = database.rawQuery(sql, new String[]{start + "", end + "", user_id + ""});
            return cursor.getCount();
        }finally {
            if(cursor!=null)cursor.close();
        }
    }

    /**
     * Counts the current user's single-lead ECG rows in the range whose upload_time is greater
     * than 1. Rows at 0, or at 1, are not counted.
     */
    public int findSingleECGCountBetweenByTime(long start, long end) {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            int user_id = UserManager.getUserManager().getDefaultUser().getmId();
            database = getDb();
            String sql = "select * from " + TABLE_ECG + " where measure_time >=? and measure_time <= ? and lines = 1 and upload_time > 1 and user_id = ?";
            cursor = database.rawQuery(sql, new String[]{start + "", end + "", user_id + ""});
            return cursor.getCount();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Counts the current user's blood pressure rows in the range whose post_id is 1. Unsent rows,
     * with post_id -1, are not counted.
     */
    public int findNibpCountByBetweenTime(long startMills, long endMills) {
        Cursor cursor = null;
        try {
            int user_id = UserManager.getUserManager().getDefaultUser().getmId();
            SQLiteDatabase database = getDb();
            String sql = "select * from " + TABLE_NIBP + " where measuretime >=? and measuretime <= ? and user_id = ? and post_id=?";
            cursor = database.rawQuery(sql, new String[]{startMills + "", endMills + "", user_id + "",1+""});
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void addECGUpload(JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        // The opt getters return 0 or an empty string for missing keys, so an object without id
        // inserts id 0. The server key 'group' is stored in the groupid column. If the id is
        // already present, the primary key rejects the row, and insert returns -1 instead of
        // throwing.
        values.put("id", jsonObject.optLong("id"));
        values.put("user_id",jsonObject.optInt("user_id"));
        values.put("hDate",jsonObject.optLong("hDate"));
        values.put("level1", jsonObject.optInt("level1"));
        values.put("level1",jsonObject.optInt("level1"));
        values.put("level2", jsonObject.optInt("level2"));
        values.put("level3",jsonObject.optInt("level3"));
        values.put("level4",jsonObject.optInt("level4"));
        values.put("rate",jsonObject.optInt("rate"));
        values.put("groupid", jsonObject.optLong("group"));
        values.put("type",jsonObject.optString("type"));
        getDb().insert("ecg_upload", null, values);
    }
    /**
     * The rows read are appended to the caller's list, which is then sorted as a whole by
     * NIBPStorageData's natural order.
     */
    public void findNibpItemsBetweenByTime(List<NIBPStorageData> lists,
                                           long begin_of_day, long end_of_day) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_NIBP + " where measuretime >=? and measuretime <= ? and user_id = ?";
        // Readings of this user between begin_of_day and end_of_day are returned.
        Cursor cursor = database.rawQuery(sql, new String[]{begin_of_day + "" ,end_of_day + "" ,user_id + ""});
        if (cursor.getCount() > 0) {
            NibpStorageDataBuilder builder = new NibpStorageDataBuilder();
            NIBPStorageData data;
            while (cursor.moveToNext()) {
                data = builder.build(cursor);
                lists.add(data);
            }
        }
        if (cursor!=null){
            cursor.close();
        }
        Collections.sort(lists);
    }

    public void addNibpItem(NIBPStorageData data) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        NibpStorageDataBuilder builder = new NibpStorageDataBuilder();
        ContentValues values = builder.deconstruct(data);
        //不管怎样都要存到记录本中
        values.put("user_id", user_id);
        database.insert(TABLE_NIBP, null, values);
        //添加血压数据存储到本地后，血压图标改变
        BadgeManager.addItemRedCircle(2002);
        // After the insert, HandlerManager sends a 'nibp_data_change' event carrying 0L and no
        // payload, so registered listeners can refresh.
        HandlerEvent event = new HandlerEvent("nibp_data_change",0L,null);
        HandlerManager.getManager().sendEvent(event);
    }

    /**
     * Picks the most recently inserted temp path for the user by ordering on id descending. The
     * result is null when the user has none.
     */
    public String findEcgTempPathByUser(User user) {
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_ECG_TEMP + " where user_id=?" + " order by id desc";
        Cursor cursor = database.rawQuery(sql, new String[]{user.getmId() + ""});

        String storage_path = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            storage_path = cursor.getString(cursor.getColumnIndex("storage_path"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return storage_path;
    }

    /**
     * Each call adds a new row, and older paths are kept. findEcgTempPathByUser returns the newest
     * one.
     */
    public void addEcgTemp(String path, User user) {
        SQLiteDatabase database = getDb();
        ContentValues values = new ContentValues();
        values.put("user_id", user.getmId());
        values.put("storage_path", path);
        database.insert(TABLE_ECG_TEMP, null, values);
    }


    /**
     * True as soon as the current user has at least one blood pressure row. The cursor is closed
     * on both branches.
     */
    public boolean isHaveNibpItems() {
        boolean result = false;
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_NIBP + " where user_id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{user_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            result = true;
        }
        else
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Collects the current user's readings that are still marked unsent (post_id -1) and have the
     * given type. It appends them to the caller's list and sorts it.
     */
    public void findHttpNibpDatasByType(List<NIBPStorageData> lists, int type) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_NIBP + " where post_id=? and user_id = ? and type = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{-1 + "", user_id + "",type + ""});
        if (cursor.getCount() > 0) {
            NibpStorageDataBuilder builder = new NibpStorageDataBuilder();
            NIBPStorageData data;
            while (cursor.moveToNext()) {
                data = builder.build(cursor);
                lists.add(data);
            }
        }
        if (cursor!=null){
            cursor.close();
        }
        Collections.sort(lists);
    }
    /**
     * Same as findHttpNibpDatasByType but without the type filter.
     */
    public void findHttpNibpDatas(List<NIBPStorageData> lists) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_NIBP + " where post_id=? and user_id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{-1 + "", user_id + ""});
        if (cursor.getCount() > 0) {
            NibpStorageDataBuilder builder = new NibpStorageDataBuilder();
            NIBPStorageData data;
            while (cursor.moveToNext()) {
                data = builder.build(cursor);
                lists.add(data);
            }
        }
        if (cursor != null)
            cursor.close();
        Collections.sort(lists);
    }

    /**
     * post_id is set to sendResult for every current-user row whose measuretime equals the
     * reading's time. Two rows that share a timestamp are both marked. The numbers are
     * concatenated into the SQL text.
     */
    public void updateHttpNibpData(List<NIBPStorageData> datas, int sendResult) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        for (NIBPStorageData data : datas) {
            long measureTime = data.getMeasureTime();
            String sql = "update " + TABLE_NIBP + " set " + "post_id=" + String.valueOf(sendResult) + " where measuretime=" + String.valueOf(measureTime) + " and user_id =" + String.valueOf(user_id);
            database.execSQL(sql);
        }
    }

    public boolean isHaveEcgItems(int type) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        boolean result = false;
        SQLiteDatabase database = getDb();
        String sql = "select * from " + TABLE_ECG + " where type=? and user_id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{type + "", user_id + ""});
        if (cursor.getCount() > 0) {
            cursor.close();
            result = true;
        }
        else
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * This is an upsert keyed by the medication id: an existing counters row is updated, otherwise
     * one is inserted with that id.
     */
    public void updateMedicineInfo(MedicineModel data) {
        SQLiteDatabase db = getDb();
        ContentValues values = null;

        String sql = "select * from medicine where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{data.getMedicationId() + ""});
        if (cursor != null && cursor.getCount() > 0) {
            values = new ContentValues();
            values.put("good_count", data.getGoodCount());
            values.put("bad_count", data.getBadCount());
            values.put("eat_count", data.getEatPeople());
            values.put("discuss_count", data.getDiscussPeople());
            db.update("medicine", values, "id=?", new String[]{data.getMedicationId() + ""});
        } else {
            values = new ContentValues();
            values.put("good_count", data.getGoodCount());
            values.put("bad_count", data.getBadCount());
            values.put("eat_count", data.getEatPeople());
            values.put("discuss_count", data.getDiscussPeople());
            values.put("id", data.getMedicationId());
            db.insert("medicine", null, values);
        }
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * When no row exists, a fresh MedicineModel with its default counters is returned rather than
     * null.
     */
    public MedicineModel finalMedicineInfo(int medicineId) {
        SQLiteDatabase db = getDb();
        MedicineModel model = new MedicineModel();
        String sql = "select * from medicine where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{medicineId + ""});
        if (cursor != null && cursor.getCount() > 0) {
            int goodCount = 0;
            int badCount = 0;
            int eatCount = 0;
            int disCount = 0;
            cursor.moveToNext();
            goodCount = cursor.getInt(cursor.getColumnIndex("good_count"));
            badCount = cursor.getInt(cursor.getColumnIndex("bad_count"));
            eatCount = cursor.getInt(cursor.getColumnIndex("eat_count"));
            disCount = cursor.getInt(cursor.getColumnIndex("discuss_count"));
            model.setBadCount(badCount);
            model.setGoodCount(goodCount);
            model.setEatPeople(eatCount);
            model.setDiscussPeople(disCount);
        }
        if(cursor!=null){
            cursor.close();
        }
        return model;
    }



    /**
     * Keeps one row per device model name for each user: a row that matches type and user is
     * updated, otherwise a row is inserted. Linked users are stored as account#name$ per user, so
     * two users give 'u1#n1$u2#n2$', which findModels splits apart again. An exception is
     * swallowed per device, so the remaining devices are still written.
     */
    public void addDevice(List<DeviceModel> list) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        ContentValues values;
        for (DeviceModel model : list) {
            Cursor cursor = null;
            try {
                String sql = "select * from device where type = ? and user_id = ?";
                cursor = database.rawQuery(sql, new String[]{model.getModel(), String.valueOf(user_id)});
                if (cursor != null && cursor.getCount() > 0) {
                    values = new ContentValues();
                    values.put("version", model.getVersion());
                    values.put("mac_address", model.getMacAddress());
                    values.put("time", model.getTime());
                    values.put("bind", model.isBinded());
                    values.put("user_id", user_id);
                    StringBuffer buffer = new StringBuffer();
                    for (User user : model.getUserList()) {
                        buffer.append(user.getUser_count()).append("#").append(user.getUserName()).append("$");
                    }
                    values.put("user", buffer.toString());
                    database.update("device", values, "type = ? and user_id = ?", new String[]{model.getModel(),String.valueOf(user_id)});
                } else {
                    values = new ContentValues();
                    values.put("version", model.getVersion());
                    values.put("mac_address", model.getMacAddress());
                    values.put("time", model.getTime());
                    values.put("bind", model.isBinded());
                    StringBuffer buffer = new StringBuffer();
                    for (User user : model.getUserList()) {
                        buffer.append(user.getUser_count()).append("#").append(user.getUserName()).append("$");
                    }
                    values.put("user",buffer.toString());
                    values.put("type", model.getModel());
                    values.put("user_id", user_id);
                    database.insert("device", null, values);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
    }

    public void findModels(List<DeviceModel> list) {
        SQLiteDatabase database = getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from device where user_id = ?", new String[]{user_id + ""});
            while (cursor != null && cursor.moveToNext()) {
                DeviceModel model = new DeviceModel();
                int verisonC = cursor.getColumnIndex("version");
                int macAddressC = cursor.getColumnIndex("mac_address");
                int typeC = cursor.getColumnIndex("type");
                int timeC = cursor.getColumnIndex("time");
                int userC = cursor.getColumnIndex("user");
                int bindC = cursor.getColumnIndex("bind");
                model.setVersion(cursor.getString(verisonC));
                model.setMacAddress(cursor.getString(macAddressC));
                model.setModel(cursor.getString(typeC));
                model.setTime(cursor.getLong(timeC));
                model.setBinded(cursor.getInt(bindC));
                String userConnet = cursor.getString(userC);
                // Splits first on '$' and then on '#'. Trailing empty pieces are dropped by
                // String.split. A piece without '#' raises ArrayIndexOutOfBoundsException, which
                // is printed, and that piece is skipped. A null user column makes split throw, and
                // the outer catch then ends the loop with the devices read so far.
                String[] users = userConnet.split("\\$");
                User u;
                String account;
                String nameSub;
                String[] userContent;
                List<User> userArray = new ArrayList<>();
                for (String user : users) {
                    try {
                        userContent = user.split("#");
                        account = userContent[0];
                        nameSub = userContent[1];
                        u = new User();
                        u.setUser_count(account);
                        u.setUserName(nameSub);
                        userArray.add(u);
                    }catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
                model.setUserList(userArray);
                list.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns how many device rows the current user has, or 0 when there are none.
     */
    public int findDevice(){
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase database = getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        try{
            cursor = database.rawQuery("select * from device where user_id = ?", new String[]{user_id + ""});
            if(cursor != null && cursor.getCount() > 0){
                count = cursor.getCount();
            }
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * 只能在循环标识之内
     */
    public DfthImage findDfthImage(int id){
        SQLiteDatabase database = getDb();
        Cursor cursor = null;
        DfthImage image = null;
        try{
            cursor =database.rawQuery("select * from cycle where id=?",new String[]{id+""});
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToNext();
                image = new DfthImageBuilder().build(cursor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return image;
    }

    /**
     * A null database falls back to getDb(). onCreate and onUpgrade pass their own connection
     * instead, which avoids reopening the helper while it is still being created.
     */
    public void updateDfthImage(DfthImage dfthImage, SQLiteDatabase database){
        SQLiteDatabase db = database;
        ContentValues values;
        if(database == null)
            db = getDb();
        Cursor cursor;
        cursor = db.rawQuery("select * from cycle where id=?", new String[]{String.valueOf(dfthImage.getmId())});
        values = new DfthImageBuilder().deconstruct(dfthImage);
        if(cursor != null && cursor.getCount() > 0){
            db.update(TABLE_CYCLE, values, "id= ?", new String[]{String.valueOf(dfthImage.getmId())});
        }else{
            // The id is not part of what DfthImageBuilder produces here, and cycle has no
            // autoincrement, so it is added explicitly for inserts.
            values.put("id", dfthImage.getmId());
            db.insert(TABLE_CYCLE, null, values);
        }
        if(cursor != null)
            cursor.close();
    }

    /**
     * 只能在循环标识之内
     */
    public void deleteDfthImage(int beginid, int endid){
        SQLiteDatabase database = getDb();
        // the built-in welcome and banner images (50, 40, 41, 42) are kept
        database.delete(TABLE_CYCLE, "id >= ? and id <= ? and id !=? and id != ? and id != ? and id != ?", new String[]{
                String.valueOf(beginid)+"",
                String.valueOf(endid) + "",
                String.valueOf(50),
                String.valueOf(40),
                String.valueOf(41),
                String.valueOf(42)
        });
    }

    /**
     * Appends every cycle row with an id in [beginid, endid] to the caller's list. Errors are
     * printed, and the list keeps what was read before the failure.
     */
    public void findDfthImageList(int beginid, int endid, List<DfthImage> lists){
        SQLiteDatabase database = getDb();
        DfthImage tempDfthImage;
        Cursor cursor = database.rawQuery("select * from cycle where id >= ? and id <= ?",new String[]{String.valueOf(beginid), String.valueOf(endid)});
        try{
            while (cursor.moveToNext()){
                tempDfthImage = new DfthImageBuilder().build(cursor);
                lists.add(tempDfthImage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * 只能在红点标识之内
     */
    private void save(SQLiteDatabase database,int id,String key, String value){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from red where id = ? and key = ?", new String[]{String.valueOf(id), key});
            if(cursor != null && cursor.getCount() > 0){
                database.execSQL("update red set value = ? where id = ? and key = ?", new Object[]{value, id, key});
            }else{
                ContentValues contentValues =new ContentValues();
                contentValues.put("key",key);
                contentValues.put("value",value);
                contentValues.put("id", id);
                database.insert("red",null,contentValues);
            }
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * 只能在红点标识之内
     * @param key
     * @param value
     */
    public void save(String key,String value){

        SQLiteDatabase database = getDb();
        int id = UserManager.getUserManager().getDefaultUser().getmId();
        save(database, id, key, value);
    }

    /**
     * 只能在红点标识之内
     * @return
     */
    public HashMap<String,String> getReds(){
        SQLiteDatabase database = getDb();
        User user = UserManager.getUserManager().getDefaultUser();
        Cursor cursor = null;
        String key;
        String value;
        HashMap<String,String> reds = null;
        try{
            reds = BadgeManager.getFalseMap();
            cursor = database.rawQuery("select * from red where id = ?", new String[]{String.valueOf(user.getmId())});
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    key = cursor.getString(cursor.getColumnIndex("key"));
                    value = cursor.getString(cursor.getColumnIndex("value"));
                    reds.put(key, value);
                }
            }
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return reds;
    }


    /**
     * Inserts a new row each time, tagged with the current user's id. selectDoctor returns the
     * last row it reads for that user.
     */
    public void addDoctor(Doctor doctor){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("user_id", UserManager.getUserManager().getDefaultUser().getmId());
        values.put("name", doctor.getmName());
        values.put("gender", doctor.getmGender());
        values.put("birthday", doctor.getmBirthday());
        values.put("workunit", doctor.getmWorkUnit());
        values.put("doctor_begin", doctor.getmDoctorBegin());
        values.put("doctor_end", doctor.getmDoctorEnd());
        values.put("user_begin", doctor.getmUserBegin());
        values.put("user_end", doctor.getmUserEnd());
        values.put("sale_name", doctor.getmSaleName());
        values.put("sale_phone", doctor.getmSalePhone());
        values.put("position",doctor.getmPosition());
        values.put("workdivision", doctor.getmWorkdivision());
        values.put("headpicture", doctor.getmHeadpicture());
        database.insert("doctor",null,values);
    }

    /**
     * Removes every doctor row of the current user.
     */
    public void deleteDoctor(){
        int id=UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database=getDb();
        database.delete("doctor" ,"user_id=?", new String[]{String.valueOf(id)});
    }

    public void updateDoctor(Doctor doctor){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("user_id", UserManager.getUserManager().getDefaultUser().getmId());
        values.put("name", doctor.getmName());
        values.put("gender", doctor.getmGender());
        values.put("birthday", doctor.getmBirthday());
        values.put("workunit", doctor.getmWorkUnit());
        values.put("doctor_begin", doctor.getmDoctorBegin());
        values.put("doctor_end", doctor.getmDoctorEnd());
        values.put("user_begin", doctor.getmUserBegin());
        values.put("user_end", doctor.getmUserEnd());
        values.put("sale_name", doctor.getmSaleName());
        values.put("sale_phone", doctor.getmSalePhone());
        values.put("position", doctor.getmPosition());
        values.put("workdivision",doctor.getmWorkdivision());
        values.put("headpicture", doctor.getmHeadpicture());
        // Only the current user's doctor rows are overwritten.
        database.update("doctor",values,"user_id=?",new String[]{String.valueOf(UserManager.getUserManager().getDefaultUser().getmId())});
    }

    /**
     * When several rows exist, the last one read wins, and the result is null when there are none.
     * getColumnIndex returns -1 for a missing column, so the index > 0 checks read position and
     * workdivision only when those columns exist. Index 0 is always id in this table.
     */
    public Doctor selectDoctor(){
        SQLiteDatabase database=getDb();
        Doctor doctor=null;
        Cursor cursor;
        try{
            int id=UserManager.getUserManager().getDefaultUser().getmId();
            cursor=database.rawQuery("select * from doctor where user_id=?",new String[]{String.valueOf(id)});
            if(cursor!=null&&cursor.getCount()>0){
                String position=null;
                String workdivision=null;
                while (cursor.moveToNext()){
                    String name=cursor.getString(cursor.getColumnIndex("name"));
                    String gender=cursor.getString(cursor.getColumnIndex("gender"));
                    String birth=cursor.getString(cursor.getColumnIndex("birthday"));
                    String workunit=cursor.getString(cursor.getColumnIndex("workunit"));
                    String doctorBegin=cursor.getString(cursor.getColumnIndex("doctor_begin"));
                    String doctorEnd=cursor.getString(cursor.getColumnIndex("doctor_end"));
                    String userBegin=cursor.getString(cursor.getColumnIndex("user_begin"));
                    String userEnd=cursor.getString(cursor.getColumnIndex("user_end"));
                    String saleName=cursor.getString(cursor.getColumnIndex("sale_name"));
                    String salePhone=cursor.getString(cursor.getColumnIndex("sale_phone"));
                    String headpicture = cursor.getString(cursor.getColumnIndex("headpicture"));
                    int index=cursor.getColumnIndex("position");
                    if(index>0)
                        position=cursor.getString(index);
                    index=cursor.getColumnIndex("workdivision");
                    if(index>0)
                        workdivision=cursor.getString(index);
                    doctor=new Doctor(name,gender,birth,workunit,doctorBegin,doctorEnd,
                            userBegin,userEnd,saleName,salePhone,position,workdivision,headpicture);
                }
            }
            if(cursor!=null){
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return doctor;
    }

    /**
     * is_upload is put as a boolean, which SQLite stores as 1 or 0. The selectPhoto overloads turn
     * 1 back into true.
     */
    public void addPhoto(Photo photo){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("aid", photo.getmAId());
        values.put("user_id", photo.getmUId());
        values.put("itemtype", photo.getmItemType());
        values.put("url_path", photo.getmUrlPath());
        values.put("local_path", photo.getmLocalPath());
        values.put("is_upload",photo.ismIsUpload());
        database.insert("photo",null,values);
    }

    /**
     * Removes the user's photos of one item type that have this local path.
     */
    public void deletePhoto(int uId,int type,String localPath){
        SQLiteDatabase database=getDb();
        database.delete("photo","user_id=? and itemtype=? and local_path=?",new String[]{String.valueOf(uId),String.valueOf(type),localPath});
    }

    /**
     * The row is matched by user and aid only, so every photo of that aid for the user is
     * overwritten with these values, including its item type.
     */
    public void updatePhoto(Photo photo){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("aid", photo.getmAId());
        values.put("user_id", photo.getmUId());
        values.put("itemtype", photo.getmItemType());
        values.put("url_path", photo.getmUrlPath());
        values.put("local_path", photo.getmLocalPath());
        values.put("is_upload",photo.ismIsUpload());
        database.update("photo",values,"user_id=? and aid=?",new String[]{String.valueOf(photo.getmUId()),String.valueOf(photo.getmAId())});
    }

    /**
     * setmFilePaths is called only when rows exist. With no matches the returned FilePath is
     * non-null but its path list may be null, and selectPhotoCount checks for that.
     */
    public FilePath selectPhoto(int aid, int uId, int type){
        SQLiteDatabase database=getDb();
        Cursor cursor = null;
        FilePath paths=new FilePath();
        paths.setmItemType(type);
        ArrayList<Photo> filePaths=new ArrayList<>();
        try{
            cursor=database.rawQuery("select * from photo where aid=? and user_id=? and itemtype = ?",new String[]{
                    String.valueOf(aid),
                    String.valueOf(uId),
                    String.valueOf(type)});
            if(cursor!=null&&cursor.getCount()>0){
                while (cursor.moveToNext()){
                    Photo photo=new Photo();
                    photo.setmAId(aid);
                    photo.setmUId(uId);
                    photo.setmItemType(type);
                    String localPath=cursor.getString(cursor.getColumnIndex("local_path"));
                    photo.setmLocalPath(localPath);
                    String urlPath=cursor.getString(cursor.getColumnIndex("url_path"));
                    photo.setmUrlPath(urlPath);
                    int is_upload=cursor.getInt(cursor.getColumnIndex("is_upload"));
                    if(is_upload==1){
                        photo.setmIsUpload(true);
                    }else{
                        photo.setmIsUpload(false);
                    }
                    filePaths.add(photo);
                }
                paths.setmFilePaths(filePaths);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * 获取该状态对应的照片个数
     * @return
     */
    public int selectPhotoCount(int aid,int uid,int type){
        // The count is the size of the list built by selectPhoto, or 0 when that list is null.
        FilePath path = selectPhoto(aid, uid, type);
        int count = 0;
        if(path.getmFilePaths() != null)
            count = path.getmFilePaths().size();
        return count;
    }

    /**
     * Counts only the photos whose is_upload was read back as 1.
     */
    public int selectUploadedPhotoCount(int aid,int uid,int type){
        int count = 0;
        FilePath paths = selectPhoto(aid,uid,type);
        if(paths.getmFilePaths() != null){
            ArrayList<Photo> list = paths.getmFilePaths();
            for(int i=0; i<list.size(); i++){
                if(list.get(i).ismIsUpload()){
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * When several photos share the aid and user, the last row read wins. The result is null when
     * there is none.
     */
    public Photo selectPhoto(int aid, int uId){
        SQLiteDatabase database=getDb();
        Cursor cursor = null;
        Photo photo = null;
        try{
            cursor=database.rawQuery("select * from photo where aid=? and user_id=? ",new String[]{
                    String.valueOf(aid),
                    String.valueOf(uId)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    photo = new Photo();
                    photo.setmAId(aid);
                    photo.setmUId(uId);
                    int type = cursor.getInt(cursor.getColumnIndex("itemtype"));
                    photo.setmItemType(type);
                    String localPath=cursor.getString(cursor.getColumnIndex("local_path"));
                    photo.setmLocalPath(localPath);
                    String urlPath=cursor.getString(cursor.getColumnIndex("url_path"));
                    photo.setmUrlPath(urlPath);
                    int is_upload=cursor.getInt(cursor.getColumnIndex("is_upload"));
                    if (is_upload == 1) {
                        photo.setmIsUpload(true);
                    } else {
                        photo.setmIsUpload(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return photo;
    }

    /**
     * Finds a photo by its remote URL path, whatever its user. The last matching row wins, and the
     * result is null when nothing matches.
     */
    public Photo selectPhoto(String url_path){
        SQLiteDatabase database=getDb();
        Cursor cursor = null;
        Photo photo = null;
        try{
            cursor=database.rawQuery("select * from photo where url_path=? ",new String[]{
                    url_path});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    photo = new Photo();
                    int aid = cursor.getInt(cursor.getColumnIndex("aid"));
                    photo.setmAId(aid);
                    int uid = cursor.getInt(cursor.getColumnIndex("user_id"));
                    photo.setmUId(uid);
                    int type = cursor.getInt(cursor.getColumnIndex("itemtype"));
                    photo.setmItemType(type);
                    String localPath=cursor.getString(cursor.getColumnIndex("local_path"));
                    photo.setmLocalPath(localPath);
                    String urlPath=cursor.getString(cursor.getColumnIndex("url_path"));
                    photo.setmUrlPath(urlPath);
                    int is_upload=cursor.getInt(cursor.getColumnIndex("is_upload"));
                    if (is_upload == 1) {
                        photo.setmIsUpload(true);
                    } else {
                        photo.setmIsUpload(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return photo;
    }

    /**
     * Every call adds a new row, so repeated calls keep earlier conclusions. selectConclusion
     * returns the last one read.
     */
    public void addConclusion(int uId,int suggestionId,String conclusion){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("user_id", uId);
        values.put("suggestion_id",suggestionId);
        values.put("conclusion",conclusion);
        database.insert(TABLE_CONCLUSION,null,values);
    }

    /**
     * The loop leaves the text of the last matching row read, or null when nothing matches or the
     * read throws.
     */
    public String selectConclusion(int uId,int suggestionId){
        String result=null;
        SQLiteDatabase database=getDb();
        Cursor cursor=null;
        try{
            cursor=database.rawQuery("select * from conclusion " +
                    "where user_id=? and suggestion_id=?",new String[]{String.valueOf(uId),String.valueOf(suggestionId)});
            if(cursor!=null&&cursor.getColumnCount()>0){
                while (cursor.moveToNext()){
                    result=cursor.getString(cursor.getColumnIndex("conclusion"));
                }
            }
            if(cursor!=null)
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void addBloodSugar(int uId,int adviceId,String value){
        SQLiteDatabase database=getDb();
        ContentValues values=new ContentValues();
        values.put("user_id",uId);
        values.put("advice_id",adviceId);
        values.put("value",value);
        database.insert(TABLE_BLOOD_SUGAR,null,values);
    }

    /**
     * value is stored as text and converted by getDouble, so '5.6' gives 5.6. The last matching
     * row read wins, and the result is 0 when there is none.
     */
    public double getBloodSugarValue(int uId,int adviceId){
        double result=0;
        SQLiteDatabase database=getDb();
        Cursor cursor=null;
        try{
            cursor=database.rawQuery("select * from blood_sugar where user_id=? and advice_id=?",new String[]{String.valueOf(uId),String.valueOf(adviceId)});
            if(cursor!=null&&cursor.getColumnCount()>0){
                while (cursor.moveToNext()){
                    result=cursor.getDouble(cursor.getColumnIndex("value"));
                }
            }
            if(cursor!=null)
                cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    public List<BpData> findItemByBetween(int firstTime, int lastTime){
        List<BpData> list=new ArrayList<BpData>();

        return list;
    }

    public List<BpData> findItemByBetween(){
        List<BpData> list=new ArrayList<BpData>();

        return list;
    }

    public List<BpData> findItemByDay(long measureTime){
        List<BpData> list=new ArrayList<BpData>();

        return list;
    }

    public synchronized boolean addBpdataList(List<BpData> list){
        boolean result=false;

        return result;
    }


    /**
     * 今日计划
     */
    public MeasurePlanModel getDefalutModel() {
        MeasurePlanModel model = null;
        SQLiteDatabase db = getDb();
        String sql = "select * from plan order by id desc limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if (cursor.getCount() == 0) {
            model = null;
            cursor.close();
        } else {
            while (cursor.moveToNext()) {
                model = new MeasurePlanBuilder().build(cursor);
            }
            cursor.close();
        }
        return model;
    }

    /**
     * The current user's plans are returned with the latest start first. IOUtils.close releases
     * the cursor even if building a model throws.
     */
    public List<MeasurePlanModel> getPlans() {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        Cursor cursor = null;
        SQLiteDatabase database = getDb();
        List<MeasurePlanModel> list = new ArrayList<>();
        try{
            cursor = database.rawQuery("select * from plan where user_id = ? order by start_time desc", new String[]{String.valueOf(user_id)});
            while (cursor.moveToNext()) {
                MeasurePlanModel model = new MeasurePlanBuilder().build(cursor);
                list.add(model);
            }
        }finally {
            IOUtils.close(cursor);
        }
        return list;
    }



    /**
     * MeasurePlanBuilder turns the model into column values for a new row.
     */
    public void addMeasureModel(MeasurePlanModel model){
        SQLiteDatabase db=getDb();
        ContentValues values=new MeasurePlanBuilder().deconstruct(model);
        db.insert("plan",null,values);
    }

    public void stopMeasurePlan(MeasurePlanModel model) {
        if(model == null){
            // A null model falls back to the newest plan; with none stored there is nothing to stop.
            model = getDefalutModel();
            if (model == null) {
                return;
            }
        }
        SQLiteDatabase db = getDb();
        // Only isrun, which becomes 0, and end_time change, and the row is matched by the plan id.
        // end_time comes from the model, so callers set it before calling.
        db.execSQL("update plan set isrun = ? , end_time = ? where id = ?",new String[]{String.valueOf(0), String.valueOf(model.getEndTime()), String.valueOf(model.getId())});
    }

    public List<HistoryTypeModel> getTimeAllList(int startposition, int countPlan) {

        List<HistoryTypeModel>  models = new ArrayList<>();

        return models;
    }

    /**
     * Builds every alarm row with AlarmBuilder. An empty table gives an empty list.
     */
    public List<AlarmModel> findAllAlarmModel() {
        SQLiteDatabase db = getDb();
        Cursor cursor = db.rawQuery("select * from alarm", null);
        List<AlarmModel> modelList = new ArrayList<>();
        AlarmModel model;
        while (cursor.moveToNext()) {
            model = new AlarmBuilder().build(cursor);
            modelList.add(model);
        }
        cursor.close();
        return modelList;
    }


    /**
     * Compares only the newest plan by id, for any user. It returns true when day time, night
     * time, alarm time and start time all equal the given plan's. An empty table or a read error
     * gives false.
     */
    public boolean isSameMeasurePlanByPlam(MeasurePlanModel measurePlanModel) {
        boolean result = false;
        SQLiteDatabase database = getDb();
        Cursor cursor = null;
        try {
            String sql = "select * from plan order by id desc";
            cursor = database.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                MeasurePlanModel model1 = new MeasurePlanBuilder().build(cursor);
                if (model1.getDay_time() == measurePlanModel.getDay_time() && model1.getNight_time() == measurePlanModel.getNight_time() && model1.getAlarmTime() == measurePlanModel.getAlarmTime()) {
                    if(model1.getStartTime() == measurePlanModel.getStartTime()){
                        result =  true;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Runs in one transaction. Each reading is inserted unless the same user already has a row
     * within 500 of its measure time. A reading at 10,000 next to a stored 10,400 is treated as a
     * duplicate and removed from nibpData's own list through the iterator, so afterwards that list
     * holds only the new readings. Inserted rows get post_id -1, and badge 2002 is raised only if
     * at least one row was added.
     */
    public void addNibpData(NibpData nibpData) {
        List<BpData> data = nibpData.getData();
        boolean hasAdded = false;
        Iterator<BpData> iterator = data.iterator();
        SQLiteDatabase database = getDb();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            while (iterator.hasNext()) {
                BpData bpData = iterator.next();
                String selectSql = "select * from " + TABLE_NIBP + " where measuretime >= ? and measuretime <= ? and user_id = ?";
                cursor = database.rawQuery(selectSql, new String[]{bpData.getMeasureTime() - 500 + "", bpData.getMeasureTime() + 500 + "", bpData.getUser_id() + ""});
                if (cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("ssy", bpData.getSsy());
                    values.put("szy", bpData.getSzy());
                    values.put("beat", bpData.getBeat());
                    values.put("measuretime", bpData.getMeasureTime());
                    values.put("user_id", bpData.getUser_id());
                    values.put("plan_id", bpData.getPlan_id());
                    values.put("type", bpData.getIsSingle());
                    values.put("post_id", -1);
                    database.insert(DataBaseImpl.TABLE_NIBP, null, values);
                    hasAdded = true;
                } else {
                    iterator.remove();
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            IOUtils.close(cursor);
            database.endTransaction();
        }
        if (hasAdded) {
            BadgeManager.addItemRedCircle(2002);
        }
    }

    /**
     * Loads the plan row with this id, for any user, through MeasurePlanBuilder. The cursor is
     * released by IOUtils.close.
     */
    public MeasurePlanModel getPlanById(int id) {
        Cursor cursor = null;
        MeasurePlanModel model;
        SQLiteDatabase database = getDb();
        try {
            String sql = "select * from plan where id = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            cursor.moveToNext();
            model = new MeasurePlanBuilder().build(cursor);
        } finally {
            IOUtils.close(cursor);
        }

        return model;
    }


    /**
     * For each medicine id in the alarm, this appends the id and the dose its plan maps to the
     * alarm's time key, each followed by '@'. Ids {3, 7} with doses 1 and 2 give '3@7@' and
     * '1@2@'. The two strings line up by position, and getPills splits them that way.
     */
    public void addEatPill(AlarmModel model) {
        SQLiteDatabase database = getDb();
        String ids = "";
        String doses="";
        for(int i=0;i<model.getContent().length;i++){
            ids=ids+model.getContent()[i]+"" + "@";
            //查询每一个id下应该的剂量
            MedicationPlanModel mpm=getDatabase().findMedicationPlanByMedicationId(model.getContent()[i]);
            doses+=mpm.getMaps().get(model.getTimeKey())+"@";
        }
        ContentValues values = new ContentValues();
        values.put("eat_time", model.getTime());
        values.put("medication_id", ids);
        values.put("dose",doses);
        values.put("user_id",UserManager.getUserManager().getDefaultUser().getmId());
        database.insert(TABLE_MEDICATION_HAVE_EATED, null, values);
    }

    /**
     *
     * @param plan
     * @return 获取start到end的吃药信息
     */
    public List<EatedPill> getPills(MeasurePlanModel plan) {
        Cursor cursor = null;
        EatedPill pill;
        SQLiteDatabase database = getDb();
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        List<EatedPill> pills = new ArrayList<EatedPill>();
        try{
            // Plan times are multiplied by 1000 to compare with eat_time. An end time of 0 makes
            // the window one day, 86,400,000 ms, from the start. So a plan starting at 100 with
            // end 0 covers 100,000 to 86,500,000.
            cursor = database.rawQuery("select * from " + TABLE_MEDICATION_HAVE_EATED + " where eat_time >= ? and eat_time <= ? and user_id = ?",
                    new String[]{plan.getStartTime()*1000L+"", (plan.getEndTime() == 0 ? plan.getStartTime()*1000L + 86400000L : plan.getEndTime()*1000L) + "", user_id + ""});
            while (cursor.moveToNext()) {
                pill = new EatedPill();
                pill.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pill.setTime(cursor.getLong(cursor.getColumnIndex("eat_time")));
                String medicationIds = cursor.getString(cursor.getColumnIndex("medication_id"));
                // Each id is looked up in MEDICATION. An id with no catalog row is left out of the
                // medicine list, while the dose list keeps every entry.
                String[] ids = medicationIds.split("@");
                List<BaseMedicine> baseMedicines = new ArrayList<>();
                List<String>  doses = Arrays.asList(cursor.getString(cursor.getColumnIndex("dose")).split("@"));
                pill.setDoses(doses);
                for (int i = 0; i < ids.length; i++) {
                    Cursor c = database.rawQuery("select * from " + TABLE_MEDICATION + " where id = ?", new String[]{ids[i]});
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        BaseMedicine baseMedicine = new BaseMedicineBuilder().build(c);
                        baseMedicines.add(baseMedicine);
                        c.close();
                    }
                }
                pill.setMedicationList(baseMedicines);
                pills.add(pill);
            }
        }finally {
            IOUtils.close(cursor);
        }
        return pills;

    }

    /**
     * The whole row, matched by the plan's id, is rewritten with the values MeasurePlanBuilder
     * produces.
     */
    public void updateMeasurePlan(MeasurePlanModel model){
        SQLiteDatabase database = getDb();
        ContentValues values = new MeasurePlanBuilder().deconstruct(model);
        database.update("plan", values, "id = ?", new String[]{model.getId() + ""});

    }

    /**
     *
     * @param startMills
     * @param endMills
     * @return 获取从startMills到endMills之间的测量计划
     */
    public List<MeasurePlanModel> getPlans(long startMills, long endMills) {
        MeasurePlanModel plan;
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();
        SQLiteDatabase database = getDb();
        List<MeasurePlanModel> models = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from plan where start_time >= ? " +
                    "and start_time <= ? and user_id = ? order by id desc",new String[]{String.valueOf(startMills), String.valueOf(endMills), String.valueOf(user_id)});
            while(cursor.moveToNext()){
                plan = new MeasurePlanBuilder().build(cursor);
                models.add(plan);
            }
        }finally {
            IOUtils.close(cursor);
        }
        return models ;
    }


}
