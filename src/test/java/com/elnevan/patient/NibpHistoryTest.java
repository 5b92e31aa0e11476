/*
 * Stores blood-pressure readings directly in the database: two single readings, and two in an
 * ambulatory plan that started 26 hours ago. The statistics screen must show one group for each,
 * with averages and counts. The test then opens the single group's list, trend and bars, goes
 * back, filters to "24 h" and opens the plan group's trend as the ambulatory chart.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BpData;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.AmbChartFragment;
import com.elnevan.patient.fragment.NIBPStatisticsFragment;
import com.elnevan.patient.fragment.NibpHistoryFragment;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.widget.NibpHistoryItemView;
import com.elnevan.patient.widget.history.BarChart;
import com.elnevan.patient.widget.history.ListingView;
import com.elnevan.patient.widget.history.TendencyChart;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** BP statistics by day and by ambulatory plan, a group's list, trend and bars, the plan chart. */
public class NibpHistoryTest extends AppTestBase {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void statisticsAverageTheStoredReadingsByGroupAndOpenTheirPagesAndChart() throws Exception {
        int user = storeUser("13800000016", "secret16").getmId();
        long now = System.currentTimeMillis();
        // two single readings just now; yesterday an ambulatory plan with two readings
        store(user, -1, -1, now - 2 * MINUTE, 150, 95, 80);
        store(user, -1, -1, now - MINUTE, 130, 85, 70);
        MeasurePlanModel plan = new MeasurePlanModel();
        plan.setUser_id(user);
        // Plan times are in seconds; the plan starts 26 hours ago and runs 24 hours, so it ended 2
        // hours ago.
        int start = (int) ((now - 26 * 60 * MINUTE) / 1000);
        plan.setStartTime(start, false);
        plan.setEndTime(start + 24 * 60 * 60);
        plan.setIsGetPlanData(MeasurePlanModel.HAVE_UPLOAD_PLAN_DATA);
        DataBaseImpl.getDatabase().addMeasureModel(plan);
        // The plan's id is read back after insertion and links the next two readings to it.
        int planId = DataBaseImpl.getDatabase().getDefalutModel().getId();
        store(user, planId, 1, start * 1000L + 30 * MINUTE, 124, 80, 72);
        store(user, planId, 1, start * 1000L + 60 * MINUTE, 116, 72, 64);
        launch();

        click(view(NibpHistoryItemView.class));
        assertEquals(NIBPStatisticsFragment.class, screen());
        // Single group: systolic (150+130)/2 = 140 and diastolic (95+85)/2 = 90 over 2 readings;
        // plan group: (124+116)/2 = 120 and (80+72)/2 = 76 over 2.
        assertEquals(List.of(List.of("140 mmHg", "90 mmHg", "2"), List.of("120 mmHg", "76 mmHg", "2")), groups());

        clickRow(view(ListView.class), 0);
        assertEquals(NibpHistoryFragment.class, screen());
        ListView list = view(ListingView.class).findViewById(R.id.history_listview);
        idle(100);
        List<String> systolic = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            systolic.add(text(list.getChildAt(i), R.id.history_list_item_ssy));
        }
        // Sorted because only the values are checked, not the list's order.
        systolic.sort(null);
        assertEquals(List.of("130", "150"), systolic);
        clickText("Trend");
        view(TendencyChart.class);
        clickText("Bars");
        view(BarChart.class);

        // A back key needs both a down and an up event; the idle then lets the screen change
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertEquals(NIBPStatisticsFragment.class, screen());
        clickText("24 h");
        // The "24 h" view lists only the plan group.
        assertEquals(List.of(List.of("120 mmHg", "76 mmHg", "2")), groups());
        clickRow(view(ListView.class), 0);
        clickText("Trend");
        // In the plan group, Trend opens the ambulatory chart instead of the trend view.
        assertEquals(AmbChartFragment.class, screen());
    }

    /**
     * Stores one reading wrapped in NibpData; single readings pass -1 as plan id and type.
     */
    private static void store(int user, int planId, int type, long time, int ssy, int szy, int beat) {
        BpData d = new BpData();
        d.setUser_id(user);
        d.setPlan_id(planId);
        d.setIsSingle(type);
        d.setMeasureTime(time);
        d.setSsy(ssy);
        d.setSzy(szy);
        d.setBeat(beat);
        NibpData data = new NibpData((byte) 10);
        List<BpData> list = new ArrayList<>();
        list.add(d);
        data.setData(list);
        DataBaseImpl.getDatabase().addNibpData(data);
    }

    /**
     * Each shown group row as its high pressure, low pressure and count texts.
     */
    private List<List<String>> groups() {
        ListView list = view(ListView.class);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(List.of(text(list.getChildAt(i), R.id.nibp_content_h_p), text(list.getChildAt(i), R.id.nibp_content_l_p),
                    text(list.getChildAt(i), R.id.nibp_numbers_text)));
        }
        return rows;
    }

    private static void clickRow(ListView list, int position) {
        // Clicks the row as the ListView would, with its position and id, then idles so the next
        // screen opens.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(600);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
