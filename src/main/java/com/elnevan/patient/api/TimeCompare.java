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
        // A finish date that fails to parse is treated as time 0, so it sorts as the oldest.
        int result = 1;
        long lhstime = 0;

        try {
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

        // This is not a strict comparator: ascending returns 1 for equal times, descending returns
        // -1 for equal times, and neither mode ever returns 0.
        if (mType == AESC) {
            if (lhstime < rhstime)
                result = -1;
        } else {
            if (lhstime < rhstime)
                result = 1;
            else
                result = -1;
        }

        return result;
    }

}
