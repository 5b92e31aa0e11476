/*
 * Logs in a stored profile, opens the Me tab and checks its logout label, then the user info rows
 * and, after going back, the surgery info rows, all filled from the stored profile.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserInfoFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.fragment.UserSurgeryInfoFragment;

import org.junit.Test;

/** The "Me" tab shows the logged-in user and opens its rows. */
public class UserCentreTest extends ProfileTestBase {
    @Test
    public void userCentreShowsTheLoggedInUserAndOpensItsRows() {
        storeProfile();
        launch();
        assertEquals(HomeFragment.class, screen());
        clickId(R.id.bottom_self);
        assertEquals(UserSelfInfoFragment.class, screen());
        // The login row reads the unregister string while the stored user is logged in.
        assertEquals(activity.getString(R.string.unregister),
                ((TextView) activity.findViewById(R.id.login_text)).getText().toString());

        clickId(R.id.user_self_bottom_my_info);
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("Li Ming", row(R.id.user_info_name));
        assertEquals(activity.getString(R.string.fmale), row(R.id.user_info_gender));
        // The account row shows the account name itself.
        assertEquals(ACCOUNT, row(R.id.user_info_count));
        assertEquals("165", row(R.id.user_info_height));
        assertEquals("58", row(R.id.user_info_weight));
        assertEquals("12 River Road", row(R.id.user_info_home_addr));

        // title_back returns to the user centre, not home, so the next row is opened from the same
        // screen.
        clickId(R.id.title_back);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickId(R.id.user_self_bottom_my_surgery_info);
        assertEquals(UserSurgeryInfoFragment.class, screen());
        assertEquals("City Heart Hospital", row(R.id.surgery_hospital));
        // The stored profile has no surgery, so the row shows mySurgery_false.
        assertEquals(activity.getString(R.string.mySurgery_false), row(R.id.is_surgery));
    }
}
