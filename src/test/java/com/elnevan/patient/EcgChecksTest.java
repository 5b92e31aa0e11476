package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.MeasureResultFragment;

import org.junit.Test;

import devices.Tkecg70;

/**
 * The checks of the ECG measurement: an electrode that comes off is named on the wave; a tachycardic
 * result names its finding as a link and shows its explanation under the result.
 */
public class EcgChecksTest extends EcgTestBase {
    @Test
    public void anElectrodeOffIsNamedAndATachycardicResultExplainsItsFinding() throws Exception {
        // At 120 bpm the result is tachycardic.
        Tkecg70 recorder = openEcgScreen(120, true);
        startStop();
        waitFor("the live rate", () -> shownNumber("^bpm") > 0);
        assertNull(shownText("Lead off"));

        // Electrode 1 is named LA and 15 is V6; each is cleared before the next, so one name shows
        // at a time.
        recorder.leadOff(1, true);
        waitFor("the left arm named", () -> shownText("^LALead off$") != null);
        recorder.leadOff(1, false);
        recorder.leadOff(15, true);
        waitFor("only V6 named", () -> shownText("^V6Lead off$") != null);
        recorder.leadOff(15, false);
        waitFor("no electrode named", () -> shownText("Lead off") == null);
        assertEquals(ECGViewFragment.class, screen());

        Thread.sleep(4000);
        startStop();
        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        // The finding is listed after "findings:" and followed by a comma.
        assertTrue(shownText("heart rate"), shownText("heart rate").contains("findings:Sinus tachycardia,"));
        assertEquals("Sinus tachycardia.", ((TextView) activity.findViewById(R.id.ecg_disease_explain)).getText().toString());
    }
}
