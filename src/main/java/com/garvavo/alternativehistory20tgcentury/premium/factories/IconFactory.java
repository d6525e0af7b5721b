/*
 * Maps game enum values and trade names to Android drawable resource ids and in-app shop display
 * data, and loads bitmaps from the app's assets or drawable resources. Each method is a stateless
 * static lookup, mostly a switch whose cases return a fixed R.drawable id, with the statement
 * after the switch (or a default branch) as the fallback for any value not listed. The
 * unit-related icons in getResourceAttack, getResourceSl and the army-unit branch of
 * getResourceTrade choose between a plain set and a _1939 set on every call, based on
 * CalendarController.getInstance().replaceUnitTime(). Every method that takes an enum throws
 * NullPointerException when given null, except getResourceReport(FossilBuildingType), which checks
 * for null first.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopMoneyItemData;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class has no fields and keeps no state between calls, so every lookup can be called from
 * anywhere in any order; the two bitmap loaders are the only methods that touch the Android
 * Context.
 */
public class IconFactory {

    /**
     * Builds the display record for a money or gem shop pack, with arguments in the same order in
     * every case: amount text, image drawable, background drawable, price text and tag text. Only
     * the rows tagged "MOST POPULAR" or "BEST" use the green-lines background; every other row
     * uses the 1m background and an empty tag. A new pack type needs its own case here, or it
     * silently gets the fallback record below.
     */
    public static InAppShopMoneyItemData getMoney(InAppPurchaseType type) {
        switch (type) {
            case DAILY_5K:
                return new InAppShopMoneyItemData("5 000", R.drawable.ic_5k_money_image, R.drawable.ic_money_1m_background, "1,99$", "");
            case DAILY_10K:
                return new InAppShopMoneyItemData("10 000", R.drawable.ic_10k_money_image, R.drawable.ic_money_1m_background,"2,99$", "");
            case DAILY_50K:
                return new InAppShopMoneyItemData("50 000", R.drawable.ic_money_1m_image, R.drawable.ic_background_when_green_lines_image, "9,99$", "MOST POPULAR");
            case DAILY_100K:
                return new InAppShopMoneyItemData("100 000", R.drawable.ic_money_bag_x2_and_three_money_image, R.drawable.ic_background_when_green_lines_image, "14,99$", "BEST");
            case DAILY_500K:
                return new InAppShopMoneyItemData("500 000", R.drawable.ic_chest_money_image, R.drawable.ic_money_1m_background, "59,99$", "");
            case DAILY_1M:
                return new InAppShopMoneyItemData("1 000 000", R.drawable.ic_chest_x2_money_image, R.drawable.ic_money_1m_background, "99,99$", "");
            case GEMS_600:
                return new InAppShopMoneyItemData("600", R.drawable.ic_gem_image, R.drawable.ic_money_1m_background, "0,99$", "");
            case GEMS_3940:
                return new InAppShopMoneyItemData("3 940", R.drawable.ic_gems_image, R.drawable.ic_money_1m_background, "4,99$", "");
            case GEMS_8250:
                return new InAppShopMoneyItemData("8 250", R.drawable.ic_gems_bag_image, R.drawable.ic_background_when_green_lines_image, "9,99$", "MOST POPULAR");
            case GEMS_17250:
                return new InAppShopMoneyItemData("17 250", R.drawable.ic_chest_gems_image, R.drawable.ic_background_when_green_lines_image, "19,99$", "BEST");
            case GEMS_45000:
                return new InAppShopMoneyItemData("45 000", R.drawable.ic_chest_and_bag_gems_image, R.drawable.ic_money_1m_background, "49,99$", "");
            case GEMS_93750:
                return new InAppShopMoneyItemData("93 750", R.drawable.ic_chest_x2_gems, R.drawable.ic_money_1m_background, "99,99$", "");
            case ONE_TIME_1M:
                return new InAppShopMoneyItemData("1 000 000", R.drawable.ic_10k_money_image, R.drawable.ic_money_1m_background, "1,99$", "");
            case ONE_TIME_5M:
                return new InAppShopMoneyItemData("5 000 000", R.drawable.ic_money_1m_image, R.drawable.ic_background_when_green_lines_image, "4,99$", "MOST POPULAR");
            case ONE_TIME_10M:
                return new InAppShopMoneyItemData("10 000 000", R.drawable.ic_money_bag_x2_and_three_money_image, R.drawable.ic_background_when_green_lines_image, "7,99$", "BEST");
            case ONE_TIME_50M:
                return new InAppShopMoneyItemData("50 000 000", R.drawable.ic_chest_money_image, R.drawable.ic_money_1m_background, "34,99$", "");
            case ONE_TIME_100M:
                return new InAppShopMoneyItemData("100 000 000", R.drawable.ic_chest_x2_money_image, R.drawable.ic_money_1m_background, "49,99$", "");
        }
        // Reached by any InAppPurchaseType without a case above, including the premium types such
        // as ATTACKS or ADS that getPremium handles, so calling getMoney with those returns this
        // fallback record rather than failing.
        return new InAppShopMoneyItemData("500 000", R.drawable.ic_5k_money_image, R.drawable.ic_money_1m_background, "0,99$", "");
    }

