package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.AdsFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.fragment.WebViewBrowerFragment;
import com.elnevan.patient.notification.AdService;
import com.elnevan.patient.theme.ThemeBitmapManager;
import com.elnevan.patient.widget.NotificationListItem;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * AdService fetches the server's notices and column images; a notice announced by push posts a
 * status-bar notification that opens the notices; Me → message icon lists them with their images, and a
 * notice opens its page.
 */
public class NoticeTest extends AppTestBase {
    @Test
    public void serverNoticesShowInTheListAndOpenTheirPage() throws Exception {
        storeUser("13800000020", "secret20");
        launch();
        // The path is relative, so tests must run from the module's directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        String image = server.addImage("clinic.png", png);
        String page = server.baseUrl() + "/notice/clinic.html";

        // Column 4 gets one image whose tap opens the page.
        server.setColumn(4, "[{\"order\":0,\"image\":\"" + image + "\",\"url\":\"" + page + "\"}]");
        // The first refresh only learns the server's version: older notices are not listed.
        server.addNotice("{\"title\":\"Old notice\",\"style\":1,\"image\":[\"" + image + "\"]}");
        // This is the first refresh: it only learns the version, so the old notice stays out of
        // the list.
        wakeAdService();
        waitFor("notice version", () -> prefs().getLong("ad_list_time_key", 0) > 0);

        int id = server.addNotice("{\"title\":\"Clinic hours\",\"style\":1,\"image\":[\"" + image
                + "\"],\"abstract\":\"Open on Saturday\",\"url\":\"" + page + "\"}");
        XGPushManager.deliverTextMessage(activity, "{\"title\":\"Notice\",\"custom_content\":"
                + "{\"group\":1,\"type\":4,\"notice_id\":\"" + id + "\"}}");
        // The idle lets the push be handled before the service fetches.
        idle(100);
        wakeAdService();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notice's notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification uses the app's custom layout rather than a standard one.
        assertEquals(R.layout.noyify_layout, posted.contentView.getLayoutId());
        // The column image is fetched into the database under 40.
        waitFor("the column image", () -> image.equals(DataBaseImpl.getDatabase().findDfthImage(40).getmImageUri()));
        // The next column request asks only for images newer than this one.
        assertEquals(DataBaseImpl.getDatabase().findDfthImage(40).getmVersion(),
                ThemeBitmapManager.getManager().getImageList(4).getVersion());

        // Its tap, with the app in front, opens the notices above the user centre.
        PushTest.inFront();
        // Sending the pending intent stands for the user tapping the notification.
        posted.contentIntent.send();
        idle(600);
        assertEquals(AdsFragment.class, screen());
        clickId(R.id.title_back);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickId(R.id.login_message_image);
        assertEquals(AdsFragment.class, screen());
        NotificationListItem item = view(NotificationListItem.class);
        // Only the pushed notice is listed, not the older one.
        assertEquals(1, ((ViewGroup) item.getParent()).getChildCount());
        assertEquals("Clinic hours", ((TextView) item.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Open on Saturday", ((TextView) item.findViewById(R.id.notification_content)).getText().toString());
        ImageView picture = item.findViewById(R.id.notification_image);
        // The image loads asynchronously, hence the wait.
        waitFor("the notice's image", () -> picture.getDrawable() != null);

        click(item.findViewById(R.id.notify_item_ll));
        assertEquals(WebViewBrowerFragment.class, screen());
        assertEquals(page, shadowOf(view(WebView.class)).getLastLoadedUrl());
    }

    /** Ends the current wait of AdService's refresh loops, as if their five minutes had passed. */
    static void wakeAdService() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(AdService.class.getName() + "$")) {
                    thread.interrupt();
                    break;
                }
            }
        }
    }

    private static SharedPreferences prefs() {
        return DfthMonitorApplication.getDefaultPreferences();
    }
}
