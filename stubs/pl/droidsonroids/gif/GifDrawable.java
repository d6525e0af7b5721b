/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif). The served library decodes GIFs in a
 * native library that cannot load on the JVM, so screens with a GIF would not open under
 * Robolectric. Only the members the app calls: a GIF shows its first frame as a plain drawable and
 * the playback calls do nothing.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * The first frame of a GIF resource, as a still bitmap.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
    }

    /**
     * Always false, even after start; the library's drawable reports true while it animates.
     */
    public boolean isPlaying() {
        return false;
    }

    public void setLoopCount(int loopCount) {
    }

    public void seekToFrame(int frameIndex) {
    }

    public int getNumberOfFrames() {
        return 1;
    }

    public int getCurrentFrameIndex() {
        return 0;
    }

    public void addAnimationListener(AnimationListener listener) {
    }
}