    /**
     * Gives the shop icon for the one-off premium purchases; the money and gem pack types handled
     * by getMoney are not listed here, so they all receive the generic premium icon after the
     * switch.
     */
    public static int getPremium(InAppPurchaseType type) {
        switch (type) {
            case ATTACKS:
                return R.drawable.ic_shop_nomad;
            case EPIDEMIES:
                return R.drawable.ic_shop_epidemic;
            case ACCELERATION:
                return R.drawable.ic_shop_speed_bt;
            case ADS:
                return R.drawable.ic_shop_ads_off;
            case RIOTS:
                return R.drawable.ic_shop_insurrection;
            case PACK_EVENTS:
                return R.drawable.ic_shop_pack_events;
            case PACK_PREMIUM:
                return R.drawable.ic_shop_pack_premium;
        }
        return R.drawable.ic_shop_premium;
    }

    /**
     * Decodes a bitmap from the app's assets folder, where fileName is a path relative to that
     * folder. A missing or unreadable asset makes open throw IOException, which is turned into a
     * null return, so callers must handle null. BitmapFactory.decodeStream can also return null
     * for data it cannot decode.
     */
    public static Bitmap getAssetsBitmap(String fileName) {
        try {
            // The Context comes from GameEngineController on each call, so this works only once
            // that controller can supply one.
            InputStream isPump = GameEngineController.getContext().getAssets().open(fileName);
            return BitmapFactory.decodeStream(isPump);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads a drawable by its resource entry name, for example a name stored as text in game data,
     * instead of a compile-time R.drawable constant. The name is resolved in this app's own
     * package and the "drawable" type; any exception raised during lookup or decoding is caught
     * and turned into a null return.
     */
    public static Bitmap getDrawableBitmap(String fileName) {
        try {
            // getIdentifier returns 0 when no drawable with that name exists; the SuppressLint
            // annotation only silences the lint warning Android raises for this name-based lookup.
            @SuppressLint("DiscouragedApi") int id = GameEngineController.getContext().getResources().getIdentifier(fileName, "drawable", GameEngineController.getContext().getPackageName());
            android.content.res.Resources res = GameEngineController.getContext().getResources();
            Bitmap src = BitmapFactory.decodeResource(res, id);
            return src;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chooses the main-menu icon for a menu entry; the four *_HEADER entries map to divider images
     * rather than item icons. Any entry type not listed, including ones added to MainMenuItemType
     * later, falls to the default staff icon.
     */
    public static int getResourceIconForType(MainMenuItemType type) {
        switch (type) {
            case ENVIRONMENT: return R.drawable.ic_main_ecology;
            case IDEOLOGY: return R.drawable.ic_main_ideology;
            case HOUSE_COMMUNAL: return R.drawable.ic_main_communal_service;
            case SPORT: return R.drawable.ic_main_sport_ministry;
            case DEFENCE: return R.drawable.ic_menu_ministry_of_defence;
            case POLICE: return R.drawable.ic_menu_police;
            case PRODUCTION: return R.drawable.ic_menu_production;
            case RESEARCH: return R.drawable.ic_menu_research;
            case SCIENCE: return R.drawable.ic_menu_science_and_research;
            case ARMY: return R.drawable.ic_main_army;
            case DEPARTMENTS: return R.drawable.ic_main_departments;
            case DRAFT: return R.drawable.ic_main_recruting;
            case TRADE: return R.drawable.ic_main_trade;
            case TRIBUTE: return R.drawable.ic_main_tribute;
            case OFFICERS: return R.drawable.ic_main_command;
            case LAWS: return R.drawable.ic_main_law;
            case POPULATION: return R.drawable.ic_main_population;
            case RELIGION: return R.drawable.ic_main_religion;
            case EDUCATION: return R.drawable.ic_menu_ministry_of_education;
            case FOREIGN: return R.drawable.ic_main_meeting;
            case DIPLOMACY: return R.drawable.ic_main_relations;
            case FOREIGN_AFFAIRS: return R.drawable.ic_menu_ministry_of_foreign_affairs;
            case HEALTH: return R.drawable.ic_menu_ministry_of_health;
            case CULTURE: return R.drawable.ic_menu_ministry_of_culture;
            case STATISTICS: return R.drawable.ic_main_statistics;
            case PARTYS: return R.drawable.ic_main_party;
            case SECURITY_HEADER: return R.drawable.ic_menu_divider_security;
            case ECONOMICS_HEADER: return R.drawable.ic_menu_divider_economics;
            case INTERNATIONAL_HEADER: return R.drawable.ic_menu_divider_international;
            case OTHER_HEADER: return R.drawable.ic_menu_divider_other;
            default: return R.drawable.ic_main_menu_staff;
        }
    }

    /**
     * Picks the tension icon from two thresholds in Constants: a value below TENSITY_MEDIUM is
     * low, a value from TENSITY_MEDIUM up to but not including TENSITY_HIGH is medium, and
     * TENSITY_HIGH or more is high. The checks run in this order, so if TENSITY_HIGH were not
     * above TENSITY_MEDIUM the medium icon could never be returned.
     */
    public static int getTensityIcon(int tensity) {
        if(tensity < Constants.TENSITY_MEDIUM) {
            return R.drawable.ic_tensity_low;
        } else if(tensity < Constants.TENSITY_HIGH) {
            return R.drawable.ic_tensity_medium;
        } else {
            return R.drawable.ic_tensity_high;
        }
    }

    /**
     * Uses the opposite direction from getTensityIcon: a higher value here means less tension. The
     * chain collapses to three bands: 29 or below (negatives included) gives high, 30 to 69 gives
     * medium, and 70 or more gives low. For example 25 gives high, 45 gives medium and 85 gives
     * low. The narrower bands return the same icon as their neighbours, so merging them would not
     * change any result.
     */
    public static int getTensityIconDiplomacy(int tensity) {
        if (tensity <= 19) {
            return R.drawable.ic_tensity_high;
        } else if (tensity <= 29) {
            return R.drawable.ic_tensity_high;
        } else if (tensity <= 39) {
            return R.drawable.ic_tensity_medium;
        } else if (tensity <= 59) {
            return R.drawable.ic_tensity_medium;
        } else if (tensity <= 69) {
            return R.drawable.ic_tensity_medium;
        } else if (tensity <= 79) {
            return R.drawable.ic_tensity_low;
        } else {
            return R.drawable.ic_tensity_low;
        }
    }

    /**
     * Returns the religion emblem for a type; the Islam icon is the value returned after the
     * switch, so any ReligionType without its own case shows that icon.
     */
    public static int getReligion(ReligionType type) {
        switch (type) {
            case BUDDHISM:
                return R.drawable.ic_religion_buddhism;
            case CATHOLICS:
                return R.drawable.ic_religion_catholics;
            case DAOISM:
                return R.drawable.ic_religion_taoism;
            case HINDUISM:
                return R.drawable.ic_religion_hinduism;
            case JUDAISM:
                return R.drawable.ic_religion_judaism;
            case ORTHODOXY:
                return R.drawable.ic_religion_orthodoxy;
            case PROTESTANTISM:
                return R.drawable.ic_religion_protestantism;
            case CONFUCIANISM:
                return R.drawable.ic_religion_confucianism;
            case SHINTOISM:
                return R.drawable.ic_religion_shintoism;
            case SCIENTIFIC_ATHEISM:
                return R.drawable.ic_religion_scientific_atheism;
        }
        return R.drawable.ic_religion_islam;
    }

    /**
     * Returns the ideology emblem; anarchism is the fallback for every IdeologyType not listed in
     * the switch.
     */
    public static int getIdeology(IdeologyType type) {
        switch (type) {
            case SOCIALISM:
                return R.drawable.ic_ideology_socialism;
            case LIBERALISM:
                return R.drawable.ic_ideology_liberalism;
            case NATIONALISM:
                return R.drawable.ic_ideology_nationalism;
            case CAPITALISM:
                return R.drawable.ic_ideology_capitalism;
            case CONSERVATISM:
                return R.drawable.ic_ideology_conservatism;
        }
        return R.drawable.ic_ideology_anarchism;
    }

    /**
     * Chooses the icon for a campaign on the map by action type. Each *_BOT variant shares the
     * icon of the matching player action, CARAVAN and PARLEY_CARAVAN share the trade icon, and the
     * three stacked meeting cases fall through to one meetings icon. Any action type not listed,
     * which includes ordinary attacks, gets the army-attack icon after the switch.
     */
    public static int getCampaign(MilitaryActionType type) {
        switch (type) {
            case ESPIONAGE:
                return R.drawable.ic_campaign_spy;
            case ALLIED_ARMY:
                return R.drawable.ic_campaign_allies;
            case ALLIED_ARMY_BOT:
                return R.drawable.ic_campaign_allies;
            case ALLIED_ARMY_CAME:
                return R.drawable.ic_campaign_allies_stay;
            case ALLIED_ARMY_CAME_BOT:
                return R.drawable.ic_campaign_allies_stay;
            case ALLIED_ARMY_RETURN:
                return R.drawable.ic_campaign_allies_return;
            case ALLIED_ARMY_RETURN_BOT:
                return R.drawable.ic_campaign_allies_return;
            case INSURRECTION:
                return R.drawable.ic_campaign_coup_detat;
            case CARAVAN:
                return R.drawable.ic_campaign_trade;
            case COLONIZATION_EXPLORATION:
                return R.drawable.ic_campaign_colonizer;
            case COLONIZATION_ON_WAY:
                return R.drawable.ic_campaign_colonizer_movement;
            case COLONIZATION_PREPARATION:
                return R.drawable.ic_campaign_colonizer_preparation;
            case DEFENCE:
                return R.drawable.ic_campaign_defence;
            case DEFENSIVE_ALLIANCE:
            case DIPLOMACY_ASSET:
            case TRADE_ASSET:
                return R.drawable.ic_campaign_meetings;
            case ESPIONAGE_RETURN:
                return R.drawable.ic_campaign_spy_return;
            case MERCENARIES:
                return R.drawable.ic_campaign_mercenaries;
            case MISSIONARY_WORK:
                return R.drawable.ic_campaign_missionaries;
            case PARLEY_CARAVAN:
                return R.drawable.ic_campaign_trade;
            case RETURN:
                return R.drawable.ic_campaign_army_return;
            case ROBBERY_CARAVAN:
                return R.drawable.ic_campaign_resources;
            case IDEOLOGY_CAMPAIGN:
                return R.drawable.ic_campaign_ideology;
            case HELP_CARAVAN:
                return R.drawable.ic_campaign_resources_help;
            case SABOTEUR:
                return R.drawable.ic_campaign_sabotage;
            case SABOTEUR_RETURN:
                return R.drawable.ic_campaign_sabotage_return;
        }
        return R.drawable.ic_campaign_army_attack;
    }

    /**
     * Returns the attack icon for a unit type, from one of two parallel drawable sets. When
     * replaceUnitTime() is true the plain set is used; otherwise the matching _1939 set is used.
     * The check runs on every call, so a caller that keeps the returned id keeps whichever set was
     * current at that moment. Inside each set, any unit type not listed gets the infantry icon.
     */
    public static int getResourceAttack(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                case ARCHER:
                    return R.drawable.ic_attack_archer;
                case HORSEMAN:
                    return R.drawable.ic_attack_rider;
                case SPEARMAN:
                    return R.drawable.ic_attack_sperarman;
                case SIEGE_WEAPON:
                    return R.drawable.ic_attack_catapult;
                case WARSHIP:
                    return R.drawable.ic_attack_warship;
            }
            return R.drawable.ic_attack_infantry;
        } else {
            switch (type) {
                case ARCHER:
                    return R.drawable.ic_attack_archer_1939;
                case HORSEMAN:
                    return R.drawable.ic_attack_rider_1939;
                case SPEARMAN:
                    return R.drawable.ic_attack_sperarman_1939;
                case SIEGE_WEAPON:
                    return R.drawable.ic_attack_catapult_1939;
                case WARSHIP:
                    return R.drawable.ic_attack_warship_1939;
            }
            return R.drawable.ic_attack_infantry_1939;
        }
    }

    /**
     * Maps a storage category to its icon; FOSSIL, GOLD and MILITARY have their own icons, and
     * every other StorageType gets the food storage icon.
     */
    public static int getStorage(StorageType type) {
        switch (type) {
            case FOSSIL:
                return R.drawable.ic_storage_resources;
            case GOLD:
                return R.drawable.ic_storage_money;
            case MILITARY:
                return R.drawable.ic_storage_equipment;
        }
        return R.drawable.ic_storage_food;
    }

    /**
     * Returns the same ids for the same DomesticBuildingType values as
     * getBuild(DomesticBuildingType), including the salt fallback, so a change to one mapping has
     * to be copied to the other to keep the two screens consistent.
     */
    public static int getProduction(DomesticBuildingType type) {
        switch (type) {
            case BREAD:
                return R.drawable.ic_build_bread;
            case CLOTHES:
                return R.drawable.ic_build_cloth;
            case COWS:
                return R.drawable.ic_build_cow;
            case FUR:
                return R.drawable.ic_build_fur;
            case HATS:
                return R.drawable.ic_build_hat;
            case HORSES:
                return R.drawable.ic_build_horse;
            case INCENSE:
                return R.drawable.ic_build_incense;
            case MEAT:
                return R.drawable.ic_build_meat;
            case SALT:
                return R.drawable.ic_build_salt;
            case WHEAT:
                return R.drawable.ic_build_wheat;
            case SHEEP:
                return R.drawable.ic_build_sheep;
            case FLOUR:
                return R.drawable.ic_build_flour;
        }
        return R.drawable.ic_build_salt;
    }

    /**
     * Building icons for domestic production; any DomesticBuildingType not listed gets the salt
     * building icon.
     */
    public static int getBuild(DomesticBuildingType type) {
        switch (type) {
            case BREAD:
                return R.drawable.ic_build_bread;
            case CLOTHES:
                return R.drawable.ic_build_cloth;
            case COWS:
                return R.drawable.ic_build_cow;
            case FUR:
                return R.drawable.ic_build_fur;
            case HATS:
                return R.drawable.ic_build_hat;
            case HORSES:
                return R.drawable.ic_build_horse;
            case INCENSE:
                return R.drawable.ic_build_incense;
            case MEAT:
                return R.drawable.ic_build_meat;
            case SALT:
                return R.drawable.ic_build_salt;
            case WHEAT:
                return R.drawable.ic_build_wheat;
            case SHEEP:
                return R.drawable.ic_build_sheep;
            case FLOUR:
                return R.drawable.ic_build_flour;
        }
        return R.drawable.ic_build_salt;
    }

    /**
     * Building icons for extraction and power buildings; the iron icon is the fallback, so any
     * FossilBuildingType without a case here is drawn as an iron mine.
     */
    public static int getBuild(FossilBuildingType type) {
        switch (type) {
            case ALUMINUM_MINE:
                return R.drawable.ic_build_aluminum;
            case COPPER_MINE:
                return R.drawable.ic_build_copper;
            case GOLD_MINE:
                return R.drawable.ic_build_golde;
            case OIL_MINE:
                return R.drawable.ic_build_oil;
            case PLUMBUM_MINE:
                return R.drawable.ic_build_plumbum;
            case RUBBER_MINE:
                return R.drawable.ic_build_rubber;
            case SAWMILL:
                return R.drawable.ic_build_wood;
            case QUARRY:
                return R.drawable.ic_build_rock;
            case POWER_PLANT:
                return R.drawable.ic_build_electricy;
        }
        return R.drawable.ic_build_iron;
    }

    /**
     * Uses the ring-framed building icons for army buildings; stable is the fallback for every
     * ArmyBuildType not listed.
     */
    public static int getBuild(ArmyBuildType type) {
        switch (type) {
            case BARRACKS:
                return R.drawable.ic_build_ring_barracks;
            case SHIPYARD:
                return R.drawable.ic_build_ring_shipyard;
            case FORGE:
                return R.drawable.ic_build_ring_forge;
            case WORKSHOP:
                return R.drawable.ic_build_ring_workshop;
            case AERODROME:
                return R.drawable.ic_build_ring_aerodrome;
        }
        return R.drawable.ic_build_ring_stable;
    }

    /**
     * Picks the icon for a line in the gold income breakdown by its source; any IncomeGoldType not
     * listed here is shown with the gold mine icon.
     */
    public static int getIncomeGold(IncomeGoldType type) {
        switch (type) {
            case BANDITS:
                return R.drawable.ic_income_bandit;
            case ARMY:
                return R.drawable.ic_income_army;
            case BONUS:
                return R.drawable.ic_income_gold;
            case DIPLOMACY:
                return R.drawable.ic_income_embassy;
            case OFFICER:
                return R.drawable.ic_income_command;
            case PIRATE:
                return R.drawable.ic_income_pirate;
            case RESEARCH:
                return R.drawable.ic_income_branch;
            case SHOP:
                return R.drawable.ic_income_premium;
            case TRIBUTE:
                return R.drawable.ic_income_tribute;
        }
        return R.drawable.ic_income_gold_mine;
    }

    /**
     * Economic law icons; export is the fallback for every LawEconomicType not in the switch.
     */
    public static int getLaw(LawEconomicType type) {
        switch (type) {
            case IMPROVED_BUILDING:
                return R.drawable.ic_law_building;
            case IMPROVED_DIPLOMACY:
                return R.drawable.ic_law_relations;
            case IMPROVED_GOODS_PRODUCTION:
                return R.drawable.ic_law_civil;
            case IMPROVED_IMPORT:
                return R.drawable.ic_law_import;
            case IMPROVED_PRODUCTION:
                return R.drawable.ic_law_peace;
        }
        return R.drawable.ic_law_export;
    }

    /**
     * Military law icons; any LawMilitaryType not listed, which includes any level below TWO, gets
     * the general production law icon. The mobilization icons run in reverse order of the law
     * number: THREE gets mobilization3 and FIVE gets the unnumbered one.
     */
    public static int getLaw(LawMilitaryType type) {
        switch (type) {
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                return R.drawable.ic_law_militaryprod;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                return R.drawable.ic_law_mobilization3;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                return R.drawable.ic_law_mobilization2;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                return R.drawable.ic_law_mobilization;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                return R.drawable.ic_law_building;
        }
        return R.drawable.ic_law_production;
    }

    /**
     * Returns the sl_ drawable for a unit type using the same replaceUnitTime() choice between
     * plain and _1939 sets as getResourceAttack. Within each set the swordsman drawable is the
     * fallback for any unit type not listed.
     */
    public static int getResourceSl(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                case ARCHER:
                    return R.drawable.sl_archer;
                case HORSEMAN:
                    return R.drawable.sl_horseman;
                case SPEARMAN:
                    return R.drawable.sl_spearman;
                case SIEGE_WEAPON:
                    return R.drawable.sl_siege_weapon;
                case WARSHIP:
                    return R.drawable.sl_warship;
            }
            return R.drawable.sl_swordsman;
        } else {
            switch (type) {
                case ARCHER:
                    return R.drawable.sl_archer_1939;
                case HORSEMAN:
                    return R.drawable.sl_horseman_1939;
                case SPEARMAN:
                    return R.drawable.sl_spearman_1939;
                case SIEGE_WEAPON:
                    return R.drawable.sl_siege_weapon_1939;
                case WARSHIP:
                    return R.drawable.sl_warship_1939;
            }
            return R.drawable.sl_swordsman_1939;
        }
    }

