/*
 * Drives messages, newspaper and news from the main screen's buttons, after a launcher start.
 * Messages are added straight to MessagesController and the looper is run 1100 ms so they reach
 * the list before MessagesActivity opens. visibleRows counts a list's rows only while it is
 * visible, so a hidden list reads as empty in the tab checks. The gold-request test traces the
 * reply from the expanded card through the budget, the relationship and the COUNTRY table, and the
 * newspaper test follows the animation flag in the "SharedPrefs" preferences.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MessagesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.NewspaperActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewspaperController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpGoldMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigDecimal;

import static org.junit.Assert.*;

/** Jobs of messages, newspaper and news, started from the launcher. */
@RunWith(FreshProcessRunner.class)
public class MessagesJobsTest {

    /** Starts the game with one caravan-robbery message (COMMON tab) delivered to the list. */
    private static MainActivity startWithMessage() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // An InfoMessage with amount ten; it is listed on the COMMON tab.
        MessagesController.getInstance().addMessage(new InfoMessage("Caravan", BigDecimal.TEN, true));
        GameTestSupport.idleFor(1100);
        return main;
    }

    private static int visibleRows(View screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // A hidden list counts 0 whatever its adapter holds.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    // The messages button lists the message on its tab; another tab shows the empty icon.
    @Test
    public void readMessagesByCategory() {
        MainActivity main = startWithMessage();
        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity messages = GameTestSupport.follow(main, MessagesActivity.class);
        // Rows are looked up under the window's decor view.
        View root = messages.getWindow().getDecorView();
        assertEquals(1, visibleRows(root, R.id.messagesRecView));
        assertEquals(View.GONE, messages.findViewById(R.id.noMessagesIcon).getVisibility());
        messages.findViewById(R.id.tabMilitary).performClick();
        // Lets the tab switch rebind the list before counting.
        GameTestSupport.idleFor(500);
        // The military tab has no messages, so the list is hidden and the empty icon shown.
        assertEquals(0, visibleRows(root, R.id.messagesRecView));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.noMessagesIcon).getVisibility());
    }

    // "delete all" asks through CONFIRM_DIALOG; yes empties the list and the table.
    @Test
    public void deleteAllMessages() {
        MainActivity main = startWithMessage();
        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity messages = GameTestSupport.follow(main, MessagesActivity.class);
        messages.findViewById(R.id.deleteAllMessages).performClick();
        GameTestSupport.idle();
        // The question is shown under the CONFIRM_DIALOG event name.
        Fragment confirm = messages.getSupportFragmentManager().findFragmentByTag(EventType.CONFIRM_DIALOG.name());
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.yesButton).performClick();
        GameTestSupport.idleFor(600);
        assertTrue(MessagesController.getInstance().getAllMessages().isEmpty());
        // After deletion the repository load returns null.
        assertNull(new MessagesRepository().load());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.noMessagesIcon).getVisibility());
        // With nothing left to delete the button is hidden as INVISIBLE, keeping its space, not
        // GONE.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.deleteAllMessages).getVisibility());
    }

    // Paying a country's request for gold on its opened card takes the gold, raises the
    // relation by amount / 250 (and saves it) and shows the decision instead of the buttons.
    @Test
    public void payGoldRequestOnItsCard() {
        MainActivity main = GameTestSupport.startFromLauncher();
        int player = PlayerCountry.getInstance().getId();
        // Takes 2 when the player is 1 and 1 otherwise, so the country is never the player's own.
        Country country = CountriesController.getInstance().getCountryById(player == 1 ? 2 : 1);
        // Relationship 50 makes the result exact: 50 + 1000 / 250 = 54.
        country.setRelationship(50);
        // Budget before paying; it should fall by exactly 1000.
        double gold = PlayerCountry.getInstance().getMainResources().getBudget();
        HelpGoldMessage request = new HelpGoldMessage(country, new BigDecimal(1000));
        MessagesController.getInstance().addMessage(request);
        GameTestSupport.idleFor(1100);
        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity messages = GameTestSupport.follow(main, MessagesActivity.class);
        RecyclerView list = messages.findViewById(R.id.messagesRecView);
        // Tapping the title opens the message's card in place.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title).performClick();
        GameTestSupport.idle();
        // The holder is fetched again after the tap, since the row is rebound with its card.
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.okButton).performClick();
        GameTestSupport.idle();
        assertEquals(DecisionType.AGREED, request.decision);
        // 50 + 1000 / 250 = 54.
        assertEquals(54, country.getRelationship(), 0);
        // Flushes to the database so the saved relationship can be read.
        GameEngineController.executeUpdateToDB();
        assertEquals(54, WarJobsTest.db("SELECT RELATIONSHIP FROM COUNTRY WHERE ID = ?", country.getId()));
        // Budget is a double, compared with a 0.001 tolerance.
        assertEquals(gold - 1000, PlayerCountry.getInstance().getMainResources().getBudget(), 0.001);
        // Fetched again because the decision rebinds the row.
        card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.decisionAgreed).getVisibility());
    }

    // A new edition animates the newspaper button; the button opens the edition and
    // stops the animation; a filter narrows the list to its category.
    @Test
    public void newEditionAndReadNewspaper() {
        MainActivity main = GameTestSupport.startFromLauncher();
        NewspaperController.getInstance().makeNewNewspaperEdition();
        GameTestSupport.idle();
        int edition = NewspaperController.getInstance().getNewspaperActiveNewsList().size();
        assertTrue(edition > 0);
        // The default false means true can only come from the new edition writing the flag.
        assertTrue(main.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).getBoolean("NewspaperAnimation", false));

        main.findViewById(R.id.newspaperButton).performClick();
        NewspaperActivity newspaper = GameTestSupport.follow(main, NewspaperActivity.class);
        // The default true means false can only come from opening the edition clearing the flag.
        assertFalse(main.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).getBoolean("NewspaperAnimation", true));
        View root = newspaper.getWindow().getDecorView();
        // The list holds the edition's articles under date dividers.
        assertTrue(visibleRows(root, R.id.newspaperRecView) > edition);
        newspaper.findViewById(R.id.newspaperFilterParty).performClick();
        GameTestSupport.idle();
        // The expected icon state is derived from the controller's filtered list, since a
        // generated edition may or may not hold party news.
        boolean noParty = NewspaperController.getInstance().getNewspaperNewsFilteredList(2).isEmpty();
        assertEquals(noParty ? View.VISIBLE : View.GONE, newspaper.findViewById(R.id.infoIcon).getVisibility());
    }
}
