package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnevan.patient.fragment.ECGViewFragment;

import org.junit.Test;

import devices.Tkecg70;

/** The check of the ECG measurement: with no recorder connected, starting only says so. */
public class EcgNoDeviceTest extends EcgTestBase {
    @Test
    public void startingWithNoRecorderConnectedSaysSoAndMeasuresNothing() throws Exception {
        Tkecg70 recorder = openEcgScreen(70, false);
        startStop();
        assertEquals("Device not connected", toast());
        // Waits 3 s to see that no sampling starts late.
        idle(3000);
        assertFalse(recorder.isSampling());
        // The rate stays a placeholder while nothing is measured.
        assertEquals("bpm- -", shownText("^bpm"));
        assertEquals(ECGViewFragment.class, screen());
    }
}
