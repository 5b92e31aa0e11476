/*
 * Runs the advice flow against the test server: six advice items of different plan types are
 * queued for one account, and the home cell's list must show each one with its status. The test
 * also checks the refresh header, the unread badge and the "measure" buttons, which open the BP
 * and ECG screens. A reply delivered to an advice screen that has already been closed must not
 * disturb the list shown later. The last part re-enters the list, takes one BP reading from the BP
 * row and checks that the row counts it.
 */
package com.elnevan.patient.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.NibpTestBase;
import com.elnevan.patient.about.badger.BadgeView;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.MeasureResultFragment;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.AdviceBarItemView;
import com.elnevan.patient.widget.PullToRefreshListView;
import com.elnevan.patient.widget.measure.nibp.BpActionView;

import devices.TkbpH01;

import org.junit.Test;

import java.util.List;

/** The current advice from the home cell, against the backend replacement. */
public class AdviceTest extends AdviceTestBase {
    /** Current advice of each type shows with its status and unread marker; "measure" opens the BP and ECG screens. */
    @Test
    public void currentAdviceShowsEachTypeAndMeasureOpensItsScreen() throws Exception {
        String account = "13800000019";
        storeUser(account, "secret19");
        long now = System.currentTimeMillis();
        // Each plan's begin and end lie one day either side of now, so the plans that carry this
        // span are current when the list loads.
        String span = ",\"begin\":" + (now - DAY) + ",\"end\":" + (now + DAY);
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Measure your blood pressure\",\"plan\":[{\"type\":2,"
                + "\"name\":\"Blood pressure plan\",\"interval\":60,\"times\":3" + span + "}]}");
        server.addAdvice(account, "{\"status\":2,\"advice\":\"Record an ECG daily\",\"plan\":[{\"type\":3,"
                + "\"name\":\"ECG plan\",\"interval\":60,\"times\":1,\"per_time\":30" + span + "}]}");
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Fasting blood sugar\",\"plan\":[{\"type\":4,"
                + "\"name\":\"Blood sugar\",\"value\":0}]}");
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Photo of the lab report\",\"plan\":[{\"type\":11,"
                + "\"name\":\"Blood fat test\"}]}");
        // Unlike the other entries, the medicine advice carries its own type and name at the top
        // level; its plan still supplies the row name "Aspirin" is not, the row is listed as
        // "Medicine".
        server.addAdvice(account, "{\"status\":2,\"name\":\"Medicine\",\"type\":1,\"plan\":[{\"type\":1,"
                + "\"name\":\"Aspirin\"" + span + "}]}");
        server.addAdvice(account, "{\"status\":2,\"plan\":[{\"type\":15,\"name\":\"Diet and sport\","
                + "\"advice\":\"Walk 30 minutes\"" + span + "}]}");
        // The monitor is switched on before the app starts, so the BP screen opened later from the
        // advice row can connect to it.
        TkbpH01 monitor = new TkbpH01("TKBPH01-0019", "00:15:83:30:00:19");
        monitor.switchOn();
        launchLoggedIn();

        click(view(AdviceBarItemView.class));
        assertEquals(AdviceFragment.class, screen());
        PullToRefreshListView list = view(PullToRefreshListView.class);
        // the list's own header and footer rows come with the six advice rows
        waitFor("six advice rows", () -> list.getAdapter().getCount() == 6 + 2);
        // a finger lifted while the list refreshes leaves the refresh running
        list.performRefresh();
        // The event is an ACTION_UP at (10, 10) with zero down and event times, sent while the
        // refresh is in progress.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Position 0 is the list's header row, whose label must still read "refreshing" after the
        // finger is lifted.
        assertEquals(activity.getString(R.string.my_pull_to_refresh_refreshing_label),
                text(row(list, 0), R.id.pull_to_refresh_text));

        List<String> shown = rows(list);
        // Each entry is "name|status": status 1 in the queued advice is shown as New, status 2 as
        // In progress, so three rows of each kind are expected.
        for (String expected : new String[] {"Blood pressure plan|New", "ECG plan|In progress", "Blood sugar|New",
                "Blood fat test|New", "Medicine|In progress", "Diet and sport|In progress"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }

        // advice not yet opened carries the unread marker
        View bp = row(list, "Blood pressure plan");
        // The badge is found as the second child of the title's grandparent, next to the item's
        // content.
        BadgeView badge = (BadgeView) ((ViewGroup) bp.findViewById(R.id.advice_item_title).getParent().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        click(bp.findViewById(R.id.image_take_photo));
        assertEquals(NibpMeasureFragment.class, screen());
        clickId(R.id.title_back);
        click(row(list, "ECG plan").findViewById(R.id.image_take_photo));
        assertEquals(ECGViewFragment.class, screen());

        // back home and in again: the rebuilt BP row counts the measurement made from it
        clickId(R.id.title_back);
        // The fragment is looked up by its class name before it is left, so that an event can
        // still be sent to it after the screen has gone.
        AdviceFragment left = (AdviceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AdviceFragment.class.getName());
        clickId(R.id.title_back);
        // a poll's reply queued just before the screen went is still delivered to it
        left.notifyView(new HandlerEvent("advice_list_get_success", 0, 1));
        click(view(AdviceBarItemView.class));
        PullToRefreshListView again = view(PullToRefreshListView.class);
        waitFor("six advice rows", () -> again.getAdapter().getCount() == 6 + 2);
        click(row(again, "Blood pressure plan").findViewById(R.id.image_take_photo));
        waitFor("the monitor connected", () -> NibpTestBase.status() == DeviceStatus.CONNECTED);
        // The reading is set before start is pressed, so the measurement ends with 120/80 and
        // pulse 70.
        monitor.reading(120, 80, 70);
        click(view(BpActionView.class));
        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        // Two backs are needed: one leaves the result screen, the next leaves the measure screen
        // and returns to the advice list.
        clickId(R.id.title_back);
        clickId(R.id.title_back);
        assertEquals(AdviceFragment.class, screen());
        // The BP row's top text must now carry the count 1, for the single reading made from this
        // row.
        assertEquals("\u6d4b\u91cf\u6b21\u6570\uff1a1\u6b21", text(row(again, "Blood pressure plan"), R.id.text_top));
    }
}
