/*
 * Checks that the recorder's SOS key sends the location to the service and that the service's
 * answer reaches the user. The test sets a location, presses SOS, reads the stored SOS from the
 * test server, answers it as done, then waits for the toast and for the recorder's SOS light to go
 * out.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

import backend.BackendServer;
import devices.Tkecg70;

/** The recorder's SOS key calls the service with the phone's location, and its answer is shown. */
public class EcgSosTest extends EcgTestBase {
    @Test
    public void theSosKeySendsTheLocationAndTheServiceAnswerEndsTheAlarm() throws Exception {
        System.setProperty("location.latitude", "31.2304");
        System.setProperty("location.longitude", "121.4737");
        Tkecg70 recorder = openEcgScreen(70, true);
        long pressed = System.currentTimeMillis();
        recorder.pressSos();
        waitFor("the SOS stored", () -> !server.sscs(ACCOUNT).isEmpty());

        Map<String, Object> sos = server.sscs(ACCOUNT).get(0);
        // The service gets each coordinate in degrees times 3.14159265e8 / 360, truncated to a
        // long; for example, 121.4737 gives about 1.06e8.
        assertEquals((long) (121.4737 * 3.14159265e8 / 360), sos.get("lon"));
        assertEquals((long) (31.2304 * 3.14159265e8 / 360), sos.get("lat"));
        // The send time is at or after the press, so it is taken when the key is pressed.
        assertTrue(((Number) sos.get("sTime")).longValue() >= pressed);
        assertTrue(recorder.isSosLit());
        server.answer((Integer) sos.get("id"), BackendServer.STATE_DONE, "");
        waitFor("the answer shown", () -> "Help is on the way".equals(toast()));
        waitFor("the alarm cancelled on the recorder", () -> !recorder.isSosLit());
    }
}
