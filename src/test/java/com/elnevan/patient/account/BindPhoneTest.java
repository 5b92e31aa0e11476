package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserBindPhoneFragment;

import org.junit.Test;

/** A user whose account is not a phone number binds a phone with the SMS code, then goes back. */
public class BindPhoneTest extends AccountTestBase {
    @Test
    public void bindPhoneWithSmsCode() throws Exception {
        // An account name that is not a phone number, so it has no phone to show yet.
        storeUser("ann_lee", "secret51");
        launch();
        // As the user-info row of an account without a phone does (UserInfoView, user_info_count).
        CommandManager.getInstance().go(new FragmentCommand(activity, UserBindPhoneFragment.class, R.id.content_frame));
        // Lets the fragment transaction commit before screen() is read.
        idle(600);
        assertEquals(UserBindPhoneFragment.class, screen());
        type(R.id.bind_phone, "13800000051");
        clickId(R.id.user_bind_code);
        // The code is read from the fake server, since no SMS arrives here.
        waitFor("the SMS code", () -> server.lastSmsCode("13800000051") != null);
        type(R.id.user_input_code, server.lastSmsCode("13800000051"));
        clickId(R.id.user_bind_do);
        // Binding returns to home; both the server and the local default user must then hold the
        // new phone.
        waitFor("the way back", () -> screen() == HomeFragment.class);
        assertEquals("13800000051", server.boundPhone("ann_lee"));
        assertEquals("13800000051", UserManager.getUserManager().getDefaultUser().getMobliePhoneNum());
        assertEquals(string(R.string.user_bind_success), toast());
    }
}
