/*
 * Event carrying a path string, readable through the public field or through getPath.
 */
package com.zenverex.bigeyes.evnets;

public class SdcardChangeEvent {

    /**
     * The field is public and not final, so code holding the event can replace the path after
     * construction.
     */
    public String path;

    public SdcardChangeEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
