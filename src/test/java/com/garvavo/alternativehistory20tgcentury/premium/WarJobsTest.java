package com.garvavo.alternativehistory20tgcentury.premium;

import android.os.Looper;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import static org.junit.Assert.*;

/** Jobs of area E (army and war), started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WarJobsTest {

    @Test
    public void scratch() throws Exception {
        long t = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Robolectric.flushBackgroundThreadScheduler();
            Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
            if (next != null) {
                System.out.println("NEXT " + next + " after " + (System.currentTimeMillis() - t));
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("MAIN ok " + (System.currentTimeMillis() - t));
                return;
            }
            Thread.sleep(100);
        }
        fail("no main");
    }
}
