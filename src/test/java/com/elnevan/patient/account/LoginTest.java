/*
 * Adds an account and its profile on the server, logs in through the guide's login button and
 * checks the user centre, the downloaded name, the logged-in flag, the stored account and the
 * logout label.
 */
package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

import org.junit.Test;

/** Log in with a registered account; the user centre shows, and the profile comes down. */
public class LoginTest extends AccountTestBase {
    @Test
    public void loginShowsUserCentreWithProfile() throws Exception {
        server.addAccount("13800000011", "secret11");
        server.updateProfile("13800000011", "{\"name\":\"Ann Lee\",\"addr_city\":\"\"}");
        launch();
        clickText(string(R.string.guide_button2));
        assertEquals(UserLoginFragment.class, screen());
        type(R.id.login_count, "13800000011");
        type(R.id.login_password, "secret11");
        clickId(R.id.login);
        waitFor("the user centre", () -> screen() == UserSelfInfoFragment.class);
        // The name is waited for on its own, since it may come down after the user centre shows.
        waitFor("the profile", () -> "Ann Lee".equals(UserManager.getUserManager().getDefaultUser().getUserName()));
        assertTrue(UserManager.getUserManager().isHaveLogin());
        // getUser_count holds the login account, here the phone number typed.
        assertEquals("13800000011", UserManager.getUserManager().getDefaultUser().getUser_count());
        assertEquals(string(R.string.unregister), ((TextView) activity.findViewById(R.id.login_text)).getText().toString());
    }
}
