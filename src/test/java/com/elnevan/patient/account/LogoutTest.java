/*
 * Checks logout from the user centre from start to finish. It ends the session on the fake server
 * and in UserManager, and it stays ended after a pause. The login screen's account drop-down then
 * offers the one stored account, and picking it fills the account field and closes the popup.
 */
package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** "Log out" in the user centre ends the session and returns to the login screen,
 * whose account drop-down then offers the account. */
public class LogoutTest extends AccountTestBase {
    @Test
    public void logoutReturnsToLogin() throws Exception {
        storeUser("13800000061", "secret61");
        launch();
        // The stored account logs in without a prompt; waiting for the server to see it makes sure
        // the logout below has a live session to end.
        waitFor("the silent login", () -> server.loggedIn("13800000061"));
        clickId(R.id.bottom_self);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickText(string(R.string.unregister));
        waitFor("the login screen", () -> screen() == UserLoginFragment.class);
        assertFalse(server.loggedIn("13800000061"));
        assertFalse(UserManager.getUserManager().isHaveLogin());
        // The pause and second check catch an automatic re-login after the logout.
        idle(2000);
        assertFalse("logged in again", server.loggedIn("13800000061"));

        // The account drop-down lists the accounts used on this phone; picking one fills the field.
        type(R.id.login_count, "");
        clickId(R.id.morelayout);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window != null && window.isShowing());
        ListView list = (ListView) window.getContentView();
        // Only one account has been used on this device, so the drop-down has exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        click(list.getAdapter().getView(0, null, list));
        assertEquals("13800000061", ((EditText) activity.findViewById(R.id.login_count)).getText().toString());
        assertFalse(window.isShowing());
    }
}
