/*
 * Read-only mode entry with an icon address and a description. Nothing in the class sets them.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class Mode implements Serializable {

    private String mode_icon_url;
    private String mode_desc;

    public String getMode_icon_url() {
        return mode_icon_url;
    }

    public String getMode_desc() {
        return mode_desc;
    }
}
