package com.elnevan.patient.question;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.fragment.QuestionResponesFragment;
import com.elnevan.patient.voice.VoiceDisplayUtils;
import com.elnevan.patient.widget.MyQuestionItemView;
import com.elnevan.patient.widget.VoiceTextView;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Talking to the doctor from the home cell, against the backend replacement. */
public class QuestionTest extends AppTestBase {
    /** The doctor's message shows; a text and a voice note sent show in the conversation and reach the server. */
    @Test
    public void doctorMessageShowsAndTextAndVoiceReachTheServer() throws Exception {
        String account = "13800000049";
        storeUser(account, "secret49");
        server.addDoctorMessage(account, "How is your blood pressure today?");
        launch();
        waitFor("login", () -> UserManager.getUserManager().isHaveLogin());

        click(view(MyQuestionItemView.class));
        assertEquals(QuestionResponesFragment.class, screen());
        waitFor("the doctor's message", () -> shown(R.id.respone_item_content_other, "How is your blood pressure today?"));

        ((EditText) activity.findViewById(R.id.respone_review_edit_text)).setText("130/85 + a headache");
        clickId(R.id.respone_review_button);
        waitFor("my message", () -> shown(R.id.respone_item_content_me, "130/85 + a headache"));
        // The server stores the message as typed, with "/" and "+" kept.
        assertTrue(server.dialog(account), server.dialog(account).contains("\"message\":\"130/85 + a headache\""));
        // The server's answer to a question reports how many are left.
        waitFor("questions left", () -> "Questions left: 19".equals(toast()));
        // copy text: long press on the message, then the "Copy" popup
        shownText(activity.getWindow().getDecorView(), R.id.respone_item_content_me, "130/85 + a headache").performLongClick();
        // The popup's content view is the Copy item itself.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("130/85 + a headache",
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Switch from typing to hold-to-talk.
        clickId(R.id.voice_change_text);
        VoiceTextView talk = view(VoiceTextView.class);
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Let the recorder create its file before it is written to.
        idle(300);
        // the microphone: five seconds of AMR frames into the file the recorder was given
        File[] recording = new File(FileUtils.VOICE_STORE_PATH + "/"
                + UserManager.getUserManager().getDefaultUser().getmId()).listFiles();
        // Exactly one file: the one the recorder was given.
        assertEquals(1, recording.length);
        byte[] voice = new byte[8333];
        Arrays.fill(voice, (byte) 0x3c);
        Files.write(recording[0].toPath(), voice);
        // The press lasts 3000 ms, yet the note below shows 5", so the length comes from the file,
        // not from the press.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(600);
        waitFor("my voice note", () -> shown(R.id.respone_item_content_me_voice, "5\""));
        Matcher path = Pattern.compile("\"attachment_uri\":\"([^\"]+)\"").matcher(server.dialog(account));
        assertTrue(server.dialog(account), path.find());
        assertTrue(server.dialog(account).contains("\"attachment_type\":2"));
        // The server holds the same bytes that were recorded.
        assertArrayEquals(voice, server.file(path.group(1)));

        // playback: the recording is kept under the server's name and a tap plays it
        File kept = VoiceDisplayUtils.getFileByVoiceUrl(path.group(1));
        assertArrayEquals(voice, Files.readAllBytes(kept.toPath()));
        // The media player is told the file lasts 5000 ms, so the tap can start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View note = shownText(activity.getWindow().getDecorView(), R.id.respone_item_content_me_voice, "5\"");
        TextView bubble = (TextView) ((View) note.getParent()).findViewById(R.id.respone_item_content_me);
        click(bubble);
        // While playing, the bubble's text changes to "Playing…".
        assertEquals("Playing…", bubble.getText().toString());
    }

    /** The text of the app's latest toast (its own layout), or null. */
    /** Whether a shown view with the given id has the given text. */
    private boolean shown(int id, String text) {
        return shownText(activity.getWindow().getDecorView(), id, text) != null;
    }

    /** The shown text view with the given id and text, or null. */
    static TextView shownText(View view, int id, String text) {
        // The id is checked before the cast, so views that are not TextViews are never cast.
        // isShown skips hidden views.
        if (view.getId() == id && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth first, returning the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
