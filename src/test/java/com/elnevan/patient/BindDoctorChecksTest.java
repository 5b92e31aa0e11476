/*
 * Checks each refusal of the doctor binding form, then the expired-contract notice on My doctor.
 * The form is reached from the no-doctor text. It is checked step by step: with no hospital, then
 * with no service period, then with no service type, and then with a hospital that has no doctors.
 * A binding is then stored on the server directly and My doctor is reopened to read it back.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.BindDoctorFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.widget.user.EditTextItemView;

import org.junit.Test;

/**
 * The checks the doctor screens make: the binding form's (no hospital, no service period or type, a
 * hospital with no doctors), then My doctor's notice of an expired contract.
 */
public class BindDoctorChecksTest extends DoctorTestBase {
    @Test
    public void bindingFormAndMyDoctorCheck() throws Exception {
        // The account is known to the backend but has no doctor, so My doctor shows the no-doctor
        // text, and clicking that text opens the binding form.
        openMyDoctorWithNone("13800000103");
        clickId(R.id.doctor_sorry);

        // With the hospital field empty, both the doctor-list button and the submit button stop
        // with the same toast, and the screen stays on the form.
        clickId(R.id.register_doctor);
        assertEquals(string(R.string.please_input_hospital), toast());
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_input_hospital), toast());
        assertEquals(BindDoctorFragment.class, screen());

        // Once a hospital name is filled in, submit stops at the next missing field: first the
        // service period, then, after a period is chosen, the service type.
        view(EditTextItemView.class).getmContentView().setText("Hill Clinic");
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_select_service_time), toast());
        clickId(R.id.register_time);
        choose("1个月");
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_select_service_type), toast());
        assertEquals(BindDoctorFragment.class, screen());

        // The list screen opens for this hospital but loads zero doctors, so the failure view
        // shows and the list itself is GONE.
        clickId(R.id.register_doctor);
        waitFor("the empty list", () -> shownText(R.id.register_doctor_total).equals("0 doctors"));
        assertTrue(activity.findViewById(R.id.failed).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.register_doctor_list).getVisibility());

        // Three backs leave the doctor list, the binding form and My doctor, which returns to the
        // user centre.
        clickId(R.id.title_back);
        clickId(R.id.title_back);
        clickId(R.id.title_back);
        assertEquals(UserSelfInfoFragment.class, screen());
        // The begin and end times are 31536000000 ms apart, which is 365 days, and the end already
        // lies in the past, so the contract is expired when My doctor loads it.
        assertTrue(server.bindDoctor("13800000103", "{\"id\":" + server.doctorId("Chen Jie")
                + ",\"serviceType\":1,\"beginTime\":1672574400000,\"endTime\":1704110400000,\"cost\":500}"));
        clickId(R.id.user_self_bottom_my_doctor);
        // My doctor shows the bound doctor and the service period, and it raises the
        // expired-contract toast.
        waitFor("the bound doctor", () -> shownText(R.id.doctor_name).equals("姓名:Chen Jie"));
        assertEquals("2023-01-01至2024-01-01", shownText(R.id.user_time));
        assertEquals("您的签约期限已到期", toast());
    }
}
