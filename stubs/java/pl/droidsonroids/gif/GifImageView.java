/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView. The served library needs
 * its Android-only native decoder; this one is a plain ImageView, so a GIF resource shows as the
 * still image the platform decodes from it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
