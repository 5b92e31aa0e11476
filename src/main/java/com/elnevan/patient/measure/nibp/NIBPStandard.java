/*
 * Holds a lazily created single instance with a stored warning mark, plus a private rule that
 * sorts a reading into normal, high or low.
 */
package com.elnevan.patient.measure.nibp;

import com.elnevan.patient.api.BpData;

public class NIBPStandard {

    private static NIBPStandard nibpStandard;

    /**
     *
     * 判断血压
     * mark：如果为1则血压高，2为血压过低
     *
     */
    private int _mark = 0;

    private NIBPStandard() {

    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static NIBPStandard getNIBPModel() {
        if(nibpStandard == null) {
            nibpStandard = new NIBPStandard();
        }

        return nibpStandard;
    }

    public boolean NIBPEmergence(NibpData data) {
        boolean emergence = false;

        // get(0) throws if the reading list is empty.
        BpData data1 = data.getData().get(0);

        return emergence;
    }

    public int NIBPDiagnose(NibpData data) {
        return 0;
    }
	
	public int get_mark() {
		return _mark;
	}

	public void set_mark(int _mark) {
		this._mark = _mark;
	}
	
	/**
	 * 判断即时预警标志
	 * 0：正常
	 * 1:高血压
	 * 2:低血压
	 *
	 * @param nibp_data
	 * @return
	 */
	private int judgeMark (short [] nibp_data) {
		int mark = 0;
		
		// Example: {120, 80, x, 110} stays within both bands, so index 3 decides and gives 1.
		// {150, 80, x, 70} gives 1 at once, and {85, 70, x, 70} gives 2. Index 2 is never read.
		if(nibp_data[0] <= 140 && nibp_data[1] <= 90) {
			if(nibp_data[0] >= 90 && nibp_data[1] >= 60) {
				if(nibp_data[3] > 100) {//心率偏快
					mark = 1;
				}else if(nibp_data[3] < 60) {
					mark = 2;
				}else {
					mark = 0;
				}
			}else {
				mark = 2;
			}
		}else {
			mark = 1; 
		}
				
		return mark;
	}
}
