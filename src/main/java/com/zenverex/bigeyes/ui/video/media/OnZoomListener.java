/*
 * Callback for zooming in or out, flagging whether the user caused it.
 */
package com.zenverex.bigeyes.ui.video.media;

public interface OnZoomListener {
    public abstract void onZoomOut(boolean fromUser);

    public abstract void onZoomIn(boolean fromUser);



}
