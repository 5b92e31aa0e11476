/*
 * Fills each row of a doctor list with a photo, the name, a line joining position, age and gender,
 * and the hospital. Row views are reused through a ViewHolder kept in the view's tag. The photo is
 * either a bundled default drawable or a network image. The network request is sent with the first
 * cookie from the shared HTTP connection manager's cookie store.
 */
package com.elnevan.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.bind.BDoctor;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.elnevan.StringUtils;

import org.apache.http.cookie.Cookie;

public class BindListDoctorAdapter extends ArrayListAdapter<BDoctor> {

    public BindListDoctorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed in. The holder is stored as
        // the tag so that the findViewById lookups run once per row view rather than once per
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bind_doctor_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView
                    .findViewById(R.id.doctor_item_photo);
            holder.name = (TextView) convertView
                    .findViewById(R.id.doctor_item_name);
            holder.power = (TextView) convertView
                    .findViewById(R.id.doctor_item_power);
            holder.receptions = (TextView) convertView
                    .findViewById(R.id.doctor_item_reception_number);
            holder.reviews = (TextView) convertView
                    .findViewById(R.id.doctor_item_review_number);
            holder.goodAt = (TextView) convertView
                    .findViewById(R.id.doctor_item_good_at);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BDoctor doctor = getItem(position);

        Cookie cookie = null;
        // The first cookie of the shared connection manager's store is attached to the image
        // request so it carries the session. The cookie stays null when the manager or its store
        // is absent, or when the store is empty.
        HttpConnectManager httpConnectManager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle().getConnectManager();
        if (httpConnectManager != null && httpConnectManager.getCookieStore() != null) {
            if (httpConnectManager.getCookieStore().getCookies().size() == 0) {
                cookie = null;
            } else {
                cookie = (Cookie) httpConnectManager.getCookieStore().getCookies().get(0);
            }
        }
        // When the doctor's picture field counts as null for StringUtils, the local default doctor
        // drawable is shown and no network load happens.
        if (StringUtils.isNull(doctor.getmPic())) {
            DisplayUtils.displayHaveCacheResImage(holder.photo, R.drawable.doctor_self);
        } else {
            DisplayUtils.displayNetWorkImageHaveCache(holder.photo, doctor.getmPic(), cookie);
        }
        holder.name.setText(doctor.getmName());
        // The age is derived from the birth time by TimeUtils and printed as a plain number of
        // years.
        int age = TimeUtils.getAge(doctor.getmBirthTime());
        String gender = doctor.getmGender();
        // Only the gender code "1" gives the male label, and any other value gives the female
        // label. The result is then joined into the power line, e.g. position "X", age 45, code
        // "1" gives "X(45岁,男)".
        if (gender.equals("1")) {
            gender = "男";
        } else {
            gender = "女";
        }
        holder.power.setText(doctor.getmPosition() + "(" + age + "岁," + gender + ")");
        holder.goodAt.setText(doctor.getmHospital());
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row can be rebound without searching its layout
     * again.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView power;
        TextView receptions;
        TextView reviews;
        TextView goodAt;
    }

}
