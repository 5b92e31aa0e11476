/*
 * Posts the JSON content as a form field named data, using the manager's cookies, and on success
 * may chain a second request for the same medication id. doPost retries by recursion on sendCount.
 * When the parser returns -1, it logs in and posts once more; an HTTP error or an exception sets
 * sendCount to 3, so the next recursive call returns 11. sendCheckAgain builds the follow-up task
 * through SendTaskManager and runs its doPost inline on the same manager.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.connect.SendTaskManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpEvalMedicationTask extends HttpUrlTask {
    private final int mMedicationId;

    public HttpEvalMedicationTask(final String taskType,
                                  final JSONObject sendContent,
                                  final String sendUrl,
                                  final int medicationId) {
        super(taskType, sendContent, sendUrl);
        mMedicationId = medicationId;
    }

    public HttpEvalMedicationTask(final String taskType,
                                  final JSONObject sendContent,
                                  final String sendUrl,
                                  final boolean isFailHandle,
                                  final String handleContent,
                                  final int medicationId) {
        super(taskType, sendContent, sendUrl, isFailHandle, handleContent);
        mMedicationId = medicationId;
    }

    @Override
    protected int doPost() {
        int resultCode;
        // sendCount is the retry budget: at 3 or more the method returns 11 without any network
        // call.
        if (sendCount < 3) {
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 30 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(sendUrl);

            // Reuses the session cookies held by the manager; without a store the client starts
            // with none.
            if (manager.getCookieStore() != null) {
                httpclient.setCookieStore(manager.getCookieStore());
            }

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("data", sendContent.toString()));

                HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                httpPost.setEntity(entity);

                HttpResponse response = httpclient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    String rev = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(rev);
                    // For a login task the parser's return value is ignored: message 15 is posted
                    // and 10 is returned.
                    if (getTaskType().equals("login")) {
                        handler.sendEmptyMessage(15);
                        new HttpJsonDataParser(manager).parse(jsonObject, httpclient, this);
                        resultCode = 10;
                    } else {
                        int resultType = new HttpJsonDataParser(manager).parse(jsonObject, httpclient, this);
                        // A -1 from the parser leads to super.login(). A result of 10 counts one
                        // attempt and posts again, and 13 is returned as is. Anything else is
                        // thrown into the catch below, which ends in 11.
                        if (resultType == -1) {
                            resultType = super.login();
                            if (resultType == 10) {
                                sendCount++;
                                resultCode = doPost();
                            } else if (resultType == 13) {
                                resultCode = 13;
                            } else {
                                throw new Exception();
                            }
                        } else {
                            // The follow-up's own result is discarded, so this path returns 10
                            // whatever the chained request did.
                            sendCheckAgain(resultType);
                            handler.sendEmptyMessage(15);

                            resultCode = 10;
                        }
                    }
                } else {
                    // A non-200 status is not retried: forcing sendCount to 3 makes the recursive
                    // call return 11.
                    sendCount = 3;
                    resultCode = doPost();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendCount = 3;
                resultCode = doPost();
            } finally {
                // Runs after every attempt, including ones that recursed, so each attempt's
                // request is aborted and expired connections are closed.
                httpPost.abort();
                httpclient.getConnectionManager().closeExpiredConnections();
            }
        } else {
            resultCode = 11;
        }

        return resultCode;
    }

    /**
     * praise_task and medication_review_task chain task 24 with 0, 10 and the id;
     * medication_reviews chains task 23 with the id as text. Any other type returns the incoming
     * code unchanged. The follow-up is given this manager, so its doPost runs synchronously with
     * the same cookies.
     */
    private int sendCheckAgain(int resultCode) {
        if (getTaskType().equals("praise_task")
                || getTaskType().equals("medication_review_task")) {
            int[] temp = {0, 10, mMedicationId};
            SendTaskManager sendTaskManager = SendTaskManager.getInstance(null);
            HttpUrlTask task = (HttpUrlTask) sendTaskManager.sendTask(24, temp);
            task.manager = manager;
            resultCode = task.doPost();
        } else if (getTaskType().equals("medication_reviews")) {
            String message = "" + mMedicationId;
            SendTaskManager sendTaskManager = SendTaskManager.getInstance(null);
            HttpUrlTask task = (HttpUrlTask) sendTaskManager.sendTask(23, message);
            task.manager = manager;
            resultCode = task.doPost();
        }
        return resultCode;
    }
}
