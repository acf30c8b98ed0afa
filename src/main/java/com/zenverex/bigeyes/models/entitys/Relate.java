/*
 * Serializable record with gameid, gamename, orgname, icon and emulatorshortname strings. Each
 * starts as an empty string and has only a getter, so nothing in this class changes the values
 * after construction.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class Relate implements Serializable {
    private String gameid = "";
    private String gamename = "";
    private String orgname = "";
    private String icon = "";
    private String emulatorshortname = "";

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getIcon() {
        return icon;
    }

    public String getEmulatorshortname() {
        return emulatorshortname;
    }
}
