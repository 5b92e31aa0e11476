/*
 * Downloads the current user's ECG recordings from the server and registers them locally, one
 * background run at a time. run() checks the login, fetches the server's list of files from the
 * last year, drops those whose .ecg already exists locally, and asks the user through a SyncDialog
 * to confirm the download size. The worker thread blocks on mLock until the dialog's answer sets
 * mIsAllow and notifies it, or until SyncUtils.WAIT_TIME passes. Accepted zips are then
 * downloaded, unzipped beside themselves and added to ECGStorageDataStatistics, with progress
 * going to the listener through onProgress and the final status through endProgress.
 */
package com.elnevan.patient.sync;

import android.content.Context;

import com.elrinex.tkecg.util.IOUtils;
import com.elrinex.tkecg_h01.ecg.util.ECGStorageDataStatistics;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.ZipUtil;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.thread.RunableExecutor;
import com.elnevan.patient.thread.ViewRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *@Description:同步任务，具备下载和上传
 */
public class SyncDataTask extends ViewRunnable implements RunableExecutor.PublishListener, NotifyInterface {

	/**
	 * Replaced by syncTask while a run is going, so status goes to whichever listener registered
	 * last.
	 */
	private SyncDataInterface mListener;
	private final Context mContext;
	/**
	 * Counts the files that need downloading; the 90 progress points are divided between them.
	 */
	private int mNeedFile = 0; // 需要下载的文件数量
	/**
	 * Monitor shared by the worker thread, which waits on it, and the dialog callback, which
	 * notifies it.
	 */
	private Object mLock = new Object();
	/**
	 * Set by the dialog callback: true only if confirm (status 0) was pressed; stays false if the
	 * wait times out with no answer.
	 */
	private boolean mIsAllow;
	
	/**
	 * Single running instance; non-null from syncTask until endProgress clears it.
	 */
	private static SyncDataTask mTask;
	public static final String ECG_ZIP=".zip";
	public static final String ECG_DATA=".ecg";
	private final ZipUtil mZipUtils;
	/**
	 * Event name unique to this instance, registered in the constructor so that events from big()
	 * reach this task's notifyView.
	 */
	private String BIG_EVENT = UUID.randomUUID().toString();

	private SyncDataTask(Context context,SyncDataInterface listener) {
		mContext = context;
		mListener = listener;
		mZipUtils = new ZipUtil();
		HandlerManager.getManager().addEventListener(this, BIG_EVENT);
	}

	/**
	 * 同步任务
	 * @param context
	 * @param listener
	 */
	public static void syncTask(Context context,SyncDataInterface listener) {
		// Only one run at a time: a second call while a task exists just redirects its callbacks
		// to the new listener.
		if(mTask==null){
			mTask = new SyncDataTask(context,listener);
			RunableExecutor socketTask = new RunableExecutor(mTask);
			socketTask.executor(mTask);
		}else{
			
			mTask.mListener = listener;
		}
	}
	
