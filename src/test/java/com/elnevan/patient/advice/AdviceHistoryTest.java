/*
 * Checks the past-advice list reached from the advice screen's title icon. Twelve advice items are
 * stored one hour apart. The first page must show the ten newest with their status text, and the
 * footer load must bring the last two.
 */
package com.elnevan.patient.advice;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.AdviceListsFragment;
import com.elnevan.patient.widget.AdviceBarItemView;
import com.elnevan.patient.widget.AdviceListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Past advice, from the advice screen's title list icon. */
public class AdviceHistoryTest extends AdviceTestBase {
    /** Past advice shows newest first, ten to a page; the footer's load brings the older ones. */
    @Test
    public void pastAdviceShowsByPages() throws Exception {
        storeUser("13800000029", "secret29");
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Item k is k hours old, so "Past 1" is the newest. Even k gets status 4, shown as
        // Finished; odd k gets status 3, shown as Ended.
        for (int k = 1; k <= 12; k++) {
            server.addAdvice("13800000029", "{\"status\":" + (k % 2 == 0 ? 4 : 3) + ",\"lastupdate\":\""
                    + format.format(new Date(now - k * 3600000L)) + "\",\"plan\":[{\"type\":15,"
                    + "\"name\":\"Past " + k + "\",\"advice\":\"Rest\"}]}");
        }
        launchLoggedIn();
        click(view(AdviceBarItemView.class));
        clickId(R.id.title_image);
        assertEquals(AdviceListsFragment.class, screen());
        AdviceListView list = view(AdviceListView.class);
        // The adapter counts two extra rows around the advice rows, so 10 + 2; rows() skips the
        // first and last.
        waitFor("first page", () -> list.getAdapter().getCount() == 10 + 2);
        assertEquals(Arrays.asList("Past 1|Ended", "Past 2|Finished", "Past 3|Ended", "Past 4|Finished",
                "Past 5|Ended", "Past 6|Finished", "Past 7|Ended", "Past 8|Finished", "Past 9|Ended",
                "Past 10|Finished"), rows(list));

        // Triggering the footer directly stands in for scrolling to it.
        list.onRefreshFooter();
        waitFor("second page", () -> list.getAdapter().getCount() == 12 + 2);
        assertEquals(Arrays.asList("Past 11|Ended", "Past 12|Finished"), rows(list).subList(10, 12));
    }
}
