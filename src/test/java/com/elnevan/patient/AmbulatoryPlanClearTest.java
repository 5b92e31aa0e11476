/*
 * Checks that a plan already running on the monitor, one the phone holds no record of, leads the
 * ambulatory BP screen to ask whether to clear it, and that agreeing replaces the monitor's plan.
 * The test builds a plan model that started an hour ago and loads its times onto the simulated
 * monitor before the app launches. It then opens the plan screen and answers the question dialog.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.fragment.AmbulatoryBpFragment;
import com.elnevan.patient.widget.AmbulatoryBarItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import devices.TkbpH01;

/** A plan running on the monitor that the phone does not hold is cleared only once the user agrees. */
public class AmbulatoryPlanClearTest extends AppTestBase {
    @Test
    public void monitorsUnknownPlanIsClearedAfterTheUserAgrees() throws Exception {
        storeUser("13800000017", "secret17");
        MeasurePlanModel other = new MeasurePlanModel();
        // Putting the start an hour in the past makes the monitor's plan one that is already under
        // way.
        other.setStartTime((int) (System.currentTimeMillis() / 1000) - 3600, true);
        short count = other.getTotalCount();
        int start = other.getStartTime();
        TkbpH01 monitor = new TkbpH01("TKBPH01-0017", "00:15:83:30:00:17")
                .holdPlan(start, Arrays.copyOf(other.getSpaceTime(), count));
        monitor.switchOn();
        launch();
        click(view(AmbulatoryBarItemView.class));
        assertEquals(AmbulatoryBpFragment.class, screen());

        // The question only comes after the phone connects and reads the monitor's plan, so it is
        // polled for.
        waitFor("the question", () -> question() != null);
        Dialog dialog = question();
        assertEquals("Clear the current plan?", ((TextView) dialog.findViewById(R.id.override_tv)).getText().toString());
        assertEquals(count, monitor.planTimes().size());
        click(dialog.findViewById(R.id.override_dialog_ok));
        // Either an emptied plan or a first time other than the old start shows that the old plan
        // has left the monitor.
        waitFor("the monitor's plan replaced", () -> monitor.planTimes().isEmpty() || monitor.planTimes().get(0) != start);
        assertNotEquals(count, monitor.planTimes().size());
    }

    /** The plan dialog on show, if any. */
    private static Dialog question() {
        // The list keeps every dialog shown so far, so isShowing drops the dismissed ones, and the
        // override text view picks out the plan question from other dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.override_tv) != null) {
                return d;
            }
        }
        // Null while no such dialog shows, which is what the polling condition waits on.
        return null;
    }
}
