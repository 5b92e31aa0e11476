/*
 * Wraps a list of blood-pressure readings with a type byte. It turns them into either an update
 * event or a result event, and copies them into storage records. updataEvent sends
 * nibp_data_update for pressure data. Any other type goes through sendResultEvent, whose
 * data_result_event ResultManager turns into a result screen. storage copies each reading's fields
 * into a NIBPStorageData and adds it to a store created with the construction time. The remaining
 * interface methods return 0 or null.
 */
package com.elnevan.patient.measure.nibp;

import com.elnevan.patient.api.BpData;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.ECGProcessor;
import com.elnevan.patient.measure.ecg.WaveData;
import com.elnevan.patient.storage.IDataStorage;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.storage.nibp.NIBPDataStorage;

import java.util.List;

public class NibpData implements IData<List<BpData>> {



    /**
     * Type codes that updataEvent checks. Only Nibp_Press is tested directly.
     */
    public final static byte Nibp_Result = 0x0a;

    public final static byte Nibp_Press = 0x0b;

    private byte type;

    private List<BpData> data;

    private NIBPDataStorage dataStorage;
    public NibpData(byte type) {
        this.type = type;
        // The store is keyed by the moment this object is built, not by any reading's time.
        dataStorage = new NIBPDataStorage(System.currentTimeMillis());
    }

    @Override
    public void updataEvent() {
        // Any type other than Nibp_Press takes the result path, including unknown bytes.
        if(type == Nibp_Press){
            HandlerEvent event = new HandlerEvent("nibp_data_update", 0 , this);
            HandlerManager.getManager().sendEvent(event);
        }else{

            sendResultEvent();
        }
    }

    @Override
    public void processTask() {

    }

    @Override
    public void sendResultEvent() {
        HandlerEvent handlerEvent = new HandlerEvent("data_result_event",0, this);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }

    public void setData(List<BpData> data) {
        this.data = data;
    }

    public List<BpData> getData() {
        return data;
    }

    @Override
    public void storage() {
        // setData must be called with a non-null list first, or this loop throws. An empty list
        // stores nothing.
        for(BpData bd : data){
            NIBPStorageData  nsd = new NIBPStorageData();
            nsd.setBeat(bd.getBeat());
            nsd.setSsy(bd.getSsy());
            nsd.setSzy(bd.getSzy());
            nsd.setPlan_id(bd.getPlan_id());
            nsd.setIsSingle(bd.getIsSingle());
            nsd.setMeasureTime(bd.getMeasureTime());
            nsd.setPost_id(bd.getPost_id());
            nsd.setUser_id(bd.getUser_id());
            dataStorage.addItem(nsd);
        }
    }

    public byte getType() {
        return type;
    }

    @Override
    public int get_hr() {
        return 0;
    }

    @Override
    public byte[] getResultBuffer() {
        return null;
    }

    @Override
    public void setProcessor(ECGProcessor processor) {

    }

    @Override
    public ECGProcessor getProcessor() {
        return null;
    }

    @Override
    public IDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public WaveData getWaveData() {
        return null;
    }

    @Override
    public long getEndTime() {
        return 0;
    }

    @Override
    public long getMeasureTime() {
        return 0;
    }

    @Override
    public IData<List<BpData>> cloneSelf() {
        // Returns this same object, so a "clone" shares the reading list with the original.
        return this;
    }
}
