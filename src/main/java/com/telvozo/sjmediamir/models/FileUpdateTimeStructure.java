package com.telvozo.sjmediamir.models;

/**
 * One row of the UpdateTimes table: the file name joined with its folder, the local and server
 * update times, the server file size and the locality flag.
 */
public class FileUpdateTimeStructure {

    private String fileName;
    /**
     * Both times are kept as text exactly as stored and are not parsed here.
     */
    private String updateTime;
    private String serverUpdateTime;
    /**
     * Boxed, so null can stand for a size the server has not given.
     */
    private Long serverFileSize;
    /**
     * An int flag as the table stores it, not a boolean.
     */
    private int local;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setServerUpdateTime(String serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public Long getServerFileSize() {
        return serverFileSize;
    }

    public void setServerFileSize(Long serverFileSize) {
        this.serverFileSize = serverFileSize;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }
}
