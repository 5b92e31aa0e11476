/*
 * Holds the numeric codes shared across the app: user profile fields from 60001, ECG diagnosis
 * results as short values 0 to 58, and other-disease codes from 20001. It also holds sport, diet
 * and sleep habit codes based at 30000, 40000 and 50000, a few bounds, and a list of ECG results
 * marked serious. Each group sits in its own numeric band, so a code alone tells which group it
 * belongs to. Everything is static: there is no instance state and there are no methods.
 */
package com.elrinex.tkecg_h01.api;

import java.util.Arrays;
import java.util.List;

public class FactorConstants {


    /*===========用户信息==========*/

    public static final int USER_INFO = 60000;
    /**
     * Each profile field code is USER_INFO plus an offset. For example, HEIGHT = 60000 + 2 =
     * 60002, and USER_INFO itself is only the band base.
     */
    public static final int GENDER = USER_INFO + 1;
    public static final int HEIGHT = USER_INFO + 2;
    public static final int WEIGHT = USER_INFO + 3;
    public static final int BODY_FORM = USER_INFO + 4;
    public static final int BIRTH = USER_INFO + 5;
    public static final int CROWD = USER_INFO + 6;

	/**
	 * ECG_BASE is an int, and each ECG code below is the constant expression ECG_BASE + n assigned
	 * to a short. Java allows that narrowing only while the value fits, so any ECG_BASE above
	 * 32709 would push the +58 code past 32767 and stop it compiling.
	 */
	public static final int ECG_BASE = 0x0;

    /**
     * Offsets run from 0 to 58 with no gaps or repeats. Each offset is written out by hand, so a
     * new code must take the next unused offset, 59, or it will equal an existing code.
     */
    public static final short WITHIN_NORMAL_LIMITS = ECG_BASE + 0; //正常,低凹

    public static final short NORMAL_SINUS_RHYTHM = ECG_BASE + 1; //正常窦性心律

    public static final short SINUS_TACHYCARDIA = ECG_BASE + 2; //窦性心动过速

    public static final short SUPRAVENTRICULAR_TACHYCARDIA = ECG_BASE + 3; //房性心动过速

    public static final short SHORT_RUN = ECG_BASE + 4; //短阵

    public static final short VENTRICULAR_BRADYCARDIA = ECG_BASE + 5; //室性心动过缓

    public static final short SINUS_BRADYCARDIA = ECG_BASE + 6; //窦性心动过缓

    public static final short SUPRAVENTRICULAR_BRADYCARDIA = ECG_BASE + 7; //房性心动过缓

    public static final short SUPRAVENTRICULAR_PREMATURE_BEAT = ECG_BASE + 8; //房性期前收缩

    public static final short LEAK_HEARTBEAT = ECG_BASE + 9; //漏搏

    public static final short NON_HEARTBEAT = ECG_BASE + 10; //无心跳

    /**
     * PVC_BEGIN carries the same existing comment as PREMATURE_VENTRICULAR_CONTRACTION, but the
     * two are distinct codes, 11 and 13.
     */
    public static final short PVC_BEGIN = ECG_BASE + 11; //室性期前收缩

    public static final short VENTRICULAR_TACHYCARDIA = ECG_BASE + 12; //室性心动过速

    public static final short PREMATURE_VENTRICULAR_CONTRACTION = ECG_BASE + 13; //室性期前收缩

    public static final short PAIR_PVC = ECG_BASE + 14; //成对室早

    public static final short BIGEMINY = ECG_BASE + 15; //二联律

    public static final short TRIGEMINY = ECG_BASE + 16; //三联律

    public static final short POLYMORPHIC_PVC = ECG_BASE + 17; //多形室性期前收缩

    public static final short MULTIFOCAL_PVC = ECG_BASE + 18; //多源室性期前收缩

    public static final short EARLY_PVC = ECG_BASE + 19; //早发室性期前收缩

    public static final short R_On_T_PVC = ECG_BASE + 20; //R on T

    public static final short PVC_END = ECG_BASE + 21; //频发室性期前收缩（>10次/分钟）

    public static final short A_V_BLOCK = ECG_BASE + 22; //房室传导阻滞

    public static final short ATRIAL_FIBRILLATION = ECG_BASE + 23; //心房颤动

    public static final short SINUS_ARRHYTHMIA = ECG_BASE + 24; //窦性心律不齐