    /**
     * Resolves a trade item icon from its name in two steps. IndustryType.getInd classifies the
     * name into a category, then a category-specific getter parses the same name into its
     * sub-type. Every outer case ends in a return after its inner switch, so control never falls
     * through into the next category. A null result from any of these getters would make its
     * switch throw NullPointerException.
     */
    public static int getResourceTrade(String name) {
        IndustryType type = IndustryType.getInd(name);
        switch (type) {
            case FOOD:
                // Uses the ic_resources_* set for goods rather than the ic_build_* set that
                // getBuild uses for the same goods; salt is the fallback.
                switch (IndustryType.getFood(name)) {
                    case BREAD:
                        return R.drawable.ic_resources_bread;
                    case CLOTHES:
                        return R.drawable.ic_resources_cloth;
                    case COWS:
                        return R.drawable.ic_resources_cow;
                    case FUR:
                        return R.drawable.ic_resources_fur;
                    case HATS:
                        return R.drawable.ic_resources_hat;
                    case HORSES:
                        return R.drawable.ic_resources_horse;
                    case INCENSE:
                        return R.drawable.ic_resources_incense;
                    case MEAT:
                        return R.drawable.ic_resources_meat;
                    case SALT:
                        return R.drawable.ic_resources_salt;
                    case WHEAT:
                        return R.drawable.ic_resources_wheat;
                    case SHEEP:
                        return R.drawable.ic_resources_sheep;
                    case FLOUR:
                        return R.drawable.ic_resources_flour;
                }
                return R.drawable.ic_resources_salt;
            case MILITARY:
                // Unmatched military goods fall back to the shield icon, the same id returned
                // after the outer switch.
                switch (IndustryType.getMilitary(name)) {
                    case SHIELD:
                        return R.drawable.ic_resources_shield;
                    case SWORD:
                        return R.drawable.ic_resources_sword;
                    case HELMET:
                        return R.drawable.ic_resources_helmet;
                    case SHIP:
                        return R.drawable.ic_resources_warship;
                    case BOW:
                        return R.drawable.ic_resources_bow;
                    case SPEAR:
                        return R.drawable.ic_resources_spear;
                }
                return R.drawable.ic_resources_shield;
            case FOSSIL:
                // Follows the same mapping as getResourceReport(FossilBuildingType): the gold mine
                // shows the income gold-mine icon and iron is the fallback.
                switch (IndustryType.getFossil(name)) {
                    case ALUMINUM_MINE:
                        return R.drawable.ic_resources_aluminum;
                    case COPPER_MINE:
                        return R.drawable.ic_resources_copper;
                    case GOLD_MINE:
                        return R.drawable.ic_income_gold_mine;
                    case OIL_MINE:
                        return R.drawable.ic_resources_oil;
                    case PLUMBUM_MINE:
                        return R.drawable.ic_resources_lead;
                    case RUBBER_MINE:
                        return R.drawable.ic_resources_rubber;
                    case SAWMILL:
                        return R.drawable.ic_resources_wood;
                    case QUARRY:
                        return R.drawable.ic_resources_rock;
                    case POWER_PLANT:
                        return R.drawable.ic_resources_electricity;
                }
                return R.drawable.ic_resources_iron;
            case GEMS:
                return R.drawable.ic_resources_gems_with_padding;
            case GOLD:
                // Within the GOLD category, a name that getOther parses as POPULATION gets the
                // warrior icon, the same as the POPULATION category below; everything else in GOLD
                // gets the plain gold icon.
                switch (IndustryType.getOther(name)) {
                    case POPULATION:
                        return R.drawable.ic_resources_warrior;
                }
                return R.drawable.ic_resources_gold;
            case POPULATION:
                return R.drawable.ic_resources_warrior;
            case ARMY_UNIT:
                // every army unit is traded under the warship icon
                switch (IndustryType.getArmyUnit(name)) {
                    // The unit type is still parsed by getArmyUnit before the default runs; the
                    // warship image then follows the same replaceUnitTime() choice between plain
                    // and _1939 sets as getResourceAttack.
                    default:
                        if (CalendarController.getInstance().replaceUnitTime()) {
                            return R.drawable.ic_attack_warship;
                        } else {
                            return R.drawable.ic_attack_warship_1939;
                        }
                }
            case MILITARY_ACTION:
                return R.drawable.ic_resources_cubes;
        }
        // Reached only for categories without a case above, which then show the shield icon.
        return R.drawable.ic_resources_shield;
    }

