/*
 * Walks one plan from the home cell's AlarmItemView through the plan detail screen. Saving with no
 * medicine and removing the only dose time are each refused with a toast, and nothing is stored. A
 * medicine is then picked by typing initials into the dictionary search, a time is taken from the
 * night list and a dose from the dialog. Saving returns to the plan list, and the test checks the
 * stored plan, the listed row and the record the server receives.
 */
package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.MedicationPlanFragment;
import com.elnevan.patient.fragment.MedicationTimeSelectFragment;
import com.elnevan.patient.fragment.MedicineListFragment;
import com.elnevan.patient.widget.AlarmItemView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * A plan is made from the home cell: medicine from the dictionary search, a dose time from the
 * time screen, a dose from the dose dialog; it is saved, listed and uploaded. A plan without a medicine
 * is refused, and its last dose time can't be taken away.
 */
public class MedicationPlanTest extends MedicationTestBase {
    /**
     * The dictionary name of the medicine the search picks; the same text is matched in the list
     * rows and expected as the uploaded m_name.
     */
    static final String NIFEDIPINE = "\u62dc\u65b0\u540c(\u785d\u82ef\u5730\u5e73)";

    @Test
    public void planIsSavedListedAndUploaded() throws Exception {
        storeUser("13800000172", "secret17");
        launch();
        click(view(AlarmItemView.class));
        assertEquals(MedicationPlanDetailFragment.class, screen());

        clickId(R.id.title_add);
        assertEquals(DfthMonitorApplication.getStringRes(R.string.medicine_name_null), toast());
        clickId(R.id.medication_minus_frequency);
        assertEquals(DfthMonitorApplication.getStringRes(R.string.time_least_one), toast());
        assertEquals(MedicationPlanDetailFragment.class, screen());
        assertTrue(DataBaseImpl.getDatabase().findAllMedcationPlans().isEmpty());

        clickId(R.id.medication_add_select);
        assertEquals(MedicineListFragment.class, screen());
        ((EditText) activity.findViewById(R.id.medicine_name)).setText("xbdp");
        // Lets the list catch up with the typed text before a row holding the name is looked up.
        idle(300);
        clickRow(activity, R.id.city_list, NIFEDIPINE);

        clickId(R.id.medication_add_item_time_image);
        assertEquals(MedicationTimeSelectFragment.class, screen());
        // Switches the time list to its night section, where the 20:30 row is clicked next.
        clickId(R.id.medicine_select_night);
        clickRow(activity, R.id.medicine_time_list, "20:30");
        assertEquals(MedicationPlanDetailFragment.class, screen());
        assertEquals("20:30", ((TextView) activity.findViewById(R.id.medication_add_item_time)).getText().toString());

        // a lone decimal point is no number: no dose, and the dialog closes
        typeDose(".");
        assertEquals("0.0mg", ((TextView) activity.findViewById(R.id.medication_add_item_counts)).getText().toString());
        // A whole number is shown with one decimal place and an mg suffix, so typing 2 shows
        // 2.0mg.
        typeDose("2");
        assertEquals("2.0mg", ((TextView) activity.findViewById(R.id.medication_add_item_counts)).getText().toString());

        clickId(R.id.title_add);
        assertEquals(MedicationPlanFragment.class, screen());
        List<MedicationPlanModel> plans = DataBaseImpl.getDatabase().findAllMedcationPlans();
        assertEquals(1, plans.size());
        // Id 2 is the picked dictionary medicine's id, positive unlike a self-defined one.
        assertEquals(2, plans.get(0).getBaseMedicine().getId());
        // The dose string joins the time and dose with a space: 20:30 and 2.0 give "20:30 2.0".
        assertEquals("20:30 2.0", plans.get(0).getDoseStr());
        assertEquals(1, plans.get(0).getIsrun());
        assertTrue(rowWith((android.widget.ListView) activity.findViewById(R.id.medication_axis_list_view), NIFEDIPINE) != null);

        waitFor("the upload", () -> !server.medications("13800000172").isEmpty());
        Map<String, Object> uploaded = server.medications("13800000172").get(0);
        // The uploaded index carries the medicine id, 2 here, while a self-defined medicine
        // uploads 0; per repeats the stored dose string.
        assertEquals(2L, ((Number) uploaded.get("index")).longValue());
        assertEquals(NIFEDIPINE, uploaded.get("m_name"));
        assertEquals("20:30 2.0", uploaded.get("per"));
    }
}
