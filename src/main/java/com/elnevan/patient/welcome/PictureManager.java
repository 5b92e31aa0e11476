/*
 * Shows the picture stored for a type and position in an ImageView, then refreshes it from the
 * server. Each display call first reads the row valid at the current time from DataBaseImple and
 * draws its cached file or the fallback resource, unless disPlayAfter defers drawing. It then runs
 * a PictureGetTask, which posts a request and, depending on the JSON result code, downloads
 * missing files through PictureDownloadTask and hands a model to end. PictureDownloadTask writes
 * the file under PictureConst paths and stores that path back in the database, so later lookups
 * find it.
 */
package com.elnevan.patient.welcome;

import android.content.Context;
import android.widget.ImageView;

import com.elrinex.tkecg.util.IOUtils;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.RequestString;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.thread.RunableExecutor;
import com.elnevan.patient.thread.ViewRunnable;
import com.elnevan.patient.welcome.constant.PictureConst;
import com.elnevan.patient.welcome.db.DataBaseImple;
import com.elnevan.patient.welcome.model.PictureModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Single instance made by init; the first context passed is the one kept.
 */
public class PictureManager implements PictureItemInterface {
    private static PictureManager sInstance;
    private Context mContext;

    private PictureManager(Context context) {
        this.mContext = context;
    }

    public static void init(Context context) {
        // Only the first call builds the instance; later calls, even with another context, leave
        // it unchanged.
        if (sInstance == null) {
            sInstance = new PictureManager(context);
        }
    }

    @Override
    public void displayItemIconByType(ImageView imageView, int type, int position, int reqResID) {
        // Delegates with disPlayAfter false, so the cached or fallback image is drawn at once.
        displayItemIconByType(imageView, type, position, reqResID, false);
    }

    @Override
    public void displayItemIconByTypeSync(ImageView imageView, int type, int position, int reqResID) {
        // Delegates with disPlayAfter false, drawing immediately before the Sync task runs.
        displayItemIconByTypeSync(imageView, type, position, reqResID, false);
    }

    @Override
    public void displayItemIconByType(final ImageView imageView, final int type, final int position, final int reqResID, boolean disPlayAfter) {
        // When drawing is not deferred, show what is on disk now: the cached file if the row's
        // local path exists, otherwise reqResID, so the view has an image before the request
        // starts.
        if (!disPlayAfter) {
            PictureModel localModel = DataBaseImple.getDatabase().getPictureModels(System.currentTimeMillis(), type, position);
            if (PictureConst.checkPictureLocalIsExists(localModel)) {
                DisplayUtils.displayHaveCacheFileImage(imageView, localModel.getLocalPath());
            } else {
                DisplayUtils.displayHaveCacheResImage(imageView, reqResID);
            }
        }
        // The final false marks the non-Sync path, so endProgress uses the plain DisplayUtils
        // calls.
        PictureGetTask task = new PictureGetTask(imageView, type, position, reqResID, disPlayAfter, false);
        RunableExecutor exec = new RunableExecutor(task);
        exec.executor(task);
    }

    @Override
    public void displayItemIconByTypeSync(final ImageView imageView, final int type, final int position, final int reqResID, boolean disPlayAfter) {
        if (!disPlayAfter) {
            PictureModel localModel = DataBaseImple.getDatabase().getPictureModels(System.currentTimeMillis(), type, position);
            if (PictureConst.checkPictureLocalIsExists(localModel)) {
                DisplayUtils.displayHaveCacheFileImage(imageView, localModel.getLocalPath());
            } else {
                DisplayUtils.displayHaveCacheResImage(imageView, reqResID);
            }
        }
        // Differs from the non-Sync method only in passing isSyncDisPlay true, which switches
        // endProgress to the Sync display calls.
        PictureGetTask task = new PictureGetTask(imageView, type, position, reqResID, disPlayAfter, true);
        RunableExecutor exec = new RunableExecutor(task);
        exec.executor(task);
    }


    /**
     * Fetches picture data for one type and position from the server, downloads files it needs and
     * passes the model to show to end; disPlayAfter and isSyncDisPlay only affect endProgress.
     */
    final class PictureGetTask extends ViewRunnable implements RunableExecutor.PublishListener {
        private final ImageView imageView;
        private final int type;
        private final int position;
        private final int reqResID;
        private boolean disPlayAfter;
        private boolean isSyncDisPlay;

        public PictureGetTask(ImageView imageView, int type, int position, int reqResID, boolean disPlayAfter, boolean isSyncDisPlay) {
            this.imageView = imageView;
            this.type = type;
            this.position = position;
            this.reqResID = reqResID;
            this.disPlayAfter = disPlayAfter;
            this.isSyncDisPlay = isSyncDisPlay;
        }

