/*
 * Maps each research and each research-tree drawing element to what the research screen shows and
 * checks: description and title text, sprite and background names, icons, tree line, prerequisite,
 * study time and icon crop. Most lookups are switch tables keyed either by enum constant or by
 * enum ordinal. The ordinal tables depend on the declaration order of BigResearchType and
 * LineResearchGdxType, so reordering either enum changes their results. Prerequisite checks first
 * turn a research into its requirement with getRequirementsType and its line with getResearchGdx.
 * isRequirementsDisable then compares day counts from BigResearchController, and the
 * line-visibility and red-text helpers build on that result.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LineResearchGdxType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every method is static. Several methods read shared singletons:
 * GameEngineController for the Android context, BigResearchController for day counts, finished
 * flags and frames, ReligionController and DiplomacyController for time modifiers. Their results
 * can therefore change as the game state changes, and the context must already be set before any
 * text method runs. Every method that switches on an enum, or calls ordinal() on its argument,
 * throws NullPointerException when given null.
 */
public class BigResearchFactory {

    /**
     * Decides whether a research's description needs a number inserted. The ordinals sent to
     * getDescriptWithNumber must match that method's cases one for one. An ordinal listed here but
     * missing there produces an empty string, not a description. Every ordinal not listed goes to
     * getDescriptNotNumber, whose resource id is resolved without format arguments.
     */
    public static String getDescriptText(BigResearchType research) {
        // Cases are positions of the research in BigResearchType
        switch (research.ordinal()) {
            // The three groups of cases all take the same path; they are kept apart only to group
            // the values. A new numbered description needs a case both here and in
            // getDescriptWithNumber.
            case 1:
            case 3:
            case 5:
            case 56:
            case 10:
            case 12:
            case 68:
                return getDescriptWithNumber(research);
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return getDescriptWithNumber(research);
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                return getDescriptWithNumber(research);
            default:
                // Context.getString(int) with no arguments returns the resource text as stored. A
                // resource that holds a format placeholder therefore shows that placeholder
                // unfilled.
                return GameEngineController.getContext().getString(getDescriptNotNumber(research));
        }
    }

    /**
     * Builds a description by passing a fixed number to Context.getString(id, args), which formats
     * the resource with String.format rules. Some resources are shared by several researches and
     * differ only in the number passed. For example, ordinals 1, 5 and 10 all use the same tribute
     * string with 10, 20 and 30.
     */
    public static String getDescriptWithNumber(BigResearchType research) {
        // The context is fetched once before the switch, so every branch formats against the same
        // Resources.
        Context context = GameEngineController.getContext();
        // Cases are positions of the research in BigResearchType
        switch (research.ordinal()) {
            case 1:
                // Worked case: a research at ordinal 1 reaches this line. The resource is
                // formatted with the integer 10, so its first format placeholder becomes "10".
                return context.getString(R.string.officer_dialog_bonus_tribute_officer, 10);
            case 3:
                return context.getString(R.string.research_economy_one_large_warehouses_description, 10);
            case 5:
                return context.getString(R.string.officer_dialog_bonus_tribute_officer, 20);
            case 56:
                return context.getString(R.string.research_diplomacy_two_form_majority_description, 20);
            case 10:
                return context.getString(R.string.officer_dialog_bonus_tribute_officer, 30);
            case 12:
                return context.getString(R.string.research_economy_one_large_warehouses_description, 30);
            case 68:
                return context.getString(R.string.research_diplomacy_two_form_majority_description, 100);
            case 26:
                // The six description resources in this block are each used twice: once with 3 for
                // ordinals 26 to 31, and once with 5 for ordinals 33 to 38, in the same resource
                // order.
                return context.getString(R.string.research_military_two_fencing_description, 3);
            case 27:
                return context.getString(R.string.research_military_two_open_range_description, 3);
            case 28:
                return context.getString(R.string.research_military_two_attacking_formation_description, 3);
            case 29:
                return context.getString(R.string.research_military_two_cavalry_attack_description, 3);
            case 30:
                return context.getString(R.string.research_military_two_good_gunner_description, 3);
            case 31:
                return context.getString(R.string.research_military_three_ramming_description, 3);
            case 33:
                return context.getString(R.string.research_military_two_fencing_description, 5);
            case 34:
                return context.getString(R.string.research_military_two_open_range_description, 5);
            case 35:
                return context.getString(R.string.research_military_two_attacking_formation_description, 5);
            case 36:
                return context.getString(R.string.research_military_two_cavalry_attack_description, 5);
            case 37:
                return context.getString(R.string.research_military_two_good_gunner_description, 5);
            case 38:
                return context.getString(R.string.research_military_three_ramming_description, 5);
        }
        // Reached for any ordinal without a case. getDescriptText only sends the ordinals listed
        // above, so callers going through it never see this empty result unless the two lists
        // drift apart.
        return "";
    }

    /**
     * Returns a string resource id, not text, for descriptions that need no number. The caller
     * resolves it, as getDescriptText does with the context. Constants with no case fall to the
     * default id, so an unlisted research silently shows that fallback description rather than
     * failing.
     */
    public static int getDescriptNotNumber(BigResearchType research) {
        switch (research) {
            case ECONOMY_ONE_FOCUS_PRODUCT:
                return R.string.research_economy_one_focus_product_description;
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return R.string.research_economy_two_experienced_merchants_description;
            case ECONOMY_TWO_ADVANCED_METAL:
                return R.string.research_economy_two_advanced_metal_description;
            case ECONOMY_TWO_WAREHOUSING:
                return R.string.research_economy_two_warehousing_description;
            case ECONOMY_TWO_GOOD_RULER:
                return R.string.research_economy_two_good_ruler_description;
            case ECONOMY_THREE_TRADE_ROUTES:
                return R.string.research_economy_three_trade_routes_description;
            case ECONOMY_THREE_GOLD_REFINING:
                return R.string.research_economy_three_gold_refining_description;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                return R.string.research_economy_three_available_researches_description;
            case ECONOMY_FOUR_WOOD_PRODUCTION:
                return R.string.research_economy_four_wood_production_description;
            case ECONOMY_FOUR_QUARRYING:
                return R.string.research_economy_four_quarrying_description;
            case ECONOMY_FOUR_IRON_PRODUCTION:
                return R.string.research_economy_four_iron_production_description;
            case ECONOMY_FOUR_LEAD_PRODUCTION:
                return R.string.research_economy_four_lead_production_description;
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                return R.string.research_economy_four_copper_production_description;
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                return R.string.research_economy_four_gold_production_description;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return R.string.research_economy_four_favourable_conditions_description;
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
                return R.string.research_economy_five_national_academy_description;
            case ECONOMY_FIVE_TOLL_TOLERANCE:
                return R.string.research_economy_five_toll_tolerance_description;
            case ECONOMY_FIVE_OIL_PRODUCTION:
                // The three ECONOMY_FIVE production entries here, and in getTitleText, read
                // resources whose names contain "four". Renaming either the constants or the
                // resources must keep these pairs matched by hand.
                return R.string.research_economy_four_oil_production_description;
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
                return R.string.research_economy_four_aluminum_production_description;
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                return R.string.research_economy_four_rubber_production_description;


            case DIPLOMACY_ONE_GETTING_BUSINESS:
                return R.string.research_diplomacy_one_getting_business_description;
            case DIPLOMACY_ONE_NEGOTIATOR:
                return R.string.research_diplomacy_one_negotiator_description;
            case DIPLOMACY_ONE_GOOD_MANNERS:
                return R.string.research_diplomacy_one_good_manners_description;
            case DIPLOMACY_ONE_PERSUASION:
                return R.string.research_diplomacy_one_persuasion_description;
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
                return R.string.research_diplomacy_one_least_evil_solution_description;
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return R.string.research_diplomacy_two_benefits_embassy_description;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return R.string.research_diplomacy_two_compliance_laws_description;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return R.string.research_diplomacy_two_open_welcome_description;
            case DIPLOMACY_TWO_THEY_OVERESTIMATE:
                return R.string.research_diplomacy_two_they_overestimate_description;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return R.string.research_diplomacy_two_worthy_respect_description;
            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return R.string.research_diplomacy_three_foreign_policy_description;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return R.string.research_diplomacy_three_cultiral_influence_description;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return R.string.research_diplomacy_three_big_time_politics_description;
            case DIPLOMACY_THREE_LIFE_OVER_GOLD:
                return R.string.research_diplomacy_three_life_over_gold_description;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return R.string.research_diplomacy_three_victors_judged_description;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return R.string.research_diplomacy_three_do_not_get_wrong_description;
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return R.string.research_diplomacy_four_trust_based_relations_description;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return R.string.research_diplomacy_four_common_traditions_description;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return R.string.research_diplomacy_four_respect_afraid_description;
            case DIPLOMACY_FOUR_DUSTING_EYES:
                return R.string.research_diplomacy_four_dusting_eyes_description;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return R.string.research_diplomacy_four_big_feast_description;
            case DIPLOMACY_FIVE_HERBALISTS:
                return R.string.research_diplomacy_five_herbalists_description;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return R.string.research_diplomacy_five_taking_beast_description;


            case COLONIZATION_ONE_ADVENTURISM:
                return R.string.research_colonization_one_adventurism_description;
            case COLONIZATION_TWO_MAP_MAKER:
                return R.string.research_colonization_two_map_maker_description;
            case COLONIZATION_THREE_CONFIDENCE_SUCCESS:
                return R.string.research_colonization_three_confidence_success_description;


            case MILITARY_TWO_PROCUREMENT_MANAGER:
                return R.string.research_military_two_procurement_manager_description;
            case MILITARY_THREE_FORTIFICATION:
                return R.string.research_military_three_fortification_description;
            case MILITARY_FIVE_TO_VICTORY:
                return R.string.research_military_five_to_victory_description;
            case MILITARY_FIVE_DOUBLE_TIME:
                return R.string.research_military_five_double_time_description;
            case MILITARY_FIVE_ESPIONAGE_COSTS:
                // The four MILITARY_FIVE espionage and sabotage entries read resources named with
                // "two" and "three". The resource name does not follow the constant's level, so
                // search by constant, not by level, when editing.
                return R.string.research_military_two_espionage_costs_description;
            case MILITARY_FIVE_SABOTAGE_COSTS:
                return R.string.research_military_two_sabotage_costs_description;
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
                return R.string.research_military_three_espionage_success_description;
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                return R.string.research_military_three_sabotage_success_description;
            default:
                // Covers ECONOMY_ONE_ADDED_VALUE as well as every constant not listed above. Any
                // other unlisted research also receives this description with no warning.
                return R.string.research_economy_one_added_value_description;

        }

    }

