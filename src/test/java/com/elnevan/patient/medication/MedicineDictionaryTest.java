package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.MedicineListFragment;
import com.elnevan.patient.widget.AlarmItemView;

import org.junit.Test;

/**
 * After a login the medicine dictionary is fetched page by page (the server hands out five
 * medicines a page) and stored with its pinyin keys, so a medicine from the last page is found by
 * its initials in the plan's medicine search.
 */
public class MedicineDictionaryTest extends MedicationTestBase {
    @Test
    public void dictionaryPagesAreStoredAndSearchedByPinyin() throws Exception {
        storeUser("13800000171", "secret17");
        launch();
        // the silent login the app sends when a task needs a session
        SendTaskManager.getInstance(activity).sendTask(3, null);
        // The stored dictionary version turns 1 once the fetch starts being applied.
        waitFor("the dictionary version", () -> DfthMonitorApplication.getDefaultPreferences()
                .getInt("medication_version_key", 0) == 1);
        // At five medicines a page, medicine 10 comes only with a later page. Waiting for it keeps
        // the search from running ahead of the fetch.
        waitFor("the second page", () -> DataBaseImpl.getDatabase().findBaseMedicineById(10) != null);

        click(view(AlarmItemView.class));
        assertEquals(MedicationPlanDetailFragment.class, screen());
        clickId(R.id.medication_add_select);
        assertEquals(MedicineListFragment.class, screen());
        ((EditText) activity.findViewById(R.id.medicine_name)).setText("lpt");
        idle(300);
        clickRow(activity, R.id.city_list, "\u7acb\u666e\u59a5(\u963f\u6258\u4f10\u4ed6\u6c40)");
        assertEquals(MedicationPlanDetailFragment.class, screen());
        // Picking the row returns to the plan and fills its name field.
        assertEquals("\u7acb\u666e\u59a5(\u963f\u6258\u4f10\u4ed6\u6c40)",
                ((EditText) activity.findViewById(R.id.medicine_add_name)).getText().toString());
    }
}
