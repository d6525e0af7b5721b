package com.garvavo.alternativehistory20tgcentury.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start of the program from its launcher (issue 13, jobs A1 and A2). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesMainMenu() {
        MainActivity main = GameTestSupport.startFromLauncher();
        assertNotNull(main.findViewById(R.id.emptyRecView));
    }

    @Test
    public void secondTest() {
        MainActivity main = GameTestSupport.startFromLauncher();
        assertNotNull(main.findViewById(R.id.emptyRecView));
    }
}
