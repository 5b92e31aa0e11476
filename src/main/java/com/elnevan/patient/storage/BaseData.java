/*
 * Base for stored measurements, keeping the measurement time, the source data and attached service
 * info. Instances sort newest first by time.
 */
package com.elnevan.patient.storage;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.ServiceInfoModel;
import com.elnevan.patient.measure.IData;

import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class BaseData<T extends IData> implements Comparable<BaseData> {
    protected long measuretime;
    protected T data;
    protected List<ServiceInfoModel> models;

    public BaseData() {
    }

    /**
     * Copies the time once, so sorting uses this field rather than the data object.
     */
    public BaseData(T data) {
        this.data = data;
        measuretime = data.getMeasureTime();
    }

    @Override
    public int compareTo(BaseData other) {
        return this.measuretime > other.measuretime ? -1 : this.measuretime == other.measuretime ? 0 : 1;
    }

    public long getMeasuretime() {
        return measuretime;
    }

    public void setMeasuretime(long measuretime) {
        this.measuretime = measuretime;
    }

    public List<ServiceInfoModel> getModels() {
        return models;
    }

    public void setModels(List<ServiceInfoModel> models) {
        this.models = models;
    }

    /**
     * An empty list gives the no-service text. Otherwise each entry's content is followed by a
     * newline, so two entries give "a\nb\n".
     */
    public String getInfo() {
        if (models.size() == 0) {
            return DfthMonitorApplication.getStringRes(R.string.noserviceinfo);
        } else {
            String str = "";
            for (ServiceInfoModel model : models) {
                str += model.getInfoContent() + "\n";
            }
            return str;
        }
    }
}
