/*
 * Plain data holder pairing a service time value with its text content, with a getter and setter
 * for each.
 */
package com.elnevan.patient.api;

public class ServiceInfoModel {
    private long serviceTime;
    private String infoContent;

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

}
