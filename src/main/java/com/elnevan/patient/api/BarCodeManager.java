/*
 * Loads a ZXing.apk archive from the app's private files directory as a plugin and creates an
 * instance of the first activity its manifest declares. checkDexFile copies the archive there from
 * the app's assets when it is absent. getInstance triggers startBarCodeProcess, which builds a
 * launch Bundle and hands the archive path and a dex directory to LoadAPK. LoadAPK fills the
 * shared obj field. One instance is shared through getManager, and its constructor sets APK_PATH,
 * so getManager must run before the other methods.
 */
package com.elnevan.patient.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elnevan.patient.DfthMonitorApplication;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class BarCodeManager {
	
	private static BarCodeManager codeManager;

	private final Context context;
	
	private Object obj=null;
	private Bundle bundle = null;
	/**
	 * Static, but written by the constructor. It ends with a slash so file names can be appended
	 * directly.
	 */
	private static String APK_PATH;

	
	private BarCodeManager(Context context) {
		this.context = context;
		APK_PATH = context.getFilesDir().getAbsolutePath() + "/";
	}
	
	/**
	 * BarCodeManager 单例形式
	 */
	public static BarCodeManager getManager(Context context) {
		// The first Context passed is kept; later calls return the same instance and ignore their
		// argument.
		if (codeManager == null) {
			codeManager = new BarCodeManager(context);
		}
		return codeManager;
	}
	
	/**
	 * 启动条形码扫描
	 */
	public void startBarCodeProcess(Activity activity) {
		
		bundle = new Bundle();
		bundle.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
		
		// Private app directory named "dex", created if needed, where DexClassLoader writes the
		// optimized code it extracts from the archive.
		File dexoutputpath = activity.getDir("dex", 0);
    	File file = new File(APK_PATH + "ZXing.apk");
		
    	String dexpath=file.getAbsolutePath();  //dex压缩文件路径
    	LoadAPK(bundle,dexpath,dexoutputpath.getAbsolutePath(),activity);
	}
	
    /**
	 * 加载外部apk并实例化其中第一个activity
	 */
    @TargetApi(14)
	public  void LoadAPK(Bundle paramBundle, String dexpath, String dexoutputpath, Activity activity) {  
    	
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();  
        try {  
        	DexClassLoader dexClassLoader = new DexClassLoader(dexpath, dexoutputpath, null,  
        			systemClassLoader);
        	// Reads the archive's own manifest without installing it, to learn the class name of
        	// its first declared activity.
        	PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(dexpath, PackageManager.GET_ACTIVITIES);
        	if(packageInfo.activities!=null&&packageInfo.activities.length>0){
        		String activityname = packageInfo.activities[0].name;
        		Class<?> clazz = dexClassLoader.loadClass(activityname);
        		Constructor<?> constructor = clazz.getConstructor(new Class[]{});
        		obj = constructor.newInstance(new Object[]{});
        	}
        	
        } catch (Exception ex) {  
            // Any failure lands here and leaves obj as it was, including a null PackageInfo for an
            // archive that cannot be parsed.
            ex.printStackTrace();  
        }  
    }
    
    public Object getInstance(Activity activity){
    	// Loading runs only while no instance exists, so obj is created once; if loading failed,
    	// obj is still null after this call.
    	if(obj==null)
    		startBarCodeProcess(activity);
    	return obj;
    }
    
    
    public Bundle getBundle() {
        return bundle;
    }
	
    /**
	 * 检测私有目录下是否有ZXing.apk文件，没有则从assets拷贝过去
	 */
	public synchronized void checkDexFile() {
		try {
			File file = new File(APK_PATH + "ZXing.apk");
			if (!file.exists()) {
				// The copy runs on a new thread, so this method returns before ZXing.apk is fully
				// written.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream fileInputStream = DfthMonitorApplication.getInstance().getAssets().open("ZXing.apk");
							FileOutputStream fileOutputStream = context.openFileOutput("ZXing.apk", Context.MODE_PRIVATE);
							int len;
							byte[] buffer = new byte[1444];
							while ((len = fileInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
							}
							fileInputStream.close();
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
