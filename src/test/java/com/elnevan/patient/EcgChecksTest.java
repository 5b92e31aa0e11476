package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnevan.patient.fragment.ECGViewFragment;

import org.junit.Test;

import devices.Tkecg70;

/** The checks of the ECG measurement: an electrode that comes off is named on the wave. */
public class EcgChecksTest extends EcgTestBase {
    @Test
    public void anElectrodeOffIsNamedWhileMeasuringUntilItIsBack() throws Exception {
        Tkecg70 recorder = openEcgScreen(70, true);
        startStop();
        waitFor("the live rate", () -> shownNumber("^bpm") > 0);
        assertNull(shownText("Lead off"));

        recorder.leadOff(1, true);
        waitFor("the left arm named", () -> shownText("^LALead off$") != null);
        recorder.leadOff(1, false);
        recorder.leadOff(15, true);
        waitFor("only V6 named", () -> shownText("^V6Lead off$") != null);
        recorder.leadOff(15, false);
        waitFor("no electrode named", () -> shownText("Lead off") == null);
        assertEquals(ECGViewFragment.class, screen());
    }
}
