/*
 * Creates output files, making parent directories as needed, and builds timestamp text for file
 * names.
 */
package com.elnevan.patient.measure.ecg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils {

	public static OutputStream create_new_file(String name) {
		FileOutputStream os = null;
		File f = new File(name);
		// Parent directories are made only for a new file; createNewFile does nothing for an
		// existing one, and FileOutputStream then truncates it. Any failure leaves the result
		// null.
		if (!f.exists()) {
			String path = f.getParent();
			File p = new File(path);
			if (!p.exists()) {
				p.mkdirs();
			}
			f = new File(name);
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			os = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return os;
	}

	
	/**
	 * Builds local time as year-month-day-hour-minute-second joined by '-', with each part after
	 * the year zero-padded to two digits; the getters need +1900 and +1.
	 */
	public static String getFilenameByTime(){
		Date d = new Date();
		String s = "";
		s += Integer.toString(d.getYear()+1900);
		s+="-";
		s+=String.format("%02d", d.getMonth()+1);
		s+="-";
		s+=String.format("%02d", d.getDate());
		s+="-";
		s+=String.format("%02d", d.getHours());
		s+="-";
		s+=String.format("%02d", d.getMinutes());
		s+="-";
		s+=String.format("%02d", d.getSeconds());
		return s;
	}
}
