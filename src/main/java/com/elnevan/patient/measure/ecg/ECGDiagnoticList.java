/*
 * Holds the disease name and explanation table loaded from the app database as one shared
 * instance, and defines the numeric ECG diagnose codes used across the ECG package. Each code
 * doubles as an index into the loaded vector, so getDiseaseName and getExplain look entries up by
 * position. The instance is created on the first getInstance call, and its constructor fills the
 * vector right away through readDisease.
 */
package com.elnevan.patient.measure.ecg;

import android.content.Context;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;

import java.util.Vector;

public class ECGDiagnoticList {
    public static String _TAG = ECGDiagnoticList.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and never cleared afterwards.
     */
    private static ECGDiagnoticList _instance = null;
    /**
     * Entries are read by position, so the entry for diagnose code n must sit at index n.
     */
    private Vector<DiseaseModel> _symbols = new Vector<DiseaseModel>();

    /**
     * The context is used only when the instance is first created, and the constructor does not
     * read it.
     */
    public static ECGDiagnoticList getInstance(Context context) {
        if (_instance == null)
            _instance = new ECGDiagnoticList(context);
        return _instance;
    }

    /**
     * Diagnose codes as produced by the analysis and stored in results; they also serve as indices
     * into the disease vector.
     */
    public class ECGDiagnoseType {
        public static final short WITHIN_NORMAL_LIMITS = 0x00;
        public static final short NORMAL_SINUS_RHYTHM = 0x01;
        public static final short SINUS_TACHYCARDIA = 0x02;
        public static final short SUPRAVENTRICULAR_TACHYCARDIA = 0x03;
        public static final short SHORT_RUN = 0x04;
        public static final short VENTRICULAR_BRADYCARDIA = 0x05;
        public static final short SINUS_BRADYCARDIA = 0x06;
        public static final short SUPRAVENTRICULAR_BRADYCARDIA = 0x07;
        public static final short SUPRAVENTRICULAR_PREMATURE_BEAT = 0x08;
        public static final short LEAK_HEARTBEAT = 0x09;
        public static final short NON_HEARTBEAT = 0x0A;
        public static final short PVC_BEGIN = 0x0B;
        public static final short VENTRICULAR_TACHYCARDIA = 0x0C;
        public static final short PREMATURE_VENTRICULAR_CONTRACTION = 0x0D;
        public static final short PAIR_PVC = 0x0E;
        public static final short BIGEMINY = 0x0F;
        public static final short TRIGEMINY = 0x10;
        public static final short POLYMORPHIC_PVC = 0x11;
        public static final short MULTIFOCAL_PVC = 0x12;
        public static final short EARLY_PVC = 0x13;
        public static final short R_On_T_PVC = 0x14;
        public static final short PVC_END = 0x15;
        public static final short A_V_BLOCK = 0x16;
        public static final short ATRIAL_FIBRILLATION = 0x17;
        public static final short SINUS_ARRHYTHMIA = 0x18;
        public static final short ST_SEGMENT_NORMAL = 0x19;
        public static final short ST_SEGMENT_TOO_LOW_I = 0x1A;
        public static final short ST_SEGMENT_TOO_LOW_II = 0x1B;
        public static final short ST_SEGMENT_TOO_LOW_III = 0x1C;
        public static final short ST_SEGMENT_TOO_HIGH_I = 0x1D;
        public static final short ST_SEGMENT_TOO_HIGH_II = 0x1E;
        public static final short ST_SEGMENT_END = 0x1F;
        public static final short T_Flat_I = 0x20;
        public static final short T_Flat_II = 0x21;
        public static final short NEGATIVE_T_I = 0x22;
        public static final short NEGATIVE_T_II = 0x23;
        public static final short GIANT_NEGATIVE_T = 0x24;
        public static final short VENTRICULAR_FIBRILLATION = 0x25;
        public static final short AXIS_NORMAL = 0x26;
        public static final short SLIGHT_LEFT_AXIS_DEVIATION = 0x27;
        /**
         * The axis codes are not declared in numeric order: right deviation is 0x28, marked right
         * 0x29 and left 0x2A, so go by the values, not the listing.
         */
        public static final short LEFT_AXIS_DEVIATION = 0x2A;
        public static final short MARKED_RIGHT_AXIS_DEVIATION = 0x29;
        public static final short RIGHT_AXIS_DEVIATION = 0x28;
        public static final short AXIS_END = 0x2B;
        public static final short ARTIFICIAL_PACEMAKER_RHYTHM = 0x2C;
        public static final short WAVEFORM_NORMAL = 0x2D;
        public static final short LEFT_VENTRICULAR_HYPERTROPHY = 0x2E;
        public static final short RIGHT_VENTRICULAR_HYPERTROPHY = 0x2F;
        public static final short BOTH_VENTRICULAR_HYPERTROPHY = 0x30;
        public static final short ANTERIOR_MYOCARDIAL_INFARCTION = 0x31;
        public static final short INFERIOR_MYOCARDIAL_INFARCTION = 0x32;
        public static final short MIX_MYOCARDIAL_INFARCTION = 0x33;
        public static final short VH_AND_MI = 0x34;
        public static final short WAVEFORM_END = 0x35;
        /**
         * ECGProcessor compares the waveform result against this code to tell interference apart
         * from a real diagnosis.
         */
        public static final short ECGDISTRUB = 0x36;
        public static final short ATIAL_FLUTTER = 0x38;
        public static final short LEFT_BUNDLE_BRANCH_BLOCK = 0x39;
        public static final short RIGHT_BUNDLE_BRANCH_BLOCK = 0x3A;
        /**
         * Atrial flutter and the bundle branch block codes (0x38 to 0x3A) are numbered above this
         * marker.
         */
        public static final short END_OF_DIAGNOSE_CODE = 0x37;

    }

    /**
     * Loads the table immediately, so getInstance returns an already filled list.
     */
    private ECGDiagnoticList(Context context) {
        readDisease();
    }

    /**
     * When the list is empty or null it falls back to a localized no-diagnosis string; otherwise
     * wave must be below the list size, or elementAt throws ArrayIndexOutOfBoundsException.
     */
    public String getDiseaseName(int wave) {
        if (_symbols == null || _symbols.size() == 0) {
            return DfthMonitorApplication.getStringRes(R.string.disease_no_diagnose);
        } else {
            return _symbols.elementAt(wave).getDisease_ch();
        }
    }

    /**
     * Returns the live vector, not a copy, so callers that change it change the table itself.
     */
    public Vector<DiseaseModel> get_symbols() {
        return _symbols;
    }

    /**
     * The database query fills the current vector in place, so it writes into whichever vector
     * setDisease last installed.
     */
    public void readDisease() {
        DataBaseImpl.getDatabase().findDiseaseModels(_symbols);
    }

    /**
     * Replaces the whole table; passing null is tolerated by both getters, which then treat the
     * table as empty.
     */
    public void setDisease(Vector<DiseaseModel> vector) {
        this._symbols = vector;
    }

    /**
     * Returns an empty string for an empty or null table; the same index bound as getDiseaseName
     * applies.
     */
    public String getExplain(int wave) {
        if (_symbols == null || _symbols.size() == 0)
            return "";
        else
            return _symbols.elementAt(wave).getExplain();
    }
}
