package com.elnevan.patient.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests (area A2): typing into the shown screen and reading its toast. */
abstract class AccountTestBase extends AppTestBase {

    /** Types the text into the shown field with the given id, as the user would. */
    protected void type(int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        if (field == null || !field.isShown()) {
            throw new AssertionError("no shown field " + id + " on " + screen().getSimpleName());
        }
        field.setText(text);
    }

    /** The text of the last toast the app showed (its own layout, R.layout.toast_layout). */
    protected static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.toast_tv)).getText().toString();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
