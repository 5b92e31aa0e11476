package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.NIBPGroupData.NIBP_LEVEL;
import com.elnevan.patient.fragment.MeasureResultFragment;
import com.elnevan.patient.widget.measure.nibp.BpResultView;
import com.elnevan.patient.widget.measure.nibp.BpValueView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** A blood-pressure measurement with the TKBP-H01, its graded result, storage and upload. */
public class NibpMeasureTest extends NibpTestBase {
    @Test
    public void measurementShowsTheGradedReadingStoresAndUploadsIt() throws Exception {
        openMeasureScreen();
        monitor.reading(158, 92, 78);
        start();
        TextView cuff = (TextView) view(BpValueView.class).getChildAt(0);
        waitFor("the cuff pressure shown", () -> cuff.getText().toString().matches("[1-9][0-9]*"));

        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        assertEquals("158", text(R.id.result_ssy_bp));
        assertEquals("92", text(R.id.result_szy_bp));
        assertEquals("78", text(R.id.result_ml_bp));
        assertEquals("mmHg", text(R.id.result_ssy_unit));
        // 140-159 systolic and 90-99 diastolic: high
        assertEquals(NIBP_LEVEL.NIBP_HIGH, view(BpResultView.NibpAnimView.class).getDspLevel());
        // the needle stands where the systolic reading puts it in the band: 2.5 x (158 - 140)
        assertEquals(45, NIBP_LEVEL.NIBP_HIGH.getOver());

        waitFor("the reading uploaded", () -> server.bpReadings(ACCOUNT).size() == 1);
        Map<String, Object> sent = server.bpReadings(ACCOUNT).get(0);
        assertEquals(List.of(158L, 92L, 78L), List.of(sent.get("ss"), sent.get("sz"), sent.get("ml")));
        assertTrue(String.valueOf(sent.get("time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // stored as a single measurement, marked sent once the server took it
        waitFor("the row marked sent", () -> rows().equals(List.of(List.of(158, 92, 78, -1, 1))));
    }
}
