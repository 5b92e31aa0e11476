/*
 * Stores two records, uploads them directly through SyncManager and waits until the server has
 * both. It then deletes the local files and ecg rows, and runs Settings → Sync against an empty
 * install. After the download prompt is confirmed, the sync is complete once sync_time_key is
 * written. The test then checks the restored .ecg/.dat files and the history rows of both tabs.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.ECGHistoryFragment;
import com.elnevan.patient.fragment.SettingsFragment;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.sync.SyncDataTask;
import com.elnevan.patient.sync.SyncManager;
import com.elnevan.patient.widget.ECGHistoryItemView;
import com.elnevan.patient.widget.history.ECGContentView;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records uploaded from one install (SyncManager, as the app's background upload does) come
 * back into an empty one through Settings → Sync: the server lists them with zip URLs, the app asks
 * before downloading, unzips them into the record folder and lists them with their real times.
 */
public class EcgSyncTest extends AppTestBase {
    @Test
    public void syncBringsTheServersRecordsIntoAnEmptyInstall() throws Exception {
        storeUser(EcgUploadTest.ACCOUNT, "secret16");
        launch();
        // Two days back, cut to whole seconds, so each start can be matched exactly through
        // name(start), which has second precision.
        long single = (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L) / 1000 * 1000;
        // The 12-lead record starts an hour later, so the two records get different names.
        long twelve = single + 3600 * 1000L;
        EcgRecords.singleLead(single, 60, new int[] {20}, new int[0]);
        EcgRecords.twelveLead(twelve, 60, false);
        List<ECGStorageData> records = new ArrayList<>();
        // The range from 0 to now covers both records just stored.
        DataBaseImpl.getDatabase().findEcgItemsBetweenByTime(records, 0, System.currentTimeMillis(), 0);
        for (ECGStorageData record : records) {
            SyncManager.postData(record, null);
        }
        // An upload_time above zero marks a row as uploaded, so two such rows mean both posts have
        // finished.
        waitFor("both uploads", () -> android.database.DatabaseUtils.queryNumEntries(
                DataBaseImpl.getDatabase().getDb(), "ecg", "upload_time > 0") == 2);
        assertEquals(2, server.ecgRecordNames(EcgUploadTest.ACCOUNT).size());

        // the install is emptied: no record files, no rows
        File folder = new File(FileUtils.ECG_STORE_PATH + "/" + UserManager.getUserManager().getDefaultUser().getmId());
        // Each delete must succeed, or later the restored files could be old ones that were left
        // behind.
        for (File f : folder.listFiles()) {
            assertTrue(f.delete());
        }
        DataBaseImpl.getDatabase().getDb().delete("ecg", null, null);

        clickId(R.id.bottom_settings);
        assertEquals(SettingsFragment.class, screen());
        clickId(R.id.system_settings_sync);
        waitFor("the download prompt", () -> EcgUploadTest.message().contains("MB"));
        assertTrue(EcgUploadTest.message(), EcgUploadTest.message().endsWith("MB of records are on the server. Download them?"));
        // Confirming before SyncDataTask's thread waits for the answer could lose the click, so
        // the test waits for that first.
        EcgUploadTest.awaitAnswer(SyncDataTask.class);
        click(dialogView(R.id.sync_dialog_confirm));
        SharedPreferences prefs = DfthMonitorApplication.getDefaultPreferences();
        waitFor("the sync", () -> !prefs.getString("sync_time_key", "").isEmpty());

        for (long start : new long[] {single, twelve}) {
            // The zip name without ".zip" is the base name of the unzipped record files.
            String base = folder + "/" + EcgUploadTest.name(start).replace(".zip", "");
            assertTrue(base, new File(base + ".ecg").exists() && new File(base + ".dat").exists());
        }
        clickId(R.id.bottom_home);
        click(view(ECGHistoryItemView.class));
        assertEquals(ECGHistoryFragment.class, screen());
        assertRow(single, 60);
        clickId(R.id.ecg_history_twelve);
        assertRow(twelve, 60);
    }

    /**
     * Checks the first row of the shown list: its time span, and that the badge reads "Uploaded",
     * because records brought back from the server count as sent.
     */
    private void assertRow(long start, int seconds) {
        ECGContentView row = view(ECGContentView.class);
        EcgHistoryTest.assertTime(row, start, seconds);
        assertEquals("Uploaded", EcgHistoryTest.text(row, R.id.axis_item_image));
    }
}
