/*
 * Checks that a blood-pressure reading taken with no active network is shown and stored but not
 * uploaded, then uploaded after the network returns and the app is launched again. The network is
 * cut and restored through Robolectric's ConnectivityManager shadow. rows() reads the nibp table,
 * whose last column, post_id, stays -1 while the row is unsent and becomes 1 once the server has
 * taken it.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnevan.patient.about.UpdateManager;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.fragment.MeasureResultFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** A reading taken without network stays unsent and goes to the server at the next start. */
public class NibpOfflineTest extends NibpTestBase {
    @Test
    public void readingTakenOfflineIsSentAtTheNextStart() throws Exception {
        openMeasureScreen();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored for the second launch.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        monitor.reading(118, 76, 64);
        start();
        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        assertEquals("118", text(R.id.result_ssy_bp));
        // Gives any upload attempt three seconds, so the empty server list below means nothing was
        // sent rather than not yet sent.
        idle(3000);
        assertEquals(List.of(List.of(118, 76, 64, -1, -1)), rows());
        assertTrue(server.bpReadings(ACCOUNT).isEmpty());

        // the next start: network back, a new process (no SendTaskManager nor UpdateManager yet),
        // HomeActivity again
        shadowOf(network).setActiveNetworkInfo(online);
        // SendTaskManager keeps its instance in the static field "manager"; clearing it makes the
        // next launch build a fresh one, as a new process would.
        Field manager = SendTaskManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        UpdateManager.activity = null;
        launch();
        waitFor("the reading uploaded", () -> server.bpReadings(ACCOUNT).size() == 1);
        assertEquals(118L, server.bpReadings(ACCOUNT).get(0).get("ss"));
        // post_id going from -1 to 1 shows the row left unsent earlier is now marked as taken by
        // the server.
        waitFor("the row marked sent", () -> rows().equals(List.of(List.of(118, 76, 64, -1, 1))));
    }
}
