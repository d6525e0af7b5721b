/*
 * Connects this activity to Google Play Billing and turns purchase results into in-game rewards.
 * onCreate builds a BillingClient with this activity as its purchase listener, and once setup
 * succeeds, owned one-time and subscription purchases go through handlePurchases.
 * buyInAppShopProduct resolves a product id, reconnecting if needed, and initiatePurchase looks up
 * its SKU details before launching the billing flow, whose result comes back in
 * onPurchasesUpdated. handlePurchases verifies signatures, consumes or acknowledges new purchases
 * and applies them through InAppShopController, and afterApplyPurchase resets the sale-out timer
 * for discounted ids and closes discount dialogs. The billingClient field is shared by all these
 * paths and replaced on each reconnect.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseFullScreenDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutRoyalDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutStartDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutSubscriptionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.InAppShopFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.InAppShopSecurity;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Replaced whenever a new connection is built, in setBillingUpdate or in buyInAppShopProduct's
     * fallback; every query and purchase call uses whatever instance is current, and it is null
     * until onCreate has run.
     */
    protected BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connecting here means purchases the account already holds reach handlePurchases each
        // time this activity is created.
        setBillingUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the client's connection when the activity goes away.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void setBillingUpdate() {
        // Ending any previous client first keeps repeated calls from leaving more than one
        // connection bound to this activity.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connecting is asynchronous: purchases are queried only after setup reports OK, and a
        // failed or dropped connection is ignored here, while buyInAppShopProduct rebuilds the
        // client when it finds it not ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // One-time products and subscriptions are queried separately because each
                    // query covers a single SKU type; null or empty lists are skipped.
                    List<Purchase> purchasesList = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    if (purchasesList != null && purchasesList.size() > 0) {
                        handlePurchases(purchasesList);
                    }
                    List<Purchase> purchasesListSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                    if (purchasesListSubs != null && purchasesListSubs.size() > 0) {
                        handlePurchases(purchasesListSubs);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /**
     * pos50 is a suffix appended to the base product id for a discounted variant, or null for the
     * regular price; for example a base id "gems" with suffix "_50" becomes "gems_50", which
     * afterApplyPurchase later recognises through contains("_50").
     */
    public void buyInAppShopProduct(InAppPurchaseType type, String pos50) {
        KievanLog.main("BaseBillingActivity -> trying to buy " + type + (pos50 != null ? " with sale out -50%" : ""));
        // No purchase starts while the engine's current context is the Map3DActivity screen; the
        // call just returns.
        if (GameEngineController.getContext() instanceof Map3DActivity) {
            return;
        }
        // Without a network the user gets an info event and billing is never contacted.
        if (!GameEngineController.isNetworkAvailable()) {
            KievanLog.main("BaseActivity -> buyInAppShopProduct() -> no Internet, stop buying");
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
            return;
        }

        String productId = InAppShopFactory.getProductIdForType(type) + (pos50 == null ? "" : pos50);

        // A ready client buys at once; otherwise a new client is built on the engine's current
        // context and the purchase runs only after setup reports OK, with a Play-services error
        // event shown for any other response.
        if (billingClient.isReady()) {
            initiatePurchase(productId);
        } else {
            billingClient = BillingClient.newBuilder(GameEngineController.getContext())
                    .enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(productId);
                    } else {
                        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.in_app_shop_error_no_gp_services).get());
                        KievanLog.error("BaseBillingActivity -> Error " + billingResult.getDebugMessage());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() { }
            });
        }
    }

    /**
     * Returns the first owned subscription whose SKU equals the gold-gems subscription product id,
     * or null when the client is missing or not ready or no subscription matches.
     */
    public Purchase getQueryPurchasesGoldGemsSUBS() {
        if (billingClient != null && billingClient.isReady()) {
            List<Purchase> purchasesListSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
            if (purchasesListSubs != null && purchasesListSubs.size() > 0) {
                for (Purchase purchase : purchasesListSubs) {
                    if (purchase.getSku().equals(InAppShopFactory.getProductIdForType(InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION))) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requests SKU details for this single id, choosing the SUBS or INAPP type from the product's
     * type, and launches the billing flow with the first detail returned. If the device reports
     * subscriptions as unsupported, it returns before querying. The outcome of the flow arrives
     * later in onPurchasesUpdated.
     */
    private void initiatePurchase(String productId) {
        final List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        boolean isSubscription = InAppShopFactory.isSubscriptionByType(
                InAppShopFactory.getTypeForProductId(productId)
        );

        boolean isSubsSupported = true;
        if (isSubscription) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // Check if subscriptions are supported
            BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                isSubsSupported = false;
            }
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }

        if (!isSubsSupported) {
            return;
        }

        // launchBillingFlow is given this activity as host even when the client was built on the
        // engine's context in buyInAppShopProduct.
        billingClient.querySkuDetailsAsync(params.build(),
            (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only one SKU was requested, so the first detail is that product; an empty or
                    // null list is logged as item not found.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                        billingClient.launchBillingFlow(BaseBillingActivity.this, flowParams);
                    } else {
                        KievanLog.error("BaseBillingActivity -> Purchase Item not Found");
                    }
                } else {
                    KievanLog.error("BaseBillingActivity -> Error " + billingResult.getDebugMessage());
                }
            }
        );
    }

    /**
     * Receives results of launched billing flows: OK with a list is handled directly,
     * ITEM_ALREADY_OWNED re-queries both SKU types so the owned item is still consumed or
     * acknowledged and applied, and cancellation or other errors are only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            List<Purchase> purchasesList = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (purchasesList != null) {
                handlePurchases(purchasesList);
            }
            List<Purchase> purchasesListSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
            if (purchasesListSubs != null) {
                handlePurchases(purchasesListSubs);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            KievanLog.error("BaseBillingActivity -> Purchase Canceled");
        } else {
            KievanLog.error("BaseBillingActivity -> Error " + billingResult.getDebugMessage());
        }
    }

    /**
     * Ids unknown to InAppShopFactory are skipped, pending and unspecified states are only logged,
     * and a purchased item must pass signature verification; one that fails ends the method at
     * once.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String productId = purchase.getSku();
            if (InAppShopFactory.getTypeForProductId(productId) == null) {
                continue;
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    KievanLog.error("BaseBillingActivity -> Error : Invalid Purchase");
                    return;
                }
                // An unacknowledged purchase is new: consumables are consumed so they can be
                // bought again, others are acknowledged, and the reward is applied with false only
                // after Play answers OK; if that call fails nothing is applied.
                if (!purchase.isAcknowledged()) {
                    if (InAppShopFactory.isConsumable(purchase.getSku())) {
                        ConsumeParams params = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                        billingClient.consumeAsync(params, (billingResult, outToken) -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                InAppShopController.getInstance().applyPurchase(purchase.getSku(), false);
                                GameEngineController.getBase().afterApplyPurchase(purchase.getSku());
                            }
                        });
                    } else {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(params, billingResult -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                InAppShopController.getInstance().applyPurchase(purchase.getSku(), false);
                                GameEngineController.getBase().afterApplyPurchase(purchase.getSku());
                            }
                        });
                    }
                } else {
                    // Already acknowledged purchases, such as non-consumables or active
                    // subscriptions found on reconnect, are applied with true and skip
                    // afterApplyPurchase, so no thanks event or sale-out reset repeats.
                    InAppShopController.getInstance().applyPurchase(purchase.getSku(), true);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                KievanLog.google("Purchase is Pending. Please complete Transaction");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                KievanLog.google("Purchase Status Unknown");
            }
        }
    }
    
    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Checks the signature against the license key stored as a string resource; an
            // IOException from the check counts as invalid.
            return InAppShopSecurity.verifyPurchase(getString(R.string.google_play_license_key),
                    signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs after a new purchase has been applied. Ids containing "_50" or "_80" mark discounted
     * sale-out products: the info dialog closes, the sale-out timer is cancelled, SellOutDateStart
     * is set from the shared CurrentTimeAndroid value (0 if absent), and the finish runnable is
     * posted.
     */
    protected void afterApplyPurchase(String productId) {
        if (productId != null && (productId.contains("_50") || productId.contains("_80"))) {
            UpdatesListener.close(SellOutInfoDialog.class);
            TimerController.getInstance().cancelSellOut();
            GameEngineController.getShared().edit().putLong("SellOutDateStart",
                    GameEngineController.getShared().getLong("CurrentTimeAndroid", 0)).apply();
            TimerController.post(GameEngineController.getBase().sellOutRunFinish);
        }

        // The thanks event is sent for every newly applied purchase, discounted or not, with the
        // product id attached.
        GameEngineController.onEvent(EventType.THANKS, new BundleUtil().
                mes(R.string.in_app_shop_thanks_for_purchase).
                mes("productId", productId).
                get()
        );

        //close all dialogs of discount
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every open sale-out dialog of these four types is dismissed whatever was bought;
            // each is cast to BaseFullScreenDialog to reach dismiss.
            if (fragment instanceof SellOutGemsMadnessDialog ||
                    fragment instanceof  SellOutRoyalDialog ||
                    fragment instanceof  SellOutStartDialog ||
                    fragment instanceof  SellOutSubscriptionDialog) {
                ((BaseFullScreenDialog) fragment).dismiss();
            }
        }
    }
}
