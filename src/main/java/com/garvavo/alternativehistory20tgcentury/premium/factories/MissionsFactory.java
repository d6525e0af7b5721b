/*
 * Turns a mission or achievement kind, plus a string key for mission kinds that need one, into
 * display text, an icon resource id and a target count for the game's task lists. Each public
 * entry point either routes on an achievement flag or switches on MissionType itself. BUILD,
 * PRODUCE and CONDUCT hand the key to IndustryType helpers, which pick a category and then a
 * concrete sub-type. The sub-type selects the final string or drawable. All text comes from the
 * Context held by GameEngineController, so that context must be set before any title or
 * description is asked for.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;

/**
 * Stateless holder of static lookups. Callers never create an instance; each call reads the shared
 * context anew, so text follows the context's current resources.
 */
public class MissionsFactory {

    /**
     * Returns null for any type without a case here, achievement kinds included. Callers that pass
     * a non-achievement flag with an achievement type therefore get null rather than a generic
     * title.
     */
    private static String getMissionTitle(MissionType type, String key) {
        // Fetched once before the switch even though BUILD and PRODUCE delegate and never use it.
        Context context = GameEngineController.getContext();
        switch (type) {
            // The key must name a building whose category getInd recognises; getBuildTitle returns
            // null for other categories.
            case BUILD: return getBuildTitle(key);
            // PRODUCE keys go through getProduceTitle, which accepts fossil, food and military
            // categories, unlike BUILD, which accepts army buildings instead of military goods.
            case PRODUCE: return getProduceTitle(key);
            case GET_WARSHIPS: return context.getString(R.string.missions_task_prepare_military_ships);
            // CONDUCT always yields text: getConductPartiesTitle has a default, so even an
            // unlisted party kind gets the funfair wording.
            case CONDUCT: return getConductPartiesTitle(key);
            case BUILD_EMBASSY: return context.getString(R.string.missions_task_build_embassy);
            case PERFORM_SABOTAGE: return context.getString(R.string.missions_task_perform_successful_diversion);
            case HIRE_SABOTEURS: return context.getString(R.string.missions_task_hire_saboteurs);
            case HIRE_SPIES: return context.getString(R.string.missions_task_hire_spiers);
            case PERFORM_ESPIONAGE: return context.getString(R.string.missions_task_perform_successful_espionage);
            case INCREASE_UNIT_LEVEL: return context.getString(R.string.missions_task_increase_any_department);
            case VOTE: return context.getString(R.string.missions_task_vote_meeting);
            case MEETING_OFFER: return context.getString(R.string.missions_task_make_meeting);
            case HELP_COUNTRY: return context.getString(R.string.missions_task_help_any_state);
            // Shares its string with the MILITARY_ANNEX_1 achievement description, so editing that
            // resource changes both texts.
            case ANNEX_COUNTRY: return context.getString(R.string.achievements_tip_annex_any_state);
            case FREE_COUNTRY: return context.getString(R.string.missions_task_provide_independence);
            case COLONIZE: return context.getString(R.string.missions_task_colonize_any_territory);
            case DESTROY_PIRATES: return context.getString(R.string.missions_task_defeat_pirates);
            case DESTROY_ROBBERS: return context.getString(R.string.missions_task_defeat_robbers);
            case DESTROY_PIRATES_FRATERNITY: return context.getString(R.string.missions_task_defeat_pirates_fraternity);
            case CHANGE_LAW: return context.getString(R.string.missions_task_change_the_law);
            case DOUBLE_UP_ARMY: return context.getString(R.string.missions_task_increase_army_in_two);
            case DEFEND_COUNTRY: return context.getString(R.string.missions_task_defeat_enemy_attack);
            // Three-step lookup: the key is parsed by BigResearchType.fromString,
            // BigResearchFactory maps that to a string resource id, and the resolved research name
            // is formatted into the mission template. The key must parse to a research type that
            // getTitleText can resolve.
            case RESEARCH: return context.getString(R.string.missions_task_research, context.getString(BigResearchFactory.getTitleText(BigResearchType.fromString(key))));
            case INCREASE_MINISTRY_DEFENCE: return context.getString(R.string.missions_task_increase_ministry_of_defense);
            case INCREASE_POLICE: return context.getString(R.string.missions_task_increase_police);
            case INCREASE_MINISTRY_SCIENCE: return context.getString(R.string.missions_task_increase_science_and_research);
            case INCREASE_MINISTRY_EDUCATION: return context.getString(R.string.missions_task_increase_ministry_of_education);
            case INCREASE_MINISTRY_FOREIGN: return context.getString(R.string.missions_task_increase_ministry_of_foreign_affairs);
            case INCREASE_MINISTRY_CULTURE: return context.getString(R.string.missions_task_increase_ministry_of_culture);
            case INCREASE_MINISTRY_HEALTH: return context.getString(R.string.missions_task_increase_ministry_of_public_health);
            case INCREASE_MINISTRY_SPORT: return context.getString(R.string.missions_task_increase_ministry_of_sport);
            case INCREASE_MINISTRY_ENVIRONMENT: return context.getString(R.string.missions_task_increase_environmental_safety);
            case STANDARD_NONAGRESSION: return context.getString(R.string.title_sign_a_non_aggression_pact);
            case STANDARD_TRADE_AGREEMENT: return context.getString(R.string.title_sign_a_trade_agreement);
            case DEFENCIVE_ALLIANCE: return context.getString(R.string.title_sign_a_defensive_alliance);
            case RESEARCH_CONTRACT: return context.getString(R.string.title_sign_a_research_contract);
            case OFFEND_STATE: return context.getString(R.string.title_insult_any_state);
            case MAKE_REVOLUTION: return context.getString(R.string.title_perform_a_successful_take_over);
            case SEND_ALLIED_ARMY: return context.getString(R.string.title_send_troops_to_an_ally);
            case MISSIONARY_WORK: return context.getString(R.string.title_perform_a_successful_missionary_work);
            case ROB_PROVINCE: return context.getString(R.string.title_rob_the_province);
            case INTIMIDATE_PROVINCE: return context.getString(R.string.title_intimidate_the_province);
            case SEND_MERCENARIES: return context.getString(R.string.title_send_mercenaries_to_province);
            case HELP_PROVINCE: return context.getString(R.string.title_send_help_to_province);
            // The last three cases reuse the same kind of getString lookup but with tutorial
            // strings. Their icons in getMissionIcon borrow drawables from other missions.
            case ATTACK_ANY_STATE: return context.getString(R.string.mission_tutorial_attack_any_state);
            case SAVE_GAME: return context.getString(R.string.mission_tutorial_save_game);
            case MISSION_DIPLOMACY: return context.getString(R.string.mission_tutorial_diplomacy);
            // null here propagates straight out of getTaskTitle, so callers must handle a missing
            // title.
            default: return null;
        }
    }

