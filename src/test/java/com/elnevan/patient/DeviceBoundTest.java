/*
 * Checks that a device bound on the server shows in Settings "Bound devices" with all its fields.
 * A second account binds the MAC on the server first. The logged-in user then connects the same
 * switched-on device, and the server's device list is stored locally. The Bound devices row then
 * shows the device's type, state, model, MAC, service deadline and user count. Expanding the row
 * lists both users.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.BindedDeviceFragment;
import com.elnevan.patient.widget.NibpItemView;
import com.elnevan.patient.widget.api.BindedDevice;
import com.elnevan.patient.widget.api.ExpandedListView;

import org.junit.Test;

import devices.TkbpH01;

/**
 * A device the app connects is bound to the account on the server, which also knows who
 * else shares it; Settings "Bound devices" shows it with its service period and those users.
 */
public class DeviceBoundTest extends AppTestBase {
    @Test
    public void boundDevicesOnTheServerShowWithTheirUsers() throws Exception {
        // 30L makes the product long, since 30 × 24 × 3600 × 1000 = 2592000000 is larger than
        // Integer.MAX_VALUE. The deadline is 30 days from now.
        long deadline = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        storeUser("13800000001", "secret1");
        // Because another account already holds this MAC, the device has two users once the
        // logged-in user connects it.
        server.addAccount("13800000002", "secret2");
        server.bindDevice("13800000002", "00:15:83:30:00:05", "TKBP-H01", deadline);
        new TkbpH01("TKBPH01-0005", "00:15:83:30:00:05").switchOn();
        launch();
        // Opening the BP cell connects the device. findDevice() > 0 shows the server's device list
        // has reached the local database before Settings reads it.
        click(view(NibpItemView.class));
        waitFor("the device list from the server", () -> DataBaseImpl.getDatabase().findDevice() > 0);
        clickId(R.id.title_back);

        clickId(R.id.bottom_settings);
        clickId(R.id.system_settings_binded_device);
        assertEquals(BindedDeviceFragment.class, screen());
        BindedDevice device = view(BindedDevice.class);
        // Each settings row nests a label and a check text, so text() walks from the row's id down
        // to the inner text's id.
        assertEquals("BP monitor", text(device, R.id.device_title, R.id.settings_item_text));
        assertEquals("Bound", text(device, R.id.device_title, R.id.settings_item_check_text));
        assertEquals("TKBP-H01", text(device, R.id.device_model, R.id.settings_item_check_text));
        assertEquals("00:15:83:30:00:05", text(device, R.id.device_mac_address, R.id.settings_item_check_text));
        // The expected deadline is formatted by the app's own MathUtils, so the test does not fix
        // the date format.
        assertEquals(MathUtils.getDeadLineTime(deadline), text(device, R.id.device_time, R.id.settings_item_check_text));
        assertEquals("2", text(device, R.id.device_user_num_1));

        click(device.findViewById(R.id.device_user_num));
        ExpandedListView users = device.findViewById(R.id.expanded_listview);
        assertEquals(View.VISIBLE, users.getVisibility());
        // The last child of the expanded list is the group that holds one row per user.
        ViewGroup rows = (ViewGroup) users.getChildAt(users.getChildCount() - 1);
        assertEquals(2, rows.getChildCount());
        // The first row is the logged-in user and the second is the account that bound the device
        // on the server.
        assertEquals("User 0001", text(rows.getChildAt(0), R.id.user_name));
        assertEquals("13800000002", text(rows.getChildAt(1), R.id.account));
        assertEquals("User 0002", text(rows.getChildAt(1), R.id.user_name));
    }

    /** The text of the view found by following the ids down from the row. */
    private static String text(View row, int... ids) {
        // Each id is searched below the view found for the one before it. A missing id gives null
        // and then a NullPointerException, and a last view that is not a TextView fails the cast.
        for (int id : ids) {
            row = row.findViewById(id);
        }
        return ((TextView) row).getText().toString();
    }
}
