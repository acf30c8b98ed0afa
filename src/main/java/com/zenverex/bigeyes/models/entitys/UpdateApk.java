/*
 * Serializable description of an app upgrade. It holds a new version string, force and
 * upgrade_type ints, a path, a message, a time, a status, an md5file string, a file list and a
 * long size. Every field has a plain getter and setter. md5file starts as an empty string, while
 * the other Strings start null and the numbers start at 0.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class UpdateApk implements Serializable {
    private String new_version;
    /**
     * force and upgrade_type are ints, not booleans or enums, and nothing here limits their
     * values.
     */
    private int force;
    private int upgrade_type;
    private String path;
    private String upgrade_msg;
    private String upgrade_time;
    /**
     * status is a String here, whereas DownFilePath keeps its status as an int.
     */
    private String status;
    private String md5file = "";
    /**
     * Unlike DownFilePath, filelist here is a single String returned unchanged, with no joining.
     */
    private String filelist;
    /**
     * size is a long, so it can hold values beyond Integer.MAX_VALUE.
     */
    private long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5file() {
        return md5file;
    }

    public void setMd5file(String md5file) {
        this.md5file = md5file;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getUpgrade_type() {
        return upgrade_type;
    }

    public void setUpgrade_type(int upgrade_type) {
        this.upgrade_type = upgrade_type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpgrade_msg() {
        return upgrade_msg;
    }

    public void setUpgrade_msg(String upgrade_msg) {
        this.upgrade_msg = upgrade_msg;
    }

    public String getUpgrade_time() {
        return upgrade_time;
    }

    public void setUpgrade_time(String upgrade_time) {
        this.upgrade_time = upgrade_time;
    }

    public String getFilelist() {
        return filelist;
    }

    public void setFilelist(String filelist) {
        this.filelist = filelist;
    }
}
