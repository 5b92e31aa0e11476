/*
 * Runs the manual update check on the Settings tab twice against the backend replacement. With no
 * upgrade, the no-update toast shows and the force flag stays false. After the server is set to
 * upgrade 1 and the version and log are given through system properties, a dialog shows both and
 * the force flag is stored true. Its cancel button, labelled quit, closes the dialog and ends the
 * app with an Exit.
 */
package com.elnevan.patient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Check for updates" asks the server; with none it says so, with a forced update it shows the
 * custom dialog that only installs or quits.
 */
public class UpdateCheckTest extends AppTestBase {
    @Test
    public void forcedUpdateShowsTheDialogThatQuits() throws InterruptedException {
        storeUser("13800000022", "secret22");
        launch();
        idle(1500); // the check the app makes by itself a second after the welcome
        clickId(R.id.bottom_settings);

        clickId(R.id.system_settings_version_update);
        // The answer arrives later, so the test polls until a toast exists and only then reads its
        // text.
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(DfthMonitorApplication.getStringRes(R.string.UMNoupdate), toast());
        assertFalse(DfthMonitorApplication.getDefaultPreferences().getBoolean("soft_is_force_update", false));

        server.setUpgrade(1);
        System.setProperty("umeng.update.version", "9.9");
        System.setProperty("umeng.update.log", "Faster ECG upload");
        clickId(R.id.system_settings_version_update);
        // The wait requires the update content view inside the latest dialog, not merely any
        // dialog being present.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_content) != null);
        assertTrue(DfthMonitorApplication.getDefaultPreferences().getBoolean("soft_is_force_update", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
        // Both property values must reach the text: version 9.9 and the log line.
        assertTrue(content, content.contains("9.9") && content.contains("Faster ECG upload"));
        Button quit = dialog.findViewById(R.id.umeng_update_id_cancel);
        assertEquals(DfthMonitorApplication.getStringRes(R.string.quit_process), quit.getText().toString());
        try {
            click(quit);
            // This fail runs only if the quit click returns without throwing Exit.
            fail("the app did not quit");
        } catch (Exit exit) {
            assertFalse(dialog.isShowing());
        }
    }
}
