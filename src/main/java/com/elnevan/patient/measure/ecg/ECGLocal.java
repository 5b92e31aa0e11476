/*
 * Summarizes a stored ECG recording, classified by ECGResultClassify from two files, into rhythm
 * flags, a 40-byte diagnosis record and heart rate and beat statistics. The constructor classifies
 * only when both file names are non-null, then init scans every classify result and marks each
 * rhythm code that has at least one event. getECGResult then turns those marks into bytes through
 * getRhythm. The statistics getters read retClassify directly, so they need an object built with
 * both names.
 */
package com.elnevan.patient.measure.ecg;

import java.util.HashMap;

public class ECGLocal {

    /**
     * Maps a diagnose code to 1 when any classify result holds that rhythm; codes never seen have
     * no key.
     */
    HashMap<Short, Integer> diseasesMap = new HashMap<Short, Integer>();
    /**
     * Stays null when either file name is null, and then getECGResult returns null.
     */
    ECGResultClassify retClassify;
    String fileName1;
    String fileName2;

    public ECGLocal(String fileName1, String fileName2) {

        this.fileName1 = fileName1;
        this.fileName2 = fileName2;

        if (fileName1 != null && this.fileName2 != null) {
            retClassify = new ECGResultClassify(this.fileName1, this.fileName2);
            init();
        }
    }

    private void init() {
        if (retClassify.classifyResult == null) {
            return;
        }

        // Each event list maps to one ECGDiagnoseType code: for example, single_pvc gives 13
        // (PREMATURE_VENTRICULAR_CONTRACTION), single_SP gives 8, AT gives 3 and AV gives 22. Null
        // results are skipped.
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r == null) {
                continue;
            }

            if (r.single_pvc.size() > 0) {
                diseasesMap.put((short) (10 + 3), 1);// 早搏
            }

            if (r.single_SP.size() > 0) {
                diseasesMap.put((short) (5 + 3), 1);// 室上性早搏
            }

            if (r.BIGEMINY.size() > 0) {
                diseasesMap.put((short) 15, 1);// 二联律
            }

            if (r.TRIGEMINY.size() > 0) {
                diseasesMap.put((short) 16, 1);// 三联律
            }

            if (r.AT.size() > 0) {
                diseasesMap.put((short) (0 + 3), 1);// 室上性心动过速
            }

            if (r.non_beat.size() > 0) {
                diseasesMap.put((short) 10, 1);// 非心跳
            }

            if (r.leak_beat.size() > 0) {
                diseasesMap.put((short) 9, 1);// 漏搏
            }

            if (r.ST.size() > 0) {
                diseasesMap.put((short) 2, 1);// 窦性心动过速
            }

            if (r.AV.size() > 0) {
                diseasesMap.put((short) 22, 1);// av阻滞
            }

            if (r.AS.size() > 0) {
                diseasesMap.put((short) 12, 1);// 室速
            }

            if (r.AHS.size() > 0) {
                diseasesMap.put((short) 7, 1);// 室上性心动过缓
            }

            if (r.SS.size() > 0) {
                diseasesMap.put((short) 6, 1);// 窦性心动过缓
            }

            if (r.AF.size() > 0) {
                diseasesMap.put((short) 23, 1);// 房颤
            }

            if (r.VR.size() > 0) {
                diseasesMap.put((short) 24, 1);// 窦性心律不齐
            }