	/**
	 * 流量警告
	 * @param eventTime
	 * @param data
	 */
	private void big(int eventTime,String data){
		// eventTime is a step code read by notifyView: 0 opens the dialog, 1 puts the size text in
		// it, 2 dismisses it.
		HandlerEvent event = new HandlerEvent(BIG_EVENT, eventTime, data);
		HandlerManager.getManager().sendEvent(event);
	}

	
	@Override
	public void run() {
		try {
			Thread.sleep(500);
			boolean havaLogin = isHaveLogin();
			if(!havaLogin){
				end(SyncUtils.NETWORK_ERROR);
				return;
			}
			// The dialog opens before the slow server query; the no-data and refused paths below
			// close it again with big(2).
			big(0, null);
			ECGStorageDataStatistics.init(); //需要重新初始化
			Map<String, Long> fileNames = syncServerFile();
			// Null covers both a failed request and a server result other than 0, and both are
			// reported as no data.
			if(fileNames==null){  //要么就是网络异常了
				big(2, null);
				end(SyncUtils.NO_DATA_SYNC);
				return;
			}
			
			List<File> serverFile= new ArrayList<File>();
			Map<String, File> needDownloadFile = new HashMap<String, File>();
			Iterator<String> iterator = fileNames.keySet().iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				File generateFile = generateFile(next, serverFile);
				if(generateFile!=null){
					mNeedFile++;
					needDownloadFile.put(next,generateFile);
				}else{
					// Removing skipped entries keeps fileNames' keys equal to needDownloadFile's,
					// so the size sum and the download loop only cover missing files.
					iterator.remove();
				}
			}
			
			if(mNeedFile== 0){
				big(2, null);
				end(SyncUtils.NO_DATA_SYNC);
				return;
			}
			int len = 0;
			for (Long size:fileNames.values()) {
				len+=size;
			}
			// 换算成 MB
			float i = (len*1.0f)/(1024f * 1024f);
			// Example: 3,145,728 bytes gives 3.00; anything at or below 0.01 MB is shown as 0.01,
			// so the message never reads 0.00.
			if(i<=0.01f)
				i=0.01f;
			String size = String.format("%.2f", i);
			big(1, DfthMonitorApplication.getStringRes(R.string.sync_calc_ecg_file_tips_3,size));
			// Blocks the worker until the dialog callback notifies or WAIT_TIME (5 minutes)
			// passes; mIsAllow then decides.
			synchronized (mLock) {
				mLock.wait(SyncUtils.WAIT_TIME);
			}
			if(!mIsAllow){
				end(SyncUtils.NO_ALLOWED);
				big(2, null);
				return;
			}
			// Progress starts at 5 and each finished file adds 90/mNeedFile; the int += float
			// truncates, so with 4 files p is 22.5 and percent goes 27, 49, 71, 93 before the
			// final 99.
			float p = (90f)/mNeedFile;
			int percent = 5;
			publishProgress(percent);
			List<File> files = new ArrayList<File>();
			Set<String> keySet = fileNames.keySet();
			for (String url:keySet) {
				try {
					File f = needDownloadFile.get(url);
					downloadFile(url, f);
					// downloadFile deletes the target on failure, so a missing file here means the
					// download failed and is skipped without progress.
					if(f.exists()){
						int lastIndexOf = f.getAbsolutePath().lastIndexOf("/");
						// Unzips into the zip's own directory, where the .ecg is expected under
						// the zip's base name; the zip is deleted afterwards.
						mZipUtils.unZip(f.getAbsolutePath(), f.getAbsolutePath().substring(0,lastIndexOf));
						File file = new File(f.getAbsolutePath().replace(".zip", ".ecg"));
						files.add(file);
						percent +=p;
						publishProgress(percent);
						f.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only files not already known to ECGStorageDataStatistics are parsed and added, each
			// stamped with the current time as its last upload time.
			List<File> mHaveFiles = ECGStorageDataStatistics.getAllFiles(ECGStorageDataStatistics.getDatas());
			for (File f:files) {
				if(!mHaveFiles.contains(f)){
					try {
						ECGStorageData d = ECGStorageData.createFromECGFile(f);
						if(d!=null){
							d.setLastUploadTime(System.currentTimeMillis());
							ECGStorageDataStatistics.addItem(d);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			publishProgress(99);
		} catch (Exception e) {
			e.printStackTrace();
			end(SyncUtils.NETWORK_ERROR);
			return;
		}
		
		end(SyncUtils.DOWNLOAD_SUCCESS);
	}
	
	/**
	 * Maps a server path to the local zip path under FileUtils.ECG_STORE_PATH/<user id>/, e.g. a
	 * path ending in 123.zip becomes ECG_STORE_PATH/<id>/123.zip; returns null for an empty path
	 * or when 123.ecg already exists there, otherwise passes the zip file to FileUtils.checkFile.
	 */
	private File generateFile(String fileURI,List<File> serverFile) {
		File f = null;
		if(fileURI!=null &&!"".equals(fileURI)){
			int index = fileURI.lastIndexOf("/");
			String fileName = fileURI.substring(index+1, fileURI.length());
			int userId = UserManager.getUserManager().getDefaultUser().getmId();
			fileName = FileUtils.ECG_STORE_PATH+"/"+userId+"/"+fileName;
			f = new File(fileName);
			File f_temp = new File(fileName.replace(".zip", ".ecg"));
			serverFile.add(f);
			if(!f_temp.exists()){  // 如果本地有的，就不重复下载
				FileUtils.checkFile(f);
			}else{
				f = null;
			}
		}
		return f;
	}

	/**
	 * 服务端的文件列表
	 * @return
	 */
	private Map<String,Long> syncServerFile() {
		// Posts the form field param holding the JSON {measureEndTime, measureBeginTime, uid} and
		// returns file name to byte length from both result arrays; null on a non-200 status, a
		// result other than 0, or any exception.
		HttpParams params = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);  
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);  
		HttpClient client = new DefaultHttpClient(params);
		HttpPost hp = new HttpPost(HttpUtils.getBaseURL() + "/customerService/heart/findSingleResult.action");
		HttpConnectManager connectManager = SendTaskManager.getInstance(null).
				getFactory().getHttpTaskTypeHandle().getConnectManager();
		// Reuses the cookie store of the app's HTTP connection manager, so this request carries
		// the same cookies as that manager's requests.
		if(connectManager.getCookieStore()!=null)
			((DefaultHttpClient)client).setCookieStore(connectManager.getCookieStore());
		try {
			JSONObject js = new JSONObject();
			long endTime = System.currentTimeMillis();
			// 请求一年内的文件
			long beginTime = endTime-(365L * 24 * 60 * 60 * 1000);
			js.put("measureEndTime", endTime);
			js.put("measureBeginTime", beginTime);
			js.put("uid", UserManager.getUserManager().getDefaultUser().getmId());
			List<NameValuePair> params_c = new ArrayList<NameValuePair>();
			params_c.add(new BasicNameValuePair("param", js.toString()));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params_c, "utf-8");
			hp.setEntity(entity);
			HttpResponse execute = client.execute(hp);
			int statusCode = execute.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String rev = EntityUtils.toString(execute.getEntity());
				JSONObject str = new JSONObject(rev);
				if (str.getInt("result") == 0) {
					Map<String, Long> map = new HashMap<String, Long>();
					JSONArray jsonArray_single = str.getJSONArray("singleLengthArr");
					JSONArray jsonArray_12 = str.getJSONArray("ecg12LengthArr");
					for (int i = 0; i < jsonArray_single.length(); i++) {
						JSONObject object = jsonArray_single.getJSONObject(i);
						String string = object.getString("fileName");
						Long length = object.getLong("length");
						map.put(string, length);
					}
					for (int i = 0; i < jsonArray_12.length(); i++) {
						JSONObject object = jsonArray_12.getJSONObject(i);
						String string = object.getString("fileName");
						Long length = object.getLong("length");
						// An entry here overwrites a first-array entry with the same file name.
						map.put(string, length);
					}
					return map;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * If not logged in, asks SendTaskManager to send sync task 3, then re-reads the login state
	 * and returns that.
	 */
	private boolean isHaveLogin() {
		HttpConnectManager connectManager = SendTaskManager.getInstance(null).
				getFactory().getHttpTaskTypeHandle().getConnectManager();
		if (connectManager.isHaveLogin()) {
			return true;
		} else {
			SendTaskManager.getInstance(mContext).sendSyncTask(
					3,null);
		}
		return connectManager.isHaveLogin();
	}

	
	
	/**
	 * 下载文件，失败时删除目标文件
	 * @param url
	 * @param file
	 */
	private void downloadFile(String url, File file) {
		// Streams url into file; on any Throwable the partial file is deleted, and the streams and
		// connection are closed in finally either way.
		HttpURLConnection con = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL myFileUrl = new URL(url);
			con = (HttpURLConnection) myFileUrl.openConnection();
			con.setDoInput(true);
			con.setUseCaches(false);
			con.connect();
			is = con.getInputStream();
			fos = new FileOutputStream(file);
			FileUtils.copyFile(is, fos);
		} catch (Throwable th) {
			th.printStackTrace();
			file.delete();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
			if (con != null) {
				con.disconnect();
			}

		}
	}
	
	@Override
	public void onProgress(int progress) {
		if(mListener!=null){
			mListener.onUpdate(progress);
		}
	}

	@Override
	public void endProgress(Object result) {
		// Clearing the singleton lets the next syncTask call start a fresh run; the result must be
		// an Integer status from SyncUtils, and flag is always -1 here.
		mTask = null;
		int res = (Integer) result;
		if (mListener != null ) {
			mListener.onComplete(-1,res);
		}
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		int eventTime = (int) event.getEventTime();
		// Builds and shows the confirm dialog; its answer records mIsAllow and wakes the worker
		// waiting on mLock.
		if(eventTime ==0){
			mBigDialog = new SyncDialog();
			mBigDialog.setConfirmText(DfthMonitorApplication.getStringRes(R.string.sync_download));
			mBigDialog.setMessage(DfthMonitorApplication.getStringRes(R.string.sync_calc_ecg_file));
			mBigDialog.setListener(new SyncDialog.SyncDialogListener() {
				
				@Override
				public void on_status(int statue) {
					mIsAllow = statue==0?true:false;
					synchronized (mLock) {
						mLock.notifyAll();
					}
				}
			});
		}else if(eventTime==1){
			// Steps 1 and 2 only act if the dialog from step 0 is still showing.
			if(mBigDialog!=null&&mBigDialog.isShowing()){
				String data = (String) event.getData();
				mBigDialog.setMessage(data);
			}
		}else{ //2
			if(mBigDialog!=null&&mBigDialog.isShowing()){
				mBigDialog.dismiss();
			}
			mBigDialog = null;
		}
		return false;
	}
	private SyncDialog mBigDialog;
}
