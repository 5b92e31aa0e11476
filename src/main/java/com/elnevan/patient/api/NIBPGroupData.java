/*
 * Groups NIBPStorageData records under one time value, together with the averages avrSSY, avrSZY
 * and avrBeat, a NIBP_LEVEL, and the QUERY_RULE that sets the span of the group. Callers set the
 * averages and the level; nothing here computes them from datas. getTimeDisplay turns the time and
 * the rule into a date label.
 */
package com.elnevan.patient.api;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NIBPGroupData {
    public enum NIBP_LEVEL {
        NIBP_NORMAL,
        NIBP_HIGH,
        NIBP_HIGHER,
        NIBP_HIGHEST,
        NIBP_LOW,
        NIBP_LOWER;



        /**
         * over is a mutable field on an enum constant, so a value set through setOver is seen by
         * every user of that constant.
         */
        private int over;
        /**
         * Maps each level to its drawable; NIBP_LOWER is the only constant left when the earlier
         * checks fail, and it gets nibp_lower.
         */
        public int getDrawRes(){
            return  (this.equals(NIBP_NORMAL)?R.drawable.nibp_normal:(this.equals(NIBP_HIGH)?R.drawable.nibp_high:
                    (this.equals(NIBP_HIGHER)?R.drawable.nibp_higher:(this.equals(NIBP_HIGHEST)?R.drawable.nibp_highest:
                            (this.equals(NIBP_LOW)?R.drawable.nibp_low:R.drawable.nibp_lower)))));
        }


        public int getOver() {
            return over;
        }
        public void setOver(int over) {
            this.over = over;
        }
    }

    public enum QUERY_RULE {
        DAY,
        WEEK,
        MONTH,
        AMB
    }

    /**
     * Milliseconds, since getTimeDisplay passes it directly to setTimeInMillis.
     */
    private long time;//根据查询规则，为1天，1周，1个月，或者按照合并原则为测量一次(NIBPStorageData)或者一次 （NIBPGroupData）
    private int avrSSY;
    private int avrSZY;
    private int avrBeat;
    private NIBP_LEVEL level;
    private QUERY_RULE rule;
    private List<NIBPStorageData> datas = new ArrayList<NIBPStorageData>();

    public int getAvrSSY() {
        return avrSSY;
    }

    public void setAvrSSY(int avrSSY) {
        this.avrSSY = avrSSY;
    }

    public int getAvrSZY() {
        return avrSZY;
    }

    public void setAvrSZY(int avrSZY) {
        this.avrSZY = avrSZY;
    }

    public int getAvrBeat() {
        return avrBeat;
    }

    public void setAvrBeat(int avrBeat) {
        this.avrBeat = avrBeat;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public QUERY_RULE getRule() {
        return rule;
    }

    public void setRule(QUERY_RULE rule) {
        this.rule = rule;
    }

    public List<NIBPStorageData> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference, so later add calls append to the caller's list.
     */
    public void setDatas(List<NIBPStorageData> datas) {
        this.datas = datas;
    }

    public NIBP_LEVEL getLevel() {

        return level;
    }

    public void setLevel(NIBP_LEVEL level) {
        this.level = level;
    }

    public void add(NIBPStorageData nibpStorageData) {
        this.datas.add(nibpStorageData);
    }

    public int size(){
        return datas.size();
    }

    /**
     * Formats year/month/day for DAY and AMB, year/month for MONTH, and a start--end range for
     * WEEK; Calendar months are zero-based, hence the +1. rule must be set first, because a switch
     * on a null enum throws NullPointerException.
     */
    public String getTimeDisplay(){
        String time="";
        switch (rule) {
            case DAY:
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(this.time);
                time +=(c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH));
                break;
            case WEEK:
                 c =  Calendar.getInstance();
                c.setTimeInMillis(this.time);
                time +=(c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH)+"--");
                // 一周的最后一刻，不超过当前时间
                long delta = TimeUtils.getZeroTime(this.time)+604800000L-1L;
                if(delta>=System.currentTimeMillis()){
                    delta = System.currentTimeMillis();
                }
                c.setTimeInMillis(delta);
                time +=(c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH));
                break;
            case MONTH:
               c =  Calendar.getInstance();
                c.setTimeInMillis(this.time);
                time +=(c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1));
                break;
            case AMB:
                c =  Calendar.getInstance();
                c.setTimeInMillis(this.time);
                time +=(c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return time;
    }
}