    /**
     * Returns a title resource id for every research, including the aggregate requirement
     * constants (ALL_*, ANY_*, SPECIFIC_*, RESEARCH_NOTHING). Those titles are what
     * getRequirementsString shows as a requirement's name. Some pairs share one id, and anything
     * unlisted falls back to the added-value title.
     */
    public static int getTitleText(BigResearchType research) {
        switch (research) {
            case ECONOMY_ONE_ADDED_VALUE:
                return R.string.research_economy_one_added_value_title;
            case ECONOMY_ONE_FOCUS_PRODUCT:
                return R.string.research_economy_one_focus_product_title;
            case ECONOMY_ONE_LARGE_WAREHOUSES:
                return R.string.research_economy_one_large_warehouses_title;
            case ECONOMY_ONE_TREASURY:
                return R.string.research_economy_one_treasury_title;
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return R.string.research_economy_two_experienced_merchants_title;
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
                return R.string.research_economy_two_combatting_corruption_title;
            case ECONOMY_TWO_ADVANCED_METAL:
                return R.string.research_economy_two_advanced_metal_title;
            case ECONOMY_TWO_WAREHOUSING:
                return R.string.research_economy_two_warehousing_title;
            case ECONOMY_TWO_GOOD_RULER:
                return R.string.research_economy_two_good_ruler_title;
            case ECONOMY_THREE_MINT:
                return R.string.research_economy_three_mint_title;
            case ECONOMY_THREE_GOLD_REFINING:
                return R.string.research_economy_three_gold_refining_title;
            case ECONOMY_THREE_RENT_PAID:
                return R.string.research_economy_three_rent_paid_title;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                return R.string.research_economy_three_available_researches_title;
            case ECONOMY_THREE_TRADE_ROUTES:
                return R.string.research_economy_three_trade_routes_title;
            case ECONOMY_FOUR_WOOD_PRODUCTION:
                return R.string.research_economy_four_wood_production_title;
            case ECONOMY_FOUR_QUARRYING:
                return R.string.research_economy_four_quarrying_title;
            case ECONOMY_FOUR_IRON_PRODUCTION:
                return R.string.research_economy_four_iron_production_title;
            case ECONOMY_FOUR_LEAD_PRODUCTION:
                return R.string.research_economy_four_lead_production_title;
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                return R.string.research_economy_four_copper_production_title;
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                return R.string.research_economy_four_gold_production_title;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return R.string.research_economy_four_favourable_conditions_title;
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
                return R.string.research_economy_five_national_academy_title;
            case ECONOMY_FIVE_TOLL_TOLERANCE:
                return R.string.research_economy_five_toll_tolerance_title;
            case ECONOMY_FIVE_OIL_PRODUCTION:
                return R.string.research_economy_four_oil_production_title;
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
                return R.string.research_economy_four_aluminum_production_title;
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                return R.string.research_economy_four_rubber_production_title;


            case DIPLOMACY_ONE_GETTING_BUSINESS:
                return R.string.research_diplomacy_one_getting_business_title;
            case DIPLOMACY_ONE_NEGOTIATOR:
                return R.string.research_diplomacy_one_negotiator_title;
            case DIPLOMACY_ONE_GOOD_MANNERS:
                return R.string.research_diplomacy_one_good_manners_title;
            case DIPLOMACY_ONE_PERSUASION:
                return R.string.research_diplomacy_one_persuasion_title;
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
                return R.string.research_diplomacy_one_least_evil_solution_title;
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return R.string.research_diplomacy_two_benefits_embassy_title;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return R.string.research_diplomacy_two_compliance_laws_title;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return R.string.research_diplomacy_two_open_welcome_title;
            case DIPLOMACY_TWO_THEY_OVERESTIMATE:
                return R.string.research_diplomacy_two_they_overestimate_title;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return R.string.research_diplomacy_two_worthy_respect_title;
            case DIPLOMACY_TWO_FORM_MAJORITY:
                return R.string.research_diplomacy_two_form_majority_title;
            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return R.string.research_diplomacy_three_foreign_policy_title;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return R.string.research_diplomacy_three_cultiral_influence_title;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return R.string.research_diplomacy_three_big_time_politics_title;
            case DIPLOMACY_THREE_LIFE_OVER_GOLD:
                return R.string.research_diplomacy_three_life_over_gold_title;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return R.string.research_diplomacy_three_victors_judged_title;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return R.string.research_diplomacy_three_do_not_get_wrong_title;
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return R.string.research_diplomacy_four_trust_based_relations_title;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return R.string.research_diplomacy_four_common_traditions_title;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return R.string.research_diplomacy_four_respect_afraid_title;
            case DIPLOMACY_FOUR_DUSTING_EYES:
                return R.string.research_diplomacy_four_dusting_eyes_title;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return R.string.research_diplomacy_four_big_feast_title;
            case DIPLOMACY_FIVE_HERBALISTS:
                return R.string.research_diplomacy_five_herbalists_title;
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
                return R.string.research_diplomacy_four_dominating_stage_title;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return R.string.research_diplomacy_five_taking_beast_title;


            case COLONIZATION_ONE_ADVENTURISM:
                return R.string.research_colonization_one_adventurism_title;
            case COLONIZATION_TWO_MAP_MAKER:
                return R.string.research_colonization_two_map_maker_title;
            case COLONIZATION_THREE_CONFIDENCE_SUCCESS:
                return R.string.research_colonization_three_confidence_success_title;


            case MILITARY_TWO_FENCING:
                return R.string.research_military_two_fencing_title;
            case MILITARY_TWO_OPEN_RANGE:
                return R.string.research_military_two_open_range_title;
            case MILITARY_TWO_ATTACKING_FORMATION:
                return R.string.research_military_two_attacking_formation_title;
            case MILITARY_TWO_CAVALRY_ATTACK:
                return R.string.research_military_two_cavalry_attack_title;
            case MILITARY_TWO_GOOD_GUNNER:
                return R.string.research_military_two_good_gunner_title;
            case MILITARY_TWO_PROCUREMENT_MANAGER:
                return R.string.research_military_two_procurement_manager_title;
            case MILITARY_TWO_BOARDING:
                return R.string.research_military_two_boarding_title;
            case MILITARY_THREE_WALL_SHIELDS:
                return R.string.research_military_three_wall_shields_title;
            case MILITARY_THREE_STAKES_FRONT:
                return R.string.research_military_three_stakes_front_title;
            case MILITARY_THREE_ROW_SPEARS:
                return R.string.research_military_three_row_spears_title;
            case MILITARY_THREE_MANEUVER_TACTICS:
                return R.string.research_military_three_maneuver_tactics_title;
            case MILITARY_THREE_INCREASED_FIRING:
                return R.string.research_military_three_increased_firing_title;
            case MILITARY_THREE_RAMMING:
                return R.string.research_military_three_ramming_title;
            case MILITARY_THREE_FORTIFICATION:
                return R.string.research_military_three_fortification_title;
            case MILITARY_FIVE_TO_VICTORY:
                return R.string.research_military_five_to_victory_title;
            case MILITARY_FIVE_DOUBLE_TIME:
                return R.string.research_military_five_double_time_title;

            case MILITARY_FIVE_ESPIONAGE_COSTS:
                return R.string.research_military_two_espionage_costs_title;
            case MILITARY_FIVE_SABOTAGE_COSTS:
                return R.string.research_military_two_sabotage_costs_title;
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
                return R.string.research_military_three_espionage_success_title;
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                return R.string.research_military_three_sabotage_success_title;


            case RESEARCH_NOTHING:
                // RESEARCH_NOTHING borrows the confirmation dialog's "no" button text. So a
                // research without a prerequisite displays that word as its requirement.
                return R.string.confirmation_dialog_btn_title_no;
            case ALL_ONE_LEVEL:
                return R.string.research_all_one_level;
            case ALL_TWO_LEVEL:
            // SPECIFIC_THREE_LEVEL falls through to the same title as ALL_TWO_LEVEL, and
            // SPECIFIC_FIVE_LEVEL to the same title as ALL_FOUR_LEVEL. The player sees identical
            // text for requirements that isRequirementsDisable evaluates differently.
            case SPECIFIC_THREE_LEVEL:
                return R.string.research_all_two_level;
            case ANY_THREE_LEVEL:
                return R.string.research_any_three_level;
            case ALL_THREE_LEVEL:
                return R.string.research_all_three_level;
            case SPECIFIC_FIVE_LEVEL:
            case ALL_FOUR_LEVEL:
                return R.string.research_all_four_level;
            case ALL_FIVE_LEVEL:
                return R.string.research_all_five_level;

        }
        // Reached by any constant missing from the switch, such as one added to the enum later. It
        // yields the added-value title instead of an error.
        return R.string.research_economy_one_added_value_title;
    }

