/*
 * Exercises the in-app shop, the timed sale offer, purchase signature checks, and the Play Games
 * sign-in paths under Robolectric. Tests open screens from the main activity's buttons, run the
 * looper, and read the resulting dialog fragments, which carry EventType names as tags. Many
 * compare the player's gold before and after an action. The billing client is fed owned purchases
 * through setPurchasesForTest, and purchases are signed with a fresh RSA pair so InAppShopSecurity
 * can be tried with both a matching and a non-matching key. The class also supplies openMenu,
 * shown and text to SettingsJobsTest, and swaps in TabHost shadows so the shop's real tab views
 * exist.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.follow;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idle;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idleFor;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.startFromLauncher;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garvavo.alternativehistory20tgcentury.premium.activities.InAppShopActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.InAppShopFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.InAppShopSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

/** Jobs of the in-app shop and of Play Games sign-in and cloud save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class ShopJobsTest {

    /** Runs TabHost's own code instead of Robolectric's shadow, which adds no tab views that the shop reads. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Runs TabSpec's own code, which the real TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The toolbar shop button opens the shop with its four tabs and the money packs. */
    @Test
    public void shopOpens() {
        MainActivity main = startFromLauncher();
        // Confirms the toolbar is laid out before its shop button is used.
        assertNotNull("the toolbar GIF views are on screen", main.findViewById(R.id.gifMissionsImage));
        InAppShopActivity shop = openShop(main);
        assertEquals(4, shop.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getTabCount());
        // Row 2 of the money list must show the price IconFactory reports for the 500K pack. text
        // gathers every TextView in the row, so the price may sit in any of them.
        assertTrue(text(moneyRow(shop, 2)).contains(IconFactory.getMoney(InAppPurchaseType.ONE_TIME_500K).getPrice()));
    }

    /** Tapping a gold pack goes to the store, which answers unpaid: no gold, no thank-you. */
    @Test
    public void buyGoldEndsUnpaid() {
        InAppShopActivity shop = openShop(startFromLauncher());
        // Gold is captured before the tap; an unpaid store answer must leave it equal.
        BigDecimal gold = gold();
        moneyRow(shop, 2).performClick();
        idle();
        // No THANKS fragment means the flow did not report a completed purchase.
        assertNull(dialog(shop, EventType.THANKS));
        assertEquals(gold, gold());
    }

    /** The game raises the timed sale offer with its title; Dismiss closes it, the main screen's sale button opens it again, and Buy goes to the store, which answers unpaid. */
    @Test
    public void saleOfferEndsUnpaid() {
        // A new process starts with no screen history, which the sale waits for.
        GameEngineController.clearBackStack();
        MainActivity main = ToolbarJobsTest.launch();
        // Runs the looper for 11000 ms, which this test relies on being long enough for the offer
        // to be raised on its own.
        idleFor(11_000);
        DialogFragment offer = dialog(main, EventType.SELL_OUT);
        assertNotNull("sale offer raised", offer);
        assertFalse(text(offer.requireView().findViewById(R.id.sellOutTitle)).trim().isEmpty());
        // The close button is the dismiss path, and the fragment must then be gone.
        offer.requireView().findViewById(R.id.close).performClick();
        idle();
        assertNull(dialog(main, EventType.SELL_OUT));
        View sale = main.findViewById(R.id.sellOutButton);
        // Once dismissed, the offer must be reachable again through the main screen's visible sale
        // button.
        assertTrue(sale.isShown());
        sale.performClick();
        idle();
        // The reopened offer's buy button starts the store flow. The unpaid answer must again
        // raise no THANKS dialog.
        dialog(main, EventType.SELL_OUT).requireView().findViewById(R.id.buySellButton).performClick();
        idle();
        assertNull(dialog(main, EventType.THANKS));
    }

    /** A money pack tapped without network: the shop's own no-internet message, no purchase started. */
    @Test
    public void noNetworkShowsShopMessage() {
        InAppShopActivity shop = openShop(startFromLauncher());
        ConnectivityManager cm = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the shop see no connection at the moment of the tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        moneyRow(shop, 2).performClick();
        idle();
        // The message arrives in an EVENT_INFO dialog, and text walks its views to find the
        // no-internet string.
        assertTrue(text(dialog(shop, EventType.EVENT_INFO).getView())
                .contains(shop.getString(R.string.in_app_shop_error_no_internet)));
    }

    /** "restore purchases" on the premium tab re-queries the store: nothing owned, the shop's message. */
    @Test
    public void restorePurchasesFindsNothing() {
        InAppShopActivity shop = openShop(startFromLauncher());
        // Switches to tab index 2, the tab that holds the refreshPurchases button.
        shop.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(2);
        idle();
        shop.findViewById(R.id.refreshPurchases).performClick();
        idle();
        assertTrue(text(dialog(shop, EventType.THANKS).getView())
                .contains(shop.getString(R.string.in_app_shop_no_restoring_purchases)));
        // Nothing was restored, so the epidemics-disabled flag must stay off.
        assertFalse(GameEngineController.getInstance().getInAppShopController().getEpidemiesDisabled());
    }

    /** An owned purchase not signed with the app's key (which is empty) is refused at start of a screen. */
    @Test
    public void ownedPurchaseRefusedWithoutLicenceKey() throws Exception {
        MainActivity main = startFromLauncher();
        BigDecimal gold = gold();
        KeyPair keys = keyPair();
        // A minimal purchase JSON for the 500K pack, signed below with a throwaway key that the
        // app's configured key did not produce.
        String json = "{\"productId\":\"" + InAppShopFactory.getProductIdForType(InAppPurchaseType.ONE_TIME_500K)
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        // Installs the owned purchase before the shop opens, so it is present when the screen
        // starts and queries the store.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase(json, sign(keys, json))));
        try {
            InAppShopActivity shop = openShop(main);
            assertNull(dialog(shop, EventType.THANKS));
            assertEquals(gold, gold());
        } finally {
            // Resets to an empty list even when an assertion fails, so the owned purchase does not
            // leak into later tests.
            BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, Collections.emptyList());
        }
    }

    /** The purchase check the shop rests on: right key passes, altered data fails, the app's empty key refuses. */
    @Test
    public void verifyPurchaseSignature() throws Exception {
        KeyPair keys = keyPair();
        // The public key is the Base64 of its X.509 encoding with no line breaks, which is the
        // string form verifyPurchase receives.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"gold\",\"purchaseState\":0}";
        String signature = sign(keys, json);
        assertTrue(InAppShopSecurity.verifyPurchase(publicKey, json, signature));
        // Changing one field of the signed JSON must break verification under the same signature.
        assertFalse(InAppShopSecurity.verifyPurchase(publicKey, json.replace("gold", "gems"), signature));
        String appKey = RuntimeEnvironment.getApplication().getString(R.string.google_play_license_key);
        // The app's configured key did not create this signature, so verification must fail.
        assertFalse(InAppShopSecurity.verifyPurchase(appKey, json, signature));
    }

    /** The engine's subscription-expired notice leads to the shop. */
    @Test
    public void subscriptionExpiredOpensShop() {
        MainActivity main = startFromLauncher();
        // Raises the notice straight through the engine controller, with no payload, as the engine
        // would.
        GameEngineController.onEvent(EventType.SUBSCRIPTION_EXPIRED, null);
        idle();
        dialog(main, EventType.SUBSCRIPTION_EXPIRED).getView().findViewById(R.id.yesButton).performClick();
        idle();
        assertEquals(InAppShopActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The menu's sign-in button starts Google sign-in; a cancelled result leaves the player signed out. */
    @Test
    public void signInFromMenuCancelled() {
        MainActivity main = startFromLauncher();
        DialogFragment menu = openMenu(main);
        View signIn = menu.getView().findViewById(R.id.sign_in_button);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        ((ViewGroup) signIn).getChildAt(0).performClick(); // the Google button's own inner button
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Pops queued start-for-result requests until the one with code 9001, skipping earlier
        // ones. If none has that code, the queue empties and the loop ends with a
        // NullPointerException.
        while (request.requestCode != 9001) { // earlier plain starts come first
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(9001, request.requestCode);
        // Feeds back a cancelled result with no data. Sign-in state must stay off and the button
        // must stay visible.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(GameServicesController.getInstance().isSignedIn());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    /** Cloud save from the menu while signed out asks the player to sign in. */
    @Test
    public void cloudSaveAsksSignIn() {
        MainActivity main = startFromLauncher();
        openMenu(main).getView().findViewById(R.id.cloudOption).performClick();
        idle();
        assertNotNull(shown(main, "signInDialog"));
    }

    /** Achievements and leaderboards from the menu while signed out ask for sign-in. */
    @Test
    public void achievementsAndLeaderboardsAskSignIn() {
        MainActivity main = startFromLauncher();
        openMenu(main).getView().findViewById(R.id.achievementsOption).performClick();
        idle();
        // Dismissing the first prompt ensures the dialog checked next is the one the leaderboards
        // button raised, with its own message.
        shown(main, "signInDialog").dismiss();
        idle();
        openMenu(main).getView().findViewById(R.id.leaderboardsOption).performClick();
        idle();
        assertTrue(text(shown(main, "signInDialog").getView())
                .contains(main.getString(R.string.tip_log_in_to_google_to_view_rating)));
    }

    // Shared with SettingsJobsTest. Runs the looper for 1000 ms before tapping so pending startup
    // work has run, then returns the settingsDialog fragment or fails if it is absent.
    static DialogFragment openMenu(MainActivity main) {
        idleFor(1000);
        main.findViewById(R.id.btMenu).performClick();
        idle();
        return shown(main, "settingsDialog");
    }

    private static InAppShopActivity openShop(MainActivity main) {
        main.findViewById(R.id.btShop).performClick();
        idle();
        return follow(main, InAppShopActivity.class);
    }

    // Scrolls the list so the row at that adapter position is bound, then returns its item view.
    // findViewHolderForAdapterPosition yields null for rows not laid out, which is why the scroll
    // and idle come first.
    private static View moneyRow(InAppShopActivity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.emptyRecView);
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("money row " + position, holder);
        return holder.itemView;
    }

    // Reads the player's gold from the PlayerCountry singleton so tests can compare values taken
    // around an action.
    private static BigDecimal gold() {
        return PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD);
    }

    // Creates a fresh 2048-bit RSA pair on each call, so no two tests share a signing key.
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, returned as Base64 with no wrapping. This is the
        // signature form the tests hand to verifyPurchase.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // Returns null when no fragment carries the type's name, which lets tests assert that a dialog
    // is absent.
    private static DialogFragment dialog(FragmentActivity activity, EventType type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.name());
    }

    // The same lookup by a plain tag, but it fails the test at once when the dialog is missing.
    static DialogFragment shown(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        return dialog;
    }

    // A depth-first walk that collects every TextView's text, one per line; other leaf views add
    // nothing. It lets a test search a dialog or row for a string without knowing the layout.
    static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

}
