package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.fragment.HomeFragment;

import org.junit.Test;

/** With a stored user the start logs in silently, and so does a request after the session expired. */
public class AutoLoginTest extends AccountTestBase {
    @Test
    public void startAndExpiredSessionLogInSilently() throws Exception {
        storeUser("13800000021", "secret21");
        launch();
        // A stored user alone is enough for the app to log in, with no screen shown.
        waitFor("the silent login at start", () -> server.loggedIn("13800000021"));
        assertEquals(HomeFragment.class, screen());
        // With the sessions gone, the next request fails as expired; the app must log in again and
        // stay on the home screen.
        server.dropSessions();
        waitFor("the silent re-login", () -> server.loggedIn("13800000021"));
        assertEquals(HomeFragment.class, screen());
    }
}