    /**
     * Picks the sprite name used to draw one tree element from its ordinal in LineResearchGdxType.
     * The result is a plain string key; this method does not check that a drawable with that name
     * exists. The ordinal sets here must stay in step with isLineInvisible and
     * getTitleBackgroundId, which address the same elements by the same ordinals.
     */
    public static String getTypeLineSprite(LineResearchGdxType research) {
        // Cases are positions of the line in LineResearchGdxType
        switch (research.ordinal()) {
            // The cases are not in numeric order, but order does not matter in a switch. Each
            // ordinal may appear only once across all groups, or the class will not compile.
            case 3:
            case 4:
            case 5:
            case 6:
            case 21:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 103:
            case 104:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
                return "horizontal_line";

            case 20:
                // Ordinal 20 is the only element drawn with "all_line". isLineInvisible gives it
                // the same visibility test as ordinals 22 to 26.
                return "all_line";

            case 28:
            // Ordinals 28, 59 and 101 draw "angle_line". In isLineInvisible they are tied to
            // ECONOMY_FIVE_TOLL_TOLERANCE, MILITARY_FIVE_DOUBLE_TIME and DIPLOMACY_FIVE_HERBALISTS
            // respectively.
            case 59:
            case 101:
                return "angle_line";

            // Ordinals 105 to 120 are section backgrounds, not connectors. getTitleBackgroundId
            // gives ordinals 106 to 120 their own headings. Ordinal 105 falls to that method's
            // default, the first economy heading.
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
                return "rectangle_background";
        }
        // Every ordinal not named above, including ones added to the enum later, is drawn as a
        // vertical line.
        return "vertical_line";
    }

    /**
     * Assigns a research to one of the four tree lines. The aggregate requirement constants and
     * RESEARCH_NOTHING have no case and get NOTHING_GDX. getRequirementsText and the one-argument
     * isRequirementsDisable therefore take the line from the research being checked, never from
     * its requirement. Taking it from an aggregate would lose the line and send the nested
     * switches in isRequirementsDisable down their economy defaults.
     */
    public static BigResearchGdxType getResearchGdx(BigResearchType research) {
        switch (research) {
            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
            case MILITARY_TWO_PROCUREMENT_MANAGER:
            case MILITARY_THREE_WALL_SHIELDS:
            case MILITARY_THREE_STAKES_FRONT:
            case MILITARY_THREE_ROW_SPEARS:
            case MILITARY_THREE_MANEUVER_TACTICS:
            case MILITARY_THREE_INCREASED_FIRING:
            case MILITARY_THREE_RAMMING:
            case MILITARY_THREE_FORTIFICATION:
            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_TO_VICTORY:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                return BigResearchGdxType.MILITARY_GDX;

            case ECONOMY_ONE_ADDED_VALUE:
            case ECONOMY_ONE_TREASURY:
            case ECONOMY_ONE_FOCUS_PRODUCT:
            case ECONOMY_ONE_LARGE_WAREHOUSES:
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_TWO_WAREHOUSING:
            case ECONOMY_TWO_GOOD_RULER:
            case ECONOMY_THREE_TRADE_ROUTES:
            case ECONOMY_THREE_MINT:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_THREE_RENT_PAID:
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                return BigResearchGdxType.ECONOMY_GDX;

            case DIPLOMACY_ONE_GETTING_BUSINESS:
            case DIPLOMACY_ONE_NEGOTIATOR:
            case DIPLOMACY_ONE_GOOD_MANNERS:
            case DIPLOMACY_ONE_PERSUASION:
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
            case DIPLOMACY_TWO_OPEN_WELCOME:
            case DIPLOMACY_TWO_THEY_OVERESTIMATE:
            case DIPLOMACY_TWO_WORTHY_RESPECT:
            case DIPLOMACY_THREE_FOREIGN_POLICY:
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
            case DIPLOMACY_THREE_LIFE_OVER_GOLD:
            case DIPLOMACY_THREE_VICTORS_JUDGED:
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
            case DIPLOMACY_TWO_FORM_MAJORITY:
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
            case DIPLOMACY_FOUR_DUSTING_EYES:
            case DIPLOMACY_FOUR_BIG_FEAST:
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
            case DIPLOMACY_FIVE_HERBALISTS:
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return BigResearchGdxType.DIPLOMACY_GDX;

            case COLONIZATION_ONE_ADVENTURISM:
            case COLONIZATION_TWO_MAP_MAKER:
            case COLONIZATION_THREE_CONFIDENCE_SUCCESS:
                return BigResearchGdxType.COLONIZATION_GDX;
        }
        // NOTHING_GDX has no case in getCountResearch, getIconForAdapter, getTextForAdapter,
        // getRingResearch, getFrame or getPartResearch. Each of them treats it as the economy
        // line.
        return BigResearchGdxType.NOTHING_GDX;

    }

