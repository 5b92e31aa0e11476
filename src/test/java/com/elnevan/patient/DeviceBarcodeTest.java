package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elnevan.patient.activity.BarcodeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BarCodeManager;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import devices.TkbpH01;

/**
 * With no stored MAC the app offers to scan the device's barcode; the scanner plug-in (the
 * asset ZXing.apk) hands back the device, whose MAC is stored and which is then connected.
 * Robolectric reads neither a plug-in's manifest (getPackageArchiveInfo gives null) nor classes from
 * a dex file, so BarCodeManager's own loading finds nothing here: the test loads the plug-in's scan
 * activity from the copied ZXing.apk with a JVM class loader and hands it to BarCodeManager, as the
 * DexClassLoader would on a phone.
 */
public class DeviceBarcodeTest extends AppTestBase {
    @Test
    public void aScannedBarcodeAddsAndConnectsTheDevice() throws Exception {
        storeUser("13800000001", "secret1");
        new TkbpH01("TKBPH01-0009", "00:15:83:30:00:09").switchOn();
        launch();
        File plugin = new File(activity.getFilesDir(), "ZXing.apk");
        // The plug-in is copied from the assets after launch. An empty or missing file means the
        // copy has not finished.
        waitFor("the plug-in copied from the assets", () -> plugin.length() > 0);

        // nothing in the screens calls it: the entry BluetoothManager offers for adding a device
        BluetoothManager.getDefalutManager().addMacAddress("TKBP-H01");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("No device is stored. Scan the barcode on the device to add it?",
                ((TextView) offer.findViewById(R.id.add_address_text)).getText().toString());
        click(offer.findViewById(R.id.add_address_ok));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());

        // The manager's own loading runs first and finds nothing here. obj is set by hand after
        // it.
        BarCodeManager.getManager(activity).startBarCodeProcess(activity);
        // The test's class loader is the parent, so the plug-in resolves app and Android classes
        // through it.
        ClassLoader loader = new URLClassLoader(new URL[] {plugin.toURI().toURL()}, getClass().getClassLoader());
        ReflectionHelpers.setField(BarCodeManager.getManager(activity), "obj",
                loader.loadClass("barcode.ScanActivity").getDeclaredConstructor().newInstance());
        // The text the scan hands back: the device type, a space, then the MAC.
        System.setProperty("barcode.text", "TKBP-H01 00:15:83:30:00:09");
        ActivityController<BarcodeActivity> scanner = Robolectric.buildActivity(BarcodeActivity.class, scan).setup();
        // The scanner finishes as soon as it has handed back the result.
        assertTrue(scanner.get().isFinishing());

        waitFor("the device connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        // The MAC is stored in the default preferences under the device type as key.
        assertEquals("00:15:83:30:00:09", DfthMonitorApplication.getDefaultPreferences().getString("TKBP-H01", null));
    }
}
