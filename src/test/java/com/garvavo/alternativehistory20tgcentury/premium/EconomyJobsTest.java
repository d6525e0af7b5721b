package com.garvavo.alternativehistory20tgcentury.premium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Economy jobs (area C). */
@RunWith(RobolectricTestRunner.class)
public class EconomyJobsTest {

    @Test
    public void explore() {
        long t = System.currentTimeMillis();
        MainActivity main = start();
        System.out.println("START ms " + (System.currentTimeMillis() - t));
        System.out.println("FRAGS " + main.getSupportFragmentManager().getFragments());
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        System.out.println("MENU children " + menu.getChildCount() + " w=" + menu.getWidth() + " h=" + menu.getHeight());
        RecyclerView.ViewHolder h = menu.findViewHolderForAdapterPosition(2);
        System.out.println("HOLDER " + h);
        if (h != null) {
            h.itemView.performClick();
            idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            System.out.println("NEXT " + next);
        }
    }

    private static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            idle();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
