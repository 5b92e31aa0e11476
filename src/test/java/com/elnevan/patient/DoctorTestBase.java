package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.DoctorFragment;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the doctor tests (area A10: my doctor, binding a doctor), which run from the "Me" tab
 * against the backend replacement and its doctors.json. Each test is a class of its own, as the app's
 * singletons live for the test JVM.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DoctorTestBase extends AppTestBase {
    /**
     * The hospital the backend lists two doctors for.
     */
    protected static final String HOSPITAL = "City Heart Hospital";

    /** Me tab, My doctor: DoctorFragment. */
    protected void openMyDoctor() {
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_doctor);
        assertEquals(DoctorFragment.class, screen());
    }

    /** Starts the app with the account (known to the backend, no doctor bound) and opens My doctor, showing the no-doctor text. */
    protected void openMyDoctorWithNone(String account) throws InterruptedException {
        storeUser(account, "secret1");
        launch();
        openMyDoctor();
        // My doctor fills in only after the backend answers, so the text is waited for, not read
        // at once.
        waitFor("the no-doctor text", () -> shownText(R.id.doctor_sorry).equals(string(R.string.doctor_sorry)));
    }

    /** Picks the item of the latest single-choice dialog. */
    protected void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                // No row view is passed; only the position and id reach the dialog's listener.
                items.performItemClick(null, i, i);
                // Lets the dialog close and the choice reach the form.
                idle(300);
                return;
            }
        }
        // An item that is not offered fails the test rather than choosing nothing.
        throw new AssertionError("no " + item + " to choose");
    }

    /** The text of the shown TextView with that id (inside the view with the given parent id, if any); "" if none. */
    protected String shownText(int id, int... parent) {
        // Without a parent id the whole window is searched; with one, only that view's subtree,
        // and a missing parent gives "".
        View root = parent.length == 0 ? activity.getWindow().getDecorView() : activity.findViewById(parent[0]);
        View v = root == null ? null : root.findViewById(id);
        // A hidden view or one that is not a TextView counts as none, so a waitFor on its text
        // keeps waiting.
        return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : "";
    }
}
