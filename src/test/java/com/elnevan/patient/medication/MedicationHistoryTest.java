package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MediacationHistroyFragment;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.MedicationPlanFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A running plan's dose is edited (its run closed, a new one opened), then the plan's
 * toggle stops and starts it; the history shows the closed runs with their dates and doses and the
 * running one, and each run reaches the server.
 */
public class MedicationHistoryTest extends MedicationTestBase {
    /**
     * The medicine's name as the dictionary lists it, which every history row is expected to show.
     */
    static final String VALSARTAN = "\u4ee3\u6587(\u7f2c\u6c99\u5766)";

    @Test
    public void editStopAndStartShowInTheHistory() throws Exception {
        storeUser("13800000173", "secret17");
        launch();
        makePlan("\u4ee3\u6587");
        // The dose before the edit. It must match the first closed run and the first upload below.
        String firstDose = DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getDoseStr();
        // history rows are keyed by their start second: the edit and the restart come in a later second, as a user's would
        Thread.sleep(1100);

        // A long press on the plan's row opens the popup menu.
        activity.findViewById(R.id.medication_item).performLongClick();
        // the row's menu: edit, divider, delete
        click(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));
        assertEquals(MedicationPlanDetailFragment.class, screen());
        typeDose("2");
        clickId(R.id.title_add);
        assertEquals(MedicationPlanFragment.class, screen());
        String editedDose = DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getDoseStr();
        // The dialog's 2 is stored as "2.0" after the dose time.
        assertTrue(editedDose, editedDose.endsWith(" 2.0"));

        clickId(R.id.medication_start);
        // The toggle stops the running plan, so isrun goes from 1 to 0.
        assertEquals(0, DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getIsrun());
        // the old run closed at the edit with its dose, the edited run closed at the stop with the new one
        List<MedicationPlanModel> history = DataBaseImpl.getDatabase().findAllMedicationPlanHistroy();
        // Order the runs by start second, since the database's own order is not relied on.
        history.sort((a, b) -> Integer.compare(a.getStart_time(), b.getStart_time()));
        List<List<Object>> runs = new ArrayList<>();
        for (MedicationPlanModel run : history) {
            // Each run is reduced to its dose and whether it ended no earlier than it started.
            runs.add(List.of(run.getDoseStr(), run.getEndTime() >= run.getStart_time()));
        }
        assertEquals(List.of(List.of(firstDose, true), List.of(editedDose, true)), runs);
        // Strictly later, which holds only because of the sleep before the edit.
        assertTrue(history.get(1).getStart_time() > history.get(0).getStart_time());
        // An end date in 1970 marks a run that is not closed yet, so wait until both runs arrive
        // closed.
        waitFor("both runs closed on the server", () -> server.medications("13800000173").size() == 2
                && server.medications("13800000173").stream().noneMatch(m -> String.valueOf(m.get("end")).startsWith("1970")));
        List<Object> sent = new ArrayList<>();
        for (Map<String, Object> m : server.medications("13800000173")) {
            sent.add(m.get("per"));
        }
        // The uploads carry the doses in the same order as the runs.
        assertEquals(List.of(firstDose, editedDose), sent);

        // Another second, so the restarted run gets a start key of its own.
        Thread.sleep(1100);
        clickId(R.id.medication_start);
        assertEquals(1, DataBaseImpl.getDatabase().findAllMedcationPlans().get(0).getIsrun());

        clickText(DfthMonitorApplication.getStringRes(R.string.medcation_history));
        assertEquals(MediacationHistroyFragment.class, screen());
        ListView list = (ListView) activity.findViewById(R.id.medication_histroy_list);
        assertNotNull(rowWith(list, DfthMonitorApplication.getStringRes(R.string.medication_plan_runing)));
        // Three rows: the two closed runs and the running one.
        assertEquals(3, list.getAdapter().getCount());
        int closedRuns = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            String dates = ((TextView) list.getChildAt(i).findViewById(R.id.medication_date)).getText().toString();
            // A closed run's dates are joined by "---" and the running row's are not, so this
            // counts 2.
            closedRuns += dates.contains("---") ? 1 : 0;
            assertEquals(VALSARTAN, ((TextView) list.getChildAt(i).findViewById(R.id.medication_name)).getText().toString());
        }
        assertEquals(2, closedRuns);
    }
}
