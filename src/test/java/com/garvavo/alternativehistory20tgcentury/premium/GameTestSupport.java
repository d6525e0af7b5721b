/*
 * Launches the game through Robolectric activity controllers and keeps one controller per live
 * activity, so follow, back and quit can move each screen through its lifecycle. Waiting is done
 * by polling: waitFor alternates a real sleep with advancing the main looper. It fails on timeout,
 * or when the uncaught-exception handler set by startFromLauncher has recorded a failed background
 * thread. startFromLauncher must run first in a test, because it installs that handler and clears
 * the old failure.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Test harness: starts the program from its launcher under Robolectric, as a user would, and
 * drives its background loading, saving and main-looper timers until the screen is settled.
 */
public final class GameTestSupport {

    /**
     * Wall-clock limit, 60 seconds, for waitFor and for joining the save thread.
     */
    private static final long TIMEOUT_MS = 60_000;

    /** The first exception that killed a background thread of the game (loading, saving). */
    private static volatile Throwable backgroundFailure;

    /**
     * Keyed by identity, one entry per activity object. launch adds entries; follow, back and quit
     * remove the ones they destroy.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    private GameTestSupport() {
    }

    /** Launches SplashActivity, waits for its loading task and returns the MainActivity it opens. */
    public static MainActivity startFromLauncher() {
        // Native graphics set up their JNI class references on first use; doing that here on the
        // main thread keeps it off the game's parallel image-scaling threads, where it deadlocks.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Cleared on each launch so that a failure from an earlier run cannot fail this one.
        backgroundFailure = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Only the first failure is kept; waitFor reports it as the cause.
            if (backgroundFailure == null) {
                backgroundFailure = e;
            }
        });
        SplashActivity splash = launch(SplashActivity.class, null);
        return follow(splash, MainActivity.class);
    }

    /** Creates and resumes the activity an intent names, then lets its start-up timers run. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives create, start and resume. The controller is kept so that later lifecycle
        // steps for this activity go through it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        // 500 ms of looper time lets tasks posted with a delay during start-up run.
        idleFor(500);
        return controller.get();
    }

    /**
     * Waits until the activity starts another one (a menu tap, a finished load), pauses it and
     * returns the started screen, resumed; a finished activity is stopped and destroyed.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity returns null until an activity is started, which is the condition
        // waitFor polls on.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        ActivityController<?> previous = controllers.get(from);
        // The old screen pauses before the new one is created, in the order the system uses.
        previous.pause();
        T next = launch(type, intent);
        // A finishing screen, or an intent carrying any flags, is destroyed as well. A plain start
        // only stops the old screen, which stays registered for back.
        if (from.isFinishing() || intent.getFlags() != 0) {
            previous.stop().destroy();
            controllers.remove(from);
        } else {
            previous.stop();
        }
        return next;
    }

    /** A screen that finished itself pauses, the screen under it comes back to the front, then it is destroyed. */
    public static void back(Activity under, Activity closed) {
        // The closed screen pauses before the one under it restarts, and is destroyed only after
        // that one has resumed.
        controllers.get(closed).pause();
        controllers.get(under).restart().resume();
        controllers.remove(closed).stop().destroy();
        idleFor(1000);
    }

    /**
     * Leaves the game from the main menu as a user does (Back, and Yes when it asks; during the
     * tutorial Back is the plain one) and waits for the save that the pause starts.
     */
    public static void quit(MainActivity main) {
        // Back may open a confirmation dialog tagged BASE_CONFIRM_MILITARY; idle lets it be shown
        // before the lookup.
        main.onBackPressed();
        idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EventType.BASE_CONFIRM_MILITARY.name());
        if (confirm != null) {
            confirm.requireView().findViewById(R.id.yesButton).performClick();
        }
        // Finishing is forced if Back did not do it, so the destroy below always follows a
        // finishing activity.
        if (!main.isFinishing()) {
            main.finish();
        }
        // The pause in this chain starts the save thread that waitForSave joins.
        controllers.remove(main).pause().stop().destroy();
        waitForSave();
    }

    /** Waits for the save thread that BaseActivity.onPause starts. */
    public static void waitForSave() {
        try {
            // The private static saveThread is read by reflection; null means no save was started,
            // and nothing is joined.
            Field field = BaseActivity.class.getDeclaredField("saveThread");
            field.setAccessible(true);
            Thread save = (Thread) field.get(null);
            if (save != null) {
                save.join(TIMEOUT_MS);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Running due looper tasks after the join lets anything the save posted to the main thread
        // run.
        idle();
    }

    /** Fails unless the view's whole width lies on screen, inside each of its parents. */
    public static void assertShownAcross(View view) {
        int[] at = new int[2];
        int[] parentAt = new int[2];
        view.getLocationOnScreen(at);
        // Walks up while the parent is a View. The view's span from x to x plus width must lie
        // inside every ancestor's span: a view at x 10 and 100 wide inside a parent at 0 and 105
        // wide fails, since 110 exceeds 105.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            ((View) parent).getLocationOnScreen(parentAt);
            if (at[0] < parentAt[0] || at[0] + view.getWidth() > parentAt[0] + ((View) parent).getWidth()) {
                throw new AssertionError(view + " at x " + at[0] + ".." + (at[0] + view.getWidth()) + " passes " + parent);
            }
        }
    }

    /** Opens a dialog the way the game does and returns the fragment shown under its tag. */
    public static Fragment openDialog(BaseActivity activity, EventType type, Bundle argument) {
        // The dialog is opened through the engine's event path. idle runs the fragment transaction
        // so that the tag lookup can find it.
        GameEngineController.onEvent(type, argument);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(type.name());
    }

    /**
     * Lets the main looper run in step with the wall clock, so the game's delayed tasks and its
     * background threads both go on, until probe gives a value.
     */
    public static <T> T waitFor(Supplier<T> probe) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            // A background failure is checked after each empty probe, so it surfaces within one
            // poll instead of at the timeout.
            if (backgroundFailure != null) {
                throw new AssertionError("a background thread of the game failed", backgroundFailure);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            try {
                // The real sleep gives the game's own threads time to run; the 10 ms of looper
                // time that follows keeps delayed main-thread tasks in step with it.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(10);
        }
    }

    /** Runs every main-looper task that is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main-looper clock, running the game's delayed tasks on the way. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
