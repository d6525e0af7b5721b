/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif). The served library decodes GIFs in a
 * native library that cannot load on the JVM, so screens with a GIF would not open under
 * Robolectric. Only the members the app calls: a GIF shows its first frame as a plain drawable and
 * the playback calls do nothing.
 */
package pl.droidsonroids.gif;

/**
 * Told when a GIF finishes a loop; a still frame never does.
 */
public interface AnimationListener {

    void onAnimationCompleted(int loopNumber);
}
