/*
 * Walks the account screens through every refusal in one run, each step reusing the fields the one
 * before left filled: login, registration, password reset, then logout. Toasts checked right after
 * a click come from checks made on the screen itself; those behind waitFor follow a server answer.
 * The reset is refused, so 13800000071 keeps secret71 and the final login succeeds.
 */
package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserRegisterFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

import org.junit.Test;

/**
 * The refusals the account screens and handles check: empty fields (nothing is sent), a wrong
 * password (code 1), an unknown account (2), a password under six characters at registration and at
 * reset, a code that was not sent to this phone (4), an account that exists (2), and a logout the
 * server refuses.
 */
public class AccountErrorsTest extends AccountTestBase {
    @Test
    public void refusalsShowTheirMessages() throws Exception {
        server.addAccount("13800000071", "secret71");
        launch();
        clickText(string(R.string.guide_button2));
        clickId(R.id.login);
        assertEquals(string(R.string.user_count_null), toast());
        type(R.id.login_count, "13800000071");
        clickId(R.id.login);
        assertEquals(string(R.string.user_psw_null), toast());

        type(R.id.login_password, "wrong71");
        clickId(R.id.login);
        waitFor("the wrong-password message", () -> string(R.string.user_login_password_faild).equals(toast()));
        // 13800000079 was never added to the server, so this meets the unknown-account refusal.
        type(R.id.login_count, "13800000079");
        type(R.id.login_password, "secret71");
        clickId(R.id.login);
        waitFor("the no-account message", () -> string(R.string.user_login_not_exits).equals(toast()));
        assertEquals(UserLoginFragment.class, screen());
        assertFalse(server.loggedIn("13800000071"));

        clickId(R.id.user_register_do);
        type(R.id.register_count, "13800000072");
        clickId(R.id.register_get_code);
        waitFor("the SMS code", () -> server.lastSmsCode("13800000072") != null);
        // The code went to 13800000072 but the form now names 13800000073, so once the password
        // passes the server refuses the code and 073 stays unbound.
        type(R.id.register_count, "13800000073");
        type(R.id.register_password, "abc12");
        type(R.id.register_code, server.lastSmsCode("13800000072"));
        type(R.id.register_name, "Cai Li");
        clickId(R.id.register_do);
        // "abc12" has five characters, so the length check refuses it on the click.
        assertEquals("The password is too short", toast());
        type(R.id.register_password, "secret73");
        clickId(R.id.register_do);
        waitFor("the wrong-code message", () -> string(R.string.code_error).equals(toast()));
        assertNull(server.boundPhone("13800000073"));
        // Same code and password, but now for the account that already exists.
        type(R.id.register_count, "13800000071");
        clickId(R.id.register_do);
        waitFor("the account-exists message", () -> string(R.string.user_register_repeate).equals(toast()));
        assertEquals(UserRegisterFragment.class, screen());

        clickId(R.id.title_back);
        assertEquals(UserLoginFragment.class, screen());
        resetPassword("13800000071", "abc12");
        assertEquals("The password is too short", toast());
        assertFalse(server.loggedIn("13800000071"));
        clickId(R.id.title_back);
        assertEquals(UserLoginFragment.class, screen());
        type(R.id.login_count, "13800000071");
        type(R.id.login_password, "secret71");
        clickId(R.id.login);
        waitFor("the user centre", () -> screen() == UserSelfInfoFragment.class);
        // Changing the password on the server leaves the app's session in place; the logout that
        // follows is refused, the user centre stays and the server still counts the account as
        // logged in.
        server.changePassword("13800000071", "other71");
        clickText(string(R.string.unregister));
        waitFor("the logout-failed message", () -> string(R.string.un_login_failed).equals(toast()));
        assertEquals(UserSelfInfoFragment.class, screen());
        assertTrue(server.loggedIn("13800000071"));
    }
}
