package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.UserAlertFragment;


/** Helpers of the account tests (area A2): typing into the shown screen and reading its toast. */
abstract class AccountTestBase extends AppTestBase {

    /** Types the text into the shown field with the given id, as the user would. */
    protected void type(int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Only shown fields are typed into, as a user could; hidden fields of other steps on the
        // same screen would still be found by id.
        if (field == null || !field.isShown()) {
            throw new AssertionError("no shown field " + id + " on " + screen().getSimpleName());
        }
        field.setText(text);
    }

    /** From the login screen, "forgot password": the phone, the SMS code it gets, then the new password. */
    protected void resetPassword(String phone, String newPassword) throws InterruptedException {
        clickId(R.id.forget_psw);
        assertEquals(UserAlertFragment.class, screen());
        type(R.id.user_alert_phone, phone);
        clickId(R.id.user_alert_do);
        // The code field appears only after the phone step's request returns, and only then has
        // the code been sent.
        waitFor("the code step", () -> activity.findViewById(R.id.user_alert_code).isShown());
        type(R.id.user_alert_code, server.lastSmsCode(phone));
        clickId(R.id.user_alert_do);
        type(R.id.user_alert_new_password, newPassword);
        clickId(R.id.user_alert_do);
    }
}