    /**
     * Assigns a drawing element to a tree line by constant name. This overload has no NOTHING_GDX
     * outcome: every element not listed as military, diplomacy or colonization, including all
     * economy elements, returns ECONOMY_GDX.
     */
    public static BigResearchGdxType getResearchGdx(LineResearchGdxType research) {
        switch (research) {
            case MILITARY_TWO_TWO_LEVEL_FIVE:
            case MILITARY_TWO_TWO_LEVEL_FOUR:
            case MILITARY_TWO_TWO_LEVEL_ONE:
            case MILITARY_TWO_TWO_LEVEL_SIX:
            case MILITARY_TWO_TWO_LEVEL_THREE:
            case MILITARY_TWO_TWO_LEVEL_TWO:
            case MILITARY_THREE_THREE_LEVEL_SIX:
            case MILITARY_TWO_THREE_LEVEL_FIVE:
            case MILITARY_TWO_THREE_LEVEL_FOUR:
            case MILITARY_TWO_THREE_LEVEL_ONE:
            case MILITARY_TWO_THREE_LEVEL_SIX:
            case MILITARY_TWO_THREE_LEVEL_SEVEN:
            case MILITARY_TWO_THREE_LEVEL_THREE:
            case MILITARY_TWO_THREE_LEVEL_TWO:
            case MILITARY_THREE_THREE_LEVEL_FIVE:
            case MILITARY_THREE_THREE_LEVEL_FOUR:
            case MILITARY_THREE_THREE_LEVEL_ONE:
            case MILITARY_THREE_THREE_LEVEL_THREE:
            case MILITARY_THREE_THREE_LEVEL_TWO:
            case MILITARY_THREE_FOUR_LEVEL_SEVEN:
            case MILITARY_THREE_FOUR_LEVEL_SIX:
            case MILITARY_THREE_FOUR_LEVEL_FIVE:
            case MILITARY_THREE_FOUR_LEVEL_FOUR:
            case MILITARY_THREE_FOUR_LEVEL_ONE:
            case MILITARY_THREE_FOUR_LEVEL_THREE:
            case MILITARY_THREE_FOUR_LEVEL_TWO:
            case MILITARY_BACKGROUND_THREE:
            case MILITARY_BACKGROUND_TWO:
            case MILITARY_BACKGROUND_ONE:
            case MILITARY_FIVE_FIVE_LEVEL_FIVE:
            case MILITARY_FIVE_FIVE_LEVEL_FOUR:
            case MILITARY_FIVE_FIVE_LEVEL_ONE:
            case MILITARY_FIVE_FIVE_LEVEL_THREE:
            case MILITARY_FOUR_FIVE_ANGLE_LEVEL:
            case MILITARY_FIVE_FIVE_LEVEL_TWO:
                return BigResearchGdxType.MILITARY_GDX;

            case DIPLOMACY_ONE_ONE_LEVEL_ONE:
            case DIPLOMACY_ONE_ONE_LEVEL_TWO:
            case DIPLOMACY_ONE_ONE_LEVEL_THREE:
            case DIPLOMACY_ONE_ONE_LEVEL_FOUR:
            case DIPLOMACY_ONE_TWO_LEVEL_ONE:
            case DIPLOMACY_ONE_TWO_LEVEL_THREE:
            case DIPLOMACY_ONE_TWO_LEVEL_TWO:
            case DIPLOMACY_ONE_TWO_LEVEL_FOUR:
            case DIPLOMACY_ONE_TWO_LEVEL_FIVE:
            case DIPLOMACY_TWO_TWO_LEVEL_ONE:
            case DIPLOMACY_TWO_TWO_LEVEL_TWO:
            case DIPLOMACY_TWO_TWO_LEVEL_THREE:
            case DIPLOMACY_TWO_TWO_LEVEL_FOUR:
            case DIPLOMACY_TWO_TWO_LEVEL_FIVE:
            case DIPLOMACY_TWO_THREE_LEVEL_ONE:
            case DIPLOMACY_TWO_THREE_LEVEL_TWO:
            case DIPLOMACY_TWO_THREE_LEVEL_THREE:
            case DIPLOMACY_TWO_THREE_LEVEL_FOUR:
            case DIPLOMACY_TWO_THREE_LEVEL_FIVE:
            case DIPLOMACY_TWO_THREE_LEVEL_SIX:
            case DIPLOMACY_THREE_THREE_LEVEL_ONE:
            case DIPLOMACY_THREE_THREE_LEVEL_TWO:
            case DIPLOMACY_THREE_THREE_LEVEL_THREE:
            case DIPLOMACY_THREE_THREE_LEVEL_FOUR:
            case DIPLOMACY_THREE_THREE_LEVEL_FIVE:
            case DIPLOMACY_THREE_FOUR_LEVEL_ONE:
            case DIPLOMACY_THREE_FOUR_LEVEL_TWO:
            case DIPLOMACY_THREE_FOUR_LEVEL_THREE:
            case DIPLOMACY_THREE_FOUR_LEVEL_FOUR:
            case DIPLOMACY_THREE_FOUR_LEVEL_FIVE:
            case DIPLOMACY_THREE_FOUR_LEVEL_SIX:
            case DIPLOMACY_FOUR_FOUR_LEVEL_ONE:
            case DIPLOMACY_FOUR_FOUR_LEVEL_TWO:
            case DIPLOMACY_FOUR_FOUR_LEVEL_THREE:
            case DIPLOMACY_FOUR_FOUR_LEVEL_FOUR:
            case DIPLOMACY_FOUR_FOUR_LEVEL_FIVE:
            case DIPLOMACY_FOUR_FIVE_ANGLE_LEVEL:
            case DIPLOMACY_FIVE_FIVE_LEVEL_ONE:
            case DIPLOMACY_BACKGROUND_ONE:
            case DIPLOMACY_BACKGROUND_TWO:
            case DIPLOMACY_BACKGROUND_THREE:
            case DIPLOMACY_BACKGROUND_FOUR:
            case DIPLOMACY_BACKGROUND_FIVE:
                return BigResearchGdxType.DIPLOMACY_GDX;

            case COLONIZATION_ONE_TWO_LEVEL_ONE:
            case COLONIZATION_TWO_THREE_LEVEL_ONE:
            case COLONIZATION_BACKGROUND_THREE:
            case COLONIZATION_BACKGROUND_TWO:
            case COLONIZATION_BACKGROUND_ONE:
                return BigResearchGdxType.COLONIZATION_GDX;
        }
        // Economy is reached here only by default. A new military, diplomacy or colonization
        // element that is not added to a case above is drawn as economy without any error.
        return BigResearchGdxType.ECONOMY_GDX;
    }

    /**
     * Returns how many researches a line holds. Each figure equals the number of constants
     * getResearchGdx(BigResearchType) lists for that line: 20 military, 25 diplomacy, 3
     * colonization and 26 economy. Adding a research to a line means updating this figure too.
     * getPartResearch's grid also has to fit it: 4×5 military, 5×5 diplomacy, 3×1 colonization and
     * 5×6 economy slots.
     */
    public static int getCountResearch(BigResearchGdxType line) {
        switch (line) {
            case MILITARY_GDX:
                return 20;
            case DIPLOMACY_GDX:
                return 25;
            case COLONIZATION_GDX:
                return 3;
        }
        // Both ECONOMY_GDX and NOTHING_GDX get 26, the economy count.
        return 26;
    }

