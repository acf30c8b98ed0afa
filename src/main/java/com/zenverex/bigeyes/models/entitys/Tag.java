/*
 * Read-only tag with an id and a display name. Nothing in the class sets them.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class Tag implements Serializable {

    private String tag_id;
    private String tag_name;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
