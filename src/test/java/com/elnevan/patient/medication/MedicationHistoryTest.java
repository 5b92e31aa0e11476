package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MediacationHistroyFragment;

import org.junit.Test;

/**
 * J9.3: a plan's toggle stops and starts it; the history shows the closed run with its dates and the
 * running one, and the stop reaches the server.
 */
public class MedicationHistoryTest extends MedicationTestBase {
    static final String VALSARTAN = "\u4ee3\u6587(\u7f2c\u6c99\u5766)";

    @Test
    public void stopAndStartShowInTheHistory() throws Exception {
        storeUser("13800000173", "secret17");
        launch();
        makePlan("\u4ee3\u6587");

        clickId(R.id.medication_start);
        assertEquals(0, DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getIsrun());
        waitFor("the stop upload", () -> server.medications("13800000173").stream()
                .anyMatch(m -> !String.valueOf(m.get("end")).startsWith("1970")));
        // history rows are keyed by their start second: the restart comes in a later second, as a user's would
        Thread.sleep(1100);
        clickId(R.id.medication_start);
        assertEquals(1, DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getIsrun());

        clickText(DfthMonitorApplication.getStringRes(R.string.medcation_history));
        assertEquals(MediacationHistroyFragment.class, screen());
        ListView list = (ListView) activity.findViewById(R.id.medication_histroy_list);
        assertNotNull(rowWith(list, DfthMonitorApplication.getStringRes(R.string.medication_plan_runing)));
        assertEquals(2, list.getAdapter().getCount());
        boolean closedRun = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            String dates = ((TextView) list.getChildAt(i).findViewById(R.id.medication_date)).getText().toString();
            closedRun |= dates.contains("---");
            assertEquals(VALSARTAN, ((TextView) list.getChildAt(i).findViewById(R.id.medication_name)).getText().toString());
        }
        assertTrue(closedRun);
    }
}