        private String getParam(PictureModel model) {
            RequestString requestString = new RequestString();
            return requestString.toString();
        }

        @Override
        public void run() {
            // The row valid at this moment is read again because it is what end receives when the
            // server answers result 1.
            PictureModel localPictureModel = DataBaseImple.getDatabase().getPictureModels(System.currentTimeMillis(), type, position);
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts are both 30000 ms, so a stalled server ends the attempt
            // after about 30 seconds at each stage.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpRequest = new HttpPost(HttpUtils.getBaseURL() + "?" + getParam(localPictureModel));
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                int code = httpResponse.getStatusLine().getStatusCode();
                // Only a 200 response is parsed; for other status codes, and for result codes
                // other than 0 and 1, end is not called.
                if (code == 200) {
                    String rev = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject jsonObject = new JSONObject(rev);
                    // optInt yields 0 when the key is missing or not numeric, which selects the
                    // result 0 branch.
                    int result = jsonObject.optInt("result");
                    RunableExecutor exec = new RunableExecutor(null);
                    // Result 0: each model in modelList gets its own download task run through
                    // excecutorSync in turn, then the entry at index position is handed to end.
                    if (result == 0) {
                        List<PictureModel> modelList = new ArrayList<PictureModel>();
                        for (PictureModel model : modelList) {
                            PictureDownloadTask task = new PictureDownloadTask(model);
                            exec.excecutorSync(task);
                        }
                        end(modelList.get(position));
                    } else if (result == 1) {
                        if (localPictureModel != null) {
                            if (!PictureConst.checkPictureLocalIsExists(localPictureModel)) {
                                PictureDownloadTask task = new PictureDownloadTask(localPictureModel);
                                exec.excecutorSync(task);
                            }
                        }
                        end(localPictureModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Aborting releases the request's connection, and closing expired connections
                // trims the client's pool whether or not the call succeeded.
                httpRequest.abort();
                httpClient.getConnectionManager().closeExpiredConnections();
            }
        }

        @Override
        public void onProgress(int num) {

        }

        @Override
        public void endProgress(Object result) {
            PictureModel model = (PictureModel) result;
            if (disPlayAfter) {
                if (model != null) {
                    if (PictureConst.checkPictureLocalIsExists(model)) {
                        if (isSyncDisPlay) {
                            DisplayUtils.displayHaveCacheFileImageSync(imageView, model.getLocalPath());
                        } else {
                            DisplayUtils.displayHaveCacheFileImage(imageView, model.getLocalPath());
                        }
                    } else {
                        if (isSyncDisPlay) {
                            DisplayUtils.displayHaveCacheResImageSync(imageView, reqResID);
                        } else {
                            DisplayUtils.displayHaveCacheResImage(imageView, reqResID);
                        }
                    }
                    return;
                } else {
                    if (isSyncDisPlay) {
                        DisplayUtils.displayHaveCacheResImageSync(imageView, reqResID);
                    } else {
                        DisplayUtils.displayHaveCacheResImage(imageView, reqResID);
                    }
                }
                return;
            }
        }
    }

    /**
     * Downloads one model's urlPath into a new file from PictureConst.createPictureItem and
     * records the file's path in the database row with the model's id.
     */
    final class PictureDownloadTask extends ViewRunnable implements RunableExecutor.PublishListener {
        final PictureModel mModel;

        public PictureDownloadTask(PictureModel model) {
            this.mModel = model;
        }

        @Override
        public void run() {
            // Reports progress 0 before any network work starts.
            publishProgress(0);
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            File localFile = null;
            try {
                localFile = PictureConst.createPictureItem(mModel);
                URL url = new URL(mModel.getUrlPath());
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // Caches are disabled so the bytes come from the server rather than an HTTP cache.
                conn.setUseCaches(false);
                conn.connect();
                is = conn.getInputStream();
                fos = new FileOutputStream(localFile);
                FileUtils.copyFile(is, fos);
                // The path is set only after the copy completes, so the stored path points at a
                // full file.
                mModel.setLocalPath(localFile.getAbsolutePath());
                DataBaseImple.getDatabase().updatePictureLocalPath(mModel);
            } catch (Throwable e) {
                e.printStackTrace();
                if (localFile != null) {
                    localFile.delete();
                }
            } finally {
                // Streams and connection are released on every path, and end(null) is called
                // whether the download worked or not, so this result does not tell success from
                // failure.
                IOUtils.close(is);
                IOUtils.close(fos);
                if (conn != null) {
                    conn.disconnect();
                }
                end(null);
            }
        }

        @Override
        public void onProgress(int num) {

        }

        @Override
        public void endProgress(Object result) {

        }
    }
}
