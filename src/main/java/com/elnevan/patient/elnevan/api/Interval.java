/*
 * Named day counts. The values are not all multiples of the week value (EVERY_2_WEEK is 15 and
 * EVERY_MONTH is 30), so one cannot be derived from another.
 */
package com.elnevan.patient.elnevan.api;

public class Interval {

    public static final int EVERY_DAY=1;
    public static final int EVERY_2_DAY=2;
    public static final int EVERY_3_DAY=3;
    public static final int EVERY_4_DAY=4;
    public static final int EVERY_5_DAY=5;
    public static final int EVERY_6_DAY=6;
    public static final int EVERY_WEEK=7;
    public static final int EVERY_2_WEEK=15;
    public static final int EVERY_10_DAY=10;
    public static final int EVERY_MONTH=30;
}
