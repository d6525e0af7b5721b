/*
 * Starts the game twice under Robolectric and records what the main menu shows each time. main
 * runs the single test through JUnitCore, so the class works as a plain program. start launches
 * from the launcher, captures the screen, quits, then launches again, so the second capture shows
 * the game the first start saved. show walks the window's decor view with the recursive print to
 * build an indented text tree. It then draws the same view into a bitmap and writes it out as a
 * PNG.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): starts the program from its launcher under Robolectric on a fresh
 * install, prints the main menu's view tree and saves it as target/start-screen.png, then leaves
 * the game and starts it again over the saved game (target/second-start-screen.png). Run it with
 * mvn -q test-compile exec:java -Dexec.mainClass=com.garvavo.alternativehistory20tgcentury.premium.StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class StartProgram {

    public static void main(String[] args) {
        // Runs the test class as a program and sends each failure's stack trace to stderr. The
        // exit status is 0 only when every test passed, so a shell or build step can check it.
        Result result = JUnitCore.runClasses(StartProgram.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        System.out.println("First start (fresh install):");
        MainActivity first = GameTestSupport.startFromLauncher();
        show(first, "start-screen.png");
        // Quitting first matters: the second start must find the game the first start saved, not a
        // fresh install.
        GameTestSupport.quit(first);
        System.out.println("Second start (over the saved game):");
        show(GameTestSupport.startFromLauncher(), "second-start-screen.png");
    }

    /** Prints the main menu's view tree and draws its window into a PNG in the output folder. */
    private static void show(MainActivity main, String name) throws IOException {
        View root = main.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        print(root, "", tree);
        System.out.println(tree);

        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw, so the view must already be measured and laid out here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from the startScreens system property and falls back to target,
        // relative to the working directory.
        File png = new File(System.getProperty("startScreens", "target"), name);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu saved to " + png.getAbsolutePath());
    }

    /** One line per shown view: type, id, bounds and, for a text view, its text. */
    private static void print(View view, String indent, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree, so the dump lists
        // only what can be on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry makes the lookup throw, and the raw number is
                // printed instead.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        // Values are pixels at xxhdpi, which is 3 per dp. A view filling the configured 360dp by
        // 640dp screen would print as [0,0 1080x1920].
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are printed depth first in child-index order, each level indented two
                // more spaces.
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
