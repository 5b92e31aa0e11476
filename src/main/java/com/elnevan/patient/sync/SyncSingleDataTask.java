/*
 * Uploads one stored ECG recording to the server from a worker thread and reports progress and the
 * outcome through events on the shared HandlerManager. run() zips the recording's .ecg, .dat and
 * .sport files, may ask the user through a SyncDialog whether to continue, then sends the zip
 * either whole in one multipart POST with a JSON summary (saveSingleService), or in 3 MB volumes
 * (uploaderFile) followed by a query-string save call that names the server-side file. The worker
 * thread blocks on mLock while a dialog is open, and the dialog callback in notifyView sets
 * mIsAllow and wakes it. The END event passes an integer code to the listener, and then the task
 * removes its four event listeners.
 */
package com.elnevan.patient.sync;

import android.net.ConnectivityManager;
import android.util.Log;

import com.elrinex.tkecg.util.IOUtils;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.RequestString;
import com.elnevan.patient.api.ZipUtil;
import com.elnevan.patient.connect.NetworkCheckReceiver;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.measure.ecg.ECGLocal;
import com.elnevan.patient.storage.ECGStorageData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传单条心电记录的任务
 * 
 */
public class SyncSingleDataTask implements Runnable, NotifyInterface {
	public static final String ECG_DATA = ".ecg";
	private static final String ECG_RESULT = ".dat";
	private static final String ECG_SPORT = ".sport";
	/**
	 * The closing delimiter in saveSingleService and uploaderFile is a separate literal, so it
	 * must be changed together with this value.
	 */
	private static final String BOUNDARY = "---------------------------123821742118716";

	private final ZipUtil mZipUtils;

	private final ECGStorageData mData;

	/**
	 * Form field name used for each chunk in uploaderFile; chunk file names are this value plus
	 * "_" and the volume index.
	 */
	private final static String INPUT_NAME = "tatter";
	/**
	 * Form field name under which saveSingleService attaches the whole zip file.
	 */
	private final static String INPUT_NAME_SINGLE_NAME = "singleZip";
	SyncSingleDataInterface mListener;

	/**
	 * Set by the dialog callback (status 0 means yes) and read by the worker thread after its wait
	 * on mLock ends.
	 */
	private boolean mIsAllow;

	private final static int MAX_PROGRESS = 100;
	/**
	 * Stays -1 until setProgress is first called; notifyView forwards it to the listener on every
	 * UPDATE event.
	 */
	private int mProgress = -1;

	/**
	 * Monitor the worker waits on while a dialog is open; the dialog callbacks call notifyAll on
	 * it.
	 */
	private final Object mLock = new Object();

	/**
	 * Holds whichever dialog an ALLOW or BIG event opened; events of type 2 (ALLOW) or 1 (BIG)
	 * dismiss it and set it to null.
	 */
	private SyncDialog mBigDialog;

	/**
	 * Per-task event names, generated in randomEvent, so that events for one task never reach the
	 * listeners of another task on the same HandlerManager.
	 */
	private String BIG_EVENT;
	private String END_EVENT;
	private String ALLOW_EVENT;
	private String UPDATE_EVENT;

	SyncSingleDataTask(final ECGStorageData data, final SyncSingleDataInterface listener) {
		mData = data;
		mListener = listener;
		mZipUtils = new ZipUtil();

		// Event names must exist before addEvent registers them; otherwise the listeners would be
		// keyed on null.
		randomEvent();
		addEvent();
	}

	/**
	 * Draws four UUID strings and redraws any value equal to one drawn before, so the four names
	 * are always distinct.
	 */
	private void randomEvent() {
		UPDATE_EVENT = UUID.randomUUID().toString();
		String randomEvent;
		do {
			randomEvent = UUID.randomUUID().toString();
		} while (randomEvent.equals(UPDATE_EVENT));
		END_EVENT = randomEvent;

		do {
			randomEvent = UUID.randomUUID().toString();
		} while (randomEvent.equals(UPDATE_EVENT) || randomEvent.equals(END_EVENT));
		BIG_EVENT = randomEvent;

		do {
			randomEvent = UUID.randomUUID().toString();
		} while (randomEvent.equals(UPDATE_EVENT) || randomEvent.equals(END_EVENT)
				|| randomEvent.equals(BIG_EVENT));
		ALLOW_EVENT = randomEvent;
	}