    /**
     * Icons for military goods in reports; these match the MILITARY branch of getResourceTrade,
     * except that the fallback here is the sword instead of the shield.
     */
    public static int getResourceReport(MilitaryBuildingType type) {
        switch (type) {
            case SWORD:
                return R.drawable.ic_resources_sword;
            case SHIELD:
                return R.drawable.ic_resources_shield;
            case BOW:
                return R.drawable.ic_resources_bow;
            case HELMET:
                return R.drawable.ic_resources_helmet;
            case SHIP:
                return R.drawable.ic_resources_warship;
            case SPEAR:
                return R.drawable.ic_resources_spear;
        }
        return R.drawable.ic_resources_sword;
    }

    /**
     * The only lookup here that accepts null: a null type returns the gold mine icon instead of
     * throwing, which is the same id GOLD_MINE gets below.
     */
    public static int getResourceReport(FossilBuildingType type) {
        if (type == null) {
            return R.drawable.ic_income_gold_mine;
        }
        switch (type) {
            case ALUMINUM_MINE:
                return R.drawable.ic_resources_aluminum;
            case COPPER_MINE:
                return R.drawable.ic_resources_copper;
            case GOLD_MINE:
                return R.drawable.ic_income_gold_mine;
            case OIL_MINE:
                return R.drawable.ic_resources_oil;
            case PLUMBUM_MINE:
                return R.drawable.ic_resources_lead;
            case RUBBER_MINE:
                return R.drawable.ic_resources_rubber;
            case SAWMILL:
                return R.drawable.ic_resources_wood;
            case QUARRY:
                return R.drawable.ic_resources_rock;
            case POWER_PLANT:
                return R.drawable.ic_resources_electricity;
        }
        return R.drawable.ic_resources_iron;
    }

