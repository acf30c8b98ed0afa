/*
 * Serializable record of a game with its file details: id, icon, size, package and game names,
 * emulator type, description, file name and path, play time, a download id and several int flags.
 * String fields start empty and the longs start at 0. The flags is_pk, is_ol, is_handle, vr and
 * max start at -1, and isplay starts at 0. Equality is defined twice: equals(Object) and hashCode
 * use gameid only, while the equals(MyGame) overload compares filePath and fileName.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class MyGame implements Serializable {
    private String gameid = "";
    private String icon = "";
    private String size = "";
    private String package_name = "";
    private String gamename = "";
    private String emulatorType = "";
    private String description = "";
    private String fileName = "";
    private String filePath = "";
    private long playtime = 0;
    private long downloadId = 0;
    private int isplay = 0;
    /**
     * The flags use -1 as their initial value, which is distinct from both 0 and 1.
     */
    private int is_pk = -1;
    private int is_ol = -1;
    private int is_handle = -1;

    private int vr = -1;
    private int max = -1;

    /**
     * Maps a stored 0 to -1, so an explicit 0 reads the same as the -1 default. For example,
     * setMax(0) then getMax() returns -1, while setMax(4) returns 4.
     */
    public int getMax() {
        return max == 0 ? -1 : max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getIs_pk() {
        return is_pk;
    }

    public void setIs_pk(int is_pk) {
        this.is_pk = is_pk;
    }

    public int getIs_ol() {
        return is_ol;
    }

    public int getVr() {
        return vr;
    }

    public void setVr(int vr) {
        this.vr = vr;
    }

    public void setIs_ol(int is_ol) {
        this.is_ol = is_ol;
    }

    public int getIsplay() {
        return isplay;
    }

    public void setIsplay(int isplay) {
        this.isplay = isplay;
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

    public void setSize(String size) {
        this.size = size;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getEmulatorType() {
        return emulatorType;
    }

    public void setEmulatorType(String emulatorType) {
        this.emulatorType = emulatorType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getPlaytime() {
        return playtime;
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * This is an overload, not an override, and Java picks it at compile time when the argument's
     * static type is MyGame. So a.equals(b) with two MyGame variables compares path and name,
     * while collections calling equals(Object) compare gameid. It throws NullPointerException if
     * myGame is null or if this object's filePath is null.
     */
    public boolean equals(MyGame myGame) {
        return (this.filePath.equals(myGame.getFilePath()))
                && (this.fileName.equals(myGame.getFileName()));
    }

    public int getIs_handle() {
        return is_handle;
    }

    public void setIs_handle(int is_handle) {
        this.is_handle = is_handle;
    }

    /**
     * True only when o is a MyGame with the same gameid; null or another type gives false. If o's
     * gameid is null the call throws NullPointerException. MyGame.this is simply this.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MyGame && ((MyGame) o).getGameid().equals(MyGame.this.getGameid())) {
            return true;
        }
        return false;
    }

    /**
     * Hashes gameid alone to match equals(Object) and returns 0 for a null gameid. For example,
     * two entries with gameid "42" share a hash and count as one element in a HashSet.
     */
    @Override
    public int hashCode() {
        return gameid == null ? 0 : gameid.hashCode();
    }
}
