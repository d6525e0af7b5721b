package com.garvavo.alternativehistory20tgcentury.premium;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** temp. */
@RunWith(FreshProcessRunner.class)
public class EconDebugTest {
    static void dump(String w) throws Exception {
        CalendarController c = CalendarController.getInstance();
        java.lang.reflect.Field f = CalendarController.class.getDeclaredField("countPaused");
        f.setAccessible(true);
        System.out.println("DBG " + w + " step=" + InteractiveController.getInstance().getStep() + " noTap=" + c.isNoTapPeriod()
                + " count=" + f.get(c) + " played=" + c.isPlayed() + " checked=" + c.getCheckedButton());
    }

    @Test
    public void b() throws Exception {
        MainActivity main = ToolbarJobsTest.start();
        dump("second");
        WarJobsTest.click(main.findViewById(R.id.playButton));
        dump("second-play");
        System.out.println("DBG disabled " + main.findViewById(R.id.playButton).isEnabled() + " paused " + main.isPaused());
        WarJobsTest.click(main.findViewById(R.id.comesBack));
        System.out.println("DBG frags " + main.getSupportFragmentManager().getFragments());
    }
}