            if (r.R_On_T_PVC.size() > 0) {
                diseasesMap.put((short) 20, 1);// R on T
            }
        }
    }

    /**
     * Byte layout (0-based): bytes 0 to 13 are 0, bytes 14 to 28 hold the rhythm codes in the
     * order listed below, and bytes 29 to 39 keep the array default of 0.
     */
    public byte[] getECGResult() {

        byte[] diseases = null;
        if (retClassify == null) {
            return diseases;
        } else {
            diseases = new byte[40];
        }

        int startIndex = 0;

        short[] leadsSTValue = new short[12];
        // ST values are taken only when the first classify result exists and has a non-empty st
        // list; any exception while indexing is swallowed per lead.
        if (retClassify.classifyResult != null && retClassify.classifyResult[0] != null) {

            // With no stored beat results, the 40 zero bytes are returned without any rhythm
            // flags.
            if (retClassify.classifyResult[0].results == null) {
                return diseases;
            }
            if (retClassify.classifyResult[0].st.size() > 0) {
                for (int i = 0; i < 12; i++) {
                    try {
                        leadsSTValue[i] = (byte) ((byte) retClassify.classifyResult[0].st
                                .get(retClassify.classifyResult[i].st.size() - 1)[i]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        {
            // 前12字节保持为0
            int i = startIndex + leadsSTValue.length;
            //13,走纸错
            diseases[i++] = 0;
            //14,T波极向
            diseases[i++] = 0;
            //15,pvc
            diseases[i++] = getRhythm((short) (10 + 3));
            //16,sp
            diseases[i++] = getRhythm((short) (5 + 3));
            //17,二联律
            diseases[i++] = getRhythm((short) 15);
            //18,三联律
            diseases[i++] = getRhythm((short) 16);
            //19,室上性心动过速
            diseases[i++] = getRhythm((short) (0+3));
            //20,非心跳
            diseases[i++] = getRhythm((short) 10);
            //21,漏搏
            diseases[i++] = getRhythm((short) 9);
            //22,窦性心动过速
            diseases[i++] = getRhythm((short) 2);
            //23,av阻滞
            diseases[i++] = getRhythm((short) 22);
            //24,室速
            diseases[i++] = getRhythm((short) 12);
            //25,室上性心动过缓
            diseases[i++] = getRhythm((short) 7);
            //26,窦缓
            diseases[i++] = getRhythm((short) 6);
            //27,房颤
            diseases[i++] = getRhythm((short) 23);
            //28,窦性心律不齐
            diseases[i++] = getRhythm((short) 24);
            //29,r on t
            diseases[i++] = getRhythm((short) 20);
        }

        {

            for (int i = startIndex + 17; i < leadsSTValue.length; i++) {
                diseases[i] = 0;
            }
        }

        return diseases;
    }

    /**
     * Returns the code itself as a byte when it was marked, else 0; for example, if any PVC was
     * found, getRhythm(13) returns 13, which lands in byte 14.
     */
    private byte getRhythm(short id) {
        int value = 0;
        if (diseasesMap.get(id) == null) {
            value = 0;
        } else {
            value = diseasesMap.get(id);
        }

        return (byte) (value > 0 ? id : 0);
    }

    /**
     * Like the other statistics, this needs retClassify, meaning both file names were non-null.
     */
    public int getIntervalTime() {
        return retClassify.ecg_length;
    }

    /**
     * Takes the smallest non-zero rate across results; a negative min_hr falls back to a positive
     * max_hr. Example: results (min -1, max 80) and (min 60, max 90) give candidates 80 and 60, so
     * the result is 60. With no usable values the result is 0.
     */
    public int getMin_hr() {
        int count = Integer.MAX_VALUE;
        if (retClassify.classifyResult == null) {
            return 0;
        }
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r != null) {
                int temp = 0;
                if (r.min_hr < 0) {
                    temp = r.max_hr > 0 ? r.max_hr : 0;
                } else {
                    temp = r.min_hr;
                }
                if (temp < count && temp != 0) {
                    count = temp;
                }
            }
        }
        if (count == Integer.MAX_VALUE) {
            count = 0;
        }
        return count;
    }

    /**
     * Per result it takes the larger of max_hr and min_hr, then the largest across results; it
     * returns 0 if there are no results.
     */
    public int getMax_hr() {
        int count = 0;
        if (retClassify.classifyResult == null) {
            return count;
        }
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r != null) {
                int temp = r.max_hr < r.min_hr ? r.min_hr : r.max_hr;
                if (temp > count) {
                    count = temp;
                }
            }
        }
        return count;
    }

    /**
     * Reports the largest per-result PVC count, not the sum over all results.
     */
    public int getPVCCount() {
        int count = 0;
        if (retClassify.classifyResult == null) {
            return count;
        }
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r != null) {
                int temp = r.single_pvc.size();
                if (temp > count) {
                    count = temp;
                }
            }
        }
        return count;
    }

    /**
     * Same rule as getPVCCount, applied to supraventricular premature beats.
     */
    public int getSpCount() {
        int count = 0;
        if (retClassify.classifyResult == null) {
            return count;
        }
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r != null) {
                int temp = r.single_SP.size();
                if (temp > count) {
                    count = temp;
                }
            }
        }
        return count;
    }

    /**
     * Despite the name, this returns the highest mean_hr among results rather than an average of
     * them.
     */
    public int getAver_hr() {
        int count = 0;
        if (retClassify.classifyResult == null) {
            return count;
        }
        for (ECGResultClassify.ECGResultClassifyResult r : retClassify.classifyResult) {
            if (r != null) {
                int temp = r.mean_hr;
                if (temp > count) {
                    count = temp;
                }
            }
        }
        return count;
    }

    public int getBeatCount() {
        return retClassify.beat_count;
    }


}
