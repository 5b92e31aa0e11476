/*
 * Opens a recorded ECG file by path as a FileAcquisition. The new acquisition is posted to the
 * handler as message 10001 with arg1 10002. connect acts only when given exactly one argument.
 */
package com.elnevan.patient.measure.ecg;

import android.os.Bundle;
import android.os.Handler;

import com.elnevan.patient.storage.ecg.IAcquisitionFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FileAcquisitionFactory implements IAcquisitionFactory {
	private FileAcquisition _acq = null;
	private Handler _handler = null;
	private Bundle b;
	public FileAcquisitionFactory(Handler handler) {
		_handler = handler;
	}

	public void connect(Object... oParams) throws FileNotFoundException{
		if(oParams.length==1){
			String file_name = (String)oParams[0];
			File f = new File(file_name);
			// The existence check is needed because "rw" mode would otherwise create an empty
			// file.
			if(!f.exists())
			{
				throw new FileNotFoundException();
			}
			RandomAccessFile stream = new RandomAccessFile(file_name,"rw");
	
			_acq = new FileAcquisition(stream,_handler,file_name);
			
			if(_handler!=null){				
				_handler.obtainMessage(10001, 10002, 0,_acq).sendToTarget();
			}
		}
	}

	public IAcquisition getAcquisition() {
		return _acq;
	}

	/**
	 * Calling close before a successful connect throws NullPointerException because _acq is still
	 * null.
	 */
	public void close() {
		_acq.stop();
	}

}
