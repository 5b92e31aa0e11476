/*
 * Edits five profile fields through their editors and checks each value on screen, in the local
 * user record and in the server's copy. It then deletes the local user, logs in again and checks
 * that the download restores the whole profile, including fields this test never edited. Finally
 * it saves the activity's state while the weight editor is open and rebuilds the activity from
 * that state.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.fragment.BodyFragment;
import com.elnevan.patient.fragment.CityFragment;
import com.elnevan.patient.fragment.DialogFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Personal info edits are saved locally and on the server and come back at a login into a fresh install. */
public class PersonalInfoTest extends ProfileTestBase {
    @Test
    public void personalInfoIsSavedOnTheServerAndComesBackAtALoginIntoAFreshInstall() throws Exception {
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);

        clickId(R.id.user_info_name);
        // The name row opens a text dialog rather than a list, so entering a value and saving
        // returns straight to the info screen.
        assertEquals(DialogFragment.class, screen());
        enter("Wang Fang");
        saved(R.id.user_info_name, "Wang Fang");
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("Wang Fang", user().getUserName());
        assertEquals("Wang Fang", server.profile(ACCOUNT).get("name"));

        // Height goes through a picker, so the value is chosen from the list and stored locally as
        // the number 172.
        clickId(R.id.user_info_height);
        assertEquals(BodyFragment.class, screen());
        pick("172");
        saved(R.id.user_info_height, "172");
        assertEquals(172, user().getUserHeight());

        clickId(R.id.user_info_city);
        assertEquals(CityFragment.class, screen());
        // The city is checked as a literal string, both in the row and in the server's addr_city
        // field.
        pick("\u4e0a\u6d77");
        saved(R.id.user_info_city, "\u4e0a\u6d77");
        assertEquals("\u4e0a\u6d77", server.profile(ACCOUNT).get("addr_city"));

        clickId(R.id.user_info_gender);
        // Clicking position 0 of the dialog's list selects the first entry, which the row shows as
        // the male label and the server records as gender "1".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        saved(R.id.user_info_gender, activity.getString(R.string.male));

        clickId(R.id.user_info_birth);
        // The month argument is zero-based, as Android's date picker uses: month 4 is shown as 05
        // in the row and sent as "19600512".
        pickDate(1960, 4, 12);
                saved(R.id.user_info_birth, "1960-05-12");

        Map<String, Object> profile = server.profile(ACCOUNT);
        assertEquals("1", profile.get("gender"));
        assertEquals("19600512", profile.get("birth_day"));
        // The height may come back as another numeric type, so it is widened to long before the
        // comparison.
        assertEquals(172L, ((Number) profile.get("height")).longValue());
        assertEquals("12 River Road", profile.get("home_addr"));

        // A fresh install keeps no profile: the login's user_download brings it back.
        UserManager.getUserManager().deleteUserByCount(user().getmId());
        User login = new User();
        login.setUser_count(ACCOUNT);
        login.setUser_password("secret10");
        UserNetworkManager.sendUserTask(3, login, null);
        waitFor("user_download", () -> "Wang Fang".equals(user().getUserName()));
        User back = user();
        assertEquals(172, back.getUserHeight());
        // Weight, home address and hospital are not edited above, so their values here can only
        // come from the downloaded profile.
        assertEquals(58, back.getUserWeight());
        assertEquals(1, back.getUserSex());
        assertEquals("12 River Road", back.getHomeAddr());
        assertEquals("City Heart Hospital", back.getHospital());
        saved(R.id.user_info_city, "\u4e0a\u6d77");
        // The birth date is rebuilt from the server's "19600512" into the same dashed form the
        // picker produced.
        assertEquals("1960-05-12", row(R.id.user_info_birth));

        // The system ends the app in the background on the weight list, then brings it back.
        clickId(R.id.user_info_weight);
        assertEquals(BodyFragment.class, screen());
        Bundle state = new Bundle();
        home.saveInstanceState(state);
        activity = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        // After the rebuilt activity has idled, the app shows Home rather than the weight list
        // that was open when its state was saved.
        idle(2100);
        assertEquals(HomeFragment.class, screen());
    }
}
