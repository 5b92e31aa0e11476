/*
 * Builds a 90-second single-lead record with known beats, opens its look screen from the history
 * list and checks the counts panel, the progress bar's range and where each button and arrow moves
 * it. A jump to a finding lands 375 samples before its beat's peak, while the rate buttons land on
 * the peak itself.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.widget.ECGHistoryItemView;
import com.elnevan.patient.widget.TkbpTitleView;
import com.elrinex.tkecg.fragment.ECGProgramFragment;
import com.elrinex.tkecg.widget.ECGLookProgressBar;
import com.elrinex.tkecg.widget.ECGResultOther;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A single-lead record's "look" (ECGResultFile, PlayBackWaveView, HeartChartView) shows its
 * counts; the PVC, SP and max/min rate buttons and the arrows jump through the record, and the
 * title opens the finding's tip dialog.
 */
public class SingleEcgReplayTest extends AppTestBase {
    @Test
    public void singleLeadRecordReplaysAndJumpsToFindings() {
        storeUser("13800000016", "secret16");
        launch();
        // beats every 200 samples, beat k peaking at 200k + 4; PVCs at beats 20 and 60, an SP at 40
        EcgRecords.singleLead(System.currentTimeMillis() - 3600 * 1000L, 90, new int[] {20, 60}, new int[] {40});
        click(view(ECGHistoryItemView.class));
        clickId(R.id.ecg_history_look);
        assertEquals(ECGProgramFragment.class, screen());

        ECGResultOther counts = view(ECGResultOther.class);
        assertEquals("2 times", text(counts, R.id.result_other_pvc_count));
        assertEquals("1 times", text(counts, R.id.result_other_sp_count));
        assertEquals("95 bpm", text(counts, R.id.result_other_max_hr_count));
        assertEquals("75 bpm", text(counts, R.id.result_other_min_hr_count));
        ECGLookProgressBar progress = view(ECGLookProgressBar.class);
        // 90 seconds at 250 samples a second is 22500; less 750 gives a maximum of 21750.
        assertEquals(90 * 250 - 750, progress.getMax());

        clickId(R.id.result_other_pvc_count);
        // Beat 20 peaks at 200 × 20 + 4 = 4004, so the bar stands at 3629.
        assertEquals("a screen from 375 samples before the first PVC", 4004 - 375, progress.getProgress());
        TextView title = view(TkbpTitleView.class).userName;
        assertEquals("What is Premature ventricular contraction?", title.getText().toString());
        // On the first of the two PVCs the left arrow is gone; moving to beat 60 (12004 - 375 =
        // 11629), the last one, hides the right arrow.
        assertEquals(View.GONE, activity.findViewById(R.id.wave_left).getVisibility());
        clickId(R.id.wave_right);
        assertEquals(12004 - 375, progress.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.wave_right).getVisibility());
        clickId(R.id.wave_left);
        assertEquals(4004 - 375, progress.getProgress());

        click(title);
        // The latest dialog is the tip the title click opened; it is dismissed before the next
        // button.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Premature ventricular contraction.",
                ((TextView) tip.findViewById(R.id.ecg_tips_content)).getText().toString());
        tip.dismiss();

        clickId(R.id.result_other_sp_count);
        // The SP at beat 40 gives 8004 - 375 = 7629.
        assertEquals(8004 - 375, progress.getProgress());
        clickId(R.id.result_other_max_hr_count);
        assertEquals("the first 95 bpm beat", 4004, progress.getProgress());
        clickId(R.id.result_other_min_hr_count);
        assertEquals("the first counted 75 bpm beat (beats 0-4 are skipped)", 5 * 200 + 4, progress.getProgress());
        // After a rate jump the title holds no finding question.
        assertEquals("", title.getText().toString());
    }

    /**
     * Searches only under the given parent, here the counts panel.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
