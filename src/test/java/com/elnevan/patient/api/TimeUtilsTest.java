package com.elnevan.patient.api;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.elnevan.Suggestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The dates the server sends and the app stores, read back the way the app's screens and lists use
 * them. Runs in the app's home zone (UTC+8) so local-time mistakes show.
 */
public class TimeUtilsTest {
    /**
     * A fixed zone eight hours ahead of UTC, so results do not depend on the machine and midnight
     * mistakes show.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private TimeZone saved;

    @Before
    public void zone() {
        // The default zone is global to the JVM, so it is put back after each test.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /** DoctorFragment compares the service end date ("yyyy-MM-dd") with currentTimeMillis / 86400000. */
    @Test
    public void serviceEndDateIsADayCountLikeTheClockCheck() {
        // A day count, not milliseconds; the date must count from UTC midnight, since read as
        // local time it falls eight hours earlier, on the day before.
        assertEquals(LocalDate.of(2016, 3, 5).toEpochDay(), TimeUtils.getLongTime("2016-03-05"));
    }

    /** LoginHandle reads heart_base_date ("yyyy-MM-dd HH:mm:ss", optional, "" when missing). */
    @Test
    public void heartBaseDateIsLocalTimeAndMissingOneIsZero() {
        long expected = LocalDateTime.of(2016, 3, 5, 10, 20, 30).atZone(ZONE).toInstant().toEpochMilli();
        assertEquals(expected, TimeUtils.getTimeByTimeStr("2016-03-05 10:20:30", "yyyy-MM-dd HH:mm:ss"));
        // An empty string gives 0 instead of throwing.
        assertEquals(0, TimeUtils.getTimeByTimeStr("", "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Finish dates are written as PhotoUploadHandle does (formatDate with SDF_yyyy_MM_dd_HH_mm_ss, or
     * getDayTime on its "already uploaded" branch). The history (TimeCompare, which relies on
     * parseDate throwing ParseException) and the lists (natural order) show the newest first; a
     * date parseDate cannot read counts as the oldest.
     */
    @Test
    public void adviceHistorySortsNewestFirstAndUnreadableDatesLast() {
        long t = LocalDateTime.of(2016, 3, 5, 10, 20, 30).atZone(ZONE).toInstant().toEpochMilli();
        Suggestion older = advice(TimeUtils.formatDate(new Date(t), TimeUtils.SDF_yyyy_MM_dd_HH_mm_ss));
        Suggestion newer = advice(TimeUtils.formatDate(new Date(t + 1000), TimeUtils.SDF_yyyy_MM_dd_HH_mm_ss));
        // A minute later than the others yet expected last: this is the form parseDate cannot
        // read.
        Suggestion dayOnly = advice(TimeUtils.getDayTime(t + 60000));
        List<Suggestion> expected = Arrays.asList(newer, older, dayOnly);

        List<Suggestion> history = new ArrayList<>(Arrays.asList(older, dayOnly, newer));
        Collections.sort(history, new TimeCompare<Suggestion>(TimeCompare.DESC));
        assertEquals(expected, history);

        List<Suggestion> list = new ArrayList<>(Arrays.asList(older, dayOnly, newer));
        // Natural order must agree with TimeCompare DESC.
        Collections.sort(list);
        assertEquals(expected, list);
    }

    private static Suggestion advice(String finishDate) {
        // Only the finish date differs between the advices built here.
        return new Suggestion(1, 1, null, null, finishDate, 3, null, null);
    }
}
