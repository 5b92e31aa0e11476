/*
 * Process-wide application object: on start it opens the private "session" preferences, recomputes
 * the first-use flag, wipes preferences and the external cache when the installed version changes,
 * and configures the image loader, then relays later preference changes to one registered
 * listener. The instance is kept in a static field so the static helpers (resources, screen size,
 * version info, keyboard hiding, foreground check) can reach it from anywhere, and they depend on
 * onCreate having run first. Instance helpers gather device, software version, Bluetooth task and
 * position data as strings or JSON.
 */
package com.elnevan.patient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.http.imageloader.FromHttpClientMutiThread;
import com.elnevan.patient.image.ImageUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DfthMonitorApplication extends Application implements
		OnSharedPreferenceChangeListener {
	/************************** 常量定义 *******************************/
	private static final String TAG = "DfthMonitorApplication";
	public final static boolean DEBUG = true;
	/**
	 * Set in onCreate and read by every static helper, so a helper called before the application
	 * is created finds it null.
	 */
	private static DfthMonitorApplication application;

	public static final String BLUETOOTH_KEY = "quit_blue_key";
	public static final String VERSION_KEY = "version_key";
	public static final String FULL_SCREEN = "full_screen";
	public static final String VERSION_CODE_KEY = "version_code_key";

	/************************** 常量定义 *******************************/
	private static final String default_pref_name = "session";

	/**************************** 变量定义 ********************************/
	private SharedPreferences prefs;

	/**
	 * Only one listener is held: addListener replaces any earlier one, and
	 * onSharedPreferenceChanged relays each change to it.
	 */
	public OnSharedPreferenceChangeListener mListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before checkVersionCode, which reaches the package manager through this
		// static field.
		application = this;
		prefs = getSharedPreferences(default_pref_name,
				Context.MODE_PRIVATE);

		// The flag stays true only when guide_first_key is not 1 and the stored first_user_soft is
		// still true (true when absent); for example, guide_first_key = 1 gives false whatever was
		// stored. deleteECGDataFile reads the result later.
		boolean mFlag = prefs.getInt("guide_first_key", 0) != 1;
		mFlag &= prefs.getBoolean("first_user_soft", true);
		prefs.edit().putBoolean("first_user_soft", mFlag).apply();
		// delete old version cache
		checkVersionCode();
		initalizeImageLoader();
		// From here on every change to the session preferences passes through
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Compares the code stored under VERSION_CODE_KEY (0 when absent) with the installed
	 * versionCode. A stored value of 48 or less, which includes a fresh install, clears the whole
	 * session file. Any stored value below the installed one deletes the external cache and resets
	 * guide_first_key to 0. The installed code is then saved. Example: stored 50 and installed 52
	 * keeps the other keys but wipes the cache. An exception is printed, and the steps after it
	 * are skipped.
	 */
	private void checkVersionCode() {
		try {
			PackageManager mManager = application.getPackageManager();
			PackageInfo mInfo = mManager.getPackageInfo(
					application.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			int mDefaultVersionCode = mInfo.versionCode;
			int mCurrentVersionCode = prefs.getInt(VERSION_CODE_KEY, 0);
			if (mCurrentVersionCode <= 48) {
				prefs.edit().clear().apply();
			}
			if (mCurrentVersionCode < mDefaultVersionCode) {
				deleteCache(application);
				prefs.edit().putInt("guide_first_key", 0).apply();
			}
			prefs.edit().putInt(VERSION_CODE_KEY, mDefaultVersionCode).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除本地存储数据文件
	 */
	public void deleteECGDataFile() {
		// Deletes the ECG store at most once: a missing key reads as true and also triggers
		// deletion, and the false written afterwards stops it from running again.
		boolean mFlag = prefs.getBoolean("first_user_soft", true);
		if (mFlag) {
			File dir = new File(FileUtils.ECG_STORE_PATH);
			FileUtils.deleteDir(dir);
			prefs.edit().putBoolean("first_user_soft", false).apply();
		}
	}

	/**
	 * Builds <external storage>/Android/data/<package>/cache and removes it recursively.
	 */
	private void deleteCache(Context ctx) {
		File cacheRoot = new File(Environment.getExternalStorageDirectory(),
				"Android");
		File f1 = new File(cacheRoot, "data");
		File f2 = new File(f1, ctx.getPackageName());
		File f3 = new File(f2, "cache");
		deleteFile(f3);
	}

	/**
	 * Removes files directly and empties directories before deleting them. A directory whose name
	 * contains ecg_icon keeps its children, so the final delete() on it fails and the folder
	 * survives, because File.delete only removes empty directories. A path that does not exist
	 * only gets a delete() call that returns false.
	 */
	private void deleteFile(File f) {
		if (f.exists() && f.isFile()) {
			f.delete();
		} else {
			if (f.isDirectory() && f.listFiles() != null && !f.getName().contains("ecg_icon")) {// 保留ICON文件夹
				for (File subDir : f.listFiles()) {
					deleteFile(subDir);
				}
			}
			f.delete();
		}
	}

	/**
	 * Sets up a 50 MB disk cache with MD5 file names, a FIFO task queue and reduced thread
	 * priority, and downloads through FromHttpClientMutiThread. The loader must be initialised
	 * before any ImageLoader display call, which is why this runs in onCreate.
	 */
	private void initalizeImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.defaultDisplayImageOptions(ImageUtils.createDefaultOptions(false))
				.imageDownloader(new FromHttpClientMutiThread(this))
				.build();
		ImageLoader.getInstance().init(config);// Do it on Application start
	}

	public static float getDimen(int resid) {
		return application.getResources().getDimension(resid);
	}

	public static int getColorRes(int resId) {
		return application.getResources().getColor(resId);
	}

	public static String getStringRes(int resId) {
		return application.getResources().getString(resId);
	}

	/**
	 * 取格式化的字符串
	 * 
	 * @param resId
	 * @param formatter
	 * @return
	 */
	public static String getStringRes(int resId, Object... formatter) {
		return application.getResources().getString(resId, formatter);
	}

	public static DfthMonitorApplication getInstance() {
		return application;
	}

	public static String[] getStringArrayRes(int resId) {
		return application.getResources().getStringArray(resId);
	}

	/**
	 * 获得存储在本地的属性。
	 * 
	 * @return
	 */
	public static SharedPreferences getDefaultPreferences() {
		return application.prefs;
	}

	public static boolean isDefaultLanguageZh() {
		return true;
	}

	// 增加监听器
	public void addListener(OnSharedPreferenceChangeListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Uses endsWith on the language code rather than equals; for the usual two-letter code "zh"
	 * both give the same answer.
	 */
	public static boolean isZh() {
		Locale local = application.getResources().getConfiguration().locale;
		return local.getLanguage().endsWith("zh");
	}

	public static String getDefaultLanguage() {
		return null;
	}

	/**
	 * 获取软硬件版本
	 * 
	 * @return
	 */
	public static String getSystemVersion() {
		// Returns an empty string when the package lookup fails.
		String mVersion = "";
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0);
			mVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return mVersion;
	}

	/**
	 * 获取系统版本号
	 * 
	 * @return
	 */
	public static int getSystemVersionCode() {
		// Returns 0 when the package lookup fails.
		int mVersion = 0;
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0);
			mVersion = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return mVersion;
	}

	/**
	 * Returns the whole DisplayMetrics of the default display, not only a height, and callers read
	 * the field they need.
	 */
	public static DisplayMetrics getHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric);
		return metric;
	}

	// 控制软键盘
	/**
	 * 将软键盘隐藏
	 * 
	 * @param acitivity
	 */
	public static void hideSoftInput(Activity acitivity) {

		// Uses the window token of the activity's decor view. HIDE_NOT_ALWAYS leaves a keyboard
		// open if the user opened it explicitly.
		InputMethodManager manager = (InputMethodManager) acitivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(acitivity.getWindow().getDecorView()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public static String getDefaultUnit() {
		return "mmHg";
	}

	public static String getDefaultUnitValue(int mCuffValue) {
		return "" + mCuffValue;
	}

	public String getSoftVersionName() {
		String version_name = "";
		PackageManager pm = this.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm
					.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
			version_name = packageInfo.versionName == null ? "" : packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version_name;
	}

	public String getHardVersionName() {
		return "";
	}

	public String getAndroidName() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}


	/**
	 * Builds one JSON object per BluetoothConnectTask with "name" and "addr", and a null address
	 * becomes "". The array is empty when there is no manager or task list, and a task whose put
	 * throws is left out.
	 */
	public JSONArray getBlueMacAddress() {
		JSONArray result = new JSONArray();
		BluetoothCreateManager mManager = BluetoothCreateManager
				.getManager();
		if (mManager != null) {
			List<BluetoothConnectTask> mTasks = mManager.getTasks();
			if (mTasks != null) {
				for (BluetoothConnectTask task : mTasks) {
					JSONObject bluejson = new JSONObject();
					try {
						bluejson.put("name", task.getTaskName());
						bluejson.put("addr",
								task.getMacAddress() == null ? ""
										: task.getMacAddress());
						result.put(bluejson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public String getLongitude() {
		// Multiplies ServiceTaskUtils.x by 3.14159265E8 / 360 and truncates the result to int. For
		// example, x = 90 gives 78539816.25, which is returned as "78539816".
		int lgt = (int) (ServiceTaskUtils.x * 3.14159265E8 / 360);
		return String.valueOf(lgt);
	}

	public String getLatitude() {
		int lgt = (int) (ServiceTaskUtils.y * 3.14159265E8 / 360);
		return String.valueOf(lgt);
	}

	public static boolean judgeIsActive() {
        boolean active = false;
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // only the topmost running task
        List<ActivityManager.RunningTaskInfo> ts= am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : ts)
        {
            String packname = application.getPackageName();
            Log.e(TAG, "package--->" + task.baseActivity.getPackageName()
                    + "----class--->" + task.topActivity.getClassName());
            if(task.topActivity.getClassName().equals(HomeActivity.class.getName())){
                active = true;
                break;
            }else{
                active = false;
            }
        }
        return active;
    }


	public static int getScreenWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric);
		return metric.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric);
		return metric.heightPixels;
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Until addListener is called, changes are not forwarded anywhere.
		if (mListener != null)
			mListener.onSharedPreferenceChanged(sharedPreferences, key);
	}

	public long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		// Both values are stored in longs before multiplying, so the byte count for a large card
		// does not overflow int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;// 可用空间
	}
	
}
