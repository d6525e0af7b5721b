package com.garvavo.alternativehistory20tgcentury.premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Test harness: starts the program from its launcher under Robolectric, as a user would, and
 * drives its background loading and main-looper timers to rest.
 */
public final class GameTestSupport {

    private static final long TIMEOUT_MS = 60_000;

    /** The first exception that killed a background thread of the game (loading, saving). */
    private static volatile Throwable backgroundFailure;

    private GameTestSupport() {
    }

    /** Launches SplashActivity, waits for its loading task and returns the MainActivity it opens. */
    public static MainActivity startFromLauncher() {
        backgroundFailure = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (backgroundFailure == null) {
                backgroundFailure = e;
            }
        });
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
        splash.pause();
        MainActivity main = launch(MainActivity.class, next);
        splash.stop().destroy();
        return main;
    }

    /** Creates and resumes the activity that an intent names, then lets its start-up timers run. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(500);
        return activity;
    }

    /** Opens the screen that the activity started last (e.g. after a main menu tap). */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        return launch(type, intent);
    }

    /** Opens a dialog the way the game does and returns the fragment shown under its tag. */
    public static Fragment openDialog(BaseActivity activity, EventType type, Bundle argument) {
        GameEngineController.onEvent(type, argument);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(type.name());
    }

    /** Runs the main looper's due tasks and waits for background threads until probe gives non-null. */
    public static <T> T waitFor(Supplier<T> probe) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            if (backgroundFailure != null) {
                throw new AssertionError("a background thread of the game failed", backgroundFailure);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
