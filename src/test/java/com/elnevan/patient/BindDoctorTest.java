/*
 * Walks the whole binding path and then checks what the server stored and what My doctor shows.
 * The hospital's doctor list loads, survives a leave-and-return of the activity, and the second
 * listed doctor is picked. After the period and type are chosen, the order screen shows that
 * doctor and the price. Confirming payment stores the binding on the server, and My doctor then
 * shows that doctor's details.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.BindDoctorFragment;
import com.elnevan.patient.fragment.BindDoctorListFragment;
import com.elnevan.patient.fragment.BindDoctorOrderFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.widget.user.EditTextItemView;

import org.junit.Test;

import java.util.Map;

/**
 * From the no-doctor text, hospital, listed doctor, service period and type, order; then My doctor shows that doctor.
 */
public class BindDoctorTest extends DoctorTestBase {
    @Test
    public void bindingAListedDoctorThenShowsThatDoctor() throws Exception {
        openMyDoctorWithNone("13800000102");
        clickId(R.id.doctor_sorry);
        assertEquals(BindDoctorFragment.class, screen());

        // The backend holds two doctors for HOSPITAL, which is why the list waits for "2 doctors".
        view(EditTextItemView.class).getmContentView().setText(HOSPITAL);
        clickId(R.id.register_doctor);
        assertEquals(BindDoctorListFragment.class, screen());
        waitFor("the hospital's doctors", () -> shownText(R.id.register_doctor_total).equals("2 doctors"));
        // the user leaves the app and comes back before choosing
        home.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        // Lets the main looper run the work queued by the lifecycle round trip, so the list must
        // still hold its doctors after the saved state is restored.
        idle(300);
        ListView list = activity.findViewById(R.id.register_doctor_list);
        // The adapter builds the row for position 1, the second doctor, so the test can read the
        // name without relying on what has been laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.doctor_item_name)).getText().toString());
        // Clicking position 1 returns to the form with the doctor's name in the register_doctor
        // field. The idle gives the fragment change time to finish.
        list.performItemClick(row, 1, 1);
        idle(600);
        assertEquals(BindDoctorFragment.class, screen());
        assertEquals("Wang Fang", shownText(R.id.user_self_item_content, R.id.register_doctor));

        clickId(R.id.register_time);
        // This period and the online-consultation type are expected to store serviceType 2 and a
        // 90-day span.
        choose("3个月");
        clickId(R.id.bind_type);
        choose("Online consultation");
        clickId(R.id.go_register);
        assertEquals(BindDoctorOrderFragment.class, screen());
        assertEquals("Wang Fang", shownText(R.id.order_doctor_name));
        assertEquals("Price：¥500", shownText(R.id.order_money));

        // The time is taken before confirming, so begin >= before shows that the server's
        // beginTime was set at payment and not earlier.
        long before = System.currentTimeMillis();
        clickId(R.id.pay_money_confirm);
        waitFor("the user centre", () -> screen() == UserSelfInfoFragment.class);
        Map<String, Object> binding = server.doctorBinding("13800000102");
        // The binding map holds Long values, as the 2L and 500L checks show, so the id is widened
        // to long to box it as a Long for equals.
        assertEquals((long) server.doctorId("Wang Fang"), binding.get("id"));
        assertEquals(2L, binding.get("serviceType"));
        assertEquals(500L, binding.get("cost"));
        long begin = (Long) binding.get("beginTime");
        assertTrue(begin >= before);
        // 90 × 86400000 ms = 7776000000 ms from begin to end, allowing 1000 ms of difference.
        assertEquals(90 * 86400000L, (Long) binding.get("endTime") - begin, 1000);

        clickId(R.id.user_self_bottom_my_doctor);
        // My doctor now shows the chosen doctor's name, sex and department.
        waitFor("the bound doctor", () -> shownText(R.id.doctor_name).equals("姓名:Wang Fang"));
        assertEquals("性别:女", shownText(R.id.doctor_sex_birthday));
        assertEquals("科室:Cardiac surgery", shownText(R.id.doctor_workdivision));
    }
}
