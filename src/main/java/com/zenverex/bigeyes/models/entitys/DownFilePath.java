package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownFilePath implements Serializable {
    private int status;
    private String fileurl = "";
    private String fileurl2 = "";
    private String msg = "";
    private String filemd5 = "";
    private String filesize = "";
    private String filename = "";
    private Pan cloudurl = new Pan();
    private ArrayList<String> filelist = new ArrayList<>();
    private ArrayList<String> filelist2 = new ArrayList<>();
    private int copyright = 0;
    private String searchname = "";
    private String searchurl = "";

    public String getSearchname() {
        return searchname;
    }

    public void setSearchname(String searchname) {
        this.searchname = searchname;
    }

    public String getSearchurl() {
        return searchurl;
    }

    public void setSearchurl(String searchurl) {
        this.searchurl = searchurl;
    }

    public int getCopyright() {
        return copyright;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    /**
     * Builds the string from ArrayList.toString, which renders "[b, c]", and strips the brackets.
     * For example, fileurl "a" with list [b, c] yields "a,b, c", and an empty list yields "a,"
     * with a trailing comma. The setter takes a list but this getter returns a String.
     */
    public String getFilelist() {
        String str = filelist.toString();
        return fileurl + "," + str.substring(1,str.length() - 1);
    }

    public void setFilelist(ArrayList<String> filelist) {
        this.filelist = filelist;
    }

    public Pan getCloudurl() {
        return cloudurl;
    }

    public void setCloudurl(Pan cloudurl) {
        this.cloudurl = cloudurl;
    }

    public String getFileurl2() {
        return fileurl2;
    }

    public void setFileurl2(String fileurl2) {
        this.fileurl2 = fileurl2;
    }

    /**
     * Same merge for fileurl2 and filelist2; for example, fileurl2 "x" with an empty list yields
     * "x,".
     */
    public String getFilelist2() {
        String str = filelist2.toString();
        return fileurl2 + "," + str.substring(1,str.length() - 1);
    }

    public void setFilelist2(ArrayList<String> filelist2) {
        this.filelist2 = filelist2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<Verify> getVerify() {
        return verify;
    }

    public void setVerify(List<Verify> verify) {
        this.verify = verify;
    }

    private List<Verify> verify;
}
