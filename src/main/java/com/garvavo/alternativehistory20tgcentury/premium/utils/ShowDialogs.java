/*
 * Turns a player's action on a country (attack, embassy or sabotage) into the right game event.
 * Each entry point checks live state from the controllers (diplomacy assets, army size, war
 * status, cooldowns) to pick one outcome, packs the arguments into a Bundle through BundleUtil,
 * and dispatches it with GameEngineController.onEvent. Dialogs with a confirm button do not carry
 * the callback itself: they carry the int key returned by StorageListener.put, and the callback
 * runs only when that key is later redeemed. The confirm action in firstBuildEmbassy re-enters
 * buildEmbassy, so its checks are evaluated again at confirmation time.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;

import java.math.BigDecimal;

public class ShowDialogs {

    /**
     * The short form passes -1 for the message, diplomacy country and gem offer, and these reach
     * the ATTACK_COUNTRY bundle unchanged.
     */
    public static void attackCountry(int countryId) {
        attackCountry(countryId, -1, -1, -1);
    }

    public static void attackCountry(int countryId, int messageId, int diplomacyCountryId, int foreignOfferGems) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) return;
        Bundle bundle = new BundleUtil().id(countryId).get();
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // A peace treaty with a positive term and zero request days takes priority over every
        // other check and raises the treaty-break event instead of an attack. sabotageCountry
        // applies the same test.
        if (diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
            GameEngineController.onEvent(EventType.DIPLOMACY_TREATY_BREAK, bundle);
        } else {
            BigDecimal armyCount;
            // Which PlayerCountry count decides whether the player has units depends on the
            // target's isSeaAccess() flag.
            if (country.isSeaAccess()) {
                armyCount = PlayerCountry.getInstance().getArmyCountWithoutInv();
            } else {
                armyCount = PlayerCountry.getInstance().getArmyCountWithoutInvAndSea();
            }
            // compareTo is used because BigDecimal.equals also compares scale, so 0 and 0.00 would
            // not be equal under equals.
            if (armyCount.compareTo(BigDecimal.ZERO) == 0) {
                bundle = new BundleUtil()
                        .mes(R.string.description_there_are_no_military_units)
                        .no(R.string.war_end_dialog_btn_title_dismiss)
                        .yes(R.string.hire)
                        .confirm(StorageListener.put(() -> {
                            Context context = GameEngineController.getContext();
                            Intent intent = new Intent(context, DraftActivity.class);
                            context.startActivity(intent);
                            GameEngineController.addActivity(new StackElement(DraftActivity.class));
                            if (!(context instanceof MainActivity)) ((BaseActivity) context).finish();
                        }))
                        .get();
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);

            } else {
                SharedPreferences preferences = GameEngineController.getShared();
                // While the preference is false, every attack sets the tutorial flag. This code
                // only sets the flag and never clears it.
                if (!preferences.getBoolean("AttackTutorialFinished", false)) {
                    InteractiveController.getInstance().attackTutorialStarted = true;
                }

                bundle.putInt("diplomacyEventCountryId", diplomacyCountryId);
                bundle.putInt("foreignOfferGems", foreignOfferGems);
                bundle.putInt("messageId", messageId);
                GameEngineController.onEvent(EventType.ATTACK_COUNTRY, bundle);
            }
        }
    }

    public static void buildEmbassy(Country country) {
        int countryId = country.getId();
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // Checks run in this order: an angry country whose parley end date is still after the
        // current game time, then relationship below 20, then an embassy still being built, and
        // only then the normal embassy dialog.
        if (diplomacyAsset.isAngryCountry() && diplomacyAsset.getEndDayParley().after(CalendarController.getInstance().getCurrentDateTime())) {
            Bundle parleyBundle = new BundleUtil().id(countryId).get();
            GameEngineController.onEvent(EventType.PARLEY_NO_INVADERS, parleyBundle);
        } else if (country.getRoundedRelationship() < 20) {
            Bundle bundle = new BundleUtil().mes(R.string.parley_raise_level)
                    .no(R.string.war_end_dialog_btn_title_dismiss).yes(R.string.title_improve_relationship)
                    .mesTwo(GameEngineController.getString(R.string.parley_min_level) + " " +
                            GameEngineController.getString(R.string.diplomacy_relation_tensity) + " (20)")
                    .confirm(StorageListener.put(() -> GameEngineController.onEvent(EventType.SEND_HELP, new BundleUtil().id(countryId).get())))
                    .get();
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, bundle);
        } else if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0) {
            Bundle bundle = new BundleUtil().
                    type(MilitaryActionType.DIPLOMACY_ACTIVITY.name()).
                    id(countryId).get();
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
        } else {
            Bundle bundle = new BundleUtil().id(countryId).get();
            GameEngineController.onEvent(EventType.DIPLOMACY_EMBASSY, bundle);
        }
    }

    public static void firstBuildEmbassy(int countryId) {
        // Being at war blocks the embassy offer unless the additional tutorial has started, in
        // which case the flow falls through to the confirm dialog.
        if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId) && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            Bundle bundle = new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.dialog_we_are_at_war)
                    .get();
            GameEngineController.onEvent(EventType.BASE_INFO, bundle);
        } else {
            Country country = CountriesController.getInstance().getCountryById(countryId);
            if (country == null) return;
            Bundle bundle = new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.map_build_embassy_first)
                    .no(R.string.war_end_dialog_btn_title_dismiss)
                    .yes(R.string.build)
                    .confirm(StorageListener.put(() -> buildEmbassy(country)))
                    .get();
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    public static void sabotageCountry(int countryId) {
        if (CountriesController.getInstance().getCountryById(countryId) == null) return;
        Bundle bundle = new BundleUtil().id(countryId).get();
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
            GameEngineController.onEvent(EventType.DIPLOMACY_TREATY_BREAK, bundle);
        } else if (SaboteurController.getInstance().getCooldownTime(countryId) > 0) {
            GameEngineController.onEvent(EventType.SABOTAGE_INFO, bundle);
        } else {
            // The isSpy=false flag tells the shared SPY_SABOTAGE event that this request came from
            // the sabotage path.
            bundle.putBoolean("isSpy", false);
            GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
        }
    }
}