    /**
     * Returns a drawable resource id for a line's list entry. The economy icon is the default, so
     * NOTHING_GDX also shows it.
     */
    public static int getIconForAdapter(BigResearchGdxType line) {
        switch (line) {
            case MILITARY_GDX:
                return R.drawable.ic_research_military;
            case DIPLOMACY_GDX:
                return R.drawable.ic_research_diplomacy;
            case COLONIZATION_GDX:
                return R.drawable.ic_research_colonization;
        }
        return R.drawable.ic_research_economy;
    }

    /**
     * Returns the string resource id that labels a line's list entry. As with the icon,
     * NOTHING_GDX falls through to the economy label.
     */
    public static int getTextForAdapter(BigResearchGdxType line) {
        switch (line) {
            case MILITARY_GDX:
                return R.string.research_warfare;
            case DIPLOMACY_GDX:
                return R.string.research_diplomacy;
            case COLONIZATION_GDX:
                return R.string.research_colonization;
        }
        return R.string.research_economy;
    }

    /**
     * Chooses a research's icon background name by its position in BigResearchType. The listed
     * ordinals get "rare_background" and all others "common_background". Inserting or moving an
     * enum constant shifts which research is treated as rare.
     */
    public static String getIconBackground(BigResearchType research) {
        // Cases are positions of the research in BigResearchType
        switch (research.ordinal()) {
            case 8:
            case 32:
            case 56:
            case 13:
            case 39:
            case 62:
            case 20:
            case 68:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 69:
            case 70:
                return "rare_background";
        }
        return "common_background";
    }

    /**
     * Returns the sprite name of the ring drawn around a research of the given line. The default
     * "ring_economy" also serves NOTHING_GDX.
     */
    public static String getRingResearch(BigResearchGdxType line) {
        switch (line) {
            case MILITARY_GDX:
                return "ring_military";
            case DIPLOMACY_GDX:
                return "ring_diplomacy";
            case COLONIZATION_GDX:
                return "ring_colonization";
        }
        return "ring_economy";
    }

    /**
     * Returns the heading string id for a section background. Ordinals 106 to 120 map in sequence
     * to economy two to five, military one to three, diplomacy one to five and colonization one to
     * three. Every other ordinal, including 105, gets the first economy heading.
     */
    public static int getTitleBackgroundId(LineResearchGdxType line) {
        // Cases are positions of the line in LineResearchGdxType
        switch (line.ordinal()) {
            case 106:
                return R.string.research_economic_two;
            case 107:
                return R.string.research_economic_three;
            case 108:
                return R.string.research_economic_four;
            case 109:
                return R.string.research_economic_five;
            case 110:
                return R.string.research_military_one;
            case 111:
                return R.string.research_military_two;
            case 112:
                return R.string.research_military_three;
            case 113:
                return R.string.research_diplomacy_one;
            case 114:
                return R.string.research_diplomacy_two;
            case 115:
                return R.string.research_diplomacy_three;
            case 116:
                return R.string.research_diplomacy_four;
            case 117:
                return R.string.research_diplomacy_five;
            case 118:
                return R.string.research_colonization_one;
            case 119:
                return R.string.research_colonization_two;
            case 120:
                return R.string.research_colonization_three;
            default:
                // This default also answers for connector ordinals that are not backgrounds.
                // Callers are expected to pass only background elements, such as the 105 to 120
                // range that getTypeLineSprite marks as rectangles.
                return R.string.research_economic_one;
        }
    }

    public static String getTitleBackground(LineResearchGdxType line) {
        // Resolves the heading id to text with the shared context, so it cannot run before
        // GameEngineController holds one.
        return GameEngineController.getContext().getString(getTitleBackgroundId(line));
    }

