/*
 * Read-only record of one earlier app version: its name, description, id and numeric code. No
 * setters exist, so the fields are filled from outside the class.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class HistoryVersion implements Serializable {

    private String version;
    private String version_desc;
    private String version_id;
    private int version_code;

    public String getVersion() {
        return version;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public String getVersion_id() {
        return version_id;
    }

    public int getVersion_code() {
        return version_code;
    }
}
