package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserInfoFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.fragment.UserSurgeryInfoFragment;
import com.elnevan.patient.widget.UserinfoItemView;

import org.junit.Test;

/**
 * A3 Profile from the "Me" tab: J3.1 the user centre, J3.2 personal info, J3.3 the photo, J3.4 surgery
 * info and habits, each saved through user_update to the backend replacement.
 */
public class ProfileTest extends AppTestBase {
    private static final String ACCOUNT = "13800000010";

    /** Stores the logged-in account with a profile, as a login's user_download leaves it. */
    private static User storeProfile() {
        User user = storeUser(ACCOUNT, "secret10");
        user.setUserName("Li Ming");
        user.setUserSex(2);
        user.setUserHeight(165);
        user.setUserWeight(58);
        user.setHomeAddr("12 River Road");
        user.setHospital("City Heart Hospital");
        UserManager.getUserManager().updateUser(user);
        return user;
    }

    private String row(int id) {
        return ((UserinfoItemView) activity.findViewById(id)).getContent();
    }

    @Test
    public void userCentreShowsTheLoggedInUserAndOpensItsRows() {
        storeProfile();
        launch();
        assertEquals(HomeFragment.class, screen());
        clickId(R.id.bottom_self);
        assertEquals(UserSelfInfoFragment.class, screen());
        assertEquals(activity.getString(R.string.unregister),
                ((TextView) activity.findViewById(R.id.login_text)).getText().toString());

        clickId(R.id.user_self_bottom_my_info);
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("Li Ming", row(R.id.user_info_name));
        assertEquals(activity.getString(R.string.fmale), row(R.id.user_info_gender));
        assertEquals(ACCOUNT, row(R.id.user_info_count));
        assertEquals("165", row(R.id.user_info_height));
        assertEquals("58", row(R.id.user_info_weight));
        assertEquals("12 River Road", row(R.id.user_info_home_addr));

        clickId(R.id.title_back);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickId(R.id.user_self_bottom_my_surgery_info);
        assertEquals(UserSurgeryInfoFragment.class, screen());
        assertEquals("City Heart Hospital", row(R.id.surgery_hospital));
        assertEquals(activity.getString(R.string.mySurgery_false), row(R.id.is_surgery));
    }
}
