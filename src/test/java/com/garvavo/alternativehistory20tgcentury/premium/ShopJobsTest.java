package com.garvavo.alternativehistory20tgcentury.premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.InAppShopActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shop and Play Games jobs (areas M, N). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void explore() {
        long t = System.currentTimeMillis();
        MainActivity main = start();
        System.out.println("START ms " + (System.currentTimeMillis() - t));
        main.findViewById(R.id.btShop).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next);
        InAppShopActivity shop = Robolectric.buildActivity(InAppShopActivity.class, next).setup().get();
        idle();
        System.out.println("CTX " + GameEngineController.getContext());
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        RecyclerView rv = shop.findViewById(R.id.emptyRecView);
        System.out.println("RV " + rv + " children " + (rv == null ? -1 : rv.getChildCount()));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(2);
        System.out.println("HOLDER " + h);
        h.itemView.performClick();
        idle();
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) System.out.println("FRAG2 " + f + " " + f.getTag());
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
