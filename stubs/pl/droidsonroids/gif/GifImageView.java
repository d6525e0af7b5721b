/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif). The served library decodes GIFs in a
 * native library that cannot load on the JVM, so screens with a GIF would not open under
 * Robolectric. Only the members the app calls: a GIF shows its first frame as a plain drawable and
 * the playback calls do nothing.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for GIFs; it shows its source like any ImageView.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Unlike the library's view, a GIF src here never becomes a GifDrawable.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
