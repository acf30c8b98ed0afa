/*
 * Single callback a video screen invokes to go back.
 */
package com.zenverex.bigeyes.ui.video.media;

public interface VideoBackListener {
    void back();
}
