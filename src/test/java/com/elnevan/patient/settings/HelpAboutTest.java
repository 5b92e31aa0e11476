/*
 * Opens Help and then About from the Settings tab and checks that each web view loaded its bundled
 * asset page. It also checks that About shows the app version with a V prefix and that the service
 * agreement opens from About.
 */
package com.elnevan.patient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.AboutFragment;
import com.elnevan.patient.fragment.HelpFragment;
import com.elnevan.patient.fragment.ServiceAgreementFragment;
import com.elnevan.patient.fragment.SettingsFragment;

import org.junit.Test;

import java.io.InputStream;

/** Help and, from About with the version, the service agreement open with their pages. */
public class HelpAboutTest extends AppTestBase {
    @Test
    public void helpAboutAndAgreementShowTheirContent() throws Exception {
        storeUser("13800000024", "secret24");
        launch();
        clickId(R.id.bottom_settings);

        clickId(R.id.system_settings_help);
        assertEquals(HelpFragment.class, screen());
        assertPage("help.html", activity.findViewById(R.id.help_webview));
        // Back has to return to Settings before About can be opened from the same tab.
        clickId(R.id.title_back);
        assertEquals(SettingsFragment.class, screen());

        clickId(R.id.system_settings_about);
        assertEquals(AboutFragment.class, screen());
        String version = ((TextView) activity.findViewById(R.id.system_name_version)).getText().toString();
        assertTrue(version, version.contains("V" + DfthMonitorApplication.getSystemVersion()));

        clickId(R.id.system_settings_service_agreement);
        assertEquals(ServiceAgreementFragment.class, screen());
        assertPage("agree.html", activity.findViewById(R.id.service_agreement_webview));
    }

    private void assertPage(String asset, WebView view) throws Exception {
        assertEquals("file:///android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>"));
        }
    }
}
