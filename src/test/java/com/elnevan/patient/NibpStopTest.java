package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.measure.nibp.BpActionView;

import org.junit.Test;

/** J7.1: a measurement stopped from the action button ends on the monitor and leaves no reading. */
public class NibpStopTest extends NibpTestBase {
    @Test
    public void stoppedMeasurementStoresAndSendsNothing() throws Exception {
        openMeasureScreen();
        start();
        click(view(BpActionView.class));
        waitFor("the measurement stopped", () -> !monitor.isMeasuring() && status() == DeviceStatus.STOP);

        // longer than a whole measurement takes
        long end = System.currentTimeMillis() + 4000;
        waitFor("the time of a measurement", () -> System.currentTimeMillis() > end);
        assertEquals(NibpMeasureFragment.class, screen());
        assertTrue(rows().isEmpty());
        assertTrue(server.bpReadings(ACCOUNT).isEmpty());
        assertFalse(monitor.isMeasuring());
    }
}
