/*
 * Base for data producers that adds start and stop to IModel.
 */
package com.elnevan.patient.measure.ecg;

import com.elnevan.patient.api.IModel;

/**
 * 数据生产者基类
 */
public abstract class IAcquisition extends IModel {
    public abstract void start();

    public abstract void stop();
}
