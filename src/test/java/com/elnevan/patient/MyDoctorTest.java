/*
 * Opens My doctor with no doctor bound and checks the bound-doctor block is hidden. It then binds
 * a doctor on the test server and reopens the screen. The test checks the doctor's fields, the
 * copy in the local database and the head photo. Tapping the phone row must start a call to the
 * doctor's number.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.widget.PhoneItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * My doctor shows the no-doctor text, then the bound doctor's details and photo; its phone row calls.
 */
public class MyDoctorTest extends DoctorTestBase {
    @Test
    public void myDoctorShowsNoDoctorThenTheBoundDoctorAndCalls() throws Exception {
        openMyDoctorWithNone("13800000101");
        assertEquals(View.GONE, activity.findViewById(R.id.doctor_yes).getVisibility());

        // The binding JSON gives the service type, start and end times in milliseconds, and cost;
        // the server must accept it.
        assertTrue(server.bindDoctor("13800000101", "{\"id\":" + server.doctorId("Li Wei")
                + ",\"serviceType\":1,\"beginTime\":1735732800000,\"endTime\":1893499200000,\"cost\":500}"));
        // Back and reopen, so that the screen loads the new binding.
        clickId(R.id.title_back);
        openMyDoctor();
        // The details arrive asynchronously, so the test waits for the name before checking the
        // other fields.
        waitFor("the doctor's details", () -> shownText(R.id.doctor_name).equals("姓名:Li Wei"));
        assertEquals("性别:男", shownText(R.id.doctor_sex_birthday));
        assertEquals(HOSPITAL, shownText(R.id.doctor_company));
        assertEquals("2024-01-01至2028-12-31", shownText(R.id.doctor_time));
        assertEquals("2025-01-01至2030-01-01", shownText(R.id.user_time));
        assertEquals("Sales contact: Zhang Min", shownText(R.id.sale));
        assertEquals("职称:Chief physician", shownText(R.id.doctor_position));
        assertEquals("科室:Cardiology", shownText(R.id.doctor_workdivision));
        // Showing the doctor also stores it locally.
        assertEquals("Li Wei", DataBaseImpl.getDatabase().selectDoctor().getmName());
        ImageView head = activity.findViewById(R.id.doctor_head_picture);
        // The photo is checked by its first pixel's colour, which tells the test image apart from
        // a placeholder.
        waitFor("the head photo from getExpertHeadPicture.action", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFC0504D);

        click(view(PhoneItemView.class));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());
    }
}
