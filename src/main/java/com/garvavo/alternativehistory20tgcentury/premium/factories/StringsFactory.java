/*
 * Turns game enums and values into Android string resource ids and into display text for the
 * game's screens. Most methods are plain switches that return an R.string id, and the caller
 * resolves it. The rest read live game state from the PlayerCountry singleton,
 * BigResearchController and GameEngineController's Context, then format it as plain strings or as
 * HTML parsed into Spanned. Those methods can only run once GameEngineController can hand out a
 * Context. The relation-level methods share one set of bands, so the label and colour for a level
 * always agree.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PeaceTreatyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All members are static and the class has no fields, so the methods keep no state between calls
 * and can be called in any order. A null enum argument to any switch-based method throws
 * NullPointerException, because Java switches on enums dereference the value.
 */
public class StringsFactory {

	/**
	 * MILITARY, GENERAL, TRIBUTE, TRADE and BUILDING have their own entries; any other officer
	 * type falls to the navy title.
	 */
	public static int getTitleOfficer(OfficerType type) {
		switch (type) {
			case MILITARY_OFFICER:
				return R.string.officer_military;
			case GENERAL_OFFICER:
				return R.string.officer_general;
			case TRIBUTE_OFFICER:
				return R.string.officer_tribute;
			case TRADE_OFFICER:
				return R.string.officer_trade;
			case BUILDING_OFFICER:
				return R.string.officer_building;
			default:
				return R.string.officer_navy;
		}
	}

	/**
	 * The default label sits on the SWORDSMAN case, so an unlisted unit type gets the infantry
	 * template. WARSHIP and SIEGE_WEAPON return the same id. The returned template takes two
	 * format arguments, which both getDraftInfoSpanned overloads supply.
	 */
	public static int getDraftInfo(ArmyUnitType unitType) {
		switch (unitType) {
			default:
			case SWORDSMAN:
				return R.string.draft_info_infantry;
			case SPEARMAN:
				return R.string.draft_info_horseman;
			case WARSHIP:
				return R.string.draft_info_siege;
			case ARCHER:
				return R.string.draft_info_warship;
			case HORSEMAN:
				return R.string.draft_info_aerodrome;
			case SIEGE_WEAPON:
				return R.string.draft_info_siege;
		}
	}

