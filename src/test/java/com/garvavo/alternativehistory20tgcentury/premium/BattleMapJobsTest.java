package com.garvavo.alternativehistory20tgcentury.premium;

import android.content.Intent;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** Jobs of areas F (3D battle) and J (world map): the libGDX screens joined to their hosts. */
@RunWith(RobolectricTestRunner.class)
public class BattleMapJobsTest {

    private MainActivity start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Robolectric.flushBackgroundThreadScheduler();
            Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
            if (next != null) {
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                ShadowLooper.idleMainLooper();
                return main;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no main");
    }

    @Test
    public void j1OpenWorldMap() throws Exception {
        com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
        MainActivity main = start();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.findViewById(R.id.mapButton).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentByTag("mapFragment");
        assertNotNull(fragment);
        assertNotNull(fragment.getApplicationListener());
    }
}
