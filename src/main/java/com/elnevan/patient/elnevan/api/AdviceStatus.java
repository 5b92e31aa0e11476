/*
 * Plain int status codes numbered 1 to 4, with no enum type behind them.
 */
package com.elnevan.patient.elnevan.api;

public class AdviceStatus {
    public static final int NEW = 1;
    public static final int ON = 2;
    public static final int END = 3;
    public static final int FINISH = 4;
}