    /**
     * Hides a connector until the prerequisite of the research it leads to is met. Each case names
     * a research, and the one-argument isRequirementsDisable checks that research's own
     * requirement. Connectors that join two researches are hidden while either one's requirement
     * is unmet. Ordinals with no case, such as 0 to 2, 33 to 37 and 52 to 58, are never hidden.
     */
    public static boolean isLineInvisible(LineResearchGdxType line) {
        // Cases are positions of the line in LineResearchGdxType
        switch (line.ordinal()) {
            case 3:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_EXPERIENCED_MERCHANTS);
            case 5:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_ADVANCED_METAL);
            case 4:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION);
            case 6:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_WAREHOUSING);
            case 7:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_EXPERIENCED_MERCHANTS) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION);
            case 8:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_TWO_ADVANCED_METAL);
            case 9:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_ADVANCED_METAL) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_TWO_WAREHOUSING);
            case 10:
                return isRequirementsDisable(BigResearchType.ECONOMY_TWO_GOOD_RULER);
            case 11:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_TRADE_ROUTES);
            case 12:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_MINT);
            case 13:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_GOLD_REFINING);
            case 14:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_RENT_PAID);
            case 15:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_AVAILABLE_RESEARCHES);
            case 16:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_THREE_MINT);
            case 17:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_MINT) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_THREE_GOLD_REFINING);
            case 18:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_GOLD_REFINING) ||
                        isRequirementsDisable(BigResearchType.ECONOMY_THREE_RENT_PAID);
            case 19:
                return isRequirementsDisable(BigResearchType.ECONOMY_THREE_AVAILABLE_RESEARCHES);
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Six ordinals share one test. ECONOMY_FOUR_WOOD_PRODUCTION requires
                // ANY_THREE_LEVEL, which is the same requirement as the other five ECONOMY_FOUR
                // production researches, so testing one stands for all six.
                return isRequirementsDisable(BigResearchType.ECONOMY_FOUR_WOOD_PRODUCTION);
            case 21:
                return isRequirementsDisable(BigResearchType.ECONOMY_FOUR_FAVOURABLE_CONDITIONS);
            case 27:
                return isRequirementsDisable(BigResearchType.ECONOMY_FOUR_FAVOURABLE_CONDITIONS);
            case 28:
            case 30:
            case 31:
            case 32:
                return isRequirementsDisable(BigResearchType.ECONOMY_FIVE_TOLL_TOLERANCE);
            case 29:
                return isRequirementsDisable(BigResearchType.ECONOMY_FIVE_NATIONAL_ACADEMY);


            case 38:
                return isRequirementsDisable(BigResearchType.MILITARY_TWO_PROCUREMENT_MANAGER);
            case 39:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_WALL_SHIELDS);
            case 40:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_STAKES_FRONT);
            case 41:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_ROW_SPEARS);
            case 42:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_MANEUVER_TACTICS);
            case 43:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_INCREASED_FIRING);
            case 44:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_RAMMING);
            case 45:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_FORTIFICATION);
            case 46:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_WALL_SHIELDS) ||
                        isRequirementsDisable(BigResearchType.MILITARY_THREE_STAKES_FRONT);
            case 47:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_STAKES_FRONT) ||
                        isRequirementsDisable(BigResearchType.MILITARY_THREE_ROW_SPEARS);
            case 48:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_ROW_SPEARS) ||
                        isRequirementsDisable(BigResearchType.MILITARY_THREE_MANEUVER_TACTICS);
            case 49:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_MANEUVER_TACTICS) ||
                        isRequirementsDisable(BigResearchType.MILITARY_THREE_INCREASED_FIRING);
            case 50:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_INCREASED_FIRING) ||
                        isRequirementsDisable(BigResearchType.MILITARY_THREE_RAMMING);
            case 51:
                return isRequirementsDisable(BigResearchType.MILITARY_THREE_FORTIFICATION);
            case 59:
            case 61:
            case 62:
            case 63:
            case 64:
                // MILITARY_FIVE_DOUBLE_TIME requires SPECIFIC_THREE_LEVEL, like the four espionage
                // and sabotage researches, so one test serves these five ordinals. Ordinal 60 is
                // tested through MILITARY_FIVE_TO_VICTORY, which requires ALL_THREE_LEVEL.
                return isRequirementsDisable(BigResearchType.MILITARY_FIVE_DOUBLE_TIME);
            case 60:
                return isRequirementsDisable(BigResearchType.MILITARY_FIVE_TO_VICTORY);


            case 69:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY);
            case 71:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME);
            case 70:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS);
            case 72:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE);
            case 73:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT);
            case 74:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS);
            case 75:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME);
            case 76:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE);
            case 77:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT);
            case 78:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_TWO_FORM_MAJORITY);
            case 79:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY);
            case 80:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE);
            case 81:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS);
            case 82:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD);
            case 83:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED);
            case 84:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_DO_NOT_GET_WRONG);
            case 85:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE);
            case 86:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS);
            case 87:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD);
            case 88:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED);
            case 89:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_THREE_DO_NOT_GET_WRONG);
            case 90:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_TRUST_BASED_RELATIONS);
            case 91:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS);
            case 92:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_RESPECT_AFRAID);
            case 93:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_DUSTING_EYES);
            case 94:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_BIG_FEAST);
            case 95:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_DOMINATING_STAGE);
            case 96:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_TRUST_BASED_RELATIONS) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS);
            case 97:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_RESPECT_AFRAID);
            case 98:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_RESPECT_AFRAID) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_DUSTING_EYES);
            case 99:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_DUSTING_EYES) ||
                        isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_BIG_FEAST);
            case 100:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FOUR_DOMINATING_STAGE);
            case 101:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FIVE_HERBALISTS);
            case 102:
                return isRequirementsDisable(BigResearchType.DIPLOMACY_FIVE_TAKING_BEAST);


            case 103:
                return isRequirementsDisable(BigResearchType.COLONIZATION_TWO_MAP_MAKER);
            case 104:
                return isRequirementsDisable(BigResearchType.COLONIZATION_THREE_CONFIDENCE_SUCCESS);
        }
        // Any ordinal not handled above is reported as visible.
        return false;
    }

    /**
     * Maps each research to the one thing that unlocks it. That is either a single research or an
     * aggregate constant (ALL_ONE_LEVEL, ALL_TWO_LEVEL, ANY_THREE_LEVEL, ALL_THREE_LEVEL,
     * ALL_FOUR_LEVEL, SPECIFIC_THREE_LEVEL, SPECIFIC_FIVE_LEVEL) that isRequirementsDisable
     * expands into several day checks. Chains are one step deep here. For example,
     * MILITARY_THREE_WALL_SHIELDS needs MILITARY_TWO_FENCING, which needs RESEARCH_NOTHING.
     */
    public static BigResearchType getRequirementsType(BigResearchType research) {
        switch (research) {
            case DIPLOMACY_ONE_GETTING_BUSINESS:
            case DIPLOMACY_ONE_NEGOTIATOR:
            case DIPLOMACY_ONE_GOOD_MANNERS:
            case DIPLOMACY_ONE_PERSUASION:
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
                return BigResearchType.RESEARCH_NOTHING;
            case COLONIZATION_ONE_ADVENTURISM:
                return BigResearchType.RESEARCH_NOTHING;
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return BigResearchType.ECONOMY_ONE_ADDED_VALUE;
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
                return BigResearchType.ECONOMY_ONE_TREASURY;
            case ECONOMY_TWO_ADVANCED_METAL:
                return BigResearchType.ECONOMY_ONE_FOCUS_PRODUCT;
            case ECONOMY_TWO_WAREHOUSING:
                return BigResearchType.ECONOMY_ONE_LARGE_WAREHOUSES;
            case ECONOMY_TWO_GOOD_RULER:
                // ALL_TWO_LEVEL is resolved per line. For this economy research it checks the four
                // ECONOMY_TWO researches other than ECONOMY_TWO_GOOD_RULER, so the line must be
                // supplied alongside it.
                return BigResearchType.ALL_TWO_LEVEL;
            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
                return BigResearchType.RESEARCH_NOTHING;
            case MILITARY_TWO_PROCUREMENT_MANAGER:
                // ALL_ONE_LEVEL is checked in isRequirementsDisable against the six MILITARY_TWO
                // researches other than PROCUREMENT_MANAGER. PROCUREMENT_MANAGER therefore waits
                // for those six.
                return BigResearchType.ALL_ONE_LEVEL;
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return BigResearchType.DIPLOMACY_ONE_GETTING_BUSINESS;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return BigResearchType.DIPLOMACY_ONE_NEGOTIATOR;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return BigResearchType.DIPLOMACY_ONE_GOOD_MANNERS;
            case DIPLOMACY_TWO_THEY_OVERESTIMATE:
                return BigResearchType.DIPLOMACY_ONE_PERSUASION;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return BigResearchType.DIPLOMACY_ONE_LEAST_EVIL_SOLUTION;
            case DIPLOMACY_TWO_FORM_MAJORITY:
                return BigResearchType.ALL_TWO_LEVEL;
            case COLONIZATION_TWO_MAP_MAKER:
                return BigResearchType.COLONIZATION_ONE_ADVENTURISM;
            case ECONOMY_THREE_TRADE_ROUTES:
                return BigResearchType.ECONOMY_TWO_EXPERIENCED_MERCHANTS;
            case ECONOMY_THREE_MINT:
                return BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION;
            case ECONOMY_THREE_GOLD_REFINING:
                return BigResearchType.ECONOMY_TWO_ADVANCED_METAL;
            case ECONOMY_THREE_RENT_PAID:
                return BigResearchType.ECONOMY_TWO_WAREHOUSING;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                return BigResearchType.ALL_THREE_LEVEL;
            case MILITARY_THREE_WALL_SHIELDS:
                return BigResearchType.MILITARY_TWO_FENCING;
            case MILITARY_THREE_STAKES_FRONT:
                return BigResearchType.MILITARY_TWO_OPEN_RANGE;
            case MILITARY_THREE_ROW_SPEARS:
                return BigResearchType.MILITARY_TWO_ATTACKING_FORMATION;
            case MILITARY_THREE_MANEUVER_TACTICS:
                return BigResearchType.MILITARY_TWO_CAVALRY_ATTACK;
            case MILITARY_THREE_INCREASED_FIRING:
                return BigResearchType.MILITARY_TWO_GOOD_GUNNER;
            case MILITARY_THREE_RAMMING:
                return BigResearchType.MILITARY_TWO_BOARDING;
            case MILITARY_THREE_FORTIFICATION:
                return BigResearchType.ALL_TWO_LEVEL;
            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME;
            case DIPLOMACY_THREE_LIFE_OVER_GOLD:
                return BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return BigResearchType.ALL_THREE_LEVEL;
            case COLONIZATION_THREE_CONFIDENCE_SUCCESS:
                return BigResearchType.COLONIZATION_TWO_MAP_MAKER;
            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                // ANY_THREE_LEVEL is met as soon as one of four ECONOMY_THREE researches has a
                // negative day count. It is the only aggregate that uses "any" instead of "all".
                return BigResearchType.ANY_THREE_LEVEL;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return BigResearchType.ALL_FOUR_LEVEL;
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS;
            case DIPLOMACY_FOUR_DUSTING_EYES:
                return BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED;
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
                return BigResearchType.ALL_FOUR_LEVEL;
            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                // SPECIFIC_THREE_LEVEL is met only when ALL_TWO_LEVEL for the military line is
                // met, meaning all six MILITARY_THREE researches other than FORTIFICATION, and
                // MILITARY_THREE_FORTIFICATION's day count is negative as well.
                return BigResearchType.SPECIFIC_THREE_LEVEL;
            case MILITARY_FIVE_TO_VICTORY:
                return BigResearchType.ALL_THREE_LEVEL;
            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                // SPECIFIC_FIVE_LEVEL adds one named research on top of ALL_FOUR_LEVEL. For
                // economy researches that is ECONOMY_FOUR_FAVOURABLE_CONDITIONS; for
                // DIPLOMACY_FIVE_HERBALISTS it is DIPLOMACY_FOUR_DOMINATING_STAGE.
                return BigResearchType.SPECIFIC_FIVE_LEVEL;
            case DIPLOMACY_FIVE_HERBALISTS:
                return BigResearchType.SPECIFIC_FIVE_LEVEL;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return BigResearchType.DIPLOMACY_FIVE_HERBALISTS;
        }
        // Every research not listed has no prerequisite. This includes the four ECONOMY_ONE
        // researches and the aggregate constants themselves. isRequirementsDisable answers false
        // for RESEARCH_NOTHING, so these are always unlocked.
        return BigResearchType.RESEARCH_NOTHING;
    }

    /**
     * Takes a requirement, not a research, together with the line of the research that needs it.
     * It returns the requirement's title as an HTML fragment. The title is wrapped in a red font
     * tag while the requirement is unmet and left plain once it is met.
     */
    public static String getRequirementsString(BigResearchType research, BigResearchGdxType researchGdx) {
        Context context = GameEngineController.getContext();
        if (isRequirementsDisable(research, researchGdx)) {
            // The title is inserted as HTML, so any markup characters in a translated title are
            // read as markup when Html.fromHtml parses the result.
            return String.format("<font color='red'>%s</font>", context.getString(getTitleText(research)));
        }
        return context.getString(getTitleText(research));
    }

    /**
     * Looks up the research's requirement and pairs it with the research's own line, not the
     * requirement's. It then parses the fragment into a styled Spanned so a TextView can show the
     * red colour.
     */
    public static Spanned getRequirementsText(BigResearchType research) {
        return Html.fromHtml(getRequirementsString(getRequirementsType(research), getResearchGdx(research)));
    }

    /**
     * True while the given research cannot be started because its requirement is unmet. Example:
     * for DIPLOMACY_TWO_OPEN_WELCOME this checks DIPLOMACY_ONE_GOOD_MANNERS with DIPLOMACY_GDX.
     * The result is true while that research's day count is zero or more.
     */
    public static boolean isRequirementsDisable(BigResearchType research) {
        return isRequirementsDisable(getRequirementsType(research), getResearchGdx(research));
    }

    /**
     * Reports whether a requirement is still unmet. Throughout, a research counts as done when
     * BigResearchController.getDays returns a negative value. Aggregate constants expand into a
     * fixed set of researches chosen by researchGdx. Any other constant is treated as a single
     * research, checked at the end.
     */
    public static boolean isRequirementsDisable(BigResearchType research, BigResearchGdxType researchGdx) {
        BigResearchController controller = BigResearchController.getInstance();

        switch (research) {
            case RESEARCH_NOTHING:
                // No prerequisite, so the check passes whatever the line is.
                return false;

            case SPECIFIC_FIVE_LEVEL:
                // Only DIPLOMACY_GDX has its own branch. Economy, and any other line, takes the
                // check after the inner switch.
                switch (researchGdx) {
                    case DIPLOMACY_GDX:
                        // Recurses into the ALL_FOUR_LEVEL case with the same line. The OR then
                        // adds the line's capstone research, which must also have a negative day
                        // count.
                        return isRequirementsDisable(BigResearchType.ALL_FOUR_LEVEL, researchGdx) ||
                                controller.getDays(BigResearchType.DIPLOMACY_FOUR_DOMINATING_STAGE) >= 0;
                }
                return isRequirementsDisable(BigResearchType.ALL_FOUR_LEVEL, researchGdx) ||
                        controller.getDays(BigResearchType.ECONOMY_FOUR_FAVOURABLE_CONDITIONS) >= 0;

            case SPECIFIC_THREE_LEVEL:
                // Recurses into ALL_TWO_LEVEL with whatever line is passed. For military callers
                // that means the six MILITARY_THREE researches, and MILITARY_THREE_FORTIFICATION
                // must also be done.
                return isRequirementsDisable(BigResearchType.ALL_TWO_LEVEL, researchGdx) ||
                        controller.getDays(BigResearchType.MILITARY_THREE_FORTIFICATION) >= 0;

            case ALL_ONE_LEVEL:
                // Unmet unless every one of the six MILITARY_TWO researches has a negative day
                // count. A single count of zero or more makes the whole result true.
                return !(controller.getDays(BigResearchType.MILITARY_TWO_FENCING) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_TWO_OPEN_RANGE) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_TWO_ATTACKING_FORMATION) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_TWO_CAVALRY_ATTACK) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_TWO_GOOD_GUNNER) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_TWO_BOARDING) < 0);

            case ALL_TWO_LEVEL:
                // The group checked depends on the line. Military and diplomacy have explicit
                // cases; economy, colonization and NOTHING_GDX all fall to the economy group after
                // this switch.
                switch (researchGdx) {
                    case MILITARY_GDX:
                        return !(controller.getDays(BigResearchType.MILITARY_THREE_WALL_SHIELDS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_THREE_STAKES_FRONT) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_THREE_ROW_SPEARS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_THREE_MANEUVER_TACTICS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_THREE_INCREASED_FIRING) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_THREE_RAMMING) < 0);
                    case DIPLOMACY_GDX:
                        return !(controller.getDays(BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT) < 0);
                }
                // Economy group: all four ECONOMY_TWO researches other than GOOD_RULER must have
                // negative day counts for the requirement to be met.
                return !(controller.getDays(BigResearchType.ECONOMY_TWO_EXPERIENCED_MERCHANTS) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_TWO_COMBATTING_CORRUPTION) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_TWO_ADVANCED_METAL) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_TWO_WAREHOUSING) < 0);

            case ANY_THREE_LEVEL:
                // The negated OR makes this true only when all four ECONOMY_THREE researches still
                // have day counts of zero or more. One finished research is enough to meet it.
                return !(controller.getDays(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) < 0 ||
                        controller.getDays(BigResearchType.ECONOMY_THREE_MINT) < 0 ||
                        controller.getDays(BigResearchType.ECONOMY_THREE_GOLD_REFINING) < 0 ||
                        controller.getDays(BigResearchType.ECONOMY_THREE_RENT_PAID) < 0);

            case ALL_THREE_LEVEL:
                // As with ALL_TWO_LEVEL, military and diplomacy have their own groups here, and
                // all other lines use the economy group below. The military group checks the five
                // MILITARY_FIVE researches other than TO_VICTORY.
                switch (researchGdx) {
                    case MILITARY_GDX:
                        return !(controller.getDays(BigResearchType.MILITARY_FIVE_DOUBLE_TIME) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_FIVE_ESPIONAGE_COSTS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_FIVE_ESPIONAGE_SUCCESS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_FIVE_SABOTAGE_COSTS) < 0 &&
                                controller.getDays(BigResearchType.MILITARY_FIVE_SABOTAGE_SUCCESS) < 0);
                    case DIPLOMACY_GDX:
                        return !(controller.getDays(BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED) < 0);
                }
                // Economy group: the four ECONOMY_THREE researches other than AVAILABLE_RESEARCHES
                // must all be done.
                return !(controller.getDays(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_THREE_MINT) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_THREE_GOLD_REFINING) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_THREE_RENT_PAID) < 0);

            case ALL_FOUR_LEVEL:
                // Only diplomacy has its own group here. Every other line, military included, is
                // checked against the six ECONOMY_FOUR production researches.
                switch (researchGdx) {
                    case DIPLOMACY_GDX:
                        return !(controller.getDays(BigResearchType.DIPLOMACY_FOUR_TRUST_BASED_RELATIONS) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_FOUR_RESPECT_AFRAID) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_FOUR_DUSTING_EYES) < 0 &&
                                controller.getDays(BigResearchType.DIPLOMACY_FOUR_BIG_FEAST) < 0);
                }
                return !(controller.getDays(BigResearchType.ECONOMY_FOUR_WOOD_PRODUCTION) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_FOUR_QUARRYING) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_FOUR_IRON_PRODUCTION) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_FOUR_LEAD_PRODUCTION) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_FOUR_COPPER_PRODUCTION) < 0 &&
                        controller.getDays(BigResearchType.ECONOMY_FOUR_GOLD_PRODUCTION) < 0);

            case ALL_FIVE_LEVEL:
                // This case ignores researchGdx and always checks the same five MILITARY_FIVE
                // researches, whatever line is passed.
                return !(controller.getDays(BigResearchType.MILITARY_FIVE_DOUBLE_TIME) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_FIVE_ESPIONAGE_COSTS) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_FIVE_ESPIONAGE_SUCCESS) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_FIVE_SABOTAGE_COSTS) < 0 &&
                        controller.getDays(BigResearchType.MILITARY_FIVE_SABOTAGE_SUCCESS) < 0);
        }

        // A plain research requirement: unmet while its day count is zero or more, met once the
        // count is negative.
        return controller.getDays(research) >= 0;
    }

    /**
     * Computes a research's study time. It starts from the base days for its tier, cuts 10% if
     * ECONOMY_FIVE_NATIONAL_ACADEMY is finished, scales by the religion study-time coefficient,
     * then subtracts the diplomacy contract bonus as a fraction of the total. The result is
     * truncated toward zero by the int cast.
     */
    public static int getTotalDays(BigResearchType research) {
        double totalDays = getTotalDaysWithResearch(research);

        // The academy discount is applied before the religion and diplomacy modifiers. Because the
        // later steps multiply, this order does not change the product, but it does come before
        // the single truncation at the end.
        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FIVE_NATIONAL_ACADEMY)) {
            totalDays *= 0.9;
        }
        totalDays = totalDays * ReligionController.getInstance().getStudyTimeCoef();

        // Worked case: a tier-three research has base 360. With the academy finished that becomes
        // 324.0. With a study coefficient of 1.0 and a contract bonus of 0.25, the bonus is 81.0,
        // so the method returns 243. A bonus of 1.0 gives 0, and a bonus above 1.0 gives a
        // negative result.
        double totalWithBonus = DiplomacyController.getInstance().getResearchContractBonus().doubleValue() * totalDays;
        return (int) (totalDays - totalWithBonus);
    }

    /**
     * Base study days by tier: 180 for tier two, 360 for tier three, 600 for tier four (which here
     * includes the MILITARY_FIVE researches), and 1200 for economy and diplomacy tier five.
     * Everything else uses the default, which covers the ECONOMY_ONE, DIPLOMACY_ONE and
     * COLONIZATION_ONE researches and the aggregate constants.
     */
    public static int getTotalDaysWithResearch(BigResearchType research) {
        switch (research) {
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_TWO_WAREHOUSING:
            case ECONOMY_TWO_GOOD_RULER:
            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
            case MILITARY_TWO_PROCUREMENT_MANAGER:
            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
            case DIPLOMACY_TWO_OPEN_WELCOME:
            case DIPLOMACY_TWO_THEY_OVERESTIMATE:
            case DIPLOMACY_TWO_WORTHY_RESPECT:
            case DIPLOMACY_TWO_FORM_MAJORITY:
            case COLONIZATION_TWO_MAP_MAKER:
                return 180;

            case ECONOMY_THREE_TRADE_ROUTES:
            case ECONOMY_THREE_MINT:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_THREE_RENT_PAID:
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
            case MILITARY_THREE_WALL_SHIELDS:
            case MILITARY_THREE_STAKES_FRONT:
            case MILITARY_THREE_ROW_SPEARS:
            case MILITARY_THREE_MANEUVER_TACTICS:
            case MILITARY_THREE_INCREASED_FIRING:
            case MILITARY_THREE_RAMMING:
            case MILITARY_THREE_FORTIFICATION:
            case DIPLOMACY_THREE_FOREIGN_POLICY:
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
            case DIPLOMACY_THREE_LIFE_OVER_GOLD:
            case DIPLOMACY_THREE_VICTORS_JUDGED:
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
            case COLONIZATION_THREE_CONFIDENCE_SUCCESS:
                return 360;

            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
            case DIPLOMACY_FOUR_DUSTING_EYES:
            case DIPLOMACY_FOUR_BIG_FEAST:
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
            case MILITARY_FIVE_TO_VICTORY:
                return 600;

            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
            case DIPLOMACY_FIVE_HERBALISTS:
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return 1200;

            default:
                // 60 days applies to every research not listed above, so a newly added research
                // studies in 60 days until it is given a case.
                return 60;
        }
    }

    /**
     * Uses the frame list held by BigResearchController. That list must be the frames of this
     * research's own line, as getFrame builds them, or the crop indexes the wrong images.
     */
    public static Bitmap getPartResearch(BigResearchType research) {
        return getPartResearch(research, BigResearchController.getInstance().getBitmapFrame());
    }

    /**
     * Cuts one research's icon out of its line's frame images. It takes the research's offset from
     * the first research of its line and turns it into a column and a frame index. The method
     * relies on each line's constants being declared contiguously in BigResearchType, starting
     * with startType. A research declared before its start type gives a negative offset, and the
     * crop then fails.
     */
    public static Bitmap getPartResearch(BigResearchType research, List<Bitmap> allBitmap) {
        int side = 5;
        BigResearchType startType;

        BigResearchGdxType researchGdxType = getResearchGdx(research);
        // side is how many icons one frame holds: 5 for diplomacy and economy, 4 for military, 3
        // for colonization. Multiplied by getFrame's frame count (5, 5, 6 and 1), this gives 25,
        // 20, 30 and 3 slots. Each covers the matching getCountResearch figure.
        switch (researchGdxType) {
            case MILITARY_GDX:
                startType = BigResearchType.MILITARY_TWO_FENCING;
                side = 4;
                break;
            case DIPLOMACY_GDX:
                startType = BigResearchType.DIPLOMACY_ONE_GETTING_BUSINESS;
                break;
            case COLONIZATION_GDX:
                startType = BigResearchType.COLONIZATION_ONE_ADVENTURISM;
                side = 3;
                break;
            default:
                startType = BigResearchType.ECONOMY_ONE_ADDED_VALUE;
                break;
        }

        // Example: a diplomacy research declared 7 places after DIPLOMACY_ONE_GETTING_BUSINESS
        // gives count 7. With side 5 that is column 2 of frame 1, cropped starting at x = 570.
        int count = research.ordinal() - startType.ordinal();

        // Each frame holds one row of 285px icons
        int i = count % side;
        int j = count / side;
        int plusWide = 285;

        // Crops a 285-pixel square at the top of frame j. Bitmap.createBitmap throws
        // IllegalArgumentException if the frame is less than (i+1)×285 wide or 285 high.
        // allBitmap.get throws if j is past the last frame.
        return Bitmap.createBitmap(allBitmap.get(j), i * plusWide, 0, plusWide, plusWide);
    }

    /**
     * Loads a line's frame images from assets in index order, which is the order getPartResearch
     * expects when it picks frame j. Military and diplomacy load five files each, colonization
     * loads one, and economy loads six. This method does not check what IconFactory returns for a
     * file that is missing.
     */
    public static List<Bitmap> getFrame(BigResearchGdxType line) {
        List<Bitmap> list = new ArrayList<>();
        switch (line) {
            case MILITARY_GDX:
                for (int i = 1; i <= 5; i++) {
                    list.add(IconFactory.getAssetsBitmap("research/line_background/military_frame_" + i + ".png"));
                }
                break;
            case DIPLOMACY_GDX:
                for (int i = 1; i <= 5; i++) {
                    list.add(IconFactory.getAssetsBitmap("research/line_background/diplomacy_frame_" + i + ".png"));
                }
                break;
            case COLONIZATION_GDX:
                list.add(IconFactory.getAssetsBitmap("research/line_background/colony_frame.png"));
                break;

            default:
                // The default branch serves both ECONOMY_GDX and NOTHING_GDX, so an aggregate or
                // RESEARCH_NOTHING gets the six economy frames.
                for (int i = 1; i <= 6; i++) {
                    list.add(IconFactory.getAssetsBitmap("research/line_background/economic_frame_" + i + ".png"));
                }
                break;
        }

        return list;
    }
}
