/*
 * A callback that receives an action code, an ECGResultFile and two int values.
 */
package com.elrinex.tkecg_h01.api;

import com.elrinex.tkecg_h01.ecg.ECGResultFile;

public interface PosListener {
	
	void posChange(int action, ECGResultFile file, int value1, int value2);

}
