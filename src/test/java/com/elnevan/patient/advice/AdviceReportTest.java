/*
 * Reports two advice items from their rows and checks what reaches the fake server. A blood-sugar
 * value is typed and confirmed. A lab photo is taken through the capture intent, answered by
 * writing a small JPEG to the intent's output file. The uploaded file must match that JPEG byte
 * for byte.
 */
package com.elnevan.patient.advice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.widget.AdviceBarItemView;
import com.elnevan.patient.widget.PullToRefreshListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reporting back on advice items from their rows. */
public class AdviceReportTest extends AdviceTestBase {
    /** A blood-sugar value and a lab photo reported from their advice rows reach the server. */
    @Test
    public void bloodSugarAndLabPhotoReachTheServer() throws Exception {
        String account = "13800000039";
        storeUser(account, "secret39");
        // addAdvice returns the id used below to read each item's stored JSON back from the
        // server.
        int sugar = server.addAdvice(account, "{\"status\":1,\"advice\":\"Fasting blood sugar\",\"plan\":[{\"type\":4,"
                + "\"name\":\"Blood sugar\",\"value\":0}]}");
        int lab = server.addAdvice(account, "{\"status\":1,\"advice\":\"Photo of the lab report\",\"plan\":[{\"type\":11,"
                + "\"name\":\"Blood fat test\"}]}");
        launchLoggedIn();
        click(view(AdviceBarItemView.class));
        PullToRefreshListView list = view(PullToRefreshListView.class);
        // The two advice rows plus the list's two extra rows.
        waitFor("two advice rows", () -> list.getAdapter().getCount() == 2 + 2);

        View sugarRow = row(list, "Blood sugar");
        ((EditText) sugarRow.findViewById(R.id.advice_item_sugar_dose_edittext)).setText("6.4");
        click(sugarRow.findViewById(R.id.advice_button2));
        click(sugarRow.findViewById(R.id.advice_item_sugar_sure));
        // A reported blood-sugar item moves to status 4; the value check prints the stored JSON if
        // it fails.
        waitFor("blood sugar on the server", () -> server.advice(account, sugar).contains("\"status\":4"));
        assertTrue(server.advice(account, sugar), server.advice(account, sugar).contains("\"value\":6.4"));
        assertTrue(server.advice(account, sugar).contains("\"blood_glucose_type\":2"));

        click(row(list, "Blood fat test").findViewById(R.id.advice_item_blood_fat_take_photo));
        // The row's photo button opens a dialog; this picks taking a new photo.
        click(dialogView(R.id.user_takephoto));
        // Robolectric records the camera intent instead of running a camera.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test plays the camera: it writes a 64x48 JPEG to the path the app asked for.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning RESULT_OK hands control back to the app, which then shows its confirm dialog.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle(600);
        click(dialogView(R.id.photo_make_sure));
        // An uploaded photo item moves to status 3 and names its stored file under "files".
        waitFor("photo on the server", () -> server.advice(account, lab).contains("\"status\":3"));
        Matcher path = Pattern.compile("\"files\":\"([^\"]+)\"").matcher(server.advice(account, lab));
        assertTrue(path.find());
        // The server's copy must equal the written file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(path.group(1)));
    }
}