    /**
     * Picks a fixed per-party text; the key only serves to find the party kind through
     * IndustryType.getParty.
     */
    private static String getConductPartiesTitle(String key) {
        Context context = GameEngineController.getContext();
        // Java throws NullPointerException when switching on a null enum, so getParty must return
        // a value for every CONDUCT key passed in.
        switch (IndustryType.getParty(key)) {
            case FEAST: return context.getString(R.string.missions_task_conduct_concert);
            case THEATER: return context.getString(R.string.missions_task_conduct_dramatic_performance);
            case CARNIVAL: return context.getString(R.string.missions_task_conduct_carnival);
            case TOURNAMENT: return context.getString(R.string.missions_task_conduct_tournament);
            // Catches every party kind not listed above, so adding a new kind silently shows the
            // funfair text until a case is added.
            default: return context.getString(R.string.missions_task_conduct_funfair);
        }
    }

    /**
     * Two-level dispatch: getInd picks the category from the key, then a category-specific method
     * resolves the key again into its concrete sub-type.
     */
    private static String getProduceTitle(String key) {
        // The same key is read twice, once here for the category and once in the chosen helper.
        // Both readings must agree for the right title to come out.
        switch (IndustryType.getInd(key)) {
            case FOSSIL: return getFossilTitle(key);
            case FOOD: return getDomesticTitle(key);
            case MILITARY: return getMilitaryTitle(key);
            // Any category outside FOSSIL, FOOD and MILITARY, such as ARMY_BUILDING, yields a null
            // title for a PRODUCE mission.
            default: return null;
        }
    }

    /**
     * Only reached for keys that getInd classed as MILITARY. getMilitary resolves the key to a
     * weapon kind.
     */
    private static String getMilitaryTitle(String key) {
        Context context = GameEngineController.getContext();
        switch (IndustryType.getMilitary(key)) {
            case SHIP: return context.getString(R.string.missions_task_produce_parts_of_ship);
            case SPEAR: return context.getString(R.string.missions_task_produce_spears);
            case SWORD: return context.getString(R.string.missions_task_produce_swords);
            case HELMET: return context.getString(R.string.missions_task_collect_helmets);
            case SHIELD: return context.getString(R.string.missions_task_collect_shields);
            // Every military kind besides the five listed gets the bows text.
            default: return context.getString(R.string.missions_task_produce_bows);
        }
    }

