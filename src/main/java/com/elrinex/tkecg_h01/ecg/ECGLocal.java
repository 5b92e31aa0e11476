/*
 * Reads a finished measurement's result and data files through ECGResultClassify and groups the
 * classified beats by rhythm code in mMaps. getECGResult packs a 40-byte summary in which each
 * field is a code when its list is non-empty and 0 otherwise, and the remaining getters clean up
 * the heart-rate range and report counts.
 */
package com.elrinex.tkecg_h01.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ECGLocal {

    final ECGResultClassify retClassify;
    String fileName1;
    String fileName2;
    /**
     * Maps each rhythm code to the list held by retClassify for that code; an empty list means the
     * rhythm was not found.
     */
    final Map<Short, ArrayList<Integer>> mMaps = new HashMap<Short, ArrayList<Integer>>();
    
	public final static List<Short> mDiseaseList = Arrays.asList(new Short[]{
            (short) 13,
            (short) 12,
            (short) 3,
            (short) 10,
            (short) 9,
            (short) 2,
            (short) 7,
            (short) 6,
            (short) 23,
            (short) 24,
            (short) 8,
            (short) 54

    });
    
	public ECGLocal(String _fileName1, String _fileName2)
	{	
		fileName1 = _fileName1;
		fileName2 = _fileName2;
    	retClassify = new ECGResultClassify(fileName1, fileName2);
    	initalize();
	}
	
	private void initalize()
	{
        mMaps.put((short) 24, retClassify.VR);
        mMaps.put((short) 5, retClassify.AS);
        mMaps.put((short) 7, retClassify.AHS);
        mMaps.put((short) 6, retClassify.SS);
        mMaps.put((short) 2, retClassify.ST);
        mMaps.put((short) 12, retClassify.VT);
        mMaps.put((short) 3, retClassify.AT);
        mMaps.put((short) 13, retClassify.single_pvc);
        mMaps.put((short) 15, retClassify.BIGEMINY);
        mMaps.put((short) 16, retClassify.TRIGEMINY);
        mMaps.put((short) 8, retClassify.single_SP);
        mMaps.put((short) 23, retClassify.AF);
    }
	
	public byte[] getECGResult() {
		// Bytes 0 to 13 and 23 to 39 stay zero; bytes 14 to 22 hold one code each, the same
		// 40-byte size as the records that writeTwiceResult patches.
		byte[] resultBuffer = new byte[40];
		int i = 12;
        resultBuffer[i++] = 0;
        resultBuffer[i++] = 0;
        resultBuffer[i++] = getRhythm((short) 24);   //VR
        // Codes 5, 7 and 6 collapse into one byte that is 5 if any of them was found; the next
        // line does the same for codes 2 and 12, giving 2.
        resultBuffer[i++] = (byte) (Math.max(getRhythm((short) 5), Math.max(getRhythm((short) 7), getRhythm((short) 6))) > 0 ? 5 : 0);   //AS
        resultBuffer[i++] = (byte) (Math.max(getRhythm((short) 2), getRhythm((short) 12)) > 0 ? 2 : 0);   //ST
        resultBuffer[i++] = getRhythm((short) 3);   //AT
        resultBuffer[i++] = getRhythm((short) 13);   //MultPVC
        resultBuffer[i++] = getRhythm((short) 15);   //Bigeminy whole
        resultBuffer[i++] = getRhythm((short) 16);   //Trigeminy
        resultBuffer[i++] = getRhythm((short) 8);
        resultBuffer[i++] = getRhythm((short) 23);
        return resultBuffer;
	}
	
	private byte getRhythm(short disease) {
		// Returns the code itself when its list has entries, for example 24 when code 24 has any
		// beats, and 0 otherwise; the code must be a key of mMaps.
		return (byte) (mMaps.get(disease).size() <= 0 ? 0 : disease);
	}
    

    public int getBeatCount() {
        return retClassify.beat_count;
    }

    public int getAver_hr() {
        int mean_hr = retClassify.mean_hr;
        int min = getMin_hr();
        int max = getMax_hr();
        // A mean that is not strictly inside the min and max range is replaced by their midpoint:
        // mean 50, min 60 and max 100 give 80.
        if (mean_hr <= min || mean_hr >= max) {
            mean_hr = (max + min) / 2;
        }
        return mean_hr;
    }

    public int getMin_hr() {
        // A negative minimum falls back to the maximum if that is positive, else to 0: min -1 and
        // max 90 give 90.
        return retClassify.min_hr < 0 ? (retClassify.max_hr > 0 ? retClassify.max_hr : 0) : retClassify.min_hr;
    }

    public int getMax_hr() {
        // If the maximum is below the minimum, the minimum is returned, so the two getters never
        // report max < min when the minimum is non-negative.
        return retClassify.max_hr < retClassify.min_hr ? retClassify.min_hr : retClassify.max_hr;
    }
    
	public int getMinHrPeak() {
        return retClassify.min_hr_time;
    }

    public int getMaxHrPeak() {
        return retClassify.max_hr_time;
    }

    public int getPVCCount() {
        return mMaps.get((short) 13).size();
    }

    public int getSPCount() {
        return mMaps.get((short) 8).size();
    }
    
    public ECGStroageResult[] getFile() {
        return retClassify.result;
    }

    public Map<Short, ArrayList<Integer>> getMap() {
		return mMaps;
	}

	public int getIntervalTime() {
		return retClassify.ecg_length;
	}

    public boolean isHaveDisease() {
        // True as soon as any mapped rhythm has at least one entry.
        Set<Short> sets = mMaps.keySet();

        for (Short key : sets) {
            if (mMaps.get(key).size() > 0) {
                return true;
            }
        }

        return false;
    }
}
