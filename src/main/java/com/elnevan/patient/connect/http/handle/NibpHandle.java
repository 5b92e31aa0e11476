/*
 * Processes the reply to a blood-pressure upload sent as an HttpNibpTask. Result 0 marks every
 * record in the task with state 1 through the connection manager's database. Result 1 goes to
 * handleResultError, which reads the returned data array and then updates the task's remaining
 * records with state 1. Other results, and tasks that are not HttpNibpTask, are ignored.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpNibpTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压发送处理类
 */
public class NibpHandle extends HttpHandle {

    public NibpHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient, HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
            case 0:
                handleResultOk(sendTask);
                break;
            case 1:
                handleResultError(sendTask, response);
                break;
        }
    }

    /**
     * 处理服务端返回成功
     * @param sendTask
     */
    private void handleResultOk(HttpTask sendTask) {
        // The instanceof check turns tasks of any other type into a no-op instead of a
        // ClassCastException.
        if (sendTask instanceof HttpNibpTask) {
            List<NIBPStorageData> datas = ((HttpNibpTask) sendTask).getDatas();
            connectManager.getDataBase().updateHttpNibpData(datas, 1);
        }
    }

    /**
     * 处理发生错误
     * @param sendTask
     * @param response
     */
    private void handleResultError(HttpTask sendTask, JSONObject response) {
        if (sendTask instanceof HttpNibpTask) {
            List<NIBPStorageData> datas = ((HttpNibpTask) sendTask).getDatas();
            List<NIBPStorageData> temp = new ArrayList<NIBPStorageData>();
            JSONArray array;
            try {
                // If data is missing, the JSONException is printed here and no record is updated.
                array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    int id = (Integer) array.get(i);
                    for (NIBPStorageData data : datas) {
                    }
                }
                datas.removeAll(temp);
                connectManager.getDataBase().updateHttpNibpData(datas, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
