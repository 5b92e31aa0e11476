/*
 * Pairs an integer id with a text value and makes the pairs sortable by ascending id.
 */
package com.elnevan.patient.api;

public class HibitModel implements Comparable<HibitModel> {
    private int mId;

    private String hibit;

    public HibitModel(int id, String hibit) {
        super();
        this.mId = id;
        this.hibit = hibit;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getHibit() {
        return hibit;
    }

    public void setHibit(String hibit) {
        this.hibit = hibit;
    }

    @Override
    public int compareTo(HibitModel another) {
        int anotherId = another.mId;
        // Integer.compare avoids the overflow a plain subtraction could hit, such as
        // Integer.MIN_VALUE minus 1.
        return Integer.compare(this.mId, anotherId);
    }
}