    /**
     * Report icons for domestic goods, with the same per-type ids as the FOOD branch of
     * getResourceTrade; the fallback differs, giving the cow icon here and the salt icon there.
     */
    public static int getResourceReport(DomesticBuildingType type) {
        switch (type) {
            case BREAD:
                return R.drawable.ic_resources_bread;
            case CLOTHES:
                return R.drawable.ic_resources_cloth;
            case COWS:
                return R.drawable.ic_resources_cow;
            case FUR:
                return R.drawable.ic_resources_fur;
            case HATS:
                return R.drawable.ic_resources_hat;
            case HORSES:
                return R.drawable.ic_resources_horse;
            case INCENSE:
                return R.drawable.ic_resources_incense;
            case MEAT:
                return R.drawable.ic_resources_meat;
            case SALT:
                return R.drawable.ic_resources_salt;
            case WHEAT:
                return R.drawable.ic_resources_wheat;
            case SHEEP:
                return R.drawable.ic_resources_sheep;
            case FLOUR:
                return R.drawable.ic_resources_flour;
        }
        return R.drawable.ic_resources_cow;
    }

    /**
     * Icons for the population statistics screen; every PopulationSegmentType not listed is drawn
     * with the military icon.
     */
    public static int getStatisticPopulation(PopulationSegmentType type) {
        switch (type) {
            case ARTISANS:
                return R.drawable.ic_statistics_population_artisans;
            case MERCHANTS:
                return R.drawable.ic_statistics_population_merchants;
            case PEASANTS:
                return R.drawable.ic_statistics_population_peasants;
            case SPIES:
                return R.drawable.ic_statistics_population_spy;
            case SABOTEURS:
                return R.drawable.ic_statistics_population_saboteurs;
        }
        return R.drawable.ic_statistics_population_military;
    }

