/*
 * Serializable record of a verify string, a long size and a path, with getters only. DownFilePath
 * holds a list of these.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public class Verify implements Serializable {
    private String verify;
    private long size;
    private String path;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getVerify() {
        return verify;
    }
}