    /**
     * Used for PRODUCE titles. getFossilBuildingTitle uses the same getFossil lookup for BUILD
     * titles, with a separate case list.
     */
    private static String getFossilTitle(String key) {
        Context context = GameEngineController.getContext();
        // For example, a key that getFossil maps to IRON_MINE yields the collect-iron text.
        switch (IndustryType.getFossil(key)) {
            case SAWMILL: return context.getString(R.string.missions_task_collect_wood);
            case IRON_MINE: return context.getString(R.string.missions_task_collect_iron);
            case COPPER_MINE: return context.getString(R.string.missions_task_collect_copper);
            case PLUMBUM_MINE: return context.getString(R.string.missions_task_collect_lead);
            case OIL_MINE: return context.getString(R.string.missions_task_collect_oil);
            case ALUMINUM_MINE: return context.getString(R.string.missions_task_collect_aluminum);
            case RUBBER_MINE: return context.getString(R.string.missions_task_collect_rubber);
            case POWER_PLANT: return context.getString(R.string.missions_task_increase_production_of_electricity);
            // Every fossil kind not listed, including QUARRY and GOLD_MINE, which have no case
            // here, falls through to the collect-stone text.
            default: return context.getString(R.string.missions_task_collect_stone);
        }
    }

    /**
     * The switch follows getFood's constants. The resource names pair them with different goods,
     * for instance COWS with vegetables and SHEEP with fish, so the resource name decides what the
     * player reads.
     */
    private static String getDomesticTitle(String key) {
        Context context = GameEngineController.getContext();
        // getDomesticBuildingTitle uses the same getFood result with a parallel case list. Adding
        // a food kind needs a case in both methods to keep the produce and build texts in step.
        switch (IndustryType.getFood(key)) {
            case COWS: return context.getString(R.string.missions_task_collect_vegetables);
            case HATS: return context.getString(R.string.missions_task_collect_juice);
            case MEAT: return context.getString(R.string.missions_task_collect_meat);
            case SALT: return context.getString(R.string.missions_task_collect_salt);
            case BREAD: return context.getString(R.string.missions_task_collect_bread);
            case FLOUR: return context.getString(R.string.missions_task_collect_sugar);
            case SHEEP: return context.getString(R.string.missions_task_collect_fish);
            case WHEAT: return context.getString(R.string.missions_task_collect_cereal);
            case HORSES: return context.getString(R.string.missions_task_collect_fruits);
            case CLOTHES: return context.getString(R.string.missions_task_collect_chocolate);
            case INCENSE: return context.getString(R.string.missions_task_collect_spices);
            // Food kinds without a case land on the nutrient-additives text.
            default: return context.getString(R.string.missions_task_collect_nutrient_additives);
        }
    }

    /**
     * Mirrors getProduceTitle but accepts ARMY_BUILDING in place of MILITARY, since goods are
     * produced and buildings are built.
     */
    private static String getBuildTitle(String key) {
        // The key must resolve to a non-null category; a Java switch on a null enum throws rather
        // than reaching the default.
        switch (IndustryType.getInd(key)) {
            case FOSSIL: return getFossilBuildingTitle(key);
            case FOOD: return getDomesticBuildingTitle(key);
            case ARMY_BUILDING: return getArmyBuildingTitle(key);
            // MILITARY and any other category yield null for a BUILD mission title.
            default: return null;
        }
    }

    /**
     * getArmyBuild maps the key to a building kind. Here STABLE is paired with a tank-hangar
     * string, so the resource decides the wording shown.
     */
    private static String getArmyBuildingTitle(String key) {
        Context context = GameEngineController.getContext();
        switch (IndustryType.getArmyBuild(key)) {
            case STABLE: return context.getString(R.string.title_build_tank_hangar);
            case BARRACKS: return context.getString(R.string.missions_task_build_military_barrack);
            case SHIPYARD: return context.getString(R.string.missions_task_build_dock_yard);
            case WORKSHOP: return context.getString(R.string.missions_task_build_toolkit);
            case AERODROME: return context.getString(R.string.missions_task_build_airdrome);
            // Any army building not listed, besides the five cases, gets the industrial-centre
            // text.
            default: return context.getString(R.string.title_build_an_industrial_center);
        }
    }

