/*
 * Tracks the blood-pressure device's status from handler events and pushes it to bound listeners.
 * The constructor subscribes to four event names. notifyView maps each event to a status, but
 * connection events count only when their data names the expected device. change then passes the
 * current status to every bound listener. change runs after every event, including ones that left
 * the status unchanged. stop only empties the listener list.
 */
package com.elnevan.patient.measure.nibp;

import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压设备状态
 */
public class NIBPDeviceStatusChange implements DeviceStatusChange.MeasureBind,NotifyInterface{

    /**
     * NIBP 设备状态监听
     */
    private List<DeviceStatusChange> changes = new ArrayList<DeviceStatusChange>();


    /**
     * Stays DISCONNECTED until a connect event carrying the matching device name arrives.
     */
    private DeviceStatusChange.DeviceStatus deviceStatus = DeviceStatusChange.DeviceStatus.DISCONNECTED;

    public NIBPDeviceStatusChange() {
        HandlerManager.getManager().addEventListener(this, "bluetooth_conntected");
        HandlerManager.getManager().addEventListener(this, "bluetooth_disconntected");
        HandlerManager.getManager().addEventListener(this, "nibp_measure_stop");
        HandlerManager.getManager().addEventListener(this, "nibp_measure_start");
    }

    @Override
    public void bind(DeviceStatusChange listener) {
        // Null and duplicate listeners are ignored, so each listener is told of a change once.
        if(listener != null&&!changes.contains(listener)) {
            changes.add(listener);
        }
    }

    @Override
    public void unBind(DeviceStatusChange listener) {
        if(listener != null && changes.contains(listener)) {
            changes.remove(listener);
        }
    }

    @Override
    public DeviceStatusChange.DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void change(DeviceStatusChange.DeviceStatus status) {
        for(DeviceStatusChange i : changes) {
            if(i != null) {
                i.change(status);
            }
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {

        String eventName = event.getEventName();

        if(eventName.equals("bluetooth_conntected")) {
            // The data is cast to String, so a connection event must carry a non-null String or
            // this throws. Other device names leave the status unchanged.
            if(((String)event.getData()).equals("TKBP-H01")) {
                deviceStatus = DeviceStatusChange.DeviceStatus.CONNECTED;
            }
        }else if(eventName.equals("bluetooth_disconntected")) {
            if(((String)event.getData()).equals("TKBP-H01")) {
                deviceStatus = DeviceStatusChange.DeviceStatus.DISCONNECTED;
            }
        }else if(eventName.equals("nibp_measure_start")) {
            deviceStatus = DeviceStatusChange.DeviceStatus.START;
        }else if(eventName.equals("nibp_measure_stop")) {
            // The toast appears only when the stop event carries a String. The instanceof check
            // already rules out null.
            if(event.getData() != null && event.getData() instanceof String) {
                Toast.makeText(null, (String)event.getData());
            }
            deviceStatus = DeviceStatusChange.DeviceStatus.STOP;
        }
        // Runs for every subscribed event. A connect event for another device therefore re-sends
        // the old status.
        change(deviceStatus);
        return false;
    }

    @Override
    public void stop() {
        changes.clear();
    }


}
