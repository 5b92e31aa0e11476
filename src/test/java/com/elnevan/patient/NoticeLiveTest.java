/*
 * Checks that a notice announced by push while the notices list is open is added to that list
 * without a status-bar notification or unread markers. The test first lets AdService learn the
 * server's notice version, then adds one notice, opens the list with it, pushes the id of a
 * further notice and wakes AdService to fetch it.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.AdsFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.widget.NotificationListItem;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;

/**
 * Notice rules: with no notices the message icon opens nothing; a notice announced by push that arrives
 * while the list shows joins it at once, without a status-bar notification or a red dot.
 */
public class NoticeLiveTest extends AppTestBase {
    @Test
    public void noticeArrivingWhileTheListShowsJoinsItQuietly() throws Exception {
        storeUser("13800000023", "secret23");
        launch();
        SharedPreferences prefs = DfthMonitorApplication.getDefaultPreferences();
        clickId(R.id.bottom_self);
        clickId(R.id.login_message_image);
        // With no notices yet, the message icon leaves the user centre on screen.
        assertEquals(UserSelfInfoFragment.class, screen());

        // This first refresh only records the server's version in ad_list_time_key, so this older
        // notice never joins the list.
        server.addNotice("{\"title\":\"Old notice\",\"style\":1,\"image\":[\"\"]}");
        NoticeTest.wakeAdService();
        waitFor("notice version", () -> prefs.getLong("ad_list_time_key", 0) > 0);
        server.addNotice("{\"title\":\"Lab closed\",\"style\":1,\"image\":[\"\"]}");
        NoticeTest.wakeAdService();
        // Preference "3001" turning true shows the refresh has taken in the second notice; the end
        // of the test expects it false again.
        waitFor("the first notice", () -> prefs.getBoolean("3001", false));
        clickId(R.id.login_message_image);
        assertEquals(AdsFragment.class, screen());
        ViewGroup list = (ViewGroup) view(NotificationListItem.class).getParent();
        assertEquals(1, list.getChildCount());

        int id = server.addNotice("{\"title\":\"New doctor\",\"style\":1,\"image\":[\"\"]}");
        // A group 1, type 4 push carries the notice id; idling lets the receiver handle it before
        // AdService is woken to fetch the notice.
        XGPushManager.deliverTextMessage(activity, "{\"custom_content\":{\"group\":1,\"type\":4,\"notice_id\":\"" + id + "\"}}");
        idle(100);
        NoticeTest.wakeAdService();
        waitFor("the new notice in the list", () -> list.getChildCount() == 2);
        assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // Both markers are cleared: "3001" is false and notify_change_key, where PushTest shows a
        // pushed notice id is kept, is absent.
        assertFalse(prefs.getBoolean("3001", true));
        assertFalse(prefs.contains("notify_change_key"));
    }
}