    /**
     * Building counterpart of getDomesticTitle, with the same getFood constants and the same
     * fallback pattern.
     */
    private static String getDomesticBuildingTitle(String key) {
        Context context = GameEngineController.getContext();
        switch (IndustryType.getFood(key)) {
            case COWS: return context.getString(R.string.missions_task_build_greenhouse);
            case HATS: return context.getString(R.string.missions_task_build_juice_plant);
            case MEAT: return context.getString(R.string.missions_task_build_catter_farm);
            case SALT: return context.getString(R.string.missions_task_build_salt_mine);
            case BREAD: return context.getString(R.string.missions_task_build_bakery);
            case FLOUR: return context.getString(R.string.missions_task_build_sugar_plant);
            case SHEEP: return context.getString(R.string.missions_task_build_fishing_company);
            case WHEAT: return context.getString(R.string.missions_task_build_farm);
            case HORSES: return context.getString(R.string.missions_task_build_garden);
            case CLOTHES: return context.getString(R.string.missions_task_build_chocolate_plant);
            case INCENSE: return context.getString(R.string.missions_task_build_spices_manufacture);
            // Unlisted food kinds fall back to the nutrient-additives plant text.
            default: return context.getString(R.string.missions_task_build_nutrient_additives_plant);
        }
    }

    /**
     * Building counterpart of getFossilTitle; unlike it, this one has a GOLD_MINE case.
     */
    private static String getFossilBuildingTitle(String key) {
        Context context = GameEngineController.getContext();
        // For example, POWER_PLANT yields the build-power-station text, while the same key under
        // PRODUCE yields the electricity-production text.
        switch (IndustryType.getFossil(key)) {
            case SAWMILL: return context.getString(R.string.missions_task_build_timber_mill);
            case IRON_MINE: return context.getString(R.string.missions_task_build_iron_mine);
            case COPPER_MINE: return context.getString(R.string.missions_task_build_copper_mine);
            case PLUMBUM_MINE: return context.getString(R.string.missions_task_build_lead_mine);
            case OIL_MINE: return context.getString(R.string.missions_task_build_oil_derrick);
            case ALUMINUM_MINE: return context.getString(R.string.missions_task_build_aluminum_plant);
            case RUBBER_MINE: return context.getString(R.string.missions_task_build_rubber_plant);
            case POWER_PLANT: return context.getString(R.string.missions_task_build_power_station);
            case GOLD_MINE: return context.getString(R.string.missions_task_build_gold_mine);
            // Remaining fossil kinds, QUARRY among them, get the rock-quarry text.
            default: return context.getString(R.string.missions_task_build_rock_quarry);
        }
    }

    /**
     * The flag alone selects the lookup. For achievements the key is ignored, and for missions an
     * achievement type produces null.
     */
    public static String getTaskTitle(MissionType type, String key, boolean isAchievement) {
        return isAchievement ? getAchievementTitle(type) : getMissionTitle(type, key);
    }

