/*
 * Opens feedback from the Settings tab and submits twice, once with the content empty and once
 * with text. After each submit it checks the server's feedback list for the account and the screen
 * that is shown.
 */
package com.elnevan.patient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.FeedBackFragment;
import com.elnevan.patient.fragment.SettingsFragment;

import org.junit.Test;

import java.util.Collections;

/** Feedback reaches the server and the screen closes; empty feedback is not sent. */
public class FeedbackTest extends AppTestBase {
    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsNotSent() throws InterruptedException {
        storeUser("13800000023", "secret23");
        launch();
        clickId(R.id.bottom_settings);
        clickId(R.id.system_settings_feedback);
        assertEquals(FeedBackFragment.class, screen());

        clickId(R.id.system_settings_feedback_submit);
        // An empty submit sends nothing, so there is no event to wait for. Sleeping and then
        // idling give any stray request time to reach the server before the empty list is checked.
        Thread.sleep(500);
        idle(500);
        assertTrue(server.feedback("13800000023").isEmpty());
        assertEquals(FeedBackFragment.class, screen());

        ((EditText) activity.findViewById(R.id.system_settings_feedback_content)).setText("The BP chart is hard to read");
        clickId(R.id.system_settings_feedback_submit);
        waitFor("the screen to close", () -> screen() == SettingsFragment.class);
        assertEquals(Collections.singletonList("The BP chart is hard to read"), server.feedback("13800000023"));
    }
}
