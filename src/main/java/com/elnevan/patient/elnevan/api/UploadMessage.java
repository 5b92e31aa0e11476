/*
 * Plain holder tying an advice id and item type to a local file path and an uploaded flag; the
 * constructor sets all four fields and setters can change them.
 */
package com.elnevan.patient.elnevan.api;

public class UploadMessage {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without the setters.
     */
    boolean isUpload;
    int aid;
    int itemType;
    String localPath;

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public UploadMessage(int aid, int itemType, String localPath, boolean isUpload) {
        this.aid = aid;
        this.itemType = itemType;
        this.localPath = localPath;
        this.isUpload = isUpload;
    }
}
