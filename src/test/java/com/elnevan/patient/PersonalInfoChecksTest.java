/*
 * Checks that the personal info screens reject an empty name, a five-digit friend phone and a
 * birth date in 2099, each with its own toast, and that a camera photo is refused while external
 * storage is removed. A rejected text edit keeps the edit dialog open, so the test leaves it with
 * the title bar's back button before the next row. At the end the server has no picture and no
 * profile change, and the name row still shows the stored name.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the personal info screens refuse to save. */
public class PersonalInfoChecksTest extends ProfileTestBase {
    @Test
    public void personalInfoRefusesEmptyNamesBadPhonesFutureBirthdaysAndPhotosWithoutStorage() throws Exception {
        // Set before launch so the photo step finds no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);

        clickId(R.id.user_info_name);
        enter("");
        assertEquals(activity.getString(R.string.user_name_null), toast());
        assertEquals(DialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.user_info_friend_phone);
        enter("12345");
        assertEquals(activity.getString(R.string.register_phone_num_error), toast());
        assertEquals(DialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.user_info_birth);
        // Months are zero-based, so this is 1 January 2099; the stored birth stays 0, as
        // storeProfile left it.
        pickDate(2099, 0, 1);
        assertEquals(activity.getString(R.string.user_birth_year_over), toast());
        assertEquals(0, user().getUserBirth());

        clickId(R.id.user_info_photo);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.user_takephoto));
        camera(Color.BLUE);
        crop(Color.RED);
        assertEquals(activity.getString(R.string.user_register_sdcard), toast());
        // Two seconds for an upload that must not happen.
        idle(2000);
        assertEquals(null, server.picture(ACCOUNT));
        assertTrue(server.profile(ACCOUNT).isEmpty());
        assertEquals("Li Ming", row(R.id.user_info_name));
    }
}