	/**
	 * Builds a three-line HTML block joined by <br>: the draft template filled with building
	 * capacity and remaining allowance, then current strength, then travel time. Each value is
	 * read fresh from the PlayerCountry singleton on every call.
	 */
	public static Spanned getDraftInfoSpanned(ArmyUnitType type) {
		PlayerCountry country = PlayerCountry.getInstance();
		ArmyBuildType buildType = ArmyBuildFactory.getDraftBuildings(type);
		int res = getDraftInfo(type);
		// ArmyBuildFactory gives the building type that drafts this unit, and that building's
		// people limit fills the template's first argument.
		BigDecimal quantityByBuild = country.getArmyBuildingByType(buildType).getMaxPeopleForBuild();
		String allowedToDraft = NumberHelp.get(country.getArmyUnitMaxAllowedByType(type, false));
		// Strength includes drill level and officer bonuses and is rounded to one decimal with
		// HALF_UP, so 12.34 shows as 12.3 and 12.35 as 12.4.
		String defense = GameEngineController.getContext().getString(R.string.drill_level_current_strength) + " " +
				NumberHelp.get(PlayerCountry.getInstance().getArmyUnitByType(type)
						.getStrengthWithLevelAndOfficers().setScale(1, RoundingMode.HALF_UP));

		// Travel time is 8 divided by the unit speed, rounded to one decimal; a speed of 3 gives
		// 8/3 = 2.666…, shown as 2.7. A speed of zero makes BigDecimal.divide throw
		// ArithmeticException.
		BigDecimal approach = new BigDecimal(8).divide(new BigDecimal(ArmyUnitFactory.getArmyUnitSpeed(type)), 1, RoundingMode.HALF_UP);
		if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME)) {
			// new BigDecimal(0.75) is exact because 0.75 has an exact binary form. The value was
			// already rounded, so with the research done 2.7 becomes 2.7 / 0.75 = 3.6.
			approach = approach.divide(new BigDecimal(0.75), 1, RoundingMode.HALF_UP);
		}

		// The rounded value goes in as a plain toString, so the movement text always shows exactly
		// one decimal place.
		String approachString = GameEngineController.getContext().getString(R.string.title_movement_speed, approach.toString());

		// The null check comes first so a null from NumberHelp takes the else branch instead of
		// throwing. Only the exact formatted text "0" counts as nothing left to draft.
		if (allowedToDraft != null && allowedToDraft.equals("0")) {
			// The zero allowance is wrapped in a red font tag. Html.fromHtml parses the whole
			// joined string, so markup inside the resource templates is interpreted too.
			return Html.fromHtml(GameEngineController.getContext().getString(res,
					NumberHelp.get(quantityByBuild), "<font color='red'>" + allowedToDraft + "</font>")
					.concat("<br>")
					.concat(defense)
					.concat("<br>")
					.concat(approachString));
		} else {
			// Same layout as above, with the allowance shown in the default colour.
			return Html.fromHtml(GameEngineController.getContext().getString(res,
					NumberHelp.get(quantityByBuild), allowedToDraft)
					.concat("<br>")
					.concat(defense)
					.concat("<br>")
					.concat(approachString));
		}
	}

	/**
	 * Preview version used while a draft amount is being chosen. It shows the building limit and
	 * the total after adding decimal: limit minus current allowance plus decimal. With a limit of
	 * 1000, an allowance of 300 and decimal 50, the second value is 1000 - 300 + 50 = 750.
	 */
	public static Spanned getDraftInfoSpanned(ArmyUnitType type, BigDecimal decimal) {
		PlayerCountry country = PlayerCountry.getInstance();
		ArmyBuildType buildType = ArmyBuildFactory.getDraftBuildings(type);
		int res = getDraftInfo(type);
		// The limit travels as a String because it is reused below both as a BigDecimal and as a
		// BigInteger. For new BigInteger to accept it, the limit must print as a whole number such
		// as "1000"; text like "1000.5" makes it throw NumberFormatException.
		String quantityByBuild = String.valueOf(country.getArmyBuildingByType(buildType).getMaxPeopleForBuild());
		// Unlike the other overload, this one passes true as the second argument when reading the
		// allowance.
		BigDecimal allowedToDraft = new BigDecimal(country.getArmyUnitMaxAllowedByType(type, true));

		// The limit minus the allowance is the amount already in use; adding decimal gives the
		// total the preview displays.
		BigDecimal decimalAlloedToDraft = new BigDecimal(quantityByBuild).subtract(allowedToDraft).add(decimal);
		String builds = NumberHelp.get(new BigInteger(quantityByBuild));


		// When the requested amount exceeds the allowance, the whole line turns red. For example,
		// decimal 400 against an allowance of 300 shows 1100 in red. Equal values stay uncoloured.
		if (decimal.compareTo(allowedToDraft) > 0) {
			return Html.fromHtml("<font color='red'>" + GameEngineController.getContext().getString(res,
					builds, NumberHelp.get(decimalAlloedToDraft)) + "</font>");
		} else {
			return Html.fromHtml(GameEngineController.getContext().getString(res,
					builds, NumberHelp.get(decimalAlloedToDraft)));
		}
	}

	/**
	 * An unlisted unit type falls to the swordsman title because default shares its case.
	 */
	public static int getDraftTitle(ArmyUnitType type) {
		switch (type) {
			default:
			case SWORDSMAN:
				return R.string.draft_title_swordsman;
			case SPEARMAN:
				return R.string.draft_title_spearman;
			case WARSHIP:
				return R.string.draft_title_warship;
			case ARCHER:
				return R.string.draft_title_archer;
			case HORSEMAN:
				return R.string.draft_title_horseman;
			case SIEGE_WEAPON:
				return R.string.draft_title_siege;
		}
	}

	/**
	 * Returns finished text rather than an id. Percentages are appended in code after the tribute
	 * label, and SOCIALISM fills the birth-rate template with 5. ANARCHISM and any other unlisted
	 * ideology get two penalty lines joined by "\n", the first filled with the string "-60".
	 */
	public static String getIdeologyBonus(IdeologyType type) {
		switch (type) {
			case CONSERVATISM:
				return GameEngineController.getString(R.string.statistics_money_income_tribute) + " +10%";
			case SOCIALISM:
				return GameEngineController.getString(R.string.perk_birth_rate, 5);
			case CAPITALISM:
				return GameEngineController.getString(R.string.statistics_money_income_tribute) + " +20%";
			case NATIONALISM:
				return GameEngineController.getString(R.string.perk_manufacture_food_resources_military_equipment);
			case LIBERALISM:
				return GameEngineController.getString(R.string.statistics_money_income_tribute) + " +100%";
			default:
				return GameEngineController.getString(R.string.law_dialog_military_disadvantage, "-60") + "\n"
						+ GameEngineController.getString(R.string.law_dialog_economic_goods_production_disadvantage);
		}
	}

	/**
	 * ANARCHISM doubles as the default, so an unknown ideology shows the anarchism title.
	 */
	public static int getIdeologyTitle(IdeologyType type) {
		switch (type) {
			default:
			case ANARCHISM:
				return R.string.anarchism;
			case CONSERVATISM:
				return R.string.conservatism;
			case LIBERALISM:
				return R.string.liberalism;
			case SOCIALISM:
				return R.string.socialism;
			case CAPITALISM:
				return R.string.capitalism;
			case NATIONALISM:
				return R.string.nationalism;
		}
	}

	/**
	 * Titles for the construction info dialog; STABLE doubles as the default.
	 */
	public static int getConstructionInfoTitle(ArmyBuildType type) {
		switch (type) {
			default:
			case STABLE:
				return R.string.army_construction_info_title_stable;
			case BARRACKS:
				return R.string.army_construction_info_title_barracks;
			case SHIPYARD:
				return R.string.army_construction_info_title_shipyard;
			case FORGE:
				return R.string.army_construction_info_title_forge;
			case WORKSHOP:
				return R.string.army_construction_info_title_workshop;
			case AERODROME:
				return R.string.army_construction_info_title_aerodrome;
		}
	}

	/**
	 * The FORGE message template takes no argument, while every other building's template is
	 * filled with 100. This branch must match whichever id getConstructionInfoId returns for
	 * FORGE.
	 */
	public static String getConstructionInfoMessage(ArmyBuildType type) {
		Context context =  GameEngineController.getContext();

		if (type == ArmyBuildType.FORGE) {
			return context.getString(getConstructionInfoId(type));
		} else {
			return context.getString(getConstructionInfoId(type), 100);
		}
	}

	/**
	 * Returns the same id as getConstructionInfoTitle for every building type, including the
	 * default.
	 */
	public static int getArmyConstruction(ArmyBuildType type) {
		switch (type) {
			default:
			case STABLE:
				return R.string.army_construction_info_title_stable;
			case BARRACKS:
				return R.string.army_construction_info_title_barracks;
			case SHIPYARD:
				return R.string.army_construction_info_title_shipyard;
			case FORGE:
				return R.string.army_construction_info_title_forge;
			case WORKSHOP:
				return R.string.army_construction_info_title_workshop;
			case AERODROME:
				return R.string.army_construction_info_title_aerodrome;
		}
	}

	/**
	 * FORGE maps to the recruitment-time text rather than a construction message, which is why
	 * getConstructionInfoMessage formats it without an argument.
	 */
	public static int getConstructionInfoId(ArmyBuildType type) {
		switch (type) {
			default:
			case STABLE:
				return R.string.army_construction_info_message_stable;
			case BARRACKS:
				return R.string.army_construction_info_message_barracks;
			case SHIPYARD:
				return R.string.army_construction_info_message_shipyard;
			case FORGE:
				return R.string.title_reduces_recruitment_time;
			case WORKSHOP:
				return R.string.army_construction_info_message_workshop;
			case AERODROME:
				return R.string.army_construction_info_message_aerodrome;
		}
	}

	/**
	 * Resolves a production key in two steps. IndustryType.getInd picks the category, then a
	 * category-specific parser reads the same string to pick the item. Every inner switch has a
	 * default that returns, so no category falls into the next one, with the single exception of
	 * ARMY_UNIT.
	 */
	public static int getProduction(String productionString) {
		IndustryType type = IndustryType.getInd(productionString);

		switch (type) {
			// MILITARY_ACTION keys all share one reward label regardless of the rest of the key.
			case MILITARY_ACTION:
				return R.string.bandits_title_increasing_reward;
			case FOOD:
				// Unrecognised food items fall to the salt label.
				switch (IndustryType.getFood(productionString)) {
					default:
					case SALT:
						return R.string.production_salt;
					case BREAD:
						return R.string.production_bread;
					case FLOUR:
						return R.string.production_flour;
					case MEAT:
						return R.string.production_meat;
					case WHEAT:
						return R.string.production_wheat;
					case SHEEP:
						return R.string.production_sheep;
					case COWS:
						return R.string.production_cows;
					case FUR:
						return R.string.production_fur;
					case HORSES:
						return R.string.production_horses;
					case CLOTHES:
						return R.string.production_clothes;
					case HATS:
						return R.string.production_hats;
					case INCENSE:
						return R.string.production_incense;
				}
			case ARMY_UNIT:
				// Only WARSHIP has its own label. For any other unit the switch ends without
				// returning and control continues into the MILITARY case below.
				switch (ArmyUnitType.fromString(productionString)) {
					case WARSHIP:
						return R.string.draft_title_warship;
				}
				// other units fall through to the military equipment names
			case MILITARY:
				// For army-unit keys, the same string is reparsed as military equipment, so the
				// label depends on how getMilitary reads a unit key. Anything unrecognised shows
				// the shield label.
				switch (IndustryType.getMilitary(productionString)) {
					default:
					case SHIELD:
						return R.string.production_shield;
					case HELMET:
						return R.string.production_helmet;
					case SWORD:
						return R.string.production_sword;
					case BOW:
						return R.string.production_bow;
					case SPEAR:
						return R.string.production_spear;
					case SHIP:
						return R.string.production_ship;
				}
			case FOSSIL:
				// GOLD_MINE reuses the plain gold label instead of a mine label, and unrecognised
				// fossil items show the iron mine label.
				switch (IndustryType.getFossil(productionString)) {
					default:
					case IRON_MINE:
						return R.string.production_iron_mine;
					case COPPER_MINE:
						return R.string.production_copper_mine;
					case PLUMBUM_MINE:
						return R.string.production_plumbum_mine;
					case QUARRY:
						return R.string.production_quarry;
					case SAWMILL:
						return R.string.production_sawmill;
					case RUBBER_MINE:
						return R.string.production_rubber_mine;
					case ALUMINUM_MINE:
						return R.string.production_aluminum_mine;
					case OIL_MINE:
						return R.string.production_oil_mine;
					case POWER_PLANT:
						return R.string.production_electric_power;
					case GOLD_MINE:
						return R.string.gold;
				}
			case GOLD:
				// GOLD keys are read with getOther. Anything other than GOLD_PER_DAY or POPULATION
				// shows plain gold.
				switch (IndustryType.getOther(productionString)) {
					default:
						return R.string.gold;
					case GOLD_PER_DAY:
						return R.string.income_per_day;
					case POPULATION:
						return R.string.main_menu_title_population;
				}
			case POPULATION:
				return R.string.population_title_military;

		}
		// Reached only for an IndustryType with no case above, since every listed case returns.
		return R.string.statistics_trade_title_main;
	}

	/**
	 * DOMESTIC storage reuses the food research title; any type not listed shows gold.
	 */
	public static int getStorage(StorageType type) {
		switch (type) {
			case DOMESTIC:
				return R.string.research_title_food;
			case FOSSIL:
				return R.string.production_type_fossil;
			case MILITARY:
				return R.string.storage_military_equipment;
			default:
				return R.string.gold;
		}
	}

	/**
	 * FOOD shares the default branch, so every type other than MILITARY and FOSSIL gets the food
	 * research title.
	 */
	public static int getResearch(IndustryType type) {
		switch (type) {
			case MILITARY:
				return R.string.research_title_military;
			case FOOD:
			default:
				return R.string.research_title_food;
			case FOSSIL:
				return R.string.production_type_fossil;
		}
	}

	/**
	 * Each band's upper bound is inclusive and the argument is a double, so values between the
	 * integers land in the higher band: 19 is hate, 19.5 is tensity, 59 is neutral and 59.5 is
	 * affection. Negative values are hate and anything above 79 is harmony.
	 */
	public static int getResStringByRelationLevel(double level) {
		if (level <= 19) {
			return R.string.diplomacy_relation_hate;
		} else if (level <= 29) {
			return R.string.diplomacy_relation_tensity;
		} else if (level <= 39) {
			return R.string.diplomacy_relation_dislike;
		} else if (level <= 59) {
			return R.string.diplomacy_relation_neutral;
		} else if (level <= 69) {
			return R.string.diplomacy_relation_affection;
		} else if (level <= 79) {
			return R.string.diplomacy_relation_friendship;
		} else {
			return R.string.diplomacy_relation_harmony;
		}
	}

	/**
	 * Uses exactly the bands of getResStringByRelationLevel so colour and label match. The last
	 * two branches return the same colour, so everything above 79, including values over 100, is
	 * harmony. The result is a packed colour int from the app resources.
	 */
	public static int getColorByRelationLevel(double level) {
		Context context = GameEngineController.getContext();

		if (level <= 19) {
			return context.getResources().getColor(R.color.diplomacy_relation_hate);
		} else if (level <= 29) {
			return context.getResources().getColor(R.color.diplomacy_relation_hostility);
		} else if (level <= 39) {
			return context.getResources().getColor(R.color.diplomacy_relation_dislike);
		} else if (level <= 59) {
			return context.getResources().getColor(R.color.diplomacy_relation_neutral);
		} else if (level <= 69) {
			return context.getResources().getColor(R.color.diplomacy_relation_affection);
		} else if (level <= 79) {
			return context.getResources().getColor(R.color.diplomacy_relation_friendship);
		} else if (level <= 100) {
			return context.getResources().getColor(R.color.diplomacy_relation_harmony);
		} else {
			return context.getResources().getColor(R.color.diplomacy_relation_harmony);
		}
	}

	/**
	 * The colour int is written into the font tag in its decimal form as it is. The number in
	 * brackets is capped at 100 once the level passes 99 and otherwise truncated toward zero: 99.5
	 * shows 100, 85.9 shows 85 and -3.7 shows -3. Locale.US keeps the digits ASCII in any device
	 * language.
	 */
	public static Spanned getRelationColorText(double level) {
		Context context = GameEngineController.getContext();
		return Html.fromHtml("<font color='" + getColorByRelationLevel(level) + "'>"
							+ context.getString(getResStringByRelationLevel(level))
							+ "</font>" + String.format(Locale.US, " (%d)", (int)(level > 99 ? 100 : level)));
	}

	/**
	 * Labels for main menu items. ARMY and COMMAND_STUFF share the staff label, and unlisted items
	 * get the army title.
	 */
	public static int getResourceStringForType(MainMenuItemType type) {
		switch (type) {
			case ARMY:
				return R.string.army_dialog_options_btn_title_staff;
			case DEPARTMENTS:
				return R.string.tabhost_tab_title_manage_diplomacy;
			case DRAFT:
				// The DRAFT label depends on army maintenance days, read twice from the singleton.
				// -31 gives the desertion warning, -30 through 0 give the pay prompt, and 1 or
				// more give the normal draft title.
				if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() < -30) {
					return R.string.desertion_possible;
				} else if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
					return R.string.desertion_pay_title;
				}
				return R.string.main_menu_title_draft;
			case TRADE:
				return R.string.main_menu_title_trade;
			case TRIBUTE:
				return R.string.main_menu_title_tribute;
			case LAWS:
				return R.string.main_menu_title_laws;
			case IDEOLOGY:
				return R.string.ideology;
			case FOREIGN:
				return R.string.main_menu_title_international_meetings;
			case DIPLOMACY:
				return R.string.main_menu_title_diplomacy;
			case FOREIGN_AFFAIRS:
				return R.string.title_ministry_of_foreign_affairs;
			case HEALTH:
				return R.string.title_ministry_of_health;
			case CULTURE:
				return R.string.title_ministry_of_culture;
			case PARTYS:
				return R.string.in_app_shop_tab_title_events;
			case POPULATION:
				return R.string.main_menu_title_population;
			case RELIGION:
				return R.string.main_menu_title_religion;
			case STATISTICS:
				return R.string.main_menu_title_statistics;
			case COMMAND_STUFF:
				return R.string.army_dialog_options_btn_title_staff;
			case OFFICERS:
				return R.string.main_menu_title_officers;
			case DEFENCE:
				return R.string.title_ministry_of_defence;
			case POLICE:
				return R.string.title_police;
			case PRODUCTION:
				return R.string.main_menu_title_production;
			case RESEARCH:
				return R.string.menu_title_research;
			case SCIENCE:
				return R.string.title_science_and_research;
			case SPORT:
				return R.string.ministry_of_sport;
			case EDUCATION:
				return R.string.title_ministry_of_education;
			case ENVIRONMENT:
				return R.string.environment;
			case HOUSE_COMMUNAL:
				return R.string.housing_utilities_infrastructure;
			default:
				return R.string.main_menu_title_army;
		}
	}

	/**
	 * Only FOOD keys are told apart by food item. Every other category, including military and
	 * gold keys, is parsed with getFossil, and anything unrecognised there shows the iron mine
	 * building. The FOOD switch has its own default that returns, so it never reaches the outer
	 * default.
	 */
	public static int getProductionBuild(String productionString) {
		IndustryType type = IndustryType.getInd(productionString);

		switch (type) {
			case FOOD:
				switch (IndustryType.getFood(productionString)) {
					default:
					case SALT:
						return R.string.production_build_salt;
					case BREAD:
						return R.string.production_build_bread;
					case FLOUR:
						return R.string.production_build_flour;
					case MEAT:
						return R.string.production_build_meat;
					case WHEAT:
						return R.string.production_build_wheat;
					case SHEEP:
						return R.string.production_build_sheep;
					case COWS:
						return R.string.production_build_cows;
					case FUR:
						return R.string.production_build_fur;
					case HORSES:
						return R.string.production_build_horses;
					case CLOTHES:
						return R.string.production_build_clothes;
					case HATS:
						return R.string.production_build_hats;
					case INCENSE:
						return R.string.production_build_incense;
				}
			default:
				switch (IndustryType.getFossil(productionString)) {
					default:
					case IRON_MINE:
						return R.string.production_build_iron_mine;
					case COPPER_MINE:
						return R.string.production_build_copper_mine;
					case PLUMBUM_MINE:
						return R.string.production_build_plumbum_mine;
					case QUARRY:
						return R.string.production_build_quarry;
					case SAWMILL:
						return R.string.production_build_sawmill;
					case RUBBER_MINE:
						return R.string.production_build_rubber_mine;
					case ALUMINUM_MINE:
						return R.string.production_build_aluminum_mine;
					case OIL_MINE:
						return R.string.production_build_oil_mine;
					case POWER_PLANT:
						return R.string.production_build_power_plant;
					case GOLD_MINE:
						return R.string.production_build_gold_mine;
				}
		}
	}

	/**
	 * Population segment names; PEASANTS doubles as the default, and WARRIORS uses the military
	 * population title.
	 */
	public static int getPopulationTitle(PopulationSegmentType type) {
		switch (type) {
			default:
			case PEASANTS:
				return R.string.population_title_peasants;
			case ARTISANS:
				return R.string.population_title_artisans;
			case MERCHANTS:
				return R.string.population_title_merchants;
			case SPIES:
				return R.string.population_title_spies;
			case SABOTEURS:
				return R.string.population_title_saboteurs;
			case WARRIORS:
				return R.string.population_title_military;
		}
	}

	/**
	 * Segment descriptions follow the same order and default as getPopulationTitle.
	 */
	public static int getPopulationInfoMessage(PopulationSegmentType type) {
		switch (type) {
			default:
			case PEASANTS:
				return R.string.population_info_message_peasants;
			case ARTISANS:
				return R.string.population_info_message_artisans;
			case MERCHANTS:
				return R.string.population_info_message_merchants;
			case SPIES:
				return R.string.population_info_message_spies;
			case SABOTEURS:
				return R.string.population_info_message_saboteurs;
			case WARRIORS:
				return R.string.population_info_message_military;
		}
	}

	/**
	 * IMPROVED_EXPORT doubles as the default; IMPROVED_PRODUCTION reuses a military law title id.
	 */
	public static int getTitleEconomic(LawEconomicType type) {
		switch (type) {
			default:
			case IMPROVED_EXPORT:
				return R.string.law_title_economic_export;
			case IMPROVED_IMPORT:
				return R.string.law_title_economic_import;
			case IMPROVED_PRODUCTION:
				return R.string.law_title_military_improved_production_one;
			case IMPROVED_BUILDING:
				return R.string.law_title_economic_building;
			case IMPROVED_DIPLOMACY:
				return R.string.law_title_economic_diplomacy;
			case IMPROVED_GOODS_PRODUCTION:
				return R.string.law_title_economic_goods_production;
		}
	}

	/**
	 * Advantage text per economic law; IMPROVED_GOODS_PRODUCTION returns the military disadvantage
	 * id, which getIdeologyBonus fills with an argument, so callers must check whether their text
	 * needs one.
	 */
	public static int getDialogEconomicAdvantage(LawEconomicType type) {
		switch (type) {
			default:
			case IMPROVED_EXPORT:
				return R.string.law_dialog_economic_export_advantage;
			case IMPROVED_IMPORT:
				return R.string.law_dialog_economic_import_advantage;
			case IMPROVED_PRODUCTION:
				return R.string.law_dialog_economic_production_advantage;
			case IMPROVED_BUILDING:
				return R.string.law_dialog_economic_building_advantage;
			case IMPROVED_DIPLOMACY:
				return R.string.law_dialog_economic_diplomacy_advantage;
			case IMPROVED_GOODS_PRODUCTION:
				return R.string.law_dialog_military_disadvantage;
		}
	}

	/**
	 * Disadvantage text per economic law, with the same default as the advantage lookup.
	 */
	public static int getDialogEconomicDisadvantage(LawEconomicType type) {
		switch (type) {
			default:
			case IMPROVED_EXPORT:
				return R.string.law_dialog_economic_export_disadvantage;
			case IMPROVED_IMPORT:
				return R.string.law_dialog_economic_import_disadvantage;
			case IMPROVED_PRODUCTION:
				return R.string.law_dialog_economic_production_disadvantage;
			case IMPROVED_BUILDING:
				return R.string.law_dialog_economic_building_disadvantage;
			case IMPROVED_DIPLOMACY:
				return R.string.law_dialog_economic_diplomacy_disadvantage;
			case IMPROVED_GOODS_PRODUCTION:
				return R.string.law_dialog_economic_goods_production_disadvantage;
		}
	}

	/**
	 * Titles for the six military production laws; the first level doubles as the default and the
	 * sixth reuses an economic law title.
	 */
	public static int getTitleMilitaryImproved(LawMilitaryType type) {
		switch (type) {
			default:
			case IMPROVED_MILITARY_PRODUCTION_ONE:
				return R.string.research_economy_one_focus_product_title;
			case IMPROVED_MILITARY_PRODUCTION_TWO:
				return R.string.law_title_military_improved_production_two;
			case IMPROVED_MILITARY_PRODUCTION_THREE:
				return R.string.law_title_military_improved_production_three;
			case IMPROVED_MILITARY_PRODUCTION_FOUR:
				return R.string.law_title_military_improved_production_four;
			case IMPROVED_MILITARY_PRODUCTION_FIVE:
				return R.string.law_title_military_improved_production_five;
			case IMPROVED_MILITARY_PRODUCTION_SIX:
				return R.string.law_title_economic_building;
		}
	}

	/**
	 * Labels for the source of a gold change in statistics; any unlisted source shows the gold
	 * mine label.
	 */
	public static int getIncomeGold(IncomeGoldType type) {
		switch (type) {
			case TRIBUTE:
				return R.string.main_menu_title_tribute;
			case PIRATE:
				return R.string.bandits_title_pirates;
			case BANDITS:
				return R.string.bandits_title_robbers;
			case ARMY:
				return R.string.statistics_money_expenses_drill;
			case DIPLOMACY:
				return R.string.statistics_money_expenses_embassies;
			case RESEARCH:
				return R.string.menu_title_research;
			case BONUS:
				return R.string.in_app_shop_tab_title_rewarded_video;
			case OFFICER:
				return R.string.main_menu_title_officers;
			case SHOP:
				return R.string.income_shop;
			default:
				return R.string.build_gold_mine;
		}
	}

	/**
	 * The default sits on INVASION, so unlisted actions read as invasions. The four allied-army
	 * variants share the expeditionary label and both allied return variants share one return
	 * label.
	 */
	public static int getMilitaryAction(MilitaryActionType type) {
		switch (type) {
			default:
			case INVASION:
				return R.string.military_action_invasion;
			case ESPIONAGE:
				return R.string.military_action_espionage;
			case SABOTEUR:
				return R.string.military_action_sabotage;
			case DIPLOMACY_ASSET:
				return R.string.diplomacy_options_dialog_btn_treaty;
			case TRADE_ASSET:
				return R.string.diplomacy_options_dialog_btn_trade;
			case DEFENSIVE_ALLIANCE:
				return R.string.title_defensive_alliance;
			case ALLIED_ARMY:
			case ALLIED_ARMY_CAME:
			case ALLIED_ARMY_BOT:
			case ALLIED_ARMY_CAME_BOT:
				return R.string.title_expeditionary_army;

			case DEFENCE:
				return R.string.military_action_defence;

			case ESPIONAGE_RETURN:
				return R.string.military_action_espionage_return;
			case SABOTEUR_RETURN:
				return R.string.military_action_sabotage_return;
			case RETURN:
				return R.string.military_action_return;
			case CARAVAN:
				return R.string.main_menu_title_trade;
			case PARLEY_CARAVAN:
				return R.string.parley_cancel_cancel_crusade;
			case COLONIZATION_PREPARATION:
				return R.string.colonization_preparation;
			case COLONIZATION_EXPLORATION:
				return R.string.colonization_exploration;
			case COLONIZATION_ON_WAY:
				return R.string.colonization_on_way;
			case MERCENARIES:
				return R.string.title_subjection_of_rebels;
			case INSURRECTION:
				return R.string.title_insurrection;
			case ALLIED_ARMY_RETURN:
			case ALLIED_ARMY_RETURN_BOT:
				return R.string.title_return_of_expeditionary_army;
			case ROBBERY_CARAVAN:
				return R.string.title_resource_transportation;
			case HELP_CARAVAN:
				return R.string.tabhost_tab_title_help_diplomacy;
			case IDEOLOGY_CAMPAIGN:
				return R.string.title_imposition_of_ideology;
			case MISSIONARY_WORK:
				return R.string.title_missionary_work;
		}
	}

	/**
	 * Gives the label of the button for an ongoing action. Any type without a case, RETURN for
	 * example, yields 0. Generated resource ids are never 0, so 0 marks "no button" and must not
	 * be passed to getString.
	 */
	public static int getMilitaryCampaigns(MilitaryActionType type) {
		switch (type) {
			case INVASION:
			case ESPIONAGE:
			case SABOTEUR:
			case DIPLOMACY_ASSET:
			case TRADE_ASSET:
			case ALLIED_ARMY:
			case DEFENSIVE_ALLIANCE:
			case ALLIED_ARMY_BOT:
				return R.string.cancel;
			case ALLIED_ARMY_CAME:
			case ALLIED_ARMY_CAME_BOT:
				return R.string.title_return_troops;

			case DEFENCE:
				return R.string.military_action_espionage;
		}

		return 0;
	}

	/**
	 * Treaty durations; ONE_MONTH and anything unlisted share the default.
	 */
	public static int getDiplomacyTreaty(PeaceTreatyType type) {
		switch (type) {
			case TWO_MONTH:
				return R.string.diplomacy_treaty_two_month;
			case SIX_MONTH:
				return R.string.diplomacy_treaty_six_month;
			case NINE_MONTH:
				return R.string.diplomacy_treaty_nine_month;
			case ONE_YEAR:
				return R.string.diplomacy_treaty_one_year;
			case TWO_YEARS:
				return R.string.diplomacy_treaty_two_years;
			case THREE_YEARS:
				return R.string.diplomacy_treaty_three_years;
			default:
				return R.string.diplomacy_treaty_one_month;
		}
	}

	/**
	 * Returns the same id as getMeetingType for every meeting type, including the default.
	 */
	public static int getMeetingsType(MeetingsType type) {
		switch (type) {
			case NO_WARS:
				return R.string.meetings_type_no_wars;
			case PRODUCTION_RESTRICTED:
				return R.string.meetings_type_production_restricted;
			case NO_ANNEXATIONS:
				return R.string.meetings_type_no_annexations;
			case EMBARGO_MUNITION_TRADE:
				return R.string.meetings_type_embargo_munition_trade;
			case EMBARGO_ARMY_BUILD:
			default:
				return R.string.meetings_type_embargo_army_build;
		}
	}

	/**
	 * EMBARGO_ARMY_BUILD shares the default, so unlisted meeting types show the army-build embargo
	 * name.
	 */
	public static int getMeetingType(MeetingsType type) {
		switch (type) {
			case NO_WARS:
				return R.string.meetings_type_no_wars;
			case PRODUCTION_RESTRICTED:
				return R.string.meetings_type_production_restricted;
			case NO_ANNEXATIONS:
				return R.string.meetings_type_no_annexations;
			case EMBARGO_MUNITION_TRADE:
				return R.string.meetings_type_embargo_munition_trade;
			case EMBARGO_ARMY_BUILD:
			default:
				return R.string.meetings_type_embargo_army_build;
		}
	}

	/**
	 * Longer descriptions, keyed the same way and with the same default as the meeting names.
	 */
	public static int getMeetingDescriptionByType(MeetingsType type) {
		switch (type) {
			case NO_WARS:
				return R.string.meetings_description_no_wars;
			case PRODUCTION_RESTRICTED:
				return R.string.meetings_description_production_prohibition;
			case NO_ANNEXATIONS:
				return R.string.meetings_description_no_annexations;
			case EMBARGO_MUNITION_TRADE:
				return R.string.meetings_description_military_trades_embargo;
			case EMBARGO_ARMY_BUILD:
			default:
				return R.string.meetings_description_army_build_embargo;
		}
	}

	/**
	 * ISLAM shares the default, so an unlisted religion shows the Islam title.
	 */
	public static int getReligionTitle(ReligionType type) {
		switch (type) {
			case CATHOLICS:
				return R.string.religion_title_catholicism;
			case ISLAM:
			default:
				return R.string.religion_title_islam;
			case BUDDHISM:
				return R.string.religion_title_buddhism;
			case CONFUCIANISM:
				return R.string.religion_title_confucianism;
			case ORTHODOXY:
				return R.string.religion_title_orthodoxy;
			case PROTESTANTISM:
				return R.string.religion_title_protestantism;
			case HINDUISM:
				return R.string.religion_title_hinduism;
			case JUDAISM:
				return R.string.religion_title_judaism;
			case DAOISM:
				return R.string.religion_title_daoism;
			case SCIENTIFIC_ATHEISM:
				return R.string.religion_title_scientific_atheism;
			case SHINTOISM:
				return R.string.religion_title_shintoism;
		}
	}

	/**
	 * Some of these ids are templates with format arguments: BUDDHISM, CONFUCIANISM and JUDAISM
	 * reuse perk and officer texts. The view-filling overload below supplies their numbers, so
	 * callers of this overload get the raw template.
	 */
	public static int getReligionBonus(ReligionType type) {
		switch (type) {
			case CATHOLICS:
				return R.string.religion_bonus_catholicism;
			case ISLAM:
			default:
				return R.string.religion_bonus_islam;
			case BUDDHISM:
				return R.string.perk_birth_rate;
			case CONFUCIANISM:
				return R.string.officer_dialog_bonus_tribute_officer;
			case ORTHODOXY:
				return R.string.religion_bonus_orthodoxy;
			case PROTESTANTISM:
				return R.string.religion_bonus_protestantism;
			case HINDUISM:
				return R.string.religion_bonus_hinduism;
			case JUDAISM:
				return R.string.officer_dialog_bonus_trade_officer;
			case DAOISM:
				return R.string.religion_bonus_daoism;
			case SCIENTIFIC_ATHEISM:
				return R.string.religion_bonus_scientific_atheism;
			case SHINTOISM:
				return R.string.religion_bonus_shintoism;
		}
	}

	/**
	 * Religions whose bonus text needs no arguments pass the id straight to setText. The three
	 * template cases are formatted first: BUDDHISM with 5, CONFUCIANISM with 10 and JUDAISM with 5
	 * and 5. Adding a template-based religion needs a case here with its arguments.
	 */
	public static void getReligionBonus(ReligionType type, OpenSansTextView textView) {
		switch (type) {
			case CATHOLICS:
			case ISLAM:
			case ORTHODOXY:
			case PROTESTANTISM:
			case HINDUISM:
			case DAOISM:
			case SCIENTIFIC_ATHEISM:
			case SHINTOISM:
			default:
				textView.setText(getReligionBonus(type));
				break;
			case BUDDHISM:
				textView.setText(GameEngineController.getContext().getString(getReligionBonus(type), 5));
				break;
			case CONFUCIANISM:
				textView.setText(GameEngineController.getContext().getString(getReligionBonus(type), 10));
				break;
			case JUDAISM:
				textView.setText(GameEngineController.getContext().getString(getReligionBonus(type), 5, 5));
				break;
		}
	}

	/**
	 * Appends the chunks to array, creating it when null, and returns the same list, so a caller
	 * can pass an existing list to extend it. max must be above zero; with 0 the same text is
	 * handed back forever. Each chunk costs one level of recursion. For example, max 10 and "hello
	 * big world" give ["hello big", "world"].
	 */
	public static ArrayList<String> getSmallDivideText(int max, String text, ArrayList<String> array) {
		// Splits text into chunks of at most max characters, breaking at spaces where possible
		if (array == null) {
			array = new ArrayList<>();
		}
		if (text.length() <= max) {
			array.add(text);
		} else {
			ArrayList<Integer> commas = new ArrayList<>();
			// Gathers the index of every space in ascending order; only the first entry and those
			// below max are used.
			for (int line = text.indexOf(" "); line >= 0; line = text.indexOf(" ", line + 1)) {
				commas.add(line);
			}

			// With no space inside the first max characters, the text is cut hard at max. With max
			// 5, "abcdefghijkl mn" yields "abcde", then the rest is processed again.
			if (commas.size() == 0 || commas.get(0) >= max) {
				array.add(text.substring(0, max));

				return getSmallDivideText(max, text.substring(max), array);
			} else {
				// Scanning from the right finds the last space before max, giving the longest
				// chunk that ends at a word break. The space itself is dropped because the
				// remainder starts one past it. A leading space at index 0 produces an empty
				// chunk.
				for (int i = commas.size() - 1; i >= 0; i--) {
					if (commas.get(i) < max) {
						array.add(text.substring(0, commas.get(i)));

						return getSmallDivideText(max, text.substring(commas.get(i) + 1), array);
					}
				}
			}
		}
		// The else branch above always returns inside its loop, because its first space is below
		// max, so this line is reached only on the short-text path.
		return array;
	}

	/**
	 * Tip texts for the 3D help screens. Tip 1 and any number outside 2–6, including 0 and
	 * negatives, return the first text.
	 */
	public static int get3DTip(int numberOfTip) {
		switch (numberOfTip) {
			case 2:
				return R.string.attack_range_archer;
			case 3:
				return R.string.battles_plain_increases_tanks_damage;
			case 4:
				return R.string.help_3d_text_Four;
			case 5:
				return R.string.help_3d_text_Five;
			case 6:
				return R.string.help_3d_text_Six;
			default:
				return R.string.help_3d_text_One;
		}
	}

	/**
	 * Tips 18 and 19 share the same text. Tip 1 and any number outside 2–19 return the first tip,
	 * so callers can pass any int.
	 */
	public static int getTip(int numberOfTip) {
		switch (numberOfTip) {
			case 2:
				return R.string.startup_tip_2;
			case 3:
				return R.string.startup_tip_3;
			case 4:
				return R.string.startup_tip_4;
			case 5:
				return R.string.startup_tip_5;
			case 6:
				return R.string.startup_tip_6;
			case 7:
				return R.string.startup_tip_7;
			case 8:
				return R.string.startup_tip_8;
			case 9:
				return R.string.startup_tip_9;
			case 10:
				return R.string.startup_tip_10;
			case 11:
				return R.string.startup_tip_11;
			case 12:
				return R.string.startup_tip_12;
			case 13:
				return R.string.startup_tip_13;
			case 14:
				return R.string.startup_tip_14;
			case 15:
				return R.string.startup_tip_15;
			case 16:
				return R.string.startup_tip_16;
			case 17:
				return R.string.startup_tip_17;
			case 18:
			case 19:
				return R.string.startup_tip_19;
			default:
				return R.string.startup_tip_1;
		}
	}

	/**
	 * Amounts arrive as strings. Both "0" or both "null" show a plain dash. Any other null or
	 * "null" amount shows a red dash with empty brackets. Otherwise the red part is the attacker's
	 * amount as given, and the brackets hold the larger of the two amounts, formatted. Attacker
	 * "120" against defender "80" gives -120 (120); attacker "50" against defender "80" gives -50
	 * (80). A non-numeric amount makes new BigDecimal throw NumberFormatException.
	 */
	public static Spanned getResultBattle(ArmyUnit attacker, ArmyUnit defender) {
		if (("0".equals(defender.getAmount()) && "0".equals(attacker.getAmount())) || 
				("null".equals(defender.getAmount()) && "null".equals(attacker.getAmount()))) {
			return Html.fromHtml("-");
		} else if (attacker.getAmount() == null || defender.getAmount() == null ||
				defender.getAmount().equals("null") || attacker.getAmount().equals("null")){
			return Html.fromHtml("<font color='red'>" + "-" + "</font>" + " ()");
		} else if (new BigDecimal(defender.getAmount()).compareTo(new BigDecimal(attacker.getAmount())) < 0) {
			return Html.fromHtml("<font color='red'>" + "-" + attacker.getAmount() + "</font>"
					 + " (" + NumberHelp.get(new BigDecimal(attacker.getAmount()))+ ")");
		} else {
			return Html.fromHtml("<font color='red'>" + "-" + attacker.getAmount() + "</font>"
					+ " (" + NumberHelp.get(new BigDecimal(defender.getAmount())) + ")");
		}
	}

	/**
	 * Shows the deserter count in red with a leading minus; the number is printed with
	 * BigInteger.toString, without NumberHelp grouping.
	 */
	public static Spanned getDesertionArmyCount(BigInteger countDesertion) {
		return Html.fromHtml("<font color = 'red'>-" + countDesertion + "</font>");
	}

	/**
	 * Struck-through "before" prices as fixed text with the currency sign after the number. They
	 * are not localized and must be kept in step with getBuyPrice and getSellProcent when a sale
	 * type is added.
	 */
	public static String getOldPrice(InAppPurchaseType saleType) {
		switch (saleType) {
			case GEMS_MADNESS:
				return "29.99$";
			case TOP_3_SALES:
				return "18.99$";
			case TOP_3_SINGLE_SALES:
				return "18.99$";
			case ROYAL_SET:
				return "49.99$";
			default:
				return "15.99$";
		}
	}

	/**
	 * Current prices for the same sale types; every sale listed here costs the same, and the
	 * remaining types share the lower default.
	 */
	public static String getBuyPrice(InAppPurchaseType saleType) {
		switch (saleType) {
			case GEMS_MADNESS:
				return "9.99$";
			case TOP_3_SALES:
				return "9.99$";
			case TOP_3_SINGLE_SALES:
				return "9.99$";
			case ROYAL_SET:
				return "9.99$";
			default:
				return "4.99$";
		}
	}

	/**
	 * Discount percentage shown on each sale badge. It is a fixed number per type and is not
	 * calculated from the two price strings.
	 */
	public static int getSellProcent(InAppPurchaseType saleType) {
		switch (saleType) {
			case GEMS_MADNESS:
				return 60;
			case TOP_3_SALES:
				return 50;
			case TOP_3_SINGLE_SALES:
				return 50;
			case ROYAL_SET:
				return 80;
			default:
				return 70;
		}
	}

	/**
	 * Descriptions of purchasable perks; any other purchase type shows the playable-countries
	 * text.
	 */
	public static int getPremiumInfo(InAppPurchaseType type) {
		switch (type) {
			case ACCELERATION:
				return R.string.in_app_shop_premium_info_time;
			case ADS:
				return R.string.description_disabling_ad_but_can_view_for_award;
			case EPIDEMIES:
				return R.string.in_app_shop_events_info_epidemic;
			case ATTACKS:
				return R.string.in_app_shop_events_info_wars;
			case RIOTS:
				return R.string.in_app_shop_events_info_uprising;
			default:
				return R.string.countries_playable;
		}
	}

	/**
	 * Titles that match getPremiumInfo case by case; anything else shows the premium tab title.
	 */
	public static int getPremiumTitle(InAppPurchaseType type) {
		switch (type) {
			case ACCELERATION:
				return R.string.in_app_shop_premium_title_time;
			case ADS:
				return R.string.in_app_shop_premium_title_ads;
			case EPIDEMIES:
				return R.string.in_app_shop_events_title_epidemic;
			case ATTACKS:
				return R.string.in_app_shop_events_title_wars;
			case RIOTS:
				return R.string.in_app_shop_events_title_uprising;
			default:
				return R.string.in_app_shop_tab_title_premium;
		}
	}
}
