/*
 * Checks the medicine review screen opened from a plan's row. It shows the server's counts of
 * takers, likes and reviews. A like and a non-empty review each raise their count, an empty review
 * is refused with a toast, and a review opens in full.
 */
package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.MedicationEvalDetailsFragment;
import com.elnevan.patient.fragment.MedicationEvaluateFragment;

import org.junit.Test;

/**
 * From a plan's row the medicine's review screen shows how many take it; a like and a review
 * are counted by the server and shown, the review opens in full, and an empty review is refused.
 */
public class MedicationEvaluateTest extends MedicationTestBase {
    @Test
    public void likeAndReviewChangeTheCounts() throws Exception {
        storeUser("13800000175", "secret17");
        launch();
        makePlan("\u4ee3\u6587");
        // The take count of 1 relies on the plan having reached the server first.
        waitFor("the plan upload", () -> !server.medications("13800000175").isEmpty());

        clickId(R.id.medication_item);
        assertEquals(MedicationEvaluateFragment.class, screen());
        waitFor("the counts", () -> "1".equals(text(R.id.medication_eat_people_numbers_text)));
        assertEquals("0", text(R.id.medication_good_people_numbers_text));
        assertEquals("0", text(R.id.medication_review_people_numbers_text));

        clickId(R.id.medication_good_people_numbers_image);
        waitFor("the like", () -> "1".equals(text(R.id.medication_good_people_numbers_text)));
        assertEquals(DfthMonitorApplication.getStringRes(R.string.medication_praise_success), toast());

        clickId(R.id.medication_eval_review_confirm);
        // With the content empty, confirm only shows the toast; nothing is sent.
        assertEquals(DfthMonitorApplication.getStringRes(R.string.input_content_null), toast());
        ((EditText) activity.findViewById(R.id.medication_eval_review_content)).setText("Helpful");
        clickId(R.id.medication_eval_review_confirm);
        waitFor("the review count", () -> "1".equals(text(R.id.medication_review_people_numbers_text)));
        // The like from before is still counted after the review.
        assertEquals("1", text(R.id.medication_good_people_numbers_text));

        clickRow(activity, R.id.medication_review_list_view, "Helpful");
        assertEquals(MedicationEvalDetailsFragment.class, screen());
        assertEquals("Helpful", text(R.id.medication_details_content));
    }

    /**
     * Reads a TextView's text on the current screen by id.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