    public static final short ST_SEGMENT_NORMAL = ECG_BASE + 25; //ST段正常

    public static final short ST_SEGMENT_TOO_LOW_I = ECG_BASE + 26; //ST段偏低I（轻度下移  0.05～0.1）

    public static final short ST_SEGMENT_TOO_LOW_II = ECG_BASE + 27; //  ST段偏低II（中度下移  0.1～0.2）

    public static final short ST_SEGMENT_TOO_LOW_III = ECG_BASE + 28; //  ST段偏低III（重度下移  >0.2）

    public static final short ST_SEGMENT_TOO_HIGH_I = ECG_BASE + 29; //ST段偏高I（轻度上抬  0.05～0.1）

    public static final short ST_SEGMENT_TOO_HIGH_II = ECG_BASE + 30; //ST段偏高II（中度上抬   0.1～0.2）

    /**
     * The ST codes run from 25 to 31. Going by their comments, that is normal, then three
     * depression grades (26 to 28), then three elevation grades (29 to 31), the last of which is
     * named ST_SEGMENT_END.
     */
    public static final short ST_SEGMENT_END = ECG_BASE + 31; //ST段偏高III（重度上抬  >0.2）

    public static final short T_Flat_I = ECG_BASE + 32; //T波低平I（轻度：绝对值等于或小于0.1）

    public static final short T_Flat_II = ECG_BASE + 33; //T波低平II（重度：绝对值大于0.1）

    public static final short NEGATIVE_T_I = ECG_BASE + 34; //T波倒置I（轻度：0.1～0.5）

    public static final short NEGATIVE_T_II = ECG_BASE + 35; //T波倒置II（重度：大于0.5）

    public static final short GIANT_NEGATIVE_T = ECG_BASE + 36; //巨大负向T波

    public static final short VENTRICULAR_FIBRILLATION = ECG_BASE + 37; //心室颤动（心律失常）

    public static final short AXIS_NORMAL = ECG_BASE + 38; //电轴正常

    public static final short SLIGHT_LEFT_AXIS_DEVIATION = ECG_BASE + 39; // 电轴轻度左偏

    public static final short RIGHT_AXIS_DEVIATION = ECG_BASE + 40; //电轴右偏

    public static final short MARKED_RIGHT_AXIS_DEVIATION = ECG_BASE + 41; //电轴重度右偏

    public static final short LEFT_AXIS_DEVIATION = ECG_BASE + 42; //电轴左偏

    /**
     * The axis codes occupy 38 to 43, and AXIS_END is the last of them.
     */
    public static final short AXIS_END = ECG_BASE + 43; //电轴重度左偏

    public static final short ARTIFICIAL_PACEMAKER_RHYTHM = ECG_BASE + 44; // 人工起搏节律

    public static final short WAVEFORM_NORMAL = ECG_BASE + 45; //波形正常

    public static final short LEFT_VENTRICULAR_HYPERTROPHY = ECG_BASE + 46; //左心室肥大

    public static final short RIGHT_VENTRICULAR_HYPERTROPHY = ECG_BASE + 47; //右室肥大

    public static final short BOTH_VENTRICULAR_HYPERTROPHY = ECG_BASE + 48; //双室肥大

    public static final short ANTERIOR_MYOCARDIAL_INFARCTION = ECG_BASE + 49; //前壁心梗

    public static final short INFERIOR_MYOCARDIAL_INFARCTION = ECG_BASE + 50; //下壁心梗

    public static final short MIX_MYOCARDIAL_INFARCTION = ECG_BASE + 51; //混合型心梗

    public static final short VH_AND_MI = ECG_BASE + 52; //其他传导异常以及梗塞

    public static final short WAVEFORM_END = ECG_BASE + 53; //波形异常

    public static final short ECGDISTRUB = ECG_BASE + 54; //心电图异常（如图示）

    /**
     * END_OF_DIAGNOSE_CODE (55) is not the largest ECG code, since 56 to 58 follow it.
     */
    public static final short END_OF_DIAGNOSE_CODE = ECG_BASE + 55; //诊断结束

    public static final short ATIAL_FLUTTER = ECG_BASE + 56; //心房扑动

    public static final short LEFT_BUNDLE_BRANCH_BLOCK = ECG_BASE + 57; //左束支传导阻滞

    public static final short RIGHT_BUNDLE_BRANCH_BLOCK = ECG_BASE + 58; //右束支传导阻滞

