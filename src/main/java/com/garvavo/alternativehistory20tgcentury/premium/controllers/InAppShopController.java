/*
 * Keeps the player's in-app purchase state in one lazily created singleton and applies Play
 * purchases to the game. The state is loaded from a repository and created and saved when none
 * exists. applyPurchase maps a product id to a type, grants resources, unlocks features or starts
 * one-day protection timers, then persists the state and notifies listeners. The riots, epidemics
 * and attacks timers keep their finish times in shared preferences and are re-checked lazily by
 * their getters. The gold-and-gems subscription is queried from the Play developer API on an
 * AsyncTask, and updateSubscription later turns an expiry into a SUBSCRIPTION_EXPIRED event.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.InAppShopFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopGemsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopPremiumFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IdeologyChosen;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopPurchases;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.SocialVisited;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InAppShopPurchasesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.SocialVisitedRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

public class InAppShopController {

    public static final int SUBSCRIPTION_GOLD_BONUS = 3000;

    private static InAppShopController ourInstance;
    /**
     * Static so that the InitSubscription task can clear it; it is true while a query started by
     * refreshSubscriptions is in flight, so that only one query runs at a time.
     */
    private static boolean querySubTime;
    /**
     * Set when the subscription expired while no dialog could be shown; updateSubscription fires
     * the delayed SUBSCRIPTION_EXPIRED event later and then clears it.
     */
    private boolean recoverySubscription;
    private InAppShopPurchases purchases;
    private SocialVisited socialVisited;
    /**
     * One day in milliseconds, 86,400,000, used by getTimeStr and getTimerPeriod.
     */
    private final int dayMillis;

    /**
     * Lazily creates the single instance; after reset() the next call reloads the state from the
     * repositories.
     */
    public static InAppShopController getInstance() {
        if (ourInstance == null) {
            ourInstance = new InAppShopController();
        }
        return ourInstance;
    }

    /**
     * The constructor loads the saved purchases and social-visit records. When either one is
     * missing, it builds a fresh record and saves it straight away, so neither field is ever null
     * after construction.
     */
    private InAppShopController() {
        purchases = new InAppShopPurchasesRepository().load();

        if (purchases == null) {
            purchases = new InAppShopPurchases();
            // The two first-purchase flags are seeded from shared preferences, because
            // getBudgetIncrease and getGemsIncrease also write them there. A newly created record
            // therefore still knows whether the first-purchase bonus was already used.
            purchases.setFirstPurchase(GameEngineController.getShared().getBoolean("IS_FIRST_PURCHASE_GOLD", false));
            purchases.setFirstPurchaseGems(GameEngineController.getShared().getBoolean("IS_FIRST_PURCHASE_GEMS", false));
            purchases.setDailyIncome(BigInteger.ZERO);
            new InAppShopPurchasesRepository().save(purchases);
        }

        socialVisited = new SocialVisitedRepository().load();

        if (socialVisited == null) {
            socialVisited = new SocialVisited();
            new SocialVisitedRepository().save(socialVisited);
        }
        // getStringPurchases calls the timed getters, so this step can also reset expired timers
        // and refresh the premium fragment during construction.
        FirebaseCrashlytics.getInstance().setCustomKey("Покупки в магазине", getStringPurchases());

        dayMillis = 60 * 60 * 24 * 1000;
    }

    /**
     * Brings one timed purchase's in-memory flag in line with its stored finish time. When the
     * time has run out and a finish time was recorded, the flag is cleared and the stored time is
     * set to 0. When time remains but the flag is off, the flag is turned back on. Either change
     * refreshes the premium fragment.
     */
    private void checkPurchases(InAppPurchaseType type) {
        // getPurchasesTimeLeft also clears the flag when the finish time has passed. The non-zero
        // finish-time test stops a timer that was already reset from being reset again and
        // refreshing the UI on every call.
        if (getPurchasesTimeLeft(type) <= 0 && getPurchasesFinishTime(type) != 0) {
            setPurchasesInitialValue(type);
            UpdatesListener.updateFrag(InAppShopPremiumFragment.class);
            return;
        }

        if (!purchases.getPurchaseDisabled(type) && getPurchasesTimeLeft(type) > 0) {
            purchases.setPurchaseDisabled(type, true);
            UpdatesListener.updateFrag(InAppShopPremiumFragment.class);
        }
    }

    // The first gold purchase is doubled
    private int getBudgetIncrease(int coefficient) {
        int result = 2;
        if (!isFirstPurchase()) {
            setFirstPurchase(true);
            GameEngineController.getShared().edit().putBoolean("IS_FIRST_PURCHASE_GOLD", true).apply();
            new InAppShopPurchasesRepository().update(purchases);
            result *= coefficient;
        } else result = coefficient;
        return result;
    }

    // The first gems purchase is doubled
    private int getGemsIncrease(int coefficient) {
        int result = 2;
        if (!isFirstPurchaseGems()) {
            setFirstPurchaseGems(true);
            GameEngineController.getShared().edit().putBoolean("IS_FIRST_PURCHASE_GEMS", true).apply();
            new InAppShopPurchasesRepository().update(purchases);
            result *= coefficient;
        } else result = coefficient;
        return result;
    }

    /**
     * Runs on the InitSubscription background thread. It needs a subscription purchase from the
     * billing query and a network connection to ask the Play developer API for the expiry time.
     * Without either, it falls straight to the expiry check, which compares against the finish
     * time already stored.
     */
    private void initSubscriptionTime() {
        boolean purchaseTokenExpired = false;
        SubscriptionPurchase purchase = null;

        Purchase queryPurchasesGoldGemsSUBS = GameEngineController.getBase().getQueryPurchasesGoldGemsSUBS();
        if (queryPurchasesGoldGemsSUBS != null && GameEngineController.isNetworkAvailable()) {
            try {
                final AssetManager assetManager = GameEngineController.getContext().getAssets();
                // The service-account credentials are read from a bundled asset and scoped to the
                // Android Publisher API. try-with-resources closes the asset stream even when the
                // request fails.
                try (InputStream jsonCredentials = assetManager.open("api-5137431492504752051-863335-10840668cba6.json")) {
                    GoogleCredentials credentials = GoogleCredentials.fromStream(jsonCredentials).createScoped("https://www.googleapis.com/auth/androidpublisher");
                    AndroidPublisher androidPublisher =
                            new AndroidPublisher.Builder(new NetHttpTransport(),
                                    JacksonFactory.getDefaultInstance(),
                                    new HttpCredentialsAdapter(credentials))
                                    .setApplicationName(GameEngineController.getString(R.string.app_name))
                                    .build();
                    // Ask Google Play for the subscription's expiry time
                    purchase = androidPublisher.purchases().subscriptions().get(
                            queryPurchasesGoldGemsSUBS.getPackageName(),
                            queryPurchasesGoldGemsSUBS.getSku(),
                            queryPurchasesGoldGemsSUBS.getPurchaseToken()
                    ).execute();
                    // The finish time comes from the server's expiry, while the start time is the
                    // purchase time reported by the billing client.
                    purchases.setGoldGemsSubFinishTime(purchase.getExpiryTimeMillis());
                    purchases.setGoldGemsSubStartTime(queryPurchasesGoldGemsSUBS.getPurchaseTime());

                    // The bonus is granted only when its flag is unset and the stored purchase
                    // time differs from this purchase's time. The stored time is then overwritten
                    // unconditionally, so a later query for the same purchase never grants it
                    // again.
                    long savedSubTime = GameEngineController.getShared().getLong("GoldGemsSubBonusDate", 0);
                    if (!GameEngineController.getShared().getBoolean("GoldGemsSubBonus", false) && savedSubTime != queryPurchasesGoldGemsSUBS.getPurchaseTime()) {
                        GameEngineController.getShared().edit().putBoolean("GoldGemsSubBonus", true).apply();
                        // The activity method is called on the UI thread because this method runs
                        // in the background. This assumes the current context is a BaseActivity.
                        GameEngineController.runOnUiThread(() -> ((BaseActivity) GameEngineController.getContext()).resetBonusTimer());
                    }
                    GameEngineController.getShared().edit().putLong("GoldGemsSubBonusDate", queryPurchasesGoldGemsSUBS.getPurchaseTime()).apply();
                }
            } catch (IOException e) {
                KievanLog.error("InAppShopController -> initSubscriptionTime - > " + e.getMessage());
                e.printStackTrace();
                // A failed request marks the token as unusable. This skips the expiry branch
                // below, so a network or API error never by itself ends the subscription.
                purchaseTokenExpired = true;
            }
            KievanLog.main("InAppShopController -> initSubscriptionTime - > purchase - " + purchase);
        }

        // getSubscriptionTimeLeft measures against the stored "CurrentTimeAndroid" preference, not
        // the system clock. Clearing the start time keeps updateSubscription from handling the
        // same expiry again.
        if (getSubscriptionTimeLeft() <= 0 && !purchaseTokenExpired) {
            purchases.setGoldGemsSubStartTime(0);
            // When no dialog can start now, the event is deferred through recoverySubscription and
            // fired later by updateSubscription.
            if (!GameEngineController.isNotAvailableStartAnyDialog()) {
                GameEngineController.onEvent(EventType.SUBSCRIPTION_EXPIRED, null);
            } else {
                recoverySubscription = true;
            }
            UpdatesListener.updateFrag(InAppShopGemsFragment.class);
        } else {
            UpdatesListener.updateFrag(InAppShopGemsFragment.class);
            UpdatesListener.updateFrag(InAppShopGemsFragment.class, 0);
        }
        UpdatesListener.baseBudgetUpdated();
        // Persists the updated times through the raw update string rather than the repository
        // object.
        DatabaseHelper.update(purchases.getUpdateString());
    }

    /**
     * Requires the current context to be a BaseActivity, because most branches cast it to start
     * the reward animation. isSilentSubscriptionProcess suppresses the UI refreshes of the unlock
     * branches and skips the TOP_3 grant entirely. Every branch ends with the same
     * persist-and-notify steps after the switch.
     */
    public void applyPurchase(String productId, boolean isSilentSubscriptionProcess) {
        Context context = GameEngineController.getContext();
        PlayerCountry instance = PlayerCountry.getInstance();
        InAppPurchaseType type = InAppShopFactory.getTypeForProductId(productId);
        switch (type) {
            // A timed protection sets its flag and writes a finish time about one day ahead.
            // Buying it again restarts the day and does not add to it.
            case RIOTS:
                setRiotsDisabled(true);
                initPurchasesTime(InAppPurchaseType.RIOTS);
                break;
            case EPIDEMIES:
                setEpidemiesDisabled(true);
                initPurchasesTime(InAppPurchaseType.EPIDEMIES);
                break;
            case ATTACKS:
                setAttacksDisabled(true);
                initPurchasesTime(InAppPurchaseType.ATTACKS);
                // Buying attack protection also cancels any invasion already aimed at the player.
                GameEngineController.getInstance().getInvasionController().cancelInvasionOnPlayer();
                break;
            case ONE_TIME_100M:
                // Gold packs pass through getBudgetIncrease, so the first one doubles. The largest
                // first grant, 200,000,000, still fits in an int.
                long amount100m = getBudgetIncrease(100000000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount100m));
                ((BaseActivity) context).startCloudAnimation(true, false, amount100m);
                break;
            case ONE_TIME_50M:
                long amount50m = getBudgetIncrease(50000000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount50m));
                ((BaseActivity) context).startCloudAnimation(true, false, amount50m);
                break;
            case ONE_TIME_10M:
                long amount10m = getBudgetIncrease(10000000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount10m));
                ((BaseActivity) context).startCloudAnimation(true, false, amount10m);
                break;
            case ONE_TIME_5M:
                long amount5m = getBudgetIncrease(5000000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount5m));
                ((BaseActivity) context).startCloudAnimation(true, false, amount5m);
                break;
            case ONE_TIME_1M:
                long amount1m = getBudgetIncrease(1000000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount1m));
                ((BaseActivity) context).startCloudAnimation(true, false, amount1m);
                break;
            case ONE_TIME_500K:
                long amount500k = getBudgetIncrease(500000);
                instance.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(amount500k));
                ((BaseActivity) context).startCloudAnimation(true, false, amount500k);
                break;
            // Daily packs raise the recurring income instead of granting gold now. Example: with
            // income 0, a first DAILY_10K sets it to 20,000 and a second one raises it to 30,000.
            // The tribute controller is then told to recompute budget growth.
            case DAILY_1M:
                long day1m = getBudgetIncrease(1000000);
                BigInteger dailyIncome1M = getDailyIncome();
                setDailyIncome(dailyIncome1M.add(BigInteger.valueOf(day1m)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day1m);
                UpdatesListener.baseBudgetUpdated();
                break;
            case DAILY_500K:
                long day500K = getBudgetIncrease(500000);
                BigInteger dailyIncome500K = getDailyIncome();
                setDailyIncome(dailyIncome500K.add(BigInteger.valueOf(day500K)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day500K);
                UpdatesListener.baseBudgetUpdated();
                break;
            case DAILY_100K:
                long day100k = getBudgetIncrease(100000);
                BigInteger dailyIncome100K = getDailyIncome();
                setDailyIncome(dailyIncome100K.add(BigInteger.valueOf(day100k)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day100k);
                UpdatesListener.baseBudgetUpdated();
                break;
            case DAILY_50K:
                long day50k = getBudgetIncrease(50000);
                BigInteger dailyIncome50K = getDailyIncome();
                setDailyIncome(dailyIncome50K.add(BigInteger.valueOf(day50k)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day50k);
                UpdatesListener.baseBudgetUpdated();
                break;
            case DAILY_10K:
                long day10k = getBudgetIncrease(10000);
                BigInteger dailyIncome10K = getDailyIncome();
                setDailyIncome(dailyIncome10K.add(BigInteger.valueOf(day10k)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day10k);
                UpdatesListener.baseBudgetUpdated();
                break;
            case DAILY_5K:
                long day5k = getBudgetIncrease(5000);
                BigInteger dailyIncome5k = getDailyIncome();
                setDailyIncome(dailyIncome5k.add(BigInteger.valueOf(day5k)));
                GameEngineController.getInstance().getTributeController().updateBudgetGrowth();
                ((BaseActivity) context).startCloudAnimation(false, false, day5k);
                UpdatesListener.baseBudgetUpdated();
                break;
            // The bundle starts all three one-day timers at once and cancels a pending invasion,
            // like ATTACKS.
            case PACK_EVENTS:
                setEpidemiesDisabled(true);
                initPurchasesTime(InAppPurchaseType.EPIDEMIES);
                setAttacksDisabled(true);
                initPurchasesTime(InAppPurchaseType.ATTACKS);
                setRiotsDisabled(true);
                initPurchasesTime(InAppPurchaseType.RIOTS);
                GameEngineController.getInstance().getInvasionController().cancelInvasionOnPlayer();
                break;
            // Unlock branches only set a permanent flag. The UI is refreshed unless the call is
            // part of a silent subscription process.
            case LIBERALISM:
                setLiberalismEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.update(IdeologyChosen.class);
                break;
            case NAVY_OFFICER:
                setNavyOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.NAVY_OFFICER);
                break;
            case MILITARY_OFFICER:
                setMilitaryOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.MILITARY_OFFICER);
                break;
            case GENERAL_OFFICER:
                setGeneralOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.GENERAL_OFFICER);
                break;
            case TRIBUTE_OFFICER:
                setTributeOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.TRIBUTE_OFFICER);
                break;
            case TRADE_OFFICER:
                setTradeOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.TRADE_OFFICER);
                break;
            case BUILDING_OFFICER:
                setBuildingOfficerEnabled(true);
                if (!isSilentSubscriptionProcess)
                    UpdatesListener.updateFrag(OfficersFragment.class, OfficerType.BUILDING_OFFICER);
                break;
            // Gem packs pass through getGemsIncrease, so only the first gem pack of any size is
            // doubled.
            case GEMS_600:
                long amount600 = getGemsIncrease(600);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount600));
                ((BaseActivity) context).startCloudAnimation(false, true, amount600);
                break;
            case GEMS_3940:
                long amount3940 = getGemsIncrease(3940);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount3940));
                ((BaseActivity) context).startCloudAnimation(false, true, amount3940);
                break;
            case GEMS_8250:
                long amount8250 = getGemsIncrease(8250);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount8250));
                ((BaseActivity) context).startCloudAnimation(false, true, amount8250);
                break;
            case GEMS_17250:
                long amount17250 = getGemsIncrease(17250);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount17250));
                ((BaseActivity) context).startCloudAnimation(false, true, amount17250);
                break;
            case GEMS_45000:
                long amount45000 = getGemsIncrease(45000);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount45000));
                ((BaseActivity) context).startCloudAnimation(false, true, amount45000);
                break;
            case GEMS_93750:
                long amount93750 = getGemsIncrease(93750);
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(amount93750));
                ((BaseActivity) context).startCloudAnimation(false, true, amount93750);
                break;
            case GEMS_MADNESS:
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(25500));
                ((BaseActivity) context).startCloudAnimation(false, true, 25500);
                break;
            // The gold and gems locals are declared in this case but share the switch block's
            // scope, so the ROYAL_SET and TOP_3 cases reassign them without declaring them again.
            case EASY_START:
                long gold = 5000000L;
                long gems = 7880L;
                instance.addResourcesByType(IndustryType.GOLD, BigDecimal.valueOf(gold));
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(gems));
                ((BaseActivity) context).startCloudAnimation(true, false, gold);
                ((BaseActivity) context).startCloudAnimation(false, true, gems);
                // The easy-start bundle also includes one day of epidemic protection.
                setEpidemiesDisabled(true);
                initPurchasesTime(InAppPurchaseType.EPIDEMIES);
                break;
            // Grants 100,000 of every fossil type except POWER_PLANT and every domestic type, plus
            // 10,000 of every military type, then a fixed gold and gems amount.
            case ROYAL_SET:
                for (FossilBuildingType fossil : FossilBuildingType.values()) {
                    if (!fossil.equals(FossilBuildingType.POWER_PLANT)) {
                        instance.addResourcesByType(fossil, BigDecimal.valueOf(100000));
                    }
                }
                for (DomesticBuildingType domestic : DomesticBuildingType.values()) {
                    instance.addResourcesByType(domestic, BigDecimal.valueOf(100000));
                }
                for (MilitaryBuildingType military : MilitaryBuildingType.values()) {
                    instance.addResourcesByType(military, BigDecimal.valueOf(10000));
                }
                gold = 5000000L;
                gems = 8250L;
                instance.addResourcesByType(IndustryType.GOLD, BigDecimal.valueOf(gold));
                instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(gems));
                ((BaseActivity) context).startCloudAnimation(true, false, gold);
                ((BaseActivity) context).startCloudAnimation(false, true, gems);
                break;
            // Both sale products grant the same fixed gold and gems, and only on a non-silent
            // call, so a silent replay of the purchase gives nothing.
            case TOP_3_SALES:
            case TOP_3_SINGLE_SALES:
                if (!isSilentSubscriptionProcess) {
                    gold = 10000000L;
                    gems = 8250L;
                    instance.addResourcesByType(IndustryType.GOLD, BigDecimal.valueOf(gold));
                    instance.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(gems));
                    ((BaseActivity) context).startCloudAnimation(true, false, gold);
                    ((BaseActivity) context).startCloudAnimation(false, true, gems);
                }
                break;
            // Marks the subscription as active. The expiry is fetched in the background only when
            // no finish time is stored yet.
            case GOLD_GEMS_SUBSCRIPTION:
                purchases.setGoldGemsSubscription(true);
                if (purchases.getGoldGemsSubFinishTime() == 0) {
                    // This starts the query without setting querySubTime, so it is not counted by
                    // the guard in refreshSubscriptions.
                    new InitSubscription().execute();
                }
                break;
        }
        // The crash-report key is rebuilt after every purchase. Listeners are notified before the
        // record is saved through the repository.
        FirebaseCrashlytics.getInstance().setCustomKey("Покупки в магазине", getStringPurchases());
        UpdatesListener.update(PurchasesUpdated.class);
        new InAppShopPurchasesRepository().update(purchases);
    }

    /**
     * Calls checkPurchases first, so the returned flag reflects the stored finish time; an expired
     * timer is reset as a side effect.
     */
    public boolean getAttacksDisabled() {
        checkPurchases(InAppPurchaseType.ATTACKS);
        return purchases.getAttacksDisabled();
    }

    public boolean getBuildingOfficerEnabled() {
        return purchases.getBuildingOfficer();
    }

    public BigInteger getDailyIncome() {
        return purchases.getDailyIncome();
    }

    public boolean getEpidemiesDisabled() {
        checkPurchases(InAppPurchaseType.EPIDEMIES);
        return purchases.getEpidemiesDisabled();
    }

    public boolean getGeneralOfficerEnabled() {
        return purchases.getGeneralOfficer();
    }

    public boolean getLiberalism() {
        return purchases.getLiberalism();
    }

    public boolean getMilitaryOfficerEnabled() {
        return purchases.getMilitaryOfficer();
    }

    public boolean getNavyOfficerEnabled() {
        return purchases.getNavyOfficer();
    }

    /**
     * Builds a new record holding only the ads, premium, acceleration, first-purchase, liberalism
     * and subscription-time fields. Daily income is set to zero, and officer and timed flags are
     * left at the new object's defaults.
     */
    public InAppShopPurchases getNonConsumablePurchases() {
        InAppShopPurchases temp = new InAppShopPurchases();
        temp.setDailyIncome(BigInteger.ZERO);

        temp.setAdsDisabled(purchases.getAdsDisabled());
        temp.setPremiumEnabled(purchases.getPremiumEnabled());
        temp.setAccelerationEnabled(purchases.getAccelerationEnabled());

        temp.setFirstPurchase(purchases.isFirstPurchase());
        temp.setFirstPurchaseGems(purchases.isFirstPurchaseGems());

        temp.setLiberalism(purchases.getLiberalism());

        temp.setGoldGemsSubStartTime(purchases.getGoldGemsSubStartTime());
        temp.setGoldGemsSubFinishTime(purchases.getGoldGemsSubFinishTime());

        return temp;
    }

    public boolean getPremiumOrGoldEnabled() {
        return true;
    }

    public InAppShopPurchases getPurchases() {
        return purchases;
    }

    /**
     * Reads the stored finish time under the preference key of the three timed types; any other
     * type yields 0.
     */
    public long getPurchasesFinishTime(InAppPurchaseType type) {
        long time = 0;
        switch (type) {
            case RIOTS:
                time = purchases.getPurchaseDisabledFinishTime("RiotsDisabledFinishTime");
                break;
            case EPIDEMIES:
                time = purchases.getPurchaseDisabledFinishTime("EpidemicsDisabledFinishTime");
                break;
            case ATTACKS:
                time = purchases.getPurchaseDisabledFinishTime("AttacksDisabledFinishTime");
                break;
        }
        return time;
    }

    /**
     * Returns the milliseconds left, or 0 when no finish time key exists. When the time has
     * passed, it also clears the in-memory flag, so callers that only wanted a number can still
     * change state. Example: a finish time 5,000 ms ahead returns 5,000; one 5,000 ms past clears
     * the flag and returns 0.
     */
    public long getPurchasesTimeLeft(InAppPurchaseType type) {
        if (hasSharedPurchasesConstants(type)) {
            long result = getPurchasesFinishTime(type) - System.currentTimeMillis();
            if (result < 0) {
                purchases.setPurchaseDisabled(type, false);
                return 0;
            }
            return result;
        }
        return 0;
    }

    public boolean getRiotsDisabled() {
        checkPurchases(InAppPurchaseType.RIOTS);
        return purchases.getRiotsDisabled();
    }

    public SocialVisited getSocialVisited() {
        return socialVisited;
    }

    /**
     * Builds a readable summary for the crash-report key. The first three getters run
     * checkPurchases, so building it can reset expired timers and refresh the premium fragment.
     * The Russian labels mark daily income and whether gold or gems were ever bought.
     */
    public String getStringPurchases() {
        String result = "";

        if (getEpidemiesDisabled())
            result += InAppPurchaseType.EPIDEMIES.name() + " | ";
        if (getAttacksDisabled())
            result += InAppPurchaseType.ATTACKS.name() + " | ";
        if (getRiotsDisabled())
            result += InAppPurchaseType.RIOTS.name() + " | ";
        if (getNavyOfficerEnabled())
            result += InAppPurchaseType.NAVY_OFFICER.name() + " | ";
        if (getMilitaryOfficerEnabled())
            result += InAppPurchaseType.MILITARY_OFFICER.name() + " | ";
        if (getGeneralOfficerEnabled())
            result += InAppPurchaseType.GENERAL_OFFICER.name() + " | ";
        if (getTributeOfficerEnabled())
            result += InAppPurchaseType.TRIBUTE_OFFICER.name() + " | ";
        if (getTradeOfficerEnabled())
            result += InAppPurchaseType.TRADE_OFFICER.name() + " | ";
        if (getBuildingOfficerEnabled())
            result += InAppPurchaseType.BUILDING_OFFICER.name() + " | ";
        if (getDailyIncome().compareTo(BigInteger.ZERO) > 0)
            result += "Доход: " + getDailyIncome().toString() + " | ";
        if (isFirstPurchase())
            result += "Покупал золото | ";
        if (isFirstPurchaseGems())
            result += "Покупал кристаллы | ";

        return result;
    }

    public long getSubscriptionFinishTime() {
        return purchases.getGoldGemsSubFinishTime();
    }

    /**
     * Subtracts the time stored in the "CurrentTimeAndroid" preference from the finish time. If
     * that preference is missing, it uses 0, and the result equals the finish time itself.
     */
    public long getSubscriptionTimeLeft() {
        return getSubscriptionFinishTime() - GameEngineController.getShared().getLong("CurrentTimeAndroid", 0);
    }

    /**
     * Above one day, it shows a whole number of days through a string resource; otherwise it shows
     * hh:mm:ss. Example: 90,000,000 ms becomes 1 day, and 3,661,000 ms becomes 01:01:01. Zero or
     * negative values show 00:00:00.
     */
    public String getTimeStr(long time) {
        String temp = "";
        if (time <= 0) {
            return "00:00:00";
        } else if (time > dayMillis) {
            int days = (int) (time / dayMillis);
            temp = GameEngineController.getString(R.string.days, days);
        } else {
            int seconds = (int) (time / 1000) % 60;
            int minutes = (int) ((time / (1000 * 60)) % 60);
            int hours = (int) ((time / (1000 * 60 * 60)) % 60);
            temp = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return temp;
    }

    /**
     * Returns the delay until the next display change. Under one day it is 1,000 ms, since seconds
     * are shown. Above one day it is the remainder past whole days, so the next tick lands when
     * the day count drops. Example: 90,000,000 ms gives 3,600,000 ms.
     */
    public long getTimerPeriod(long time) {
        long result = 1000;
        if (time > dayMillis) {
            result = time % dayMillis;
        }
        return result;
    }

    public boolean getTradeOfficerEnabled() {
        return purchases.getTradeOfficer();
    }

    public boolean getTributeOfficerEnabled() {
        return purchases.getTributeOfficer();
    }

    /**
     * True when any of the three timers has ever written its preference key.
     */
    public boolean hasSharedAnyConstantsPurchases() {
        if (hasSharedPurchasesConstants(InAppPurchaseType.EPIDEMIES))
            return true;
        if (hasSharedPurchasesConstants(InAppPurchaseType.ATTACKS))
            return true;
        return hasSharedPurchasesConstants(InAppPurchaseType.RIOTS);
    }

    /**
     * Tests only that the key exists, not its value. setPurchasesInitialValue writes 0 instead of
     * removing the key, so this stays true after a timer has been reset.
     */
    public boolean hasSharedPurchasesConstants(InAppPurchaseType type) {
        String name = "";
        switch (type) {
            case RIOTS:
                name = "RiotsDisabledFinishTime";
                break;
            case EPIDEMIES:
                name = "EpidemicsDisabledFinishTime";
                break;
            case ATTACKS:
                name = "AttacksDisabledFinishTime";
                break;
        }
        return GameEngineController.getShared().contains(name);
    }

    /**
     * The finish time is one day minus one second from now, 86,399,000 ms ahead, so a fresh timer
     * first shows 23:59:59. The flag is set in memory and the time goes to shared preferences.
     */
    public void initPurchasesTime(InAppPurchaseType type) {
        long timer = System.currentTimeMillis() + 60 * 60 * 24 * 1000 - 1000;
        switch (type) {
            case RIOTS:
                purchases.setRiotsDisabled(true);
                GameEngineController.getShared().edit().putLong("RiotsDisabledFinishTime", timer).apply();
                break;
            case EPIDEMIES:
                purchases.setEpidemiesDisabled(true);
                GameEngineController.getShared().edit().putLong("EpidemicsDisabledFinishTime", timer).apply();
                break;
            case ATTACKS:
                purchases.setAttacksDisabled(true);
                GameEngineController.getShared().edit().putLong("AttacksDisabledFinishTime", timer).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Requires all three invite flags; Instagram is not part of the invite check, unlike the visit
     * check below.
     */
    public boolean isAllInviteFriends() {
        return getSocialVisited().getFacebookInvited() && getSocialVisited().getVkontakteInvited() && getSocialVisited().getTwitterInvited();
    }

    public boolean isAllSocialVisited() {
        return getSocialVisited().getFacebookVisited() && getSocialVisited().getVkontakteVisited() && getSocialVisited().getInstagramVisited() && getSocialVisited().getTwitterVisited();
    }

    public boolean isFirstPurchase() {
        return purchases.isFirstPurchase();
    }

    public boolean isFirstPurchaseGems() {
        return purchases.isFirstPurchaseGems();
    }

    public boolean isGoldGemsSubscription() {
        return purchases.isGoldGemsSubscription();
    }

    public boolean isGoldGemsSubscriptionAndTime() {
        return purchases.isGoldGemsSubscriptionAndTime();
    }

    /**
     * Reads the flags directly without checkPurchases, so an expired timer can still read as true
     * until one of the checking getters runs.
     */
    public boolean isPurchasesInTime(InAppPurchaseType type) {
        switch (type) {
            case RIOTS:
                return purchases.getRiotsDisabled();
            case EPIDEMIES:
                return purchases.getEpidemiesDisabled();
            case ATTACKS:
                return purchases.getAttacksDisabled();
        }
        return false;
    }

    /**
     * Works only while the context is a BaseActivity. It aligns the stored subscription flag with
     * whether the billing query returned a subscription purchase. It then starts at most one
     * background expiry query, and clears the finish time once there is no subscription.
     */
    public void refreshSubscriptions() {
        KievanLog.main("InAppShopController -> refreshSubscriptions()");
        if (!(GameEngineController.getContext() instanceof BaseActivity))
            return;

        boolean isSubscription = purchases.isGoldGemsSubscription();
        boolean queryPurchasesGoldGemsSUBS = GameEngineController.getBase().getQueryPurchasesGoldGemsSUBS() != null;
        if (isSubscription != queryPurchasesGoldGemsSUBS) {
            purchases.setGoldGemsSubscription(queryPurchasesGoldGemsSUBS);
            UpdatesListener.baseBudgetUpdated();
        }
        // querySubTime stays true until InitSubscription.onPostExecute clears it, which blocks
        // overlapping queries from this method.
        if (!querySubTime && purchases.isGoldGemsSubscription()) {
            querySubTime = true;
            new InitSubscription().execute();
        }
        if (!purchases.isGoldGemsSubscription() && purchases.getGoldGemsSubFinishTime() > 0) {
            purchases.setGoldGemsSubFinishTime(0);
            DatabaseHelper.update(purchases.getUpdateString());
        }
    }

    /**
     * Drops the singleton only. Existing references keep the old state, and the next getInstance
     * builds a new one from storage.
     */
    public void reset() {
        ourInstance = null;
    }

    public void setAttacksDisabled(boolean attacksDisabled) {
        purchases.setAttacksDisabled(attacksDisabled);
    }

    public void setBuildingOfficerEnabled(boolean buildingOfficerEnabled) {
        purchases.setBuildingOfficer(buildingOfficerEnabled);
    }

    public void setDailyIncome(BigInteger dailyIncome) {
        purchases.setDailyIncome(dailyIncome);
    }

    public void setEpidemiesDisabled(boolean epidemiesDisabled) {
        purchases.setEpidemiesDisabled(epidemiesDisabled);
    }

    public void setFirstPurchase(boolean firstPurchase) {
        purchases.setFirstPurchase(firstPurchase);
    }

    public void setFirstPurchaseGems(boolean firstPurchaseGems) {
        purchases.setFirstPurchaseGems(firstPurchaseGems);
    }

    public void setGeneralOfficerEnabled(boolean generalOfficerEnabled) {
        purchases.setGeneralOfficer(generalOfficerEnabled);
    }

    public void setLiberalismEnabled(boolean isLiberalismEnabled) {
        purchases.setLiberalism(isLiberalismEnabled);
    }

    public void setMilitaryOfficerEnabled(boolean militaryOfficerEnabled) {
        purchases.setMilitaryOfficer(militaryOfficerEnabled);
    }

    public void setNavyOfficerEnabled(boolean navyOfficerEnabled) {
        purchases.setNavyOfficer(navyOfficerEnabled);
    }

    /**
     * Ends a timed purchase by clearing its flag and storing 0 as its finish time. checkPurchases
     * relies on that 0 to avoid resetting the same timer twice.
     */
    public void setPurchasesInitialValue(InAppPurchaseType purchaseType) {
        switch (purchaseType) {
            case RIOTS:
                purchases.setRiotsDisabled(false);
                GameEngineController.getShared().edit().putLong("RiotsDisabledFinishTime", 0).apply();
                break;
            case EPIDEMIES:
                purchases.setEpidemiesDisabled(false);
                GameEngineController.getShared().edit().putLong("EpidemicsDisabledFinishTime", 0).apply();
                break;
            case ATTACKS:
                purchases.setAttacksDisabled(false);
                GameEngineController.getShared().edit().putLong("AttacksDisabledFinishTime", 0).apply();
                break;
        }
    }

    public void setRiotsDisabled(boolean riotsDisabled) {
        purchases.setRiotsDisabled(riotsDisabled);
    }

    public void setTradeOfficerEnabled(boolean tradeOfficerEnabled) {
        purchases.setTradeOfficer(tradeOfficerEnabled);
    }

    public void setTributeOfficerEnabled(boolean tributeOfficerEnabled) {
        purchases.setTributeOfficer(tributeOfficerEnabled);
    }

    /**
     * Iterates over all purchase types but checks only the three timed ones.
     */
    public void updatePurchases() {
        for (InAppPurchaseType type : InAppPurchaseType.values()) {
            if (type.equals(InAppPurchaseType.EPIDEMIES) || type.equals(InAppPurchaseType.ATTACKS) || type.equals(InAppPurchaseType.RIOTS))
                checkPurchases(type);
        }
    }

    /**
     * Expected to run repeatedly. Each call syncs the settings time, handles a subscription whose
     * time has run out, fires a deferred expiry event, and re-checks the three timers.
     */
    public void updateSubscription() {
        TimerController.updateSynchronizedChangeSettingTime();

        // A start time of 0 means this expiry was already handled in initSubscriptionTime. The
        // branch also waits until a dialog can be shown.
        if (purchases.isGoldGemsSubscription() && getSubscriptionTimeLeft() <= 0 && purchases.getGoldGemsSubStartTime() != 0
                && !GameEngineController.isNotAvailableStartAnyDialog()) {
            // refreshSubscriptions may start a background query whose result is not seen here. The
            // event fires now only when the billing query already shows no subscription.
            refreshSubscriptions();
            if (!purchases.isGoldGemsSubscription()) {
                GameEngineController.onEvent(EventType.SUBSCRIPTION_EXPIRED, null);
                UpdatesListener.updateFrag(InAppShopGemsFragment.class);
            }
        }

        // Fires the expiry deferred by initSubscriptionTime once dialogs are allowed and the game
        // is not paused, then clears the flag so it fires once.
        if (recoverySubscription && !GameEngineController.isNotAvailableStartAnyDialog() && !GameEngineController.getBase().paused) {
            GameEngineController.onEvent(EventType.SUBSCRIPTION_EXPIRED, null);
            recoverySubscription = false;
        }

        updatePurchases();
    }

    /**
     * Runs initSubscriptionTime off the main thread because it performs a network request.
     */
    public static class InitSubscription extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            InAppShopController.getInstance().initSubscriptionTime();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after the background work, and releases the
            // guard used by refreshSubscriptions.
            querySubTime = false;
        }
    }
}