    /**
     * Achievement titles depend only on the type. Tiered kinds embed their thresholds, which match
     * the counts returned by getAmountForType, e.g. MILITARY_WINS_2 shows 50 and getAmountForType
     * gives 50.
     */
    private static String getAchievementTitle(MissionType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            // Thresholds are passed as strings into the format placeholder. Changing one here
            // without changing getAchievementDescription and getAmountForType would make title,
            // tip and target disagree.
            case MILITARY_WINS_1: return context.getString(R.string.achievements_amount_of_wins, String.valueOf(10));
            case MILITARY_WINS_2: return context.getString(R.string.achievements_amount_of_wins, String.valueOf(50));
            case MILITARY_WINS_3: return context.getString(R.string.achievements_amount_of_wins, String.valueOf(100));
            case MILITARY_WINS_4: return context.getString(R.string.achievements_amount_of_wins, String.valueOf(500));

            case MILITARY_RANK_1: return context.getString(R.string.achievements_lieutenant);
            case MILITARY_RANK_2: return context.getString(R.string.achievements_captain);
            case MILITARY_RANK_3: return context.getString(R.string.achievements_colonel);
            case MILITARY_RANK_4: return context.getString(R.string.achievements_general);

            case MILITARY_ANNEX_1: return context.getString(R.string.achievements_starting_conqueror);
            case MILITARY_ANNEX_2: return context.getString(R.string.achievements_experienced_conqueror);
            case MILITARY_ANNEX_3: return context.getString(R.string.achievements_grand_conqueror);

            case MILITARY_INDEPENDENCE: return context.getString(R.string.achievements_liberator);

            // Gold amounts are formatted through NumberHelp.get before substitution, unlike the
            // win counts, which use plain String.valueOf.
            case GOLD_INCOME_1: return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(Integer.valueOf(1000)));
            case GOLD_INCOME_2: return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(Integer.valueOf(100000)));
            case GOLD_INCOME_3: return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(Integer.valueOf(1000000)));

            // These budget thresholds, 100000 to 100000000, all fit within int, so Integer.valueOf
            // needs no wider type.
            case GOLD_AMOUNT_1: return context.getString(R.string.achievements_budget, NumberHelp.get(Integer.valueOf(100000)));
            case GOLD_AMOUNT_2: return context.getString(R.string.achievements_budget, NumberHelp.get(Integer.valueOf(10000000)));
            case GOLD_AMOUNT_3: return context.getString(R.string.achievements_budget, NumberHelp.get(Integer.valueOf(100000000)));

            case MERCHANT: return context.getString(R.string.achievements_merchant);
            case NONAGRESSION: return context.getString(R.string.achievements_farmer);
            case AMBASSADOR: return context.getString(R.string.achievements_ambassador);
            case RELIGION: return context.getString(R.string.achievements_established_religion);
            case LAWMAKER: return context.getString(R.string.achievements_legislator);
            case DIPLOMAT: return context.getString(R.string.achievements_diplomat);
            case HELP: return context.getString(R.string.achievements_maecenas);

            // Reached by every type without a case, which includes every mission kind passed here.
            default:
                // ordinal 44 is the first-victory achievement
                if (type.ordinal() == 44) return context.getString(R.string.achievements_first_win);
                // Every type that reaches the default and is not at ordinal 44 gets this generic
                // title. The ordinal check depends on MissionType's declaration order, so
                // inserting or moving constants before it changes which type matches.
                return context.getString(R.string.achievements_titile);
        }
    }

    /**
     * Public, with no achievement flag, and structured like getAchievementTitle: the same case
     * set, the same thresholds and the same ordinal fallback, but with tip strings.
     */
    public static String getAchievementDescription(MissionType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            case MILITARY_WINS_1: return context.getString(R.string.achievements_tip_win_battles, String.valueOf(10));
            case MILITARY_WINS_2: return context.getString(R.string.achievements_tip_win_battles, String.valueOf(50));
            case MILITARY_WINS_3: return context.getString(R.string.achievements_tip_win_battles, String.valueOf(100));
            case MILITARY_WINS_4: return context.getString(R.string.achievements_tip_win_battles, String.valueOf(500));

            // Rank tiers reuse the win-tier counts 10, 50, 100 and 500 as battle counts, matching
            // the MILITARY_RANK values in getAmountForType.
            case MILITARY_RANK_1: return context.getString(R.string.achievements_tip_conduct_battles, String.valueOf(10));
            case MILITARY_RANK_2: return context.getString(R.string.achievements_tip_conduct_battles, String.valueOf(50));
            case MILITARY_RANK_3: return context.getString(R.string.achievements_tip_conduct_battles, String.valueOf(100));
            case MILITARY_RANK_4: return context.getString(R.string.achievements_tip_conduct_battles, String.valueOf(500));

            // The first tier reuses the annex-any-state tip also used as the ANNEX_COUNTRY mission
            // title. The 10 and all tiers use fixed strings with no number argument.
            case MILITARY_ANNEX_1: return context.getString(R.string.achievements_tip_annex_any_state);
            case MILITARY_ANNEX_2: return context.getString(R.string.achievements_tip_annex_10);
            case MILITARY_ANNEX_3: return context.getString(R.string.achievements_tip_annex_all);

            case MILITARY_INDEPENDENCE: return context.getString(R.string.achievements_tip_free_any_state);

            // Same NumberHelp-formatted thresholds as the matching titles, so both show the number
            // in the same form.
            case GOLD_INCOME_1: return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(Integer.valueOf(1000)));
            case GOLD_INCOME_2: return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(Integer.valueOf(100000)));
            case GOLD_INCOME_3: return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(Integer.valueOf(1000000)));

            case GOLD_AMOUNT_1: return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(Integer.valueOf(100000)));
            case GOLD_AMOUNT_2: return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(Integer.valueOf(10000000)));
            case GOLD_AMOUNT_3: return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(Integer.valueOf(100000000)));

            case MERCHANT: return context.getString(R.string.achievements_tip_trade_agreement);
            case NONAGRESSION: return context.getString(R.string.achievements_tip_non_aggression_pact);
            // Reuses the embassy mission string as the tip, so the achievement and the
            // BUILD_EMBASSY mission read the same.
            case AMBASSADOR: return context.getString(R.string.missions_task_build_embassy);
            case RELIGION: return context.getString(R.string.achievements_tip_change_religion);
            case LAWMAKER: return context.getString(R.string.achievements_tip_change_law);
            case DIPLOMAT: return context.getString(R.string.achievements_tip_accomplish_meeting);

            case HELP: return context.getString(R.string.achievements_tip_send_help);

            // Mirrors the title fallback: ordinal 44 gets its own tip, and anything else gets the
            // generic achievement title string, not a tip.
            default:
                // ordinal 44 is the first-victory achievement
                if (type.ordinal() == 44) return context.getString(R.string.achievements_tip_defeat_any_state);
                // The generic title string doubles as the fallback description.
                return context.getString(R.string.achievements_titile);
        }
    }

    /**
     * Same routing as getTaskTitle. An achievement type with the flag off returns -1, since
     * getMissionIcon has no achievement cases.
     */
    public static int getTaskIcon(MissionType type, String key, boolean isAchievement) {
        return isAchievement ? getAchievementIcon(type) : getMissionIcon(type, key);
    }

    /**
     * Returns drawable resource ids. -1 marks "no icon" for unmatched types, so callers must check
     * it before using the value as a resource.
     */
    private static int getMissionIcon(MissionType type, String key) {
        switch (type) {
            // getBuildIcon may itself return -1 when the key's category is not a buildable one.
            case BUILD: return getBuildIcon(key);
            case PRODUCE: return getProduceIcon(key);
            // Uses the warship attack-resource icon from IconFactory instead of a mission
            // drawable.
            case GET_WARSHIPS: return IconFactory.getResourceAttack(ArmyUnitType.WARSHIP);
            // Party icons come from PartyFactory, keyed by the same getParty lookup that
            // getConductPartiesTitle uses, so the icon and the text always refer to the same party
            // kind.
            case CONDUCT: return PartyFactory.getIcon(IndustryType.getParty(key));

            case BUILD_EMBASSY: return R.drawable.ic_mission_build_embassy;
            case PERFORM_SABOTAGE: return R.drawable.ic_mission_perform_successful_diversion;
            case HIRE_SABOTEURS: return R.drawable.ic_mission_hire_saboteurs;
            case HIRE_SPIES: return R.drawable.ic_mission_hire_spiers;
            case PERFORM_ESPIONAGE: return R.drawable.ic_mission_perform_successful_espionage;

            case INCREASE_UNIT_LEVEL: return R.drawable.ic_mission_increase_any_department;

            case VOTE: return R.drawable.ic_mission_vote_meeting;
            case MEETING_OFFER: return R.drawable.ic_mission_make_meeting;

            case HELP_COUNTRY: return R.drawable.ic_mission_help_any_state;
            case ANNEX_COUNTRY: return R.drawable.ic_mission_annex_state;
            case FREE_COUNTRY: return R.drawable.ic_mission_provide_independence;
            case COLONIZE: return R.drawable.ic_mission_colonize_any_territory;
            case DESTROY_PIRATES: return R.drawable.ic_mission_defeat_pirates;
            case DESTROY_ROBBERS: return R.drawable.ic_mission_defeat_robbers;
            case DESTROY_PIRATES_FRATERNITY: return R.drawable.ic_mission_defeat_pirates_fraternity;
            case CHANGE_LAW: return R.drawable.ic_mission_change_the_law;
            case DOUBLE_UP_ARMY: return R.drawable.ic_mission_increase_army_in_two;
            case DEFEND_COUNTRY: return R.drawable.ic_mission_defeat_enemy_attack;
            case RESEARCH: return R.drawable.ic_mission_implement_any_research;

            case INCREASE_MINISTRY_DEFENCE: return R.drawable.ic_missions_ministry_of_defence;
            case INCREASE_POLICE: return R.drawable.ic_missions_police;
            case INCREASE_MINISTRY_SCIENCE: return R.drawable.ic_missions_science_and_research;
            case INCREASE_MINISTRY_EDUCATION: return R.drawable.ic_missions_ministry_of_education;
            case INCREASE_MINISTRY_FOREIGN: return R.drawable.ic_missions_ministry_of_foreign_affairs;
            case INCREASE_MINISTRY_CULTURE: return R.drawable.ic_missions_ministry_of_culture;
            case INCREASE_MINISTRY_HEALTH: return R.drawable.ic_missions_ministry_of_health;
            case INCREASE_MINISTRY_SPORT: return R.drawable.ic_missions_ministry_of_sport;
            case INCREASE_MINISTRY_ENVIRONMENT: return R.drawable.ic_missions_environmental_safety;

            case STANDARD_NONAGRESSION: return R.drawable.ic_mission_standart_nonagression;
            case STANDARD_TRADE_AGREEMENT: return R.drawable.ic_mission_standart_trade_agreement;
            case DEFENCIVE_ALLIANCE: return R.drawable.ic_mission_defencive_alliance;
            case RESEARCH_CONTRACT: return R.drawable.ic_mission_research_contract;
            case OFFEND_STATE: return R.drawable.ic_mission_insult_any_state;
            case MAKE_REVOLUTION: return R.drawable.ic_mission_make_revolution;
            case SEND_ALLIED_ARMY: return R.drawable.ic_mission_send_allied_army;
            case MISSIONARY_WORK: return R.drawable.ic_mission_missionary_work;
            case ROB_PROVINCE: return R.drawable.ic_mission_rob_province;
            case INTIMIDATE_PROVINCE: return R.drawable.ic_mission_intimidate_province;
            case SEND_MERCENARIES: return R.drawable.ic_mission_send_mercenaries;
            case HELP_PROVINCE: return R.drawable.ic_mission_send_help_province;
            // The tutorial missions reuse icons of other missions; only the text tells them apart.
            case ATTACK_ANY_STATE: return R.drawable.ic_mission_defeat_enemy_attack;
            case SAVE_GAME: return R.drawable.ic_mission_change_the_law;
            case MISSION_DIPLOMACY: return R.drawable.ic_mission_make_meeting;

            // Also the result for every achievement type, because none has a case here.
            default: return -1;
        }
    }

    /**
     * Every type resolves to some drawable here. Unlisted types, including ordinal 44 and any
     * mission kind, get the first-win icon, so this method never signals a missing icon the way
     * getMissionIcon does.
     */
    private static int getAchievementIcon(MissionType type) {
        switch (type) {
            case MILITARY_WINS_1: return R.drawable.ic_achievements_amount_of_wins_1;
            case MILITARY_WINS_2: return R.drawable.ic_achievements_amount_of_wins_2;
            case MILITARY_WINS_3: return R.drawable.ic_achievements_amount_of_wins_3;
            case MILITARY_WINS_4: return R.drawable.ic_achievements_amount_of_wins_4;

            case MILITARY_RANK_1: return R.drawable.ic_achievements_lieutenant;
            case MILITARY_RANK_2: return R.drawable.ic_achievements_captain;
            case MILITARY_RANK_3: return R.drawable.ic_achievements_colonel;
            case MILITARY_RANK_4: return R.drawable.ic_achievements_general;

            case MILITARY_ANNEX_1: return R.drawable.ic_achievements_starting_conqueror;
            case MILITARY_ANNEX_2: return R.drawable.ic_achievements_experienced_conqueror;
            case MILITARY_ANNEX_3: return R.drawable.ic_achievements_grand_conqueror;

            case MILITARY_INDEPENDENCE: return R.drawable.ic_achievements_liberator;

            case GOLD_INCOME_1: return R.drawable.ic_achievements_gold_per_day_1;
            case GOLD_INCOME_2: return R.drawable.ic_achievements_gold_per_day_2;
            case GOLD_INCOME_3: return R.drawable.ic_achievements_gold_per_day_3;

            case GOLD_AMOUNT_1: return R.drawable.ic_achievements_budget_1;
            case GOLD_AMOUNT_2: return R.drawable.ic_achievements_budget_2;
            case GOLD_AMOUNT_3: return R.drawable.ic_achievements_budget_3;

            case MERCHANT: return R.drawable.ic_achievements_merchant;
            case NONAGRESSION: return R.drawable.ic_achievements_farmer;
            case AMBASSADOR: return R.drawable.ic_achievements_ambassador;
            case RELIGION: return R.drawable.ic_achievements_established_religion;
            case LAWMAKER: return R.drawable.ic_achievements_legislator;
            case DIPLOMAT: return R.drawable.ic_achievements_diplomat;

            case HELP: return R.drawable.ic_achievements_maecenas;
            default: return R.drawable.ic_achievements_first_win;
        }
    }

    /**
     * Produce icons skip the category dispatch: the raw key goes straight to
     * IconFactory.getResourceTrade.
     */
    private static int getProduceIcon(String key) {
        return IconFactory.getResourceTrade(key);
    }

    /**
     * getBuild is called with three different enum types, so IconFactory offers a matching
     * overload for fossil, food and army building kinds.
     */
    private static int getBuildIcon(String key) {
        // Dispatches on the same categories as getBuildTitle, so a key with a title also gets an
        // icon, and MILITARY keys get -1 here just as they get null there.
        switch (IndustryType.getInd(key)) {
            case FOSSIL: return IconFactory.getBuild(IndustryType.getFossil(key));
            case FOOD: return IconFactory.getBuild(IndustryType.getFood(key));
            case ARMY_BUILDING: return IconFactory.getBuild(IndustryType.getArmyBuild(key));
            default: return -1;
        }
    }

    /**
     * Target count a mission or achievement must reach. -1 means no numeric target, which covers
     * every type not matched below, among them MILITARY_ANNEX_1 and single-action missions such as
     * VOTE.
     */
    public static int getAmountForType(MissionType type, String key) {
        // BUILD ignores the key: every building mission asks for 5 buildings, whatever the kind.
        if (type.equals(MissionType.BUILD)) {
            return 5;
        } else if (type.equals(MissionType.PRODUCE)) {
            // The switch has no default: for a PRODUCE key whose category is not FOSSIL, FOOD or
            // MILITARY, control leaves the if-chain and reaches the final -1.
            switch (IndustryType.getInd(key)) {
                // For example, a PRODUCE key that getFossil maps to IRON_MINE gives FOSSIL here,
                // then 5000 from getFossilAmount's default branch.
                case FOSSIL: return getFossilAmount(key);
                // Every food good shares one target, so the food kind within the key does not
                // matter.
                case FOOD: return 5000;
                case MILITARY: return 100;
            }
        } else if (type.equals(MissionType.GET_WARSHIPS) ||
                type.equals(MissionType.HIRE_SABOTEURS) ||
                type.equals(MissionType.HIRE_SPIES)) {
            // Warships, saboteurs and spies share a target of 100 units each.
            return 100;
        } else {
            // Only achievement tiers remain here. Mission types that reach this switch match no
            // case and fall through to -1.
            switch (type) {
                // These values match the numbers shown in the MILITARY_WINS title and tip, so the
                // progress bar and the text agree.
                case MILITARY_WINS_1:
                    return 10;
                case MILITARY_WINS_2:
                    return 50;
                case MILITARY_WINS_3:
                    return 100;
                case MILITARY_WINS_4:
                    return 500;

                // Rank tiers reuse the win thresholds, in line with the battle counts shown in the
                // rank tips.
                case MILITARY_RANK_1:
                    return 10;
                case MILITARY_RANK_2:
                    return 50;
                case MILITARY_RANK_3:
                    return 100;
                case MILITARY_RANK_4:
                    return 500;

                // The 10-country target agrees with the achievements_tip_annex_10 tip.
                case MILITARY_ANNEX_2:
                    return 10;
                case MILITARY_ANNEX_3:
                    // Annexing all depends on the size of CountryConstants.names, less one. For
                    // example, if names had 50 entries, the target would be 49.
                    return CountryConstants.names.length - 1;
            }
        }
        // Shared exit for unmatched types and for PRODUCE keys in unlisted categories.
        return -1;
    }

    /**
     * Target counts for fossil goods, chosen by the same getFossil lookup the titles use.
     */
    private static int getFossilAmount(String key) {
        switch (IndustryType.getFossil(key)) {
            // QUARRY and SAWMILL share the larger 10000 target through the case fall-through.
            case QUARRY:
            case SAWMILL:
                return 10000;

            // Electricity asks for only 10, far below the raw-material targets, so the unit
            // differs from the other fossil goods.
            case POWER_PLANT:
                return 10;

            // Every other fossil kind, IRON_MINE and GOLD_MINE included, needs 5000, the same as
            // food goods.
            default: return 5000;
        }
    }
}
