/*
 * Checks that back from the blood-pressure measure screen returns to home, and that back on home
 * brings up the exit dialog, whose OK ends the process with status 0.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.NibpItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Back steps back through the screens; on the last one it asks, then quits the app. */
public class BackTest extends AppTestBase {
    @Test
    public void backStepsBackThenQuits() {
        storeUser("13800000002", "secret2");
        launch();
        click(view(NibpItemView.class));
        assertEquals(NibpMeasureFragment.class, screen());
        pressBack();
        assertEquals(HomeFragment.class, screen());
        pressBack();
        // The test base turns System.exit into an Exit exception, so reaching fail means the app
        // did not exit.
        try {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_ok));
            fail("the app did not quit");
        } catch (Exit exit) {
            assertEquals(0, exit.status);
        }
    }
}
