/*
 * Runs one whole 24-h ambulatory BP plan against a simulated monitor and the test backend. The
 * plan is sent from the plan screen, the stored plan row and the times the monitor got are
 * checked, three readings are fed in, and stopping the plan uploads it with its readings. Database
 * state is read through a raw query helper that returns every column as a long. The monitor field
 * ties the steps together.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.AmbulatoryBpFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.widget.AmbulatoryBarItemView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import devices.TkbpH01;

/** A 24-h ambulatory BP plan on the TKBP-H01, its readings collected, stored and uploaded. Real text
 * measuring (native graphics), so that the home cell's countdown wraps as it does on a phone when measured too narrow. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmbulatoryPlanTest extends AppTestBase {
    private static final String ACCOUNT = "13800000015";
    /**
     * Set at the start of the test and read inside the polling conditions.
     */
    private TkbpH01 monitor;

    @Test
    public void planCollectsTheMonitorsReadingsUnderThePlanAndUploadsThemWhenStopped() throws Exception {
        storeUser(ACCOUNT, "secret15");
        monitor = new TkbpH01("TKBPH01-0015", "00:15:83:30:00:15");
        monitor.switchOn();
        launch();
        openPlanScreen();
        assertEquals("Ambulatory BP plan", text(R.id.auto_measure_plan_text));
        // on connecting the phone queries the monitor's plan; holding none, it gets the phone's stop plan
        waitFor("the monitor's plan queried", () -> !monitor.planTimes().isEmpty());

        clickId(R.id.measure_plan_send);
        assertEquals(HomeFragment.class, screen());
        List<List<Long>> plans = query("select id, isrun, start_time, is_get_data from plan");
        assertEquals(1, plans.size());
        long planId = plans.get(0).get(0);
        long start = plans.get(0).get(2);
        // The new plan is running (isrun 1) and not yet uploaded (is_get_data 0).
        assertEquals(List.of(planId, 1L, start, 0L), plans.get(0));
        // Asking for more than three times and the stored start in front tells the new plan apart
        // from what the monitor held on connecting.
        waitFor("the plan on the monitor", () -> monitor.planTimes().size() > 3 && monitor.planTimes().get(0) == start);
        List<Integer> times = monitor.planTimes();
        // 30 min by day (6-22 h), 60 min by night, over 24 h
        assertTrue(times.toString(), times.size() >= 40 && times.size() <= 42);
        TextView countdown = activity.findViewById(R.id.auto_measure_plan_time);
        waitFor("the countdown on the home cell", () -> countdown.isShown()
                && countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // after a tick, the countdown stands on one line (the cell measures its pages at its full square)
        idle(1000);
        assertEquals(1, countdown.getLineCount());

        monitor.planReading(150, 95, 80).planReading(132, 86, 72).planReading(118, 76, 66);
        // measuretime is stored in milliseconds and divided by 1000 to match the monitor's plan
        // times, which are in seconds.
        String readings = "select ssy, szy, beat, measuretime / 1000, type, post_id from nibp where plan_id = " + planId + " order by measuretime";
        waitFor("the readings collected", () -> query(readings).size() == 3);
        // Each reading takes the next plan time in order, with type 1 and post_id -1 until the
        // upload sets it to 1.
        assertEquals(List.of(List.of(150L, 95L, 80L, (long) times.get(0), 1L, -1L),
                List.of(132L, 86L, 72L, (long) times.get(1), 1L, -1L),
                List.of(118L, 76L, 66L, (long) times.get(2), 1L, -1L)), query(readings));
        // Nothing is uploaded while the plan is still running.
        assertTrue(server.measurePlans(ACCOUNT).isEmpty());

        openPlanScreen();
        assertEquals("Plan running", text(R.id.auto_measure_plan_text));
        clickText("Stop");
        waitFor("the plan uploaded", () -> server.measurePlans(ACCOUNT).size() == 1);
        Map<String, Object> sent = server.measurePlans(ACCOUNT).get(0);
        // begin is the first plan time in milliseconds, and the day and night intervals are in
        // minutes.
        assertEquals(List.of(planId, times.get(0) * 1000L, 30L, 60L),
                List.of(sent.get("id"), sent.get("begin"), sent.get("day_interval"), sent.get("night_interval")));
        List<List<Object>> bp = new ArrayList<>();
        for (Object r : (List<?>) sent.get("bp_list")) {
            Map<?, ?> m = (Map<?, ?>) r;
            bp.add(List.of(m.get("time"), m.get("ss"), m.get("sz"), m.get("ml")));
        }
        // The order of bp_list is not fixed, so the rows are sorted by time before they are
        // compared.
        bp.sort((a, b) -> Long.compare((Long) a.get(0), (Long) b.get(0)));
        assertEquals(List.of(List.of(times.get(0) * 1000L, 150L, 95L, 80L), List.of(times.get(1) * 1000L, 132L, 86L, 72L),
                List.of(times.get(2) * 1000L, 118L, 76L, 66L)), bp);
        // the monitor got the stop plan; the plan is ended and marked uploaded, its readings sent
        waitFor("the plan cleared on the monitor", () -> monitor.planTimes().isEmpty());
        // After the upload the plan is stopped (isrun 0) and marked with is_get_data 2.
        waitFor("the plan marked uploaded", () -> query("select isrun, is_get_data from plan").equals(List.of(List.of(0L, 2L))));
        assertEquals(List.of(List.of(1L), List.of(1L), List.of(1L)), query("select post_id from nibp"));
        assertEquals("Plan finished", text(R.id.auto_measure_plan_text));
    }

    private void openPlanScreen() throws Exception {
        click(view(AmbulatoryBarItemView.class));
        assertEquals(AmbulatoryBpFragment.class, screen());
        // The screen works only once the monitor is connected under the name TKBP-H01.
        waitFor("the monitor connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Static so the polling lambdas can call it, and every caller selects only numeric columns
     * because each one is read with getLong.
     */
    private static List<List<Long>> query(String sql) {
        List<List<Long>> rows = new ArrayList<>();
        try (Cursor c = DataBaseImpl.getDatabase().getDb().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                List<Long> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getLong(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
