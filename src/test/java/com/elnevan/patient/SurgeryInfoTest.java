/*
 * Edits four rows of a stored profile's surgery info screen, checks each row shows its saved
 * value, then reads the account's profile on the server. Besides the edited fields, the server's
 * profile carries the hospital from the stored profile and the habits stored locally as "1:3",
 * though this screen never edits them.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.HibitModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.SurgeryDialogFragment;
import com.elnevan.patient.fragment.UserSurgeryInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Surgery info is saved on the server with the habits from the hibit table. */
public class SurgeryInfoTest extends ProfileTestBase {
    @Test
    public void surgeryInfoAndHabitsAreSavedOnTheServer() throws Exception {
        User stored = storeProfile();
        stored.setHibitHistory("1:3");
        UserManager.getUserManager().updateUser(stored);
        launch();
        List<HibitModel> habits = new ArrayList<>();
        DataBaseImpl.getDatabase().findHibitModels(habits);
        // The hibit table is already filled when launch returns; its first entry is Smoking.
        assertEquals("Smoking", habits.get(0).getHibit());
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_surgery_info);

        clickId(R.id.surgery_doctor_name);
        assertEquals(SurgeryDialogFragment.class, screen());
        enter("Dr. Zhao");
        saved(R.id.surgery_doctor_name, "Dr. Zhao");
        assertEquals(UserSurgeryInfoFragment.class, screen());
        assertEquals("Dr. Zhao", user().getDoctorName());

        clickId(R.id.is_surgery);
        // Item 0 of the choice list is the yes answer, shown as mySurgery_true.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        saved(R.id.is_surgery, activity.getString(R.string.mySurgery_true));
        assertTrue(user().isSurgery());

        clickId(R.id.surgery_date);
        // The month counts from 0, so 2 is March and the row shows 2020-03-15.
        pickDate(2020, 2, 15);
        saved(R.id.surgery_date, "2020-03-15");

        clickId(R.id.surgery_summary);
        enter("Bypass, two grafts");
        saved(R.id.surgery_summary, "Bypass, two grafts");

        Map<String, Object> profile = server.profile(ACCOUNT);
        assertEquals("Dr. Zhao", profile.get("doctor_name"));
        // Read as a Number so that an Integer or a Long both compare as 1.
        assertEquals(1L, ((Number) profile.get("surgery")).longValue());
        assertEquals("2020-03-15", profile.get("surgery_date"));
        assertEquals("Bypass, two grafts", profile.get("surgery_summary"));
        assertEquals("City Heart Hospital", profile.get("hospital"));
        // The local "1:3" reaches the server as "1,3".
        assertEquals("1,3", profile.get("habit"));
    }
}
