package com.elnevan.patient.account;

import android.widget.EditText;

import com.elnevan.patient.AppTestBase;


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
}
