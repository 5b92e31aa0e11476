package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.sync.SyncSingleDataTask;
import com.elnevan.patient.widget.ECGHistoryItemView;
import com.elnevan.patient.widget.history.ECGContentView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A row's upload badge logs in, zips the record and, after the size prompt, sends it: a small
 * single-lead record in one multipart request to saveSingleHeart, a 12-lead record over 3 MiB in
 * uploadTatter volumes and then saveHeartByTattor. The server keeps both; the rows show "Uploaded"
 * and the ecg table keeps their upload times.
 */
public class EcgUploadTest extends AppTestBase {
    static final String ACCOUNT = "13800000016";

    @Test
    public void rowUploadsRecordsToTheServer() throws Exception {
        storeUser(ACCOUNT, "secret16");
        launch();
        // Rounded down to whole seconds, so the zip names made by name() match the server's.
        long single = (System.currentTimeMillis() - 7200 * 1000L) / 1000 * 1000;
        long twelve = single + 3600 * 1000L;
        EcgRecords.singleLead(single, 60, new int[] {20}, new int[0]);
        // A 600 s 12-lead record is over 3 MiB, so it goes up in volumes.
        EcgRecords.twelveLead(twelve, 600, true);
        click(view(ECGHistoryItemView.class));

        // The small single-lead record is prompted as 0.0x MB.
        upload(activity, "0.0");
        assertEquals(Arrays.asList(name(single)), server.ecgRecordNames(ACCOUNT));
        Map<String, Object> report = server.ecgReport(ACCOUNT, name(single));
        assertEquals(single, ((Number) report.get("start_time")).longValue());
        assertEquals(single + 60000, ((Number) report.get("end_time")).longValue());
        assertEquals(1L, ((Number) report.get("pvc_count")).longValue());

        clickId(R.id.ecg_history_twelve);
        // The 12-lead prompt shows 3.x MB.
        List<String> shown = upload(activity, "3.");
        // The badge shows "Waiting", then percentages for the volumes, then the save.
        assertTrue("progress of 2 volumes, then the save: " + shown, shown.containsAll(Arrays.asList("Waiting", "0%", "45%", "99%")));
        assertEquals(Arrays.asList(name(single), name(twelve)), server.ecgRecordNames(ACCOUNT));
        // The 12-lead report keeps its start time as a string under startTime.
        assertEquals(String.valueOf(twelve), server.ecgReport(ACCOUNT, name(twelve)).get("startTime"));
        assertEquals("no uploads pending", 0L, android.database.DatabaseUtils.queryNumEntries(DataBaseImpl.getDatabase().getDb(), "ecg", "upload_time <= 0"));
    }

    /**
     * Taps the shown row's badge, answers the size prompt (whose size starts with the given text)
     * and waits until the row shows "Uploaded". Returns what the badge showed meanwhile.
     */
    static List<String> upload(android.app.Activity activity, String size) throws InterruptedException {
        ECGContentView row = find(activity);
        TextView badge = (TextView) row.findViewById(R.id.axis_item_image);
        List<String> shown = new ArrayList<>();
        // Records every text the badge shows during the upload.
        badge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // a tap before the app's own login at the start has settled ends at once, as "No network"
        waitFor("the app logged in", () -> connectManager().isHaveLogin());
        // Idles 1 s more so the login has fully settled before the tap.
        idle(1000);
        click(badge);
        waitFor("the size prompt", () -> message().contains("MB"));
        assertTrue(message(), message().startsWith("The record is " + size));
        awaitAnswer(SyncSingleDataTask.class);
        click(dialogView(R.id.sync_dialog_confirm));
        waitFor("the upload", () -> "Uploaded".equals(badge.getText().toString()));
        // An uploaded row's badge can no longer be tapped.
        assertTrue(!badge.isEnabled());
        return shown;
    }

    /** Waits until the task's thread waits for the prompt's answer. */
    static void awaitAnswer(Class<? extends Runnable> task) throws InterruptedException {
        // A task waiting for the answer is a TIMED_WAITING thread whose stack holds the task's run
        // method.
        waitFor("the prompt's answer to be awaited", () -> Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(e -> e.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().equals(task.getName()) && f.getMethodName().equals("run"))));
    }

    static ECGContentView find(android.app.Activity activity) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.axis_list_view);
        // The first child is the top shown row of the current list.
        return (ECGContentView) list.getChildAt(0);
    }

    static String message() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog with a sync message counts; with none, the result is "", which
            // contains no "MB".
            View m = d.isShowing() ? d.findViewById(R.id.sync_dialog_message) : null;
            if (m != null) {
                return ((TextView) m).getText().toString();
            }
        }
        return "";
    }

    static String name(long start) {
        // Local time down to seconds, as the server names the record's zip.
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(start)) + ".zip";
    }
}
