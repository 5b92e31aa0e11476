/*
 * Handles the server reply to a measure-plan upload. On result 0 it marks the plan as uploaded
 * through MeasurePlanManager and posts a measure_plan_upload_success event carrying the returned
 * valid value; every other result is ignored.
 */
package com.elnevan.patient.connect.http.handle;

import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传测量计划响应
 */
public class MeasurePlanHandle extends HttpHandle {

    public MeasurePlanHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        // getInt throws JSONException when result is missing, and that exception reaches the
        // caller before any branch runs.
        int result = response.getInt("result");
        L.e("measureplan","result--->"+result);
        switch (result) {
            case 0:
                //plan_id取自发送内容，没有使用服务器返回
                int plan_id = sendTask.getSendContent().getInt("id");
                // valid falls back to -1 when the reply lacks it, and that same value goes both to
                // the manager and into the event.
                int valid = response.optInt("valid",-1);
                MeasurePlanManager.getManager(null).uploadSuccessPlan(plan_id,valid);
                HandlerEvent event = new HandlerEvent("measure_plan_upload_success",0,valid);
                HandlerManager.getManager().sendEvent(event);
                break;
            default:
                break;
        }
    }

}
