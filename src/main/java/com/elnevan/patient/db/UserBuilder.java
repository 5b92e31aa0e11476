/*
 * Maps the user table to User objects and back, and supplies the DataBaseHttpDataBuilder hooks for
 * rows tied to a post_id. The table holds the profile, medical and habit history, surgery details
 * and the access token. build resolves every column index first and then fills the User, while
 * deconstruct writes the same columns back. The two methods must stay in step whenever a column is
 * added. A post_id of -1 marks a row that builderHttpData returns as null.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserBuilder extends DataBaseHttpDataBuilder<User> {
    @Override
    public User build(Cursor query) {
        User user = new User();
        // Each index is -1 when the column is missing from the query result. Only the surgery
        // index is compared before use below, so the query should select all of these columns.
        int columnUser_count = query.getColumnIndex("user_count");
        int columnPassword = query.getColumnIndex("password");
        query.getColumnIndex("user_id");
      int columnUser_name = query.getColumnIndex("user_name");
      int columnUser_age = query.getColumnIndex("user_age");
      int columnUser_sex = query.getColumnIndex("user_sex");
      int columnBirth = query.getColumnIndex("birth");
       int columnHave_disease = query.getColumnIndex("have_disease");
       int columnHistroycase = query.getColumnIndex("histroycase");
       int columnphotoimag = query.getColumnIndex("photopicture_path");
       int columnversionTime = query.getColumnIndex("alert_time");
       int columnmobliephone = query.getColumnIndex("mobilephone");
       int columnHibitcase = query.getColumnIndex("hibitcase");
       int columnHeight = query.getColumnIndex("height");
       int columnWeight = query.getColumnIndex("weight");
       int columnCity = query.getColumnIndex("city");
       int columnToken = query.getColumnIndex("accessToken");
       int columnHomeAddr = query.getColumnIndex("home_addr");
       int columnhospital = query.getColumnIndex("hospital");
       int columnDoctorName = query.getColumnIndex("doctor_name");
       int columnMedicatHistory = query.getColumnIndex("medicat_history");
       int columnSurgery = query.getColumnIndex("surgery");
       int columnSurgeryDate = query.getColumnIndex("surgery_date");
       int columnSurgerySummary = query.getColumnIndex("surgery_summary");
       int columnSurgeryEvaluate = query.getColumnIndex("surgery_evaluate");
       int columnFriendPhone = query.getColumnIndex("friend_phone");
       int columnEcgTime = query.getColumnIndex("ecg_temp_time");
       user.setFriendPhone(query.getString(columnFriendPhone));
       user.setmId(query.getInt(query.getColumnIndex("m_id")));
       user.setUserName(query.getString(columnUser_name));
       user.setUesrAge(query.getInt(columnUser_age));
       user.setUserSex(query.getInt(columnUser_sex));
       user.setUserBirth(query.getLong(columnBirth));
       user.setIsHaveDisease(query.getInt(columnHave_disease));
       user.setDiseaseHistroy(query.getString(columnHistroycase));
       user.set_picturephoto_address(query.getString(columnphotoimag));
       user.setUser_password(query.getString(columnPassword));
       user.setUser_count(query.getString(columnUser_count));
       // The alert_time column feeds the version time. deconstruct writes it back to the same
       // column, so the naming differs only on the model side.
       user.setVersionTime(query.getLong(columnversionTime));
       user.setMobliePhoneNum(query.getString(columnmobliephone));
       user.setEcgTemp(query.getInt(query.getColumnIndex("ecg_temp")));
       user.setHibitHistory(query.getString(columnHibitcase));
       user.setUserCity(query.getInt(columnCity));
       user.setUserHeight(query.getInt(columnHeight));
       user.setUserWeight(query.getInt(columnWeight));
       user.setAccessToken(query.getString(columnToken));
       user.setHomeAddr(query.getString(columnHomeAddr));
       user.setHospital(query.getString(columnhospital));
       user.setDoctorName(query.getString(columnDoctorName));
       user.setMedicatHistory(query.getString(columnMedicatHistory));
       // The surgery column is read only when its index is above zero, and a stored 1 maps to true
       // while 0 or 2 map to false. When the index is not above zero, surgery is set to true.
       if(columnSurgery>0) {
           int surgery = query.getInt(columnSurgery);
           user.setSurgery((surgery==1));
       }else{
           user.setSurgery(true);
       }
       //手术时间
       try {
           String surgeryDateStr = query.getString(columnSurgeryDate);
           // A null or empty column leaves the surgery date unset on the User.
           if(surgeryDateStr!=null && !"".equals(surgeryDateStr)) {
               // The yyyy-MM-dd pattern matches what deconstruct writes, so a saved date reads
               // back as the same day at the start of that day in the default time zone.
               SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
               Date date = SDF_yyyy_MM_dd.parse(surgeryDateStr);
               user.setSurgeryDate(date);
           }
       } catch (ParseException e) {
           e.printStackTrace();
       }
       user.setSurgerySummary(query.getString(columnSurgerySummary));
       user.setSurgeryEvaluate(query.getString(columnSurgeryEvaluate));
       user.setmECGTempTime(query.getLong(columnEcgTime));


        return user;
    }

    @Override
    public ContentValues deconstruct(User user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ecg_temp", user.getEcgTemp());
        contentValues.put("user_name", user.getUserName());
        contentValues.put("user_age", user.getUesrAge());
        contentValues.put("user_sex", user.getUserSex());
        contentValues.put("birth", user.getUserBirth());
        contentValues.put("have_disease", user.getIsHaveDisease());
        contentValues.put("histroycase", user.getDiseaseHistroy());
        contentValues.put("user_count",user.getUser_count());
        contentValues.put("password", user.getUser_password());
        contentValues.put("photopicture_path", user.get_picturephoto_address());
        contentValues.put("alert_time",user.getVersionTime());
        contentValues.put("mobilephone",user.getMobliePhoneNum());
        contentValues.put("m_id",user.getmId());
        contentValues.put("hibitcase",user.getHibitHistory());
        contentValues.put("city", user.getUserCity());
        contentValues.put("height", user.getUserHeight());
        contentValues.put("weight", user.getUserWeight());
        contentValues.put("friend_phone", user.getFriendPhone());
        contentValues.put("accessToken", user.getAccessToken());
        contentValues.put("home_addr", user.getHomeAddr());
        contentValues.put("hospital", user.getHospital());
        contentValues.put("doctor_name", user.getDoctorName());
        contentValues.put("medicat_history", user.getMedicatHistory());
        // The boolean is stored as 1 or 0, the form that build turns back into true only for 1.
        contentValues.put("surgery",user.isSurgery()?1:0);
        Date surgeryDate = user.getSurgeryDate();
        // A null date leaves surgery_date out of the values. An update then keeps the stored date,
        // and an insert leaves the column to the table's default.
        if(surgeryDate!=null) {
            SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
            String surgeryDateStr = SDF_yyyy_MM_dd.format(surgeryDate);
            contentValues.put("surgery_date", surgeryDateStr);
        }
       contentValues.put("surgery_summary", user.getSurgerySummary());
       contentValues.put("surgery_evaluate",user.getSurgeryEvaluate());
       contentValues.put("ecg_temp_time",user.getmECGTempTime());
        return  contentValues;
    }

    @Override
    public User builderHttpData(Cursor query) {
        int columnPost_id = query.getColumnIndex("post_id");
        // A row whose post_id is -1 yields null instead of a User. Any other value, for example 5,
        // builds the User normally.
        return query.getInt(columnPost_id)==-1? null:build(query);
    }

    @Override
    public ContentValues update(int post_id, User user) {
        // Reuses deconstruct, so the surgery date rule applies here too, then adds the post_id the
        // row is tied to.
        ContentValues contentValues = deconstruct(user);
        contentValues.put("post_id", post_id);
        return contentValues;
    }
}
