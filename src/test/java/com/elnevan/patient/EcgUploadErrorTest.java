package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.sync.SyncManager;
import com.elnevan.patient.sync.SyncSingleDataTask;
import com.elnevan.patient.thread.ThreadPoolManager;
import com.elnevan.patient.widget.ECGHistoryItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * The upload's error paths: without a network the upload ends at once; a volume the server refuses ends
 * the chunked upload unsaved; an expired session is renewed by a login and the upload retried.
 * The row goes back to "Not uploaded yet" after a failure, with the app's "No network" toast.
 */
public class EcgUploadErrorTest extends AppTestBase {
    @Test
    public void failedUploadsLeaveTheRecordUnsent() throws Exception {
        storeUser(EcgUploadTest.ACCOUNT, "secret16");
        launch();
        // Rounded down to whole seconds, which are part of the record names.
        long twelve = (System.currentTimeMillis() - 7200 * 1000L) / 1000 * 1000;
        long single = twelve + 3600 * 1000L;
        EcgRecords.twelveLead(twelve, 600, true);
        EcgRecords.singleLead(single, 60, new int[0], new int[0]);
        click(view(ECGHistoryItemView.class));
        clickId(R.id.ecg_history_twelve);
        TextView badge = (TextView) EcgUploadTest.find(activity).findViewById(R.id.axis_item_image);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline attempt.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(badge);
        // The failure's toast marks the end of the upload.
        waitFor("the end of the upload", () -> ShadowToast.shownToastCount() > 0);
        assertFailed(badge, 1);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The server refuses a volume, so the chunked 12-lead upload ends without saving.
        server.refuseVolume(1);
        // a tap while the upload manager still holds the ended task only re-attaches to it: tap once it is free, as a user would
        Field manager = SyncManager.class.getDeclaredField("sManager");
        Field tasking = ThreadPoolManager.class.getDeclaredField("mTasking");
        manager.setAccessible(true);
        tasking.setAccessible(true);
        waitFor("the upload manager free", () -> {
            try {
                return tasking.get(manager.get(null)) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click(badge);
        waitFor("the size prompt", () -> EcgUploadTest.message().contains("MB"));
        EcgUploadTest.awaitAnswer(SyncSingleDataTask.class);
        click(dialogView(R.id.sync_dialog_confirm));
        // Toast counts are cumulative, so this failure is the second one.
        waitFor("the end of the upload", () -> ShadowToast.shownToastCount() > 1);
        assertFailed(badge, 2);

        // Dropping the sessions makes the next upload meet an expired session, which it renews by
        // logging in and then retrying.
        server.dropSessions();
        clickId(R.id.ecg_history_single);
        // Only the single-lead record reaches the server; both failed 12-lead attempts left
        // nothing behind.
        EcgUploadTest.upload(activity, "0.0");
        assertEquals(Arrays.asList(EcgUploadTest.name(single)), server.ecgRecordNames(EcgUploadTest.ACCOUNT));
    }

    private void assertFailed(TextView badge, int toasts) {
        idle(100);
        // Each failure adds exactly one toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("No network", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv))
                .getText().toString());
        assertEquals("Not uploaded yet", badge.getText().toString());
        assertTrue(badge.isEnabled());
        assertEquals(Collections.emptyList(), server.ecgRecordNames(EcgUploadTest.ACCOUNT));
        // Both records are still pending upload.
        assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(DataBaseImpl.getDatabase().getDb(), "ecg", "upload_time <= 0"));
    }
}
