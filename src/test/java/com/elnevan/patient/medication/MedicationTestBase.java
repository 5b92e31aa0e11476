package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.MedicationPlanFragment;
import com.elnevan.patient.widget.AlarmItemView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the medication tests do on the screens: make a plan, pick list rows by their text. */
abstract class MedicationTestBase extends AppTestBase {
    /** From the home cell, saves a plan for the medicine typed by name, with the default dose time. */
    protected void makePlan(String typedName) {
        // Only the name is typed. The plan keeps the screen's default dose time and dose.
        click(view(AlarmItemView.class));
        ((EditText) activity.findViewById(R.id.medicine_add_name)).setText(typedName);
        clickId(R.id.title_add);
        // Fails here if the save was refused, such as for a duplicate plan.
        assertEquals(MedicationPlanFragment.class, screen());
    }

    /** On the plan screen, enters the dose in the dose dialog. */
    protected void typeDose(String dose) {
        clickId(R.id.medication_add_item_counts_image);
        // The dose dialog is taken as the latest dialog shown, so no other dialog may open between
        // the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ajust_tv)).setText(dose);
        click(dialog.findViewById(R.id.exit_dialog_ok));
    }

    /** Clicks the row of the shown list that holds the given text, as a tap on the row does. */
    static void clickRow(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        View row = rowWith(list, text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" in the list");
        }
        // The position comes from the laid-out row, so it matches what the adapter hands to the
        // click listener.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The looper is run so the screen change the click triggers has happened before the caller
        // checks it.
        ShadowLooper.idleMainLooper();
    }

    static View rowWith(ListView list, String text) {
        // A list never laid out has no child rows. Measuring and laying it out at 480×800 makes it
        // build the rows that fit, and rows past that height are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Null means no visible row in the laid-out part of the list holds the text.
        return null;
    }

    private static boolean holds(View view, String text) {
        // Only visible text views count, and the whole text must match; contentEquals also works
        // for styled text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Rows are searched down through every nested layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
