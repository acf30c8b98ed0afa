/*
 * Declares what a video view needs from a media controller: binding a player, anchoring, enabling,
 * showing, querying and hiding it.
 */
package com.zenverex.bigeyes.ui.video.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show(int timeout);

    boolean isShowing();

    void hide();

    void showOnce(View view);

    void show();
}