    /**
     * 5 * 1000 is evaluated as the int constant 5000 and then widened to long.
     */
    public final static long DELAY_TIME = 5 * 1000;

    /**
     * Sport has one entry, 30001, and sleep has only its base value, 50000.
     */
    public static final int SPORT_HIBIT = 30000;  //运动习惯
    public static final int SPORT_RUNNING = SPORT_HIBIT + 1; //跑步

    public static final int SLEEP_HIBIT = 50000; //睡眠习惯

    public static final int EAT_HIBIT = 40000; //饮食习惯
    public static final int SMOKING = EAT_HIBIT + 1; //是否吸烟
    public static final int ALCOHOLISM = EAT_HIBIT + 2; //是否饮酒
    public static final int SALT_LARGER = EAT_HIBIT + 3; //是否重口味
    public static final int FRUIT_POOR = EAT_HIBIT + 4; //是否少水果
    public static final int VEGETABLE_POOR = EAT_HIBIT + 5; //是否少蔬菜
    public static final int OIL_LARGER = EAT_HIBIT + 6; //是否重油

    /**
     * Other-disease codes run from 20001 to 20018. OTHER_ATRIAL_FIBRILLATION (20011) is separate
     * from the ECG code ATRIAL_FIBRILLATION (23), because the two bands never overlap.
     */
    public static final int OTHER_DISEASE = 20000; //other disease
    public static final int HYPERTENSION = OTHER_DISEASE + 1; //高血压
    public static final int CEREBRALINFARACTION = OTHER_DISEASE + 2; //脑血栓
    public static final int CEREBRAL_HEMORRHAGE = OTHER_DISEASE + 3; //脑溢血
    public static final int ANGINA_PECTORIS = OTHER_DISEASE + 4; //心绞痛
    public static final int MYOCARDIAL_INFARCTION = OTHER_DISEASE + 5; //心梗
    public static final int BYPASS = OTHER_DISEASE + 6; //搭桥术
    public static final int STENTING = OTHER_DISEASE + 7; //支架手术
    public static final int CARDIAC_PACING = OTHER_DISEASE + 8; //心脏起搏
    public static final int RADIOFREQUENCY_ABLATION = OTHER_DISEASE + 9; //射频消融术
    public static final int HEART_FAILURE = OTHER_DISEASE + 10; //心衰
    public static final int OTHER_ATRIAL_FIBRILLATION = OTHER_DISEASE + 11; //房颤
    public static final int DIABETES_MELLITUS = OTHER_DISEASE + 12; //糖尿病
    public static final int CKD = OTHER_DISEASE + 13; //慢性肾病
    public static final int EYE_DISEASE = OTHER_DISEASE + 14; //眼病
    public static final int APNEA = OTHER_DISEASE + 15; //呼吸暂停
    public static final int ARRHYTHMIA = OTHER_DISEASE + 16; // 心律失常
    public static final int MYOCARDITIS = OTHER_DISEASE + 17; // 心肌炎
    public static final int CARDIOMYOPATHY = OTHER_DISEASE + 18; //扩张型心肌病

    /**
     * These are plain int bounds, 40 and 150, and not ECG codes, even though they share names with
     * SINUS_BRADYCARDIA and SUPRAVENTRICULAR_TACHYCARDIA.
     */
    public static final int SINUS_BRADYCARDIA_MIN = 40;
    public static final int SUPRAVENTRICULAR_TACHYCARDIA_MAX = 150;
    /**
     * Arrays.asList gives a fixed-size list backed by the array: set works, while add and remove
     * throw UnsupportedOperationException. The elements are boxed Short, so
     * contains(NON_HEARTBEAT) finds 10, but contains(10) boxes an Integer and returns false. The
     * field is not final and can be replaced at run time. It holds eight codes, not in numeric
     * order.
     */
    public static List<Short> ECG_SERIOUS_LIST = Arrays.asList(new Short[]{
            NON_HEARTBEAT, VENTRICULAR_TACHYCARDIA, ST_SEGMENT_TOO_HIGH_I, ST_SEGMENT_TOO_LOW_II,
            VENTRICULAR_FIBRILLATION, SUPRAVENTRICULAR_TACHYCARDIA,
            SINUS_BRADYCARDIA, VENTRICULAR_BRADYCARDIA
    });

}
