/*
 * Decides from each batch of analysed beats whether the live ECG service should act. It returns
 * ECG_TYPE with mModel -1 for nothing, 0 for an abnormality, 1 for a timed temporary send or 2
 * after a body-selection wait. The strategy keeps state between calls: the previous beat, ST high
 * and low onset times, the last report with its time, and a sent flag for non-beats.
 * getServiceTask checks the beats in order and returns on the first one that yields a task.
 */
package com.elnevan.patient.measure.ecg;

import android.content.SharedPreferences;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.UserManager;

import java.util.Arrays;
import java.util.List;

public class ECGServiceStrategy {
    private int[] types = new int[]{26,27,28,29};
    private ECGStroageResult mPreResult;
    private long mStHighTime;
    private long mStLowTime;

    /**
     * With mSendTempCount this schedules temporary sends after 30 s, 60 s and 90 s of measuring.
     */
    final int ECG_TEMP_SEND_TIME = 30000;
    int mSendTempCount = 1;
    private short[] stTypes;
    private boolean mIsSelectBody = false;
    private long mSelectBodyTime = 0L;
    /**
     * mType slots: [0]=1 for a long gap or non-beat, [1]=2 for ST high, [2]=3 for ST low; mPeak is
     * a sample position.
     */
    public static class ECG_TYPE{
        public int mModel;
        public int mPeak;
        public int[] mType = new int[3];
    }

    private List<Integer> mPreType = null;
    private long mPreTime = 0L;
    private boolean mNonSend = false;
    private final SharedPreferences preferences;
    public ECGServiceStrategy(){
        preferences = DfthMonitorApplication.getDefaultPreferences();
    }

    private ECG_TYPE createNullType(){
        ECG_TYPE type = new ECG_TYPE();
        type.mModel = -1;
        return type;
    }

    public ECG_TYPE getServiceTask(ECGData data){
        ECGStroageResult[] cur_beat = data.get_cur_beat();
        if(cur_beat != null && cur_beat.length > 0){
            for(ECGStroageResult r :  cur_beat){
                //每次传来的心博数不同
                if(r != null){
                    // Runs before mPreResult is replaced, so the gap check compares this beat with
                    // the previous one; a beat with _Peak of 0 or less disables that check for the
                    // next beat.
                    ECG_TYPE exception = isECGException(data,r);
                    if(r._Peak > 0){
                        mPreResult = r;
                    }else{
                        mPreResult = null;
                    }

                    // When the default user's temp time is -1, a due temporary send is returned
                    // ahead of an exception found for the same beat.
                    if(UserManager.getUserManager().getDefaultUser().getmECGTempTime() == -1L){
                        ECG_TYPE temp_send = sendTempData(data);
                        if(temp_send.mModel != -1){
                            return temp_send;
                        }
                    }

                    if(exception.mModel != -1){
                        return exception;
                    }
                }
            }
        }

        return createNullType();
    }

    private boolean isSTHigh(ECGStroageResult r){
        boolean high = false;
        for(int i=0;i< 12;i++){
            // Entries 0x1d and 0x1e mark ST high; the loop needs _ST to hold at least 12 entries.
            if(r._ST[i] == 0x1d || r._ST[i] == 0x1e){
                high = true;
                break;
            }
        }
        return high;
    }

    private boolean isSTLow(ECGStroageResult r){
        boolean low = false;
        for(int i=0;i< 12;i++){
            if(r._ST[i] == 0x1a || r._ST[i] == 0x1b|| r._ST[i] == 0x1c){
                low = true;
                break;
            }
        }
        return low;
    }

    private ECG_TYPE isECGException(ECGData data,ECGStroageResult r){
        long cur_time = System.currentTimeMillis();
        long start_time = data.getMeasureTime();
        ECG_TYPE type = new ECG_TYPE();
        type.mModel = -1;

        // For 10 s after body selection nothing is reported; the first call after that clears the
        // flag and returns mModel 2.
        if(mIsSelectBody && System.currentTimeMillis() - mSelectBodyTime <= 10* 1000){
            return type;
        }

        if(mIsSelectBody && System.currentTimeMillis() - mSelectBodyTime > 10* 1000){
            mSelectBodyTime = 0L;
            mIsSelectBody = false;
            type.mModel = 2;
            return type;
        }

        if(r._Rhythm == 54 || r._beat_type == -1){
            return type;
        }

        //与上一心博的间隔不少于2秒(每点4毫秒)
        if(mPreResult != null && mPreResult._Peak > 0 && (r._Peak - mPreResult._Peak) * 4 >= 2000){
            type.mType[0] = 1;
            type.mModel = 0;

            type.mPeak = mPreResult._Peak >= 1250 ? mPreResult._Peak : 1250;
            return type;
        }

        // mNonSend is set here and never cleared in this class, so a code 10 is reported once per
        // strategy instance.
        if(r._Rhythm == 10 && !mNonSend){
            type.mType[0] = 1;
            type.mModel = 0;
            mNonSend = true;
            return  type;
        }

        // Each timer starts at the first deviating beat, and a beat of the opposite kind resets
        // the other timer.
        if(r._ST != null && isSTLow(r)){
            if(mStLowTime == 0L){
                mStLowTime = System.currentTimeMillis();
            }

            mStHighTime = 0L;
        }

        if(r._ST != null && isSTHigh(r))  {
            if(mStHighTime == 0L){
                mStHighTime = System.currentTimeMillis();
            }

            mStLowTime = 0L;
        }

        if(r._ST == null || (!isSTHigh(r) && !isSTLow(r))){
            mStLowTime = 0L;
            mStHighTime = 0L;
        }

        //测量超过两分钟后
        if(cur_time - start_time > 120 * 1000){
            if((cur_time - mStLowTime >= 60 * 1000) && mStLowTime != 0){
                type.mType[2] = 3;
                type.mModel = 0;
            }

            if((cur_time - mStHighTime >= 60 * 1000) && mStHighTime != 0){
                type.mType[1] = 2;
                type.mModel = 0;
            }
        }

        // A repeat is suppressed within 60 s of the last report when every nonzero code is already
        // in that report.
        if(isHaveContainsType(type) && (cur_time - mPreTime <= 60 * 1000)){
            type.mModel = -1;
        }

        if(type.mModel != -1){
            mPreType = Arrays.asList(type.mType[0],type.mType[1],type.mType[2]);
            mPreTime = System.currentTimeMillis();
        }

        return type;
    }

    /**
     * Example: previous [1,0,3] and current [0,0,3] gives true; with no previous report the result
     * is false.
     */
    private boolean isHaveContainsType(ECG_TYPE type){
        boolean result = false;
        if(mPreType != null){
            result = true;
            for(int value : type.mType){
                if(value != 0){
                    if(!mPreType.contains(value)){
                        result = false;
                        break;
                    }else{
                        result = true;
                    }
                }
            }
        }
        return result;
    }


    private ECG_TYPE sendTempData(ECGData data){
        long cur_time = System.currentTimeMillis();
        ECG_TYPE type = new ECG_TYPE();
        type.mModel = -1;
        // One send per call while behind schedule: a first call at 95 s fires and sets the count
        // to 2, 96 s fires (3), 97 s fires (4), then more than 120 s is needed, which the window
        // excludes.
        if(cur_time - data.getMeasureTime() > mSendTempCount * ECG_TEMP_SEND_TIME && cur_time - data.getMeasureTime() < 120 * 1000){
            mSendTempCount += 1;
            type.mModel = 1;
        }

        return type;
    }

    private int count;
}
