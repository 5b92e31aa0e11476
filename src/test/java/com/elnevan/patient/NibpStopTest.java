package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.measure.nibp.BpActionView;

import org.junit.Test;

/**
 * A measurement the user stops ends on the monitor, one the monitor reports failed is
 * shown as such; neither leaves a reading.
 */
public class NibpStopTest extends NibpTestBase {
    @Test
    public void stoppedOrFailedMeasurementStoresAndSendsNothing() throws Exception {
        openMeasureScreen();
        start();
        // A second press of the action view stops the running measurement.
        click(view(BpActionView.class));
        waitFor("the measurement stopped", () -> !monitor.isMeasuring() && status() == DeviceStatus.STOP);

        start();
        // The monitor reports failure in the middle of a measurement.
        monitor.fail();
        waitFor("the failure shown", () -> status() == DeviceStatus.STOP
                && "Measurement failed. Please measure again.".equals(toast()));

        // longer than a whole measurement takes
        long end = System.currentTimeMillis() + 4000;
        waitFor("the time of a measurement", () -> System.currentTimeMillis() > end);
        assertEquals(NibpMeasureFragment.class, screen());
        assertTrue(rows().isEmpty());
        assertTrue(server.bpReadings(ACCOUNT).isEmpty());
        assertFalse(monitor.isMeasuring());
    }
}
