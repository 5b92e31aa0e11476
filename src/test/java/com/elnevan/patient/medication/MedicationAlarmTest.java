/*
 * Checks medication reminders from start to finish. It picks a bell and a 3-minute ring time in
 * settings, makes a plan whose dose time sets an 08:00 alarm, then fires that alarm. Firing
 * records one dose row and shows the reminder, which rings until the ring time runs out, and the
 * next alarm is set. Cancelling and then a boot broadcast must restore the same alarm.
 */
package com.elnevan.patient.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.alarm.AlarmDialog;
import com.elnevan.patient.alarm.AlarmEventManager;
import com.elnevan.patient.db.DataBaseImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Settings' bell and ring time are chosen; a plan's dose time sets the alarm, which at that time
 * records the dose, shows the reminder ringing for the chosen minutes and sets the next alarm;
 * after a boot the alarm is set again.
 */
public class MedicationAlarmTest extends MedicationTestBase {
    @Test
    public void alarmFiresAtThePlanTimeAndRecordsTheDose() throws Exception {
        // Each sound lasts 600 ms with no preparation delay. A bell still playing at 170 s shows
        // the dialog keeps it going, and silence by 181 s matches the 3-minute ring time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        storeUser("13800000174", "secret17");
        launch();
        clickId(R.id.bottom_settings);
        clickId(R.id.system_settings_choose_bell);
        rowWith((ListView) activity.findViewById(R.id.resus_list_view), "Chime").performClick();
        // The chosen bell is stored as its asset path.
        assertEquals("alarm/Alarm_Chime.mp3", DfthMonitorApplication.getDefaultPreferences().getString("alarm_bell_key", ""));
        clickId(R.id.title_back);
        clickId(R.id.system_settings_remind_interval);
        rowWith((ListView) activity.findViewById(R.id.resus_list_view), "3 minutes").performClick();
        // The ring time is stored as a long count of minutes.
        assertEquals(3L, DfthMonitorApplication.getDefaultPreferences().getLong("alarm_bell_time_key", 0));
        clickId(R.id.title_back);
        clickId(R.id.bottom_home);

        makePlan("\u4ee3\u6587");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        assertEquals("08:00", new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
        // The alarm is the next 08:00, no more than a day ahead; the minute of slack below now
        // allows for one just passed.
        assertTrue(alarm.getTriggerAtMs() > now - 60000 && alarm.getTriggerAtMs() <= now + 86400000L);

        alarms.fireAlarm(alarm);
        idle(100);
        try (Cursor eaten = DataBaseImpl.getDatabase().getReadableDatabase()
                .rawQuery("select eat_time, medication_id, dose from have_eated", null)) {
            // Firing writes exactly one dose row, timed at the alarm's trigger time, with ids and
            // doses joined by a trailing "@".
            assertEquals(1, eaten.getCount());
            eaten.moveToNext();
            assertEquals(alarm.getTriggerAtMs(), eaten.getLong(0));
            assertEquals("3@", eaten.getString(1));
            assertEquals("0.5@", eaten.getString(2));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlarmDialog && dialog.isShowing());
        assertEquals("\u4ee3\u6587(\u7f2c\u6c99\u5766)  0.5dose.",
                ((TextView) dialog.findViewById(R.id.alarm_medication_name)).getText().toString());
        // The player is private to the dialog, so reflection is used to reach it.
        Field player = AlarmDialog.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer bell = (MediaPlayer) player.get(dialog);
        // the clock jumps, so only what is due runs, once
        ShadowSystemClock.advanceBy(Duration.ofSeconds(170));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bell.isPlaying());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bell.isPlaying());
        // the next dose is worked out again (the clock here has not reached the fired time)
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(alarm.getTriggerAtMs(), next.getTriggerAtMs());

        // After cancelling nothing is scheduled, so the alarm seen after the boot broadcast must
        // come from the boot handling.
        AlarmEventManager.cancelAlarm(RuntimeEnvironment.getApplication());
        assertEquals(null, alarms.peekNextScheduledAlarm());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertEquals(next.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
