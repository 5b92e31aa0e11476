/*
 * Opens the surgery info screen of a stored profile marked as having had surgery and checks two
 * refusals: an empty text and a future date each bring their toast, and afterwards neither the
 * local user nor the server holds a profile change.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.SurgeryDialogFragment;

import org.junit.Test;

/** What the surgery info screens refuse to save. */
public class SurgeryInfoChecksTest extends ProfileTestBase {
    @Test
    public void surgeryInfoRefusesEmptyTextAndFutureDates() throws Exception {
        User stored = storeProfile();
        stored.setSurgery(true);
        UserManager.getUserManager().updateUser(stored);
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_surgery_info);

        clickId(R.id.surgery_summary);
        enter("");
        assertEquals(activity.getString(R.string.user_content_null), toast());
        assertEquals(SurgeryDialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.surgery_date);
        // The month counts from 0, as 2020, 2, 15 is saved as 2020-03-15 in the other surgery
        // test, so this is 1 June 2099.
        pickDate(2099, 5, 1);
        assertEquals(activity.getString(R.string.user_surgery_date_over), toast());
        idle(2000);
        assertEquals(null, user().getSurgeryDate());
        assertTrue(server.profile(ACCOUNT).isEmpty());
    }
}
