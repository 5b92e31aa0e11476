package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.BindDoctorFragment;
import com.elnevan.patient.widget.user.EditTextItemView;

import org.junit.Test;

/**
 * The binding form's checks: no hospital, no service period or type, a hospital with no doctors.
 */
public class BindDoctorChecksTest extends DoctorTestBase {
    @Test
    public void bindingFormChecksHospitalServiceAndDoctors() throws Exception {
        storeUser("13800000103", "secret1");
        launch();
        openMyDoctor();
        waitFor("the no-doctor text", () -> shownText(R.id.doctor_sorry).equals(string(R.string.doctor_sorry)));
        clickId(R.id.doctor_sorry);

        clickId(R.id.register_doctor);
        assertEquals(string(R.string.please_input_hospital), toast());
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_input_hospital), toast());
        assertEquals(BindDoctorFragment.class, screen());

        view(EditTextItemView.class).getmContentView().setText("Hill Clinic");
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_select_service_time), toast());
        clickId(R.id.register_time);
        choose("1个月");
        clickId(R.id.go_register);
        assertEquals(string(R.string.please_select_service_type), toast());
        assertEquals(BindDoctorFragment.class, screen());

        clickId(R.id.register_doctor);
        waitFor("the empty list", () -> shownText(R.id.register_doctor_total).equals("0 doctors"));
        assertTrue(activity.findViewById(R.id.failed).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.register_doctor_list).getVisibility());
    }
}
