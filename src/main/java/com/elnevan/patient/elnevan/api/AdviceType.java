/*
 * Int codes for advice kinds; the values skip 5 to 10, so they suit comparisons and switch cases
 * but not array indexing.
 */
package com.elnevan.patient.elnevan.api;

public class AdviceType {
    public static final int OTHER = 0;
    public static final int MEDICINE = 1;
    public static final int BLOOD_PRESSURE = 2;//血压
    public static final int DYNAMIC_BLOOD_PRESSURE = 14;//动态血压
    public static final int ECG = 3;//心电
    public static final int SINGLE_ECG = 13;//单导心电
    public static final int BLOOD_FAT = 11;//血脂
    public static final int BLOOD_SUGAR = 4;//血糖
    public static final int HEPATONEPHRIC = 12;//肝肾功能
    public static final int EAT_AND_SPORT = 15;//饮食和运动
}
