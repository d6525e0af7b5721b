package com.garvavo.alternativehistory20tgcentury.premium;

import android.database.Cursor;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ProductionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.LawsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/** temp. */
@RunWith(FreshProcessRunner.class)
@org.robolectric.annotation.Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class EconDebugTest {
    static void q(String sql) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder("DBG row");
                for (int i = 0; i < c.getColumnCount(); i++) b.append(' ').append(c.getString(i));
                System.out.println(b);
            }
        }
    }

    @Test
    public void a() throws Exception {
        MainActivity main = ToolbarJobsTest.start();
        ProductionActivity screen = GovernmentJobsTest.open(main, MainMenuItemType.PRODUCTION, ProductionActivity.class);
        q("SELECT * FROM STORAGES");
        RecyclerView rows = ToolbarJobsTest.laidOut(GovernmentJobsTest.tab(screen, 3));
        WarJobsTest.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buildRound));
        WarJobsTest.press(WarJobsTest.shown(screen, EventType.STORAGE), R.id.yesButton);
        System.out.println("DBG frags " + screen.getSupportFragmentManager().getFragments());
        System.out.println("DBG mem " + StorageController.getInstance().getStorage(StorageType.values()[0]).getStorageLevel() + " " + StorageType.values()[0]);
        GameEngineController.executeUpdateToDB();
        q("SELECT * FROM STORAGES");
        System.out.println("DBG gold " + PlayerCountry.getInstance().getMainResources().getBudget());
        GovernmentJobsTest.shownTab(screen);
        screen.onBackPressed();
        GameTestSupport.idleFor(1500);
    }

    @Test
    public void b() throws Exception {
        MainActivity main = ToolbarJobsTest.start();
        LawsActivity screen = GovernmentJobsTest.open(main, MainMenuItemType.LAWS, LawsActivity.class);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GameTestSupport.idleFor(1000);
        RecyclerView rows = ToolbarJobsTest.laidOut(screen.findViewById(R.id.lawsRecView));
        System.out.println("DBG law " + LawsController.getInstance().getLaws().getCurrentEconomicLaw() + " days " + LawsController.getInstance().getDaysLeftForEconomicLaw() + " " + LawsController.getInstance().getDaysLeftForMilitaryLaw() + " gold " + PlayerCountry.getInstance().getMainResources().getBudget());
        WarJobsTest.click(rows.findViewHolderForAdapterPosition(0).itemView);
        androidx.fragment.app.Fragment d = WarJobsTest.shown(screen, EventType.LAW_SELECT);
        System.out.println("DBG yes enabled " + d.requireView().findViewById(R.id.yesButton).isEnabled());
        WarJobsTest.press(d, R.id.yesButton);
        System.out.println("DBG frags " + screen.getSupportFragmentManager().getFragments());
        System.out.println("DBG law " + LawsController.getInstance().getLaws().getCurrentEconomicLaw());
    }
}
