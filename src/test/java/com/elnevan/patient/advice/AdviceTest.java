package com.elnevan.patient.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.about.badger.BadgeView;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.AdviceBarItemView;
import com.elnevan.patient.widget.PullToRefreshListView;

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
        // Plans start a DAY before now and end a DAY after, so they count as current.
        String span = ",\"begin\":" + (now - DAY) + ",\"end\":" + (now + DAY);
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Measure your blood pressure\",\"plan\":[{\"type\":2,"
                + "\"name\":\"Blood pressure plan\",\"interval\":60,\"times\":3" + span + "}]}");
        server.addAdvice(account, "{\"status\":2,\"advice\":\"Record an ECG daily\",\"plan\":[{\"type\":3,"
                + "\"name\":\"ECG plan\",\"interval\":60,\"times\":1,\"per_time\":30" + span + "}]}");
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Fasting blood sugar\",\"plan\":[{\"type\":4,"
                + "\"name\":\"Blood sugar\",\"value\":0}]}");
        server.addAdvice(account, "{\"status\":1,\"advice\":\"Photo of the lab report\",\"plan\":[{\"type\":11,"
                + "\"name\":\"Blood fat test\"}]}");
        // Medicine advice also gives its name and type at the top level.
        server.addAdvice(account, "{\"status\":2,\"name\":\"Medicine\",\"type\":1,\"plan\":[{\"type\":1,"
                + "\"name\":\"Aspirin\"" + span + "}]}");
        server.addAdvice(account, "{\"status\":2,\"plan\":[{\"type\":15,\"name\":\"Diet and sport\","
                + "\"advice\":\"Walk 30 minutes\"" + span + "}]}");
        launchLoggedIn();

        click(view(AdviceBarItemView.class));
        assertEquals(AdviceFragment.class, screen());
        PullToRefreshListView list = view(PullToRefreshListView.class);
        // the list's own header and footer rows come with the six advice rows
        waitFor("six advice rows", () -> list.getAdapter().getCount() == 6 + 2);

        List<String> shown = rows(list);
        // Status 1 shows as New and 2 as In progress; only presence is checked, not order.
        for (String expected : new String[] {"Blood pressure plan|New", "ECG plan|In progress", "Blood sugar|New",
                "Blood fat test|New", "Medicine|In progress", "Diet and sport|In progress"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }

        // advice not yet opened carries the unread marker
        View bp = row(list, "Blood pressure plan");
        // The badge is the second child of the title's grandparent; changing the row layout breaks
        // this lookup.
        BadgeView badge = (BadgeView) ((ViewGroup) bp.findViewById(R.id.advice_item_title).getParent().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // On the blood-pressure and ECG rows this button opens the measuring screen.
        click(bp.findViewById(R.id.image_take_photo));
        assertEquals(NibpMeasureFragment.class, screen());
        // Back returns to the advice list so the ECG row can be clicked.
        clickId(R.id.title_back);
        click(row(list, "ECG plan").findViewById(R.id.image_take_photo));
        assertEquals(ECGViewFragment.class, screen());
    }
}
