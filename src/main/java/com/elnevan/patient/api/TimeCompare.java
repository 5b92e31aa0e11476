/*
 * Orders Suggestion items by their finish date string parsed with TimeUtils.parseDate, ascending
 * for AESC and descending for any other type value.
 */
package com.elnevan.patient.api;

import com.elnevan.patient.elnevan.Suggestion;

import java.text.ParseException;
import java.util.Comparator;

public class TimeCompare<T extends Suggestion> implements Comparator<T> {
    public static final int AESC = 0;
    public static final int DESC = 1;

    private final int mType;

    public TimeCompare(int type) {
        this.mType = type;
    }

    @Override
    public int compare(T lhs, T rhs) {
        int result = 1;
        long lhstime = 0;

        try {
            // A date that fails to parse is printed and counts as time 0, so it sorts as the
            // oldest entry.
            lhstime = TimeUtils.parseDate(lhs.getmFinishDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long rhstime = 0;
        try {
            rhstime = TimeUtils.parseDate(rhs.getmFinishDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Ascending puts the oldest first, descending puts the newest first; equal times
        // compare as 0 in both modes.
        if (mType == AESC) {
            result = Long.compare(lhstime, rhstime);
        } else {
            result = Long.compare(rhstime, lhstime);
        }

        return result;
    }

}
