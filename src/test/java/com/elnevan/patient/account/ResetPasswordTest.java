package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

import org.junit.Test;

/** Forgot password: phone, the SMS code, a new password; the app then logs in with the new one. */
public class ResetPasswordTest extends AccountTestBase {
    @Test
    public void resetPasswordThenLogInWithNewOne() throws Exception {
        server.addAccount("13800000041", "oldpass41");
        launch();
        clickText(string(R.string.guide_button2));
        // The base class helper goes through phone, SMS code and new password on the login screen.
        resetPassword("13800000041", "newpass41");
        waitFor("the login after the reset", () -> server.loggedIn("13800000041"));
        waitFor("the user centre", () -> screen() == UserSelfInfoFragment.class);
        // The stored user keeps the new password, so later silent logins use it.
        assertEquals("newpass41", UserManager.getUserManager().getDefaultUser().getUser_password());
    }
}
