/*
 * Flips the two toggles on the Settings tab and checks each against its stored preference: full
 * screen starts on and turns off, and quit-Bluetooth starts off and turns on. Bluetooth is then
 * enabled, back is pressed and the exit dialog is confirmed. The quit shows up as an Exit thrown
 * from the click, and by then Bluetooth must be off.
 */
package com.elnevan.patient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.SettingsFragment;
import com.elnevan.patient.widget.api.SettingsItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Settings tab's two toggles change their preferences, and quitting then switches Bluetooth off. */
public class SettingsTogglesTest extends AppTestBase {
    @Test
    public void togglesChangeTheirPreferencesAndQuitSwitchesBluetoothOff() {
        storeUser("13800000021", "secret21");
        launch();
        clickId(R.id.bottom_settings);
        assertEquals(SettingsFragment.class, screen());
        SharedPreferences prefs = DfthMonitorApplication.getDefaultPreferences();

        SettingsItem fullScreen = activity.findViewById(R.id.system_settings_fullscreen_change);
        assertTrue(fullScreen.isChecked());
        click(fullScreen);
        // Each getBoolean default is the opposite of what the click should store, so a key that
        // was never written fails the check.
        assertFalse(prefs.getBoolean("full_screen", true));
        assertFalse(fullScreen.isChecked());

        SettingsItem quitBluetooth = activity.findViewById(R.id.system_settings_bluetooth_change);
        assertFalse(quitBluetooth.isChecked());
        click(quitBluetooth);
        assertTrue(prefs.getBoolean("quit_blue_key", false));
        assertTrue(quitBluetooth.isChecked());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        idle(600);
        pressBack();
        try {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_ok));
            idle(500);
            // This fail runs only when the confirm click returns without an Exit being thrown.
            fail("the app did not quit");
        } catch (Exit exit) {
            assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        }
    }
}
