/*
 * Serializable full detail record for one game, implementing IGame. It has the same core fields as
 * Game, plus a description, a list of screens, a download count and a category. It also holds
 * plt_name, opt_name and dev_name strings, review text, evaluation and video URLs, update time,
 * version notes, mode and tag lists, and a share URL and content. Like Game, it carries a
 * DownloadStatus outside IGame. Accessors are plain field reads and writes, and every reference
 * field, lists included, starts null.
 */
package com.zenverex.bigeyes.models.entitys;

import com.zenverex.bigeyes.unity.DownloadStatus;

import java.util.List;

public class GameDetail implements IGame {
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
    private String gameid;
    /**
     * downloadcount is an int, so it reads 0 when never set and cannot exceed Integer.MAX_VALUE.
     */
    private int downloadcount;
    private String gamedesc;
    /**
     * screens is stored and returned by reference, so changes a caller makes to the returned list
     * show up in this object.
     */
    private List<String> screens;
    private String category;
    private String plt_name;
    private String opt_name;
    private String dev_name;
    private String review;
    private String evaluate_url;
    private String video_url;
    /**
     * Separate from the IGame fields and null until setDownloadStatus runs; nothing here derives
     * it from the other fields.
     */
    private DownloadStatus downloadStatus;
    private String storeurl;
    private int version_code;
    /**
     * updatetime is kept as a raw string; no date parsing happens in this class.
     */
    private String updatetime;
    private String version_desc;
    /**
     * mode_node and tag_node are lists of Mode and Tag entries, stored by reference and null until
     * set.
     */
    private List<Mode> mode_node;
    private List<Tag> tag_node;
    /**
     * share_url and share_content are kept as separate strings and are never combined here.
     */
    private String share_url;
    private String share_content;

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public List<Mode> getMode_node() {
        return mode_node;
    }

    public void setMode_node(List<Mode> mode_node) {
        this.mode_node = mode_node;
    }

    public List<Tag> getTag_node() {
        return tag_node;
    }

    public void setTag_node(List<Tag> tag_node) {
        this.tag_node = tag_node;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getEvaluate_url() {
        return evaluate_url;
    }

    public void setEvaluate_url(String evaluate_url) {
        this.evaluate_url = evaluate_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * The accessors for storeurl, download_type and version_code sit out of order but work like
     * the rest, as direct field access.
     */
    public void setStoreurl(String storeurl) {
        this.storeurl = storeurl;
    }

    public void setDownload_type(int download_type) {
        this.download_type = download_type;
    }

    public int getVersion_code() {
        return version_code;
    }

    public int getDownload_type() {
        return download_type;
    }

    public String getStoreurl() {
        return storeurl;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    /**
     * Same role as in Game: a status held beside the record and left out of IGame.
     */
    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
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
     * setSize is required by IGame, so code typed as IGame can overwrite the size of a detail
     * record too.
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

    public String getGamedesc() {
        return gamedesc;
    }

    public void setGamedesc(String gamedesc) {
        this.gamedesc = gamedesc;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public List<String> getScreens() {
        return screens;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public String getEmulatorshortname() {
        return emulatorshortname;
    }

    public void setEmulatorshortname(String emulatorshortname) {
        this.emulatorshortname = emulatorshortname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getOpt_name() {
        return opt_name;
    }

    public void setOpt_name(String opt_name) {
        this.opt_name = opt_name;
    }

    public String getPlt_name() {
        return plt_name;
    }

    public void setPlt_name(String plt_name) {
        this.plt_name = plt_name;
    }
}