	private void addEvent() {
		HandlerManager.getManager().addEventListener(this, UPDATE_EVENT);
		HandlerManager.getManager().addEventListener(this, END_EVENT);
		HandlerManager.getManager().addEventListener(this, BIG_EVENT);
		HandlerManager.getManager().addEventListener(this, ALLOW_EVENT);
	}

	private void removeEvent() {
		HandlerManager.getManager().removeListener(this, UPDATE_EVENT);
		HandlerManager.getManager().removeListener(this, END_EVENT);
		HandlerManager.getManager().removeListener(this, BIG_EVENT);
		HandlerManager.getManager().removeListener(this, ALLOW_EVENT);
	}

	/**
	 * Every path ends with exactly one end(code) call: 0 for no network, not logged in, an
	 * exception or an upload failure; 1 for success; 2 if already uploaded; 3 if the large-file
	 * prompt on mobile data is declined; 4 if the size prompt is declined.
	 */
	@Override
	public void run() {
		try {
			// 未检查网络连接
			if (!NetworkCheckReceiver.getNetwork()) {
				end(0);
				return;
			}

			// 未登陆时以失败结束
			boolean isHaveLogin = isHaveLogin();
			if (isHaveLogin) {
				// 已经传输过结束
				if (mData.getLastUploadTime() > 0) {
					end(2);
					return;
				}

				RandomAccessFile accessFile = null;
				try {
					// 通知ui正在计算文件大小
					if (mListener != null) {
						// Type 0 makes notifyView create the dialog with the "calculating size"
						// message before zipping starts.
						allow(0, null);
					}
					final File zipFile = zipECGFile(mData.getStoragePath());
					// 需要告诉用户文件大小,给出是否继续选择
					if (mListener != null && !mIsAllow) {
						// Converts bytes to MB for display; 5,000 bytes gives about 0.0048, which
						// is raised to 0.01 so the message never shows 0.00.
						float length = zipFile.length()*1.0f/(1024*1024);
						if (length <= 0.01f) {
							length = 0.01f;
						}
						String lengthMsg = String.format("%.2f", length);
						allow(1, DfthMonitorApplication.getStringRes(R.string.sync_calc_ecg_file_tips, lengthMsg));

						synchronized (mLock) {
							// 最多等待15分钟
							mLock.wait(1000 * 60 * 15);
						}
					}
					// Type 2 dismisses the dialog whether the user answered or the wait timed out.
					allow(2, null);
					if (!mIsAllow && mListener != null) {
						end(4);
						return;
					}

					setProgress(0);

					accessFile = new RandomAccessFile(zipFile, "rw");
					// 文件总长度
					final long total_size = accessFile.length();

					// 大于30M,取消（仅仅针对3G网络），同时提醒用户5分钟没有回应取消
					mIsAllow = false;
					if (total_size > 30 * 1024 * 1024
							&& NetworkCheckReceiver.getCurrentNetworkType() == ConnectivityManager.TYPE_MOBILE) {
						if (mListener == null) {
							float length = zipFile.length()*1.0f/(1024*1024);
							if (length <= 0.01f) {
								length = 0.01f;
							}
							String lengthMsg = String.format("%.2f", length);
							big(0, DfthMonitorApplication.getStringRes(R.string.sync_calc_ecg_file_tips_1, lengthMsg));
							synchronized (mLock) {
								mLock.wait(1000 * 60 * 5);
							}
							big(1, null);
							if (!mIsAllow) {
								end(3);
								return;
							}
						}
					}

					boolean result = false;
					// Files of 3 MB or more go in volumes. For 7,340,032 bytes (7 MB) and size
					// 3,145,728, the remainder is 1,048,576, so total_volume = 2 + 1 = 3.
					if (total_size >= 3 * 1024 * 1024) {
						long size = 3 * 1024 * 1024;
						int total_volume = (int) ((total_size % size == 0) ? (total_size / size) : (total_size / size + 1));
						// Starts at volume 0 with an empty name, seek 0 and empty md5 values; an
						// empty return means not every volume was accepted.
						String name = uploaderFile(accessFile, "", 0, 0, "", total_volume, size, "", total_size);
						if (!"".equals(name)) {
							// Null params makes saveSingleService build a query string that refers
							// to the uploaded volumes by name instead of attaching a file.
							result = saveSingleService(mData, name, null, null);
						}
					} else {
						// Small files are posted whole with the JSON summary from
						// getParams(ECGStorageData).
						result = saveSingleService(mData, "", zipFile, getParams(mData));
					}

					if (result) {
						setProgress(MAX_PROGRESS - 1);
					}

					// Only after a confirmed save is the temporary zip deleted and the upload time
					// stored in memory and in the database, which makes later runs stop with code
					// 2.
					if (result) {
						zipFile.delete();
						mData.setLastUploadTime(System.currentTimeMillis());
						DataBaseImpl.getDatabase().updateEcgUploadTimeByMeasureTime(mData.getMeasuretime(),
								System.currentTimeMillis());
						end(1);
						return;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the file on every path, including the early returns.
					IOUtils.close(accessFile);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		end(0);
	}

	/**
	 * The type travels in the event's second constructor argument, and notifyView reads it back
	 * with getEventTime.
	 */
	private void allow(final int type, final String data) {
		HandlerEvent event = new HandlerEvent(ALLOW_EVENT, type, data);
		HandlerManager.getManager().sendEvent(event);
	}

	private void big(final int type, final String data) {
		HandlerEvent event = new HandlerEvent(BIG_EVENT, type, data);
		HandlerManager.getManager().sendEvent(event);
	}

	/**
	 * The result code goes in the event data; notifyView casts it to Integer for onResult.
	 */
	private void end(final int result) {
		HandlerEvent event = new HandlerEvent(END_EVENT, 0, result);
		HandlerManager.getManager().sendEvent(event);
	}

	/**
	 * Stores the value before sending the event, because notifyView reads mProgress rather than
	 * event data.
	 */
	private void setProgress(final int progress) {
		mProgress = progress;
		HandlerEvent event = new HandlerEvent(UPDATE_EVENT, 0, null);
		HandlerManager.getManager().sendEvent(event);
	}

	/**
	 * Builds {"param": {...}} with times, heart-rate figures and disease codes read through the
	 * lead-specific ECGLocal class. start_time is cut to whole seconds: 1,234,567 ms becomes
	 * 1,234,000.
	 */
	private JSONObject getParams(final ECGStorageData data) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject objParam = new JSONObject();
		// Twelve-lead records use ECGLocal from this app; all other line counts use the tkecg_h01
		// ECGLocal with the .dat and .ecg paths built from the same base name.
		if (data.getLines() == 12) {
			final String dat = data.getStoragePath().replace(".ecg", ".dat");
			final ECGLocal ecgLocal = new ECGLocal(dat, data.getStoragePath());

			objParam.put("start_time", (data.getMeasuretime() / 1000) * 1000);
			objParam.put("end_time", (data.getMeasuretime() / 1000) * 1000 + ecgLocal.getIntervalTime());
			objParam.put("minRate", ecgLocal.getMin_hr());
			objParam.put("maxRate", ecgLocal.getMax_hr());

			objParam.put("pvc_count", ecgLocal.getPVCCount());
			objParam.put("avgRate", ecgLocal.getAver_hr());
			objParam.put("heartCount", ecgLocal.getBeatCount());
			objParam.put("sp_count", ecgLocal.getSpCount());
			objParam.put("ECGIndex", data.getECGIndex());
			objParam.put("task", 1);
			objParam.put("share", 1);
			objParam.put("autoShare", 1);

			JSONArray array = new JSONArray();
			// getRhythmBuffer must hold at least 39 entries. Entries 0–11 are always added, even
			// when zero, and later entries only when non-zero, so in this branch the array always
			// has at least 12 items.
			for (int i = 0; i < 39; i++) {
				if (i < 12) {
					array.put(data.getRhythmBuffer()[i]);
				} else {
					if (data.getRhythmBuffer()[i] != 0) {
						array.put(data.getRhythmBuffer()[i]);
					}
				}
			}
			if (array.length() == 0) {
				array.put(1);
			}
			objParam.put("Diseases", array);// default 1

			params.put("param", objParam);
		} else {
			String file = data.getStoragePath();
			if (file.endsWith(ECG_DATA)) {
				file = file.substring(0, file.lastIndexOf(ECG_DATA));
			}

			final com.elrinex.tkecg_h01.ecg.ECGLocal ecgLocal = new com.elrinex.tkecg_h01.ecg.ECGLocal(
					file + ECG_RESULT, file + ECG_DATA);

			objParam.put("start_time", (data.getMeasuretime() / 1000) * 1000);
			objParam.put("end_time", (data.getMeasuretime() / 1000) * 1000 + ecgLocal.getIntervalTime());
			objParam.put("minRate", ecgLocal.getMin_hr());
			objParam.put("maxRate", ecgLocal.getMax_hr());

			objParam.put("pvc_count", ecgLocal.getPVCCount());
			objParam.put("avgRate", ecgLocal.getAver_hr());
			objParam.put("heartCount", ecgLocal.getBeatCount());
			objParam.put("sp_count", ecgLocal.getSPCount());
			objParam.put("ECGIndex", data.getECGIndex());
			objParam.put("task", 1);
			objParam.put("share", 1);
			objParam.put("autoShare", 1);

			JSONArray array = new JSONArray();
			// Only non-zero entries 14–38 are sent here; if all are zero, the fallback below sends
			// [1].
			for (int i = 14; i < 39; i++) {
				if (data.getRhythmBuffer()[i] != 0) {
					array.put(data.getRhythmBuffer()[i]);
				}
			}
			if (array.length() == 0) {
				array.put(1);
			}
			objParam.put("Diseases", array);// default 1

			params.put("param", objParam);
		}
		return params;
	}

	/**
	 * With params it posts a multipart form (a field for each JSON key, plus the file if one is
	 * given); without params it posts an empty form to a URL whose query string carries
	 * getParams(data, name). Returns true for server result 0, 1 or 2.
	 */
	private boolean saveSingleService(final ECGStorageData data, final String name, final File file,
			final JSONObject params) throws Exception {
		URL url = null;
		if (params != null) {
			if (data.getLines() == 12) {
				url = new URL(HttpUtils.getBaseURL() + "/customerService/heart/saveHeartReport.action");
			} else {
				url = new URL(HttpUtils.getBaseURL() + "/customerService/heart/saveSingleHeart.action");
			}
		} else {
			String request = getParams(data, name);
			if (data.getLines() == 1) {
				url = new URL(HttpUtils.getBaseURL() + "/customerService/heart/saveSingleHeartByTattor.action" + "?"
						+ request);
			} else {
				url = new URL(HttpUtils.getBaseURL() + "/customerService/heart/saveHeartByTattor.action" + "?"
						+ request);
			}
		}

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);

		Cookie cookie = null;
		HttpConnectManager manager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle()
				.getConnectManager();
		// Only the first cookie in the store is sent; an empty store, or no store, sends no Cookie
		// header.
		if (manager.getCookieStore() != null) {
			if (manager.getCookieStore().getCookies().size() == 0) {
				cookie = null;
			} else {
				cookie = manager.getCookieStore().getCookies().get(0);
			}
		}
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		}

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		OutputStream out = new DataOutputStream(conn.getOutputStream());
		// Raises progress to 20 only while it is below 50. After a 3-volume upload it already
		// stands at 60 (2*90/3), so it is not moved back.
		if (mProgress < MAX_PROGRESS / 2) {
			setProgress(20);
		}
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> iter = params.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key).toString();
				// Each key becomes its own form part; with getParams(ECGStorageData) there is one
				// part, "param", whose value is the nested JSON text.
				sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
				sb.append(value);
			}
			out.write(sb.toString().getBytes());
		}

		if (file != null) {
			String contentType = "application/octet-stream";

			StringBuffer strBuf = new StringBuffer();
			strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
			strBuf.append("Content-Disposition: form-data; name=\"" + INPUT_NAME_SINGLE_NAME + "\"; filename=\""
					+ file.getName() + "\"\r\n");
			strBuf.append("Content-Type:" + contentType + "\r\n\r\n");
			out.write(strBuf.toString().getBytes());

			// Copies the file in 1 KB blocks; the stream is closed only after the copy loop ends
			// without an exception.
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}
			in.close();
		}

		byte[] endData = "\r\n-----------------------------123821742118716--\r\n".getBytes();
		out.write(endData);
		out.flush();
		out.close();

		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			if (mProgress < MAX_PROGRESS / 2) {
				setProgress(50);
			}
			StringBuilder sb2 = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb2.append(line).append("\n");
			}
			reader.close();

			JSONObject json = new JSONObject(sb2.toString());
			// optInt returns 0 when "result" is missing, which is counted as success.
			int result = json.optInt("result");
			if (result == 0 || result == 1 || result == 2) {
				return true;
			} else if (result == -1) {
				// 登录失效，重新登录后再试
				manager.setCookieStore(null);
				manager.setHaveLogin(false);
				if (isHaveLogin()) {
					return saveSingleService(data, name, file, params);
				}
			}
		}
		return false;
	}

	/**
	 * Builds the query string for a save after a volume upload; name is the server file name
	 * returned for volume 0. Unlike the multipart form, the disease list goes in as JSON array
	 * text under "diseases".
	 */
	private String getParams(final ECGStorageData data, final String name) throws Exception {
		RequestString request = new RequestString();
		ECGResultFile resultFile = new ECGResultFile(data.getStoragePath());
		request.addParam("startTime", (data.getMeasuretime() / 1000) * 1000);
		request.addParam("endTime",
				(data.getMeasuretime() / 1000) * 1000 + resultFile.getLocal().getIntervalTime());
		request.addParam("minRate", resultFile.getLocal().getMin_hr());
		request.addParam("maxRate", resultFile.getLocal().getMax_hr());
		request.addParam("task", 1L);
		request.addParam("share", 1L);
		request.addParam("filename", name);
		request.addParam("pvcCount", resultFile.getLocal().getPVCCount());
		request.addParam("spCount", resultFile.getLocal().getSPCount());
		request.addParam("avgRate", resultFile.getLocal().getAver_hr());
		request.addParam("heartCount", resultFile.getLocal().getBeatCount());
		// The result file is closed before the remaining parameters, which need only the stored
		// record, are added.
		resultFile.close();
		request.addParam("autoShare", 1L);
		request.addParam("ECGIndex", data.getECGIndex());

		JSONArray array = new JSONArray();
		for (int i = 0; i < 39; i++) {
			if (i < 12) {
				array.put(data.getRhythmBuffer()[i]);
			} else {
				if (data.getRhythmBuffer()[i] != 0) {
					array.put(data.getRhythmBuffer()[i]);
				}
			}
		}
		if (array.length() == 0) {
			array.put(1);
		}
		request.addParam("diseases", array.toString());

		return request.toString();
	}

	/**
	 * Removes ".ecg" from the end of the path and zips the .ecg, .dat and .sport files that share
	 * the base name; doZip decides the output file from that base.
	 */
	private File zipECGFile(String name) throws Exception {
		if (name.contains(ECG_DATA)) {
			name = name.substring(0, name.length() - ECG_DATA.length());
		}

		final File data = new File(name + ECG_DATA);
		final File result = new File(name + ECG_RESULT);
		final File sport = new File(name + ECG_SPORT);
		final File[] files = { data, result, sport };
		return mZipUtils.doZip(files, name);
	}

	/**
	 * If the session is not logged in, sends sync task 3 through SendTaskManager and checks the
	 * flag again, so the result is true only if login state has changed by the time sendSyncTask
	 * returns.
	 */
	private boolean isHaveLogin() {
		HttpConnectManager manager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle()
				.getConnectManager();
		boolean result = manager.isHaveLogin();
		if (result) {
			return true;
		} else {
			SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendSyncTask(3, null);
		}
		return manager.isHaveLogin();
	}

	/**
	 * Posts the file one volume at a time, starting at volume and at byte offset seek. Returns the
	 * server name only when every volume got result 0; otherwise it returns the name it was given,
	 * which is "" when called from run.
	 */
	private String uploaderFile(final RandomAccessFile accessFile, String name, long seek, int volume, String md5,
			int total_volume, long size, String full_file_md5, long full_file_size) throws Exception {
		final String initialName = name;
		byte[] bufferOut = new byte[1024];
		while (volume < total_volume) {
			// Volume uploads fill progress from 0 to below 90: with 3 volumes it reports 0, 30 and
			// 60.
			setProgress(volume * 90 / total_volume);
			Log.e("volume", "volume-->" + volume + "---total_volume-->" + total_volume);

			StringBuilder builder = new StringBuilder(HttpUtils.getBaseURL() + HttpUtils.UPLOAD_URL);
			builder.append("?").append("filename=").append(name).append("&").append("volume=").append(volume)
					.append("&").append("total_volume=").append(total_volume).append("&").append("md5=").append(md5)
					.append("&").append("size=").append(size).append("&").append("full_file_md5=")
					.append(full_file_md5).append("&").append("full_file_size=").append(full_file_size);

			URL url = new URL(builder.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);

			Cookie cookie = null;
			HttpConnectManager manager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle()
					.getConnectManager();
			if (manager.getCookieStore() != null) {
				if (manager.getCookieStore().getCookies().size() == 0) {
					cookie = null;
				} else {
					cookie = manager.getCookieStore().getCookies().get(0);
				}
			}
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = new DataOutputStream(conn.getOutputStream());

			if (accessFile != null) {

				String contentType = "application/octet-stream";
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
				strBuf.append("Content-Disposition: form-data; name=\"" + INPUT_NAME + "\"; filename=\""
						+ INPUT_NAME + "_" + volume + "\"\r\n");
				strBuf.append("Content-Type:" + contentType + "\r\n\r\n");
				out.write(strBuf.toString().getBytes());

				int f_size = 0;
				int bytes = 0;
				// Reads from seek in 1 KB blocks until size bytes are written. The block that
				// would reach or pass size is cut to size - f_size, and each seek keeps the
				// pointer at seek + f_size.
				accessFile.seek(seek);
				while ((bytes = accessFile.read(bufferOut)) != -1) {
					if (f_size + bytes >= size) {
						bytes = (int) (size - f_size);
						out.write(bufferOut, 0, bytes);
						break;
					} else {
						f_size += bytes;

						out.write(bufferOut, 0, bytes);
						accessFile.seek(f_size + seek);
					}
				}
			}

			byte[] endData = "\r\n-----------------------------123821742118716--\r\n".getBytes();
			out.write(endData);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				StringBuilder sb2 = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb2.append(line).append("\n");
				}
				reader.close();

				JSONObject json = new JSONObject(sb2.toString());
				// getInt throws if "result" is missing, which ends the upload through the catch in
				// run with code 0.
				int result = json.getInt("result");
				if (result != 0) {
					break;
				}
				// 第一个分卷返回服务器端的文件名
				if (volume == 0) {
					name = json.optString("filename");
				}
				volume++;
				seek += size;
				// Shrinks the last volume to what is left: with 7 MB, after volume 1 seek is 6 MB,
				// 6 + 3 > 7, so size becomes 1 MB.
				if (seek + size > full_file_size) {
					size = full_file_size - seek;
				}
			} else {
				break;
			}
		}
		// A break on a non-OK status or a non-zero result leaves volume below total_volume, so the
		// caller gets the initial name.
		return (volume == total_volume) ? name : initialName;
	}

	@Override
	public boolean notifyView(final HandlerEvent event) {
		if (event.getEventName().equals(UPDATE_EVENT)) {
			if (mListener != null) {
				mListener.onUpdate(mData, mProgress);
			}
		} else if (event.getEventName().equals(ALLOW_EVENT)) {
			final int who = (int) event.getEventTime();
			if (who == 0) {
				mBigDialog = new SyncDialog();
				// 提示正在计算文件大小
				mBigDialog.setMessage(DfthMonitorApplication.getStringRes(R.string.sync_calc_ecg_file));
				mBigDialog.setListener(new SyncDialog.SyncDialogListener() {

					@Override
					public void on_status(final int status) {
						// Runs when the user answers; status 0 counts as consent, and notifyAll
						// wakes the worker waiting on mLock in run.
						mIsAllow = status == 0;
						synchronized (mLock) {
							mLock.notifyAll();
						}
					}
				});
			} else if (who == 1) {
				// Type 1 only updates an open dialog and does nothing if none is showing.
				if (mBigDialog != null && mBigDialog.isShowing()) {
					mBigDialog.setMessage((String) event.getData());
				}
			} else {
				if (mBigDialog != null && mBigDialog.isShowing()) {
					mBigDialog.dismiss();
				}
				mBigDialog = null;
			}
		} else if (event.getEventName().equals(BIG_EVENT)) {
			final int who = (int) event.getEventTime();
			if (who == 0) {
				mBigDialog = new SyncDialog();
				mBigDialog.setMessage((String) event.getData());
				mBigDialog.setListener(new SyncDialog.SyncDialogListener() {

					@Override
					public void on_status(final int status) {
						mIsAllow = status == 0;
						synchronized (mLock) {
							mLock.notifyAll();
						}
					}
				});
			} else {
				if (mBigDialog != null && mBigDialog.isShowing()) {
					mBigDialog.dismiss();
				}
				mBigDialog = null;
			}
		} else {
			if (mListener != null) {
				mListener.onResult(mData, (Integer) event.getData());
			}
			// Wakes any thread waiting on the task object itself, which is a separate monitor from
			// mLock.
			synchronized (this) {
				notifyAll();// 通知
			}
			// After END the task stops listening, so later events with its names are ignored.
			removeEvent();
		}
		return false;
	}

	public ECGStorageData getData() {
		return mData;
	}

	public int getProgress() {
		return mProgress;
	}
}