    /**
     * Only SABOTEUR divisions have their own campaign icon; every other DivisionType is shown with
     * the spies icon.
     */
    public static int getDivisionCampaignUnit(DivisionType type) {
        switch (type) {
            case SABOTEUR:
                return R.drawable.ic_campaigns_unit_saboteur;
        }
        return R.drawable.ic_campaigns_unit_spies;
    }

    /**
     * Picks the officer portrait from a type and a rank. Ranks 1, 2 and 3 map to the "two",
     * "three" and "four" images, and any other rank (0, negative, or 4 and above) gets the "one"
     * image. For example, rank 2 with NAVY_OFFICER gives navy_three and rank 5 gives navy_one. Any
     * officer type not listed uses the general set with the same rank rule.
     */
    public static int getResourceOficer(int rank, OfficerType type) {

        switch (type) {
            case BUILDING_OFFICER:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_building_two;
                    case 2:
                        return R.drawable.ic_officer_building_three;
                    case 3:
                        return R.drawable.ic_officer_building_four;
                }
                return R.drawable.ic_officer_building_one;
            case MILITARY_OFFICER:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_military_two;
                    case 2:
                        return R.drawable.ic_officer_military_three;
                    case 3:
                        return R.drawable.ic_officer_military_four;
                }
                return R.drawable.ic_officer_military_one;
            case TRADE_OFFICER:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_trade_two;
                    case 2:
                        return R.drawable.ic_officer_trade_three;
                    case 3:
                        return R.drawable.ic_officer_trade_four;
                }
                return R.drawable.ic_officer_trade_one;
            case TRIBUTE_OFFICER:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_tribute_two;
                    case 2:
                        return R.drawable.ic_officer_tribute_three;
                    case 3:
                        return R.drawable.ic_officer_tribute_four;
                }
                return R.drawable.ic_officer_tribute_one;
            case NAVY_OFFICER:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_navy_two;
                    case 2:
                        return R.drawable.ic_officer_navy_three;
                    case 3:
                        return R.drawable.ic_officer_navy_four;
                }
                return R.drawable.ic_officer_navy_one;
            default:
                switch (rank) {
                    case 1:
                        return R.drawable.ic_officer_general_two;
                    case 2:
                        return R.drawable.ic_officer_general_three;
                    case 3:
                        return R.drawable.ic_officer_general_four;
                }
                return R.drawable.ic_officer_general_one;
        }
    }
}
