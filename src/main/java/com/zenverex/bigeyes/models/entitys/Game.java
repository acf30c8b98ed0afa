/*
 * Serializable game list entry implementing IGame. It holds id, name, icon, size, package name,
 * version string and code, emulator id and short name, language, type, category, store URL and
 * download type. It also carries a DownloadStatus that is outside IGame and is null until
 * setDownloadStatus runs. Every IGame method is implemented by the matching public accessor,
 * though only setSize and getVersion_code are marked @Override.
 */
package com.zenverex.bigeyes.models.entitys;

import com.zenverex.bigeyes.unity.DownloadStatus;

public class Game implements IGame {
    /**
     * download_type, emulatorid, type and version_code are ints and read 0 when never set.
     */
    private int download_type;
    private String icon;
    private String size;
    private String package_name;
    private String version;
    private int emulatorid;
    private String gamename;
    private String language;
    private String emulatorshortname;
    private int type;
    private String storeurl;
    /**
     * gameid is a String, unlike the numeric ids elsewhere in these models such as plt_id and
     * hot_id.
     */
    private String gameid;
    private int version_code;
    private String gamecategory;
    /**
     * Plain state kept beside the other fields; the accessors only read and write it.
     */
    private DownloadStatus downloadStatus;

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownload_type() {
        return download_type;
    }

    public void setDownload_type(int download_type) {
        this.download_type = download_type;
    }

    public String getStoreurl() {
        return storeurl;
    }

    public void setStoreurl(String storeurl) {
        this.storeurl = storeurl;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    /**
     * setSize is the only setter in IGame, so code holding just an IGame can still rewrite size.
     */
    @Override
    public void setSize(String size) {
        this.size = size;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getEmulatorid() {
        return emulatorid;
    }

    public void setEmulatorid(int emulatorid) {
        this.emulatorid = emulatorid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEmulatorshortname() {
        return emulatorshortname;
    }

    public void setEmulatorshortname(String emulatorshortname) {
        this.emulatorshortname = emulatorshortname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The int version_code sits beside the version String; nothing here keeps the two in step.
     */
    @Override
    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getGamecategory() {
        return gamecategory;
    }

    public void setGamecategory(String gamecategory) {
        this.gamecategory = gamecategory;
    }
}
