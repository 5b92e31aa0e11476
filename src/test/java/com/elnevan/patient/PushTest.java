package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.elnevan.SuggestionCache;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.DoctorFragment;
import com.elnevan.patient.fragment.QuestionResponesFragment;
import com.elnevan.patient.push.PushServiceManager;
import com.elnevan.patient.question.QuestionDataCache;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each push type handed to the push service does what its code says; the status-bar notification
 * it posts, when tapped, brings HomeActivity to the screen the type names.
 */
public class PushTest extends AppTestBase {
    /**
     * The shared tail of the doctor-message pushes, spliced inside their custom_content object.
     */
    private static final String ACTIONS = "\"openType\":0,\"link\":\"\",\"plid\":0";

    @Test
    public void eachPushTypeUpdatesOrOpensWhatItNames() throws Exception {
        User user = storeUser("13800000021", "secret21");
        launch();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // At start the app registers with the push service, under the build's tag.
        assertEquals(Collections.singleton(PushServiceManager.DEV_TAG),
                activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getStringSet("tags", null));

        // App in the background: a group notice posts a notification; its tap brings HomeActivity to the
        // front, which opens the notice's forum link and shows its message.
        push("Forum", "{\"group\":1,\"type\":2,\"message\":\"New forum topic\",\"name\":\"forum\",\"openType\":0,"
                + "\"link\":\"http://forum.example/home.php?mod=space\",\"plid\":0}");
        // The group notice is posted under id 1; the types below are read under id 0.
        shadowOf(notifications).getNotification(1).contentIntent.send();
        idle(100);
        // The tap only records a start of HomeActivity; the running instance is brought to the
        // front by hand next.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        bringToFront();
        idle(2600);
        assertEquals(DiscuzFragment.class, screen());
        assertPushDialog("New forum topic");

        // Advice: the suggestion is kept; its notification's tap opens the advice screen.
        String plan = "\"advice\":\"Record an ECG\",\"plan\":[{\"type\":3,\"name\":\"ECG\",\"interval\":1,"
                + "\"times\":1,\"per_time\":1,\"begin\":0,\"end\":0}]";
        // The push's data carries this same id, which is the one findSuggestion looks up.
        int advice = server.addAdvice("13800000021", "{" + plan + "}");
        // The extra starts with a comma, so "data" becomes a field beside custom_content, not
        // inside it.
        push("Advice", "{\"type\":6,\"message\":\"New advice\",\"name\":\"Dr. Li\",\"time\":1000,"
                + "\"nametype\":2,\"d_id\":9,\"id\":31," + ACTIONS + "}", ",\"data\":{\"id\":" + advice + ",\"u_id\":"
                + user.getmId() + ",\"status\":1,\"senddate\":\"2026-12-01 08:00:00\"," + plan + "}");
        assertNotNull(SuggestionCache.getCache().findSuggestion(advice));
        tap(shadowOf(notifications).getNotification(0));
        assertEquals(AdviceFragment.class, screen());

        // Service message: stored, and shown in the in-app dialog while the app is in front.
        push("Service", "{\"type\":3,\"message\":\"Your report is ready\",\"time\":5000}");
        // Time 5000 falls inside the 4000 to 6000 window searched here.
        assertEquals("Your report is ready", DataBaseImpl.getDatabase().findServiceInfoByTime(4000, 6000).get(0).getInfoContent());
        assertPushDialog("Your report is ready");

        // Baseline ECG date: taken for this user only.
        push("", "{\"type\":12,\"userid\":" + user.getmId() + ",\"base_heart_date\":\"2026-11-30 09:15:00\"}");
        // Another user's id with a later date: the stored time must stay the first one.
        push("", "{\"type\":12,\"userid\":" + (user.getmId() + 1) + ",\"base_heart_date\":\"2026-12-01 10:00:00\"}");
        // "hh" is the 12-hour field; for 09:15 it parses the same as "HH" would.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse("2026-11-30 09:15:00").getTime(),
                UserManager.getUserManager().getDefaultUser().getmECGTempTime());

        // Notice id: kept, so the next notice refresh announces that notice.
        push("", "{\"group\":1,\"type\":4,\"notice_id\":\"88\"}");
        // The notice id is kept as a string in the "notify_change_key" set.
        assertTrue(DfthMonitorApplication.getDefaultPreferences().getStringSet("notify_change_key", null).contains("88"));

        // Conclusion: kept with the doctor's messages; its notification's tap opens the doctor screen.
        push("Conclusion", "{\"type\":8,\"message\":\"Your ECG is normal\",\"name\":\"Dr. Li\",\"time\":2000,"
                + "\"nametype\":2,\"d_id\":9,\"id\":32," + ACTIONS + "}");
        assertEquals("Your ECG is normal", lastQuestionMessage());
        tap(shadowOf(notifications).getNotification(0));
        assertEquals(DoctorFragment.class, screen());

        // Question: kept, notified with its sender, and its tap opens the question screen.
        push("Dr. Li", "{\"type\":0,\"message\":\"How is your chest pain?\",\"name\":\"Dr. Li\",\"time\":3000,"
                + "\"nametype\":2,\"d_id\":9,\"id\":33," + ACTIONS + "}");
        assertEquals("How is your chest pain?", lastQuestionMessage());
        Notification question = shadowOf(notifications).getNotification(0);
        // contentView is RemoteViews; apply inflates it so the sender's text can be read.
        assertEquals("Dr. Li", ((TextView) question.contentView.apply(activity, null).findViewById(R.id.notify_text)).getText());
        tap(question);
        assertEquals(QuestionResponesFragment.class, screen());
    }

    private static String lastQuestionMessage() {
        List<QuestionMessageModel> messages = QuestionDataCache.getCache().getData().getMessages();
        // The newest message must be at the end of the list; with no messages, get(-1) throws.
        return messages.get(messages.size() - 1).getMessage();
    }

    private void push(String title, String content) {
        push(title, content, "");
    }

    /** Hands a message to the push service stand-in, which delivers it to the app's receiver. */
    private void push(String title, String content, String extra) {
        // The title goes in unescaped, so it must hold no quotes; content must be a JSON object.
        XGPushManager.deliverTextMessage(activity, "{\"title\":\"" + title + "\",\"description\":\"\","
                + "\"custom_content\":" + content + extra + "}");
        // Lets the receiver's work posted to the main looper finish before checks.
        idle(600);
    }

    private void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        idle(600);
    }

    private void assertPushDialog(String text) {
        // The dialog may be posted after the receiver returns, so the looper runs first.
        idle(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.override_tv)).getText().toString());
        // Closed so the next push's dialog is the latest one found.
        click(dialog.findViewById(R.id.override_dialog_ok));
    }

    /** As the system does when HomeActivity is started: it becomes the top of the task and resumes. */
    private void bringToFront() {
        // Reported on top first, so the resume sees HomeActivity as the front of the task.
        inFront();
        new Instrumentation().callActivityOnResume(activity);
    }

    /** As the system reports it: HomeActivity is the top of the running task. */
    static void inFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Both base and top are set, so a check of either finds HomeActivity.
        task.baseActivity = task.topActivity = new ComponentName(app, HomeActivity.class);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }
}
