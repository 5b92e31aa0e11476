/*
 * Drives the medication screens to check two plan rules. A medicine name typed freely, rather than
 * picked from the dictionary, is saved with a negative id and uploaded with index 0, and tapping
 * its item shows a no-review toast. Two plans are then attempted for the same typed name, and the
 * second is refused.
 */
package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.MedicationPlanFragment;

import org.junit.Test;

import java.util.List;

/**
 * The plan rules that making and reviewing a plan rest on: a typed name the dictionary lacks becomes a self-defined medicine
 * (negative id, uploaded with index 0) that has no reviews; a second plan for a medicine already planned
 * is refused.
 */
public class MedicationPlanRulesTest extends MedicationTestBase {
    @Test
    public void selfDefinedMedicineAndDuplicatePlan() throws Exception {
        storeUser("13800000176", "secret17");
        launch();
        makePlan("Herbal tea");
        List<MedicationPlanModel> plans = DataBaseImpl.getDatabase().findAllMedcationPlans();
        assertEquals(1, plans.size());
        // A negative id marks the medicine as self-defined, whereas the dictionary pick in
        // MedicationPlanTest stores id 2.
        assertTrue(plans.get(0).getBaseMedicine().getId() < 0);
        assertEquals("Herbal tea", plans.get(0).getBaseMedicine().getAllName());
        // The upload is checked by polling the server's records for the account until one appears,
        // not by reading them straight after makePlan.
        waitFor("the upload", () -> !server.medications("13800000176").isEmpty());
        assertEquals(0L, ((Number) server.medications("13800000176").get(0).get("index")).longValue());

        clickId(R.id.medication_item);
        assertEquals(MedicationPlanFragment.class, screen());
        assertEquals(DfthMonitorApplication.getStringRes(R.string.define_medication_no_review), toast());

        // In the first round a plan is saved for the typed name and the screen goes back to the
        // plan list, whose add-plan text opens a new plan screen. The second round uses the same
        // name and is refused.
        for (int k = 0; k < 2; k++) {
            clickText(DfthMonitorApplication.getStringRes(R.string.medication_add_plan));
            assertEquals(MedicationPlanDetailFragment.class, screen());
            ((EditText) activity.findViewById(R.id.medicine_add_name)).setText("\u4ee3\u6587");
            clickId(R.id.title_add);
        }
        assertEquals(MedicationPlanDetailFragment.class, screen());
        assertEquals(DfthMonitorApplication.getStringRes(R.string.medicine_plan_exist), toast());
        // Two plans are stored: the self-defined one from makePlan and the first of the loop,
        // while the refused second adds none.
        assertEquals(2, DataBaseImpl.getDatabase().findAllMedcationPlans().size());
    }
}
