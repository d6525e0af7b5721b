/*
 * Drives the settings, help, authors, contact and rating screens the way a user would. Each test
 * starts from the launcher, taps views found by id, runs the main looper with idle, and then
 * follows the started activity or looks up a dialog fragment by its tag. Mail and browser intents
 * are not executed: their action, extras and data are read from the shadow activity's queue of
 * started intents. Menu and dialog helpers are shared with ShopJobsTest, and preferences or
 * UserSettingsController values are read back to confirm that a choice was kept.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.follow;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idle;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.openDialog;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.startFromLauncher;
import static com.garvavo.alternativehistory20tgcentury.premium.ShopJobsTest.openMenu;
import static com.garvavo.alternativehistory20tgcentury.premium.ShopJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.AuthorsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ContactUsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.HelpActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.UserSettingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of settings, help, contact and rating. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The menu's settings button opens settings showing the stored switches and the version. */
    @Test
    public void settingsButtonOpensSettings() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        // The expected label is a fixed literal, so this assertion must be updated whenever the
        // displayed version changes.
        assertEquals("1.0.30", settings.<TextView>findViewById(R.id.settingsVersionText).getText().toString());
        // The switch must open in the state the controller already holds, not a layout default.
        assertEquals(UserSettingsController.isPlayMusic(),
                settings.<CompoundButton>findViewById(R.id.settingsMusicSwitch).isChecked());
    }

    /** Picking a language restarts the main screen in that language. */
    @Test
    public void changeLanguage() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        settings.findViewById(R.id.settingsLanguageLinearLayout).performClick();
        // Lets the posted language dialog attach before it is looked up by tag.
        idle();
        // Clicks the view with id 9 inside the dialog's content. After the click, the app is
        // expected to be running in "de".
        shown(settings, "selectLanguageDialog").getView().findViewById(9).performClick();
        idle();
        // follow returns the MainActivity that settings started. Per the assertion message,
        // isFinishing being true is what counts as the restart.
        MainActivity main = follow(settings, MainActivity.class);
        assertEquals("de", LocaleManager.getLanguage(main));
        assertTrue("restarted in the new language", main.isFinishing());
    }

    /** The music switch turns music off and keeps the choice. */
    @Test
    public void musicSwitch() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        // Reads the current value first, so the test holds whatever state the defaults or earlier
        // runs left.
        boolean before = UserSettingsController.isPlayMusic();
        settings.findViewById(R.id.settingsMusicSwitch).performClick();
        assertEquals(!before, UserSettingsController.isPlayMusic());
        // before is also the default, so a key that was never written reads as unchanged and fails
        // the assertion.
        assertEquals(!before, settings.getSharedPreferences(UserSettingsController.kSPHeaderFilename, 0)
                .getBoolean(UserSettingsController.kSPHeaderMusicOption, before));
    }

    /** The tutorial switch decides whether the next new game starts with the tutorial. */
    @Test
    public void tutorialSwitch() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        boolean before = UserSettingsController.isLaunchTutorial();
        settings.findViewById(R.id.settingsTutorialSwitch).performClick();
        // The value is read after init runs again, so the new choice must survive
        // re-initialisation and not only sit in memory.
        UserSettingsController.init();
        assertEquals(!before, UserSettingsController.isLaunchTutorial());
    }

    /** Rating the translation opens the mail form; sending stores the rating and composes a mail. */
    @Test
    public void rateTranslation() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        // Registers a fake handler first, so that an ACTION_SENDTO mailto: intent resolves on the
        // test device.
        installApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        // Setting the rating from code is expected to raise a dialog tagged with
        // ASSESS_TRANSLATION's name.
        settings.<RatingBar>findViewById(R.id.settingsRatingBar).setRating(4);
        idle();
        DialogFragment dialog = shown(settings, EventType.ASSESS_TRANSLATION.name());
        dialog.getView().findViewById(R.id.yesButton).performClick();
        idle();
        // The stored rating must equal the bar's 4 exactly, so the delta is zero.
        assertEquals(4f, UserSettingsController.getAssessTranslation(), 0f);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** "rate the app" opens the store page. */
    @Test
    public void rateAppOpensStore() {
        UserSettingsActivity settings = openSettings(startFromLauncher());
        settings.findViewById(R.id.settingsRateAppButton).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    /** The engine's rate-the-game prompt: "later" asks again later, "no" never again. */
    @Test
    public void rateGamePrompt() {
        MainActivity main = startFromLauncher();
        // The first prompt's no button must leave RatingGameStatus at 1. The second prompt's first
        // button must then overwrite the same key with 2.
        openDialog(main, EventType.RATE_GAME, null).getView().findViewById(R.id.noButton).performClick();
        idle();
        assertEquals(1, GameEngineController.getShared().getInt("RatingGameStatus", 0));
        openDialog(main, EventType.RATE_GAME, null).getView().findViewById(R.id.firstButton).performClick();
        idle();
        assertEquals(2, GameEngineController.getShared().getInt("RatingGameStatus", 0));
        // With lastRateTime forced to 1 and status 2 stored above, showRateGame is expected to add
        // no RATE_GAME fragment.
        SellOutInfoController.getInstance().lastRateTime = 1;
        SellOutInfoController.getInstance().showRateGame();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.RATE_GAME.name()));
    }

    /** The menu's information button opens the help list. */
    @Test
    public void helpScreen() {
        MainActivity main = startFromLauncher();
        openMenu(main).getView().findViewById(R.id.informationGames).performClick();
        idle();
        HelpActivity help = follow(main, HelpActivity.class);
        // A group count above zero shows the help content reached the list's adapter.
        assertTrue(help.<ExpandableListView>findViewById(R.id.helpListView).getExpandableListAdapter().getGroupCount() > 0);
    }

    /** The authors screen opens and its link goes to the studio page. */
    @Test
    public void authorsScreen() {
        MainActivity main = startFromLauncher();
        openMenu(main).getView().findViewById(R.id.authorsOption).performClick();
        idle();
        AuthorsActivity authors = follow(main, AuthorsActivity.class);
        authors.findViewById(R.id.linkText).performClick();
        // The link must start a view intent; its target is not inspected.
        assertEquals(Intent.ACTION_VIEW, shadowOf(authors).getNextStartedActivity().getAction());
    }

    /** Contact us sends the typed subject and message to the mail app. */
    @Test
    public void contactUs() {
        MainActivity main = startFromLauncher();
        installApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        openMenu(main).getView().findViewById(R.id.contactUs).performClick();
        idle();
        ContactUsActivity contact = follow(main, ContactUsActivity.class);
        contact.<EditText>findViewById(R.id.subjectView).setText("Subject");
        contact.<EditText>findViewById(R.id.messageView).setText("Body");
        contact.findViewById(R.id.yesButton).performClick();
        // Only the queued intent is inspected, because no activity handles it in the test.
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** More games and the social pages open in the browser. */
    @Test
    public void moreGamesAndSocialPages() {
        MainActivity main = startFromLauncher();
        openMenu(main).getView().findViewById(R.id.moreGames).performClick();
        idle();
        // getNextStartedActivity pops the queue, so each check sees the intent from the click just
        // before it.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("play.google.com/store/apps/developer"));
        openMenu(main).getView().findViewById(R.id.gameFacebookAddress).performClick();
        idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
    }

    /**
     * Opens the main menu, taps its settings entry, runs the looper, and returns the settings
     * activity that follow resolves from the started intent.
     */
    private static UserSettingsActivity openSettings(MainActivity main) {
        openMenu(main).getView().findViewById(R.id.settingsOption).performClick();
        idle();
        return follow(main, UserSettingsActivity.class);
    }

    /** Lets the test device handle the intent, as an installed mail app would. */
    private static void installApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "mail.app";
        info.activityInfo.name = "mail.app.Compose";
        // Registers on the package manager of the activity that the engine holds as its context.
        // The cast fails if that context is not an Activity.
        Activity context = (Activity) GameEngineController.getContext();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
