/*
 * Persists one conclusion string per build variant as a serialized Java object under a fixed
 * directory on external storage. writeConclusion and readConclusion build the same file name from
 * getCacheFile, so a value is read back only by a build whose version resource gives the same
 * suffix. Writing null leaves no file, and reading returns null whenever the file is missing or
 * does not deserialize as a String.
 */
package com.elnevan.patient.elnevan;

import android.os.Environment;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class ConclusionIOManager {
	public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dfth_monitor/conclusion/";
	
	/**
	 * Overwrites rather than appends: any existing file is deleted first, so passing null removes
	 * the stored value and a later read returns null.
	 */
	public void writeConclusion( String aliquatMgr ) {
		String cache = getCacheFile();
		String fileName = "conclusion" + cache +".conclusion";
		String filePath = path + fileName;
		
		File file = new File( path);
		if( !file.exists() )
			file.mkdirs();
		
		File aliquatFile = new File( filePath);
		if( aliquatFile.exists() )
			aliquatFile.delete();
		
		if( aliquatMgr != null ){
			try {
				aliquatFile.createNewFile();
				FileOutputStream fos = new FileOutputStream( filePath );
				ObjectOutputStream oos = new ObjectOutputStream( fos);
				oos.writeObject( aliquatMgr );
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public String readConclusion( ) {
		String cache = getCacheFile();
		String fileName = "conclusion" + cache +".conclusion";
		String filePath = path + fileName;
		
		File aliquatFile = new File( filePath);
		if( aliquatFile.exists() ) {
			try {
				FileInputStream fis = new FileInputStream( filePath );
				ObjectInputStream ois;

				// Only the String class descriptor resolves; any other class in the stream throws
				// InvalidClassException, which the catch below turns into a null result.
				ois = new ObjectInputStream( fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName()))
							throw new InvalidClassException(desc.getName(), "Unexpected class");
						return super.resolveClass(desc);
					}
				};
				String aliquatMgr = (String) ois.readObject();
				ois.close();
				return aliquatMgr;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * Maps the version resource to a file-name suffix: "2" gives "_t", "3" gives "_d", and "1" or
	 * any other value gives none, so version "3" yields conclusion_d.conclusion.
	 */
	private static String getCacheFile() {
		String version = DfthMonitorApplication.getStringRes(R.string.version_t);
		String cache = "";
		if ( "2".equals(version)) {
			cache = "_t";
		} else if ( "1".equals(version) ) {
			cache = "";
		} else if ( "3".equals(version)	) {
			cache = "_d";
		}
		
		return cache;
	}
}
