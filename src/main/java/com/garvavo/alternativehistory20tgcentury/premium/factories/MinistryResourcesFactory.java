/*
 * Maps the game's ministry enums to Android resource ids so screens can show icons, titles and
 * descriptions. Most methods take a ministry, department, building or statistic value and pick a
 * result with a switch or an instanceof chain. Where an isIcon flag is given, that flag chooses
 * between an R.drawable id and an R.string id. The generic Enum-typed entry points
 * (getDepartmentRes, getProductionMinistry, getStatisticType) cast the value and hand it to a
 * private helper for that type, so callers must pass a value of the type the ministry or type test
 * expects. Only getDepartmentsList reads game state, through CalendarController, and only
 * getInfoString turns ids into text, through GameEngineController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static and the class declares no fields, so each call depends only on its
 * arguments, apart from the calendar read in getDepartmentsList and the string lookup in
 * getInfoString.
 */
public class MinistryResourcesFactory {

    /**
     * Returns a string id that describes what a building type affects. The id is chosen by testing
     * which ministry's Build enum the value belongs to. These enum types are distinct, so at most
     * one test can match and the order of the tests does not change the result. Any value outside
     * the five tested types falls to the final branch and gets increases_rate_president. That
     * includes a HouseCommunal.Build and null, because instanceof is false for null.
     */
    public static int getBuildInfo(Enum build) {
        if (build instanceof MinistriesType.Police.Build) {
            return R.string.decreases_crime_rate;
        } else if (build instanceof MinistriesType.Education.Build) {
            return R.string.increases_food_products_resouses_manufacture;
        } else if (build instanceof MinistriesType.Science.Build) {
            return R.string.increases_manufacture_of_food_resourses_military_equipment;
        } else if (build instanceof MinistriesType.Health.Build) {
            return R.string.decreases_amount_infected_during_epidemy;
        } else if (build instanceof MinistriesType.Sport.Build) {
            return R.string.affects_position_rate;
        } else {
            return R.string.increases_rate_president;
        }
    }

    /**
     * Gives a culture department's drawable id when isIcon is true and its title string id
     * otherwise. Switching on a null enum throws NullPointerException, so department must not be
     * null. Any constant without its own case, including any added to the enum later, falls to the
     * default and shows as theatres.
     */
    private static int getCultureDepartmentRes(MinistriesType.Culture.Departments department, boolean isIcon) {
        switch (department) {
            case LIBRARIES:
                if (isIcon) {
                    return R.drawable.ic_ministry_libraries;
                } else {
                    return R.string.title_libraries;
                }
            case MUSEUMS:
                if (isIcon) {
                    return R.drawable.ic_ministry_museums;
                } else {
                    return R.string.title_museums;
                }
            case MASS_MEDIA:
                if (isIcon) {
                    return R.drawable.ic_ministry_mass_media;
                } else {
                    return R.string.title_mass_media;
                }
            case PUBLISHING:
                if (isIcon) {
                    return R.drawable.ic_ministry_publishing_house;
                } else {
                    return R.string.title_publishing_house;
                }
            case PARKS:
                if (isIcon) {
                    return R.drawable.ic_ministry_parks;
                } else {
                    return R.string.title_parks;
                }
            case GALLERIES:
                if (isIcon) {
                    return R.drawable.ic_ministry_galleries;
                } else {
                    return R.string.title_galleries;
                }
            // MATERIAL maps to the same shared material-security icon and title in the culture,
            // defence, education, foreign, health, police and science helpers. Changing the
            // resource changes all of those screens at once.
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            // Here the default covers whichever Culture.Departments constant is not listed above.
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_theatres;
                } else {
                    return R.string.title_theatres;
                }
        }
    }

    /**
     * Same contract as the culture helper, for defence departments: a drawable id when isIcon is
     * true, otherwise a string id. A null argument throws on the switch. Any unlisted constant
     * falls to the default and gets the management icon and title.
     */
    private static int getDefenceDepartmentRes(MinistriesType.Defence.Departments department, boolean isIcon) {
        switch (department) {
            case GROUND_FORCES:
                if (isIcon) {
                    return R.drawable.ic_ministry_ground_forces;
                } else {
                    return R.string.title_ground_forces;
                }
            case ANTI_AIRCRAFT:
                if (isIcon) {
                    return R.drawable.ic_ministry_anti_aircraft_warfare;
                } else {
                    return R.string.title_anti_aircraft_warfare;
                }
            case TROOPS:
                if (isIcon) {
                    return R.drawable.ic_ministry_landing_troops;
                } else {
                    return R.string.title_landing_troops;
                }
            case AVIATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_aviation;
                } else {
                    return R.string.title_aviation;
                }
            case NAVY:
                if (isIcon) {
                    return R.drawable.ic_ministry_navy;
                } else {
                    return R.string.title_navy;
                }
            case ROCKET:
                if (isIcon) {
                    return R.drawable.ic_ministry_rocket_forces;
                } else {
                    return R.string.title_rocket_forces;
                }
            case SPECIAL_OPERATIONS_FORCES:
                if (isIcon) {
                    return R.drawable.ic_ministry_special_operations_forces;
                } else {
                    return R.string.title_special_operations_forces;
                }
            case INTELLIGENCE:
                if (isIcon) {
                    return R.drawable.ic_ministry_intelligence_service;
                } else {
                    return R.string.title_intelligence_service;
                }
            case CONNECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_connection_communication;
                } else {
                    return R.string.title_connection_communication;
                }
            case ENGINEERING:
                if (isIcon) {
                    return R.drawable.ic_ministry_engineering_service;
                } else {
                    return R.string.title_engineering_service;
                }
            case ENVIRONMENTAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_environmental_safety;
                } else {
                    return R.string.title_environmental_safety;
                }
            case ARMAMENT:
                if (isIcon) {
                    return R.drawable.ic_ministry_armament_and_equipment;
                } else {
                    return R.string.title_armament_and_equipment;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            // Catches every Defence.Departments constant without its own case, and shows it as
            // management.
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_management;
                } else {
                    return R.string.title_management;
                }
        }
    }

    /**
     * Returns the icon or title of one department inside a given ministry. The ministry picks the
     * helper, and the department is cast to that ministry's Departments enum before the call. The
     * two arguments must therefore agree: a department from another ministry's enum throws
     * ClassCastException at the cast. Example: (CULTURE, Culture.Departments.MUSEUMS, true)
     * reaches getCultureDepartmentRes and returns ic_ministry_museums.
     */
    public static int getDepartmentRes(MinistriesType.Ministries ministries, Enum department, boolean isIcon) {
        switch (ministries) {
            case POLICE:
                return getPoliceDepartmentRes((MinistriesType.Police.Departments) department, isIcon);
            case SCIENCE:
                return getScienceDepartmentRes((MinistriesType.Science.Departments) department, isIcon);
            case SPORT:
                return getSportDepartmentRes((MinistriesType.Sport.Departments) department, isIcon);
            case EDUCATION:
                return getEducationDepartmentRes((MinistriesType.Education.Departments) department, isIcon);
            case FOREIGN:
                return getForeignDepartmentRes((MinistriesType.Foreign.Departments) department, isIcon);
            case CULTURE:
                return getCultureDepartmentRes((MinistriesType.Culture.Departments) department, isIcon);
            case DEFENCE:
                return getDefenceDepartmentRes((MinistriesType.Defence.Departments) department, isIcon);
            case ENVIRONMENT:
                return getEnvironmentDepartmentRes((MinistriesType.Environment.Departments) department, isIcon);
            case DISASTERS:
                return getDisasterDepartmentRes((MinistriesType.Disasters.Departments) department, isIcon);
            // HEALTH and every ministry without a case above land here, and the department is then
            // cast to Health.Departments. For such ministries the caller must pass a Health
            // department.
            default:
                return getHealthDepartmentRes((MinistriesType.Health.Departments) department, isIcon);
        }
    }

    /**
     * Overload without a department that returns the ministry-level icon or title. For the
     * HOUSE_COMMUNAL title it uses the housing-and-utilities string rather than a ministry title.
     */
    public static int getDepartmentRes(MinistriesType.Ministries ministries, boolean isIcon) {
        switch (ministries) {
            case POLICE:
                if (isIcon) {
                    return R.drawable.ic_income_police;
                } else {
                    return R.string.title_police;
                }
            case SCIENCE:
                if (isIcon) {
                    return R.drawable.ic_income_science_and_research;
                } else {
                    return R.string.title_science_and_research;
                }
            case SPORT:
                if (isIcon) {
                    return R.drawable.sport_income;
                } else {
                    return R.string.ministry_of_sport;
                }
            case EDUCATION:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_education;
                } else {
                    return R.string.title_ministry_of_education;
                }
            case HOUSE_COMMUNAL:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_house;
                } else {
                    return R.string.housing_utilities_infrastructure;
                }
            case FOREIGN:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_foreign_affairs;
                } else {
                    return R.string.title_ministry_of_foreign_affairs;
                }
            case CULTURE:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_culture;
                } else {
                    return R.string.title_ministry_of_culture;
                }
            case DEFENCE:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_defence;
                } else {
                    return R.string.title_ministry_of_defence;
                }
            case ENVIRONMENT:
                if (isIcon) {
                    return R.drawable.environment_income;
                } else {
                    return R.string.environment;
                }
            // Any ministry without its own case, HEALTH included, gets the health ministry's icon
            // and title.
            default:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_health;
                } else {
                    return R.string.title_ministry_of_health;
                }
        }
    }

    /**
     * Returns the departments to list for a ministry, in the enum's declaration order, as a new
     * mutable ArrayList on every call. Arrays.asList gives a fixed-size view whose remove throws
     * UnsupportedOperationException. Copying it into an ArrayList lets the defence branch and any
     * caller remove entries without affecting other calls.
     */
    public static List<Enum> getDepartmentsList(MinistriesType.Ministries ministries) {
        switch (ministries) {
            case SPORT:
                return new ArrayList<>(Arrays.asList(MinistriesType.Sport.Departments.values()));
            case DEFENCE:
                // The defence list starts with every constant and is then trimmed. Each constant
                // appears once in values(), so each remove call below drops at most one entry.
                List<Enum> list = new ArrayList<>(Arrays.asList(MinistriesType.Defence.Departments.values()));
                // The calendar is asked on every call, so the defence list matches the game date
                // at the moment of the call. A list kept from an earlier call may not match the
                // current date.
                CalendarController calendarController = CalendarController.getInstance();
                // Some departments are hidden depending on the current game date
                if (calendarController.openBombersTime()) {
                    list.remove(MinistriesType.Defence.Departments.ANTI_AIRCRAFT);
                    list.remove(MinistriesType.Defence.Departments.TROOPS);
                    list.remove(MinistriesType.Defence.Departments.AVIATION);
                }
                // remove(Object) uses equals, which for enum constants is identity. It returns
                // false and leaves the list unchanged if the entry is already gone.
                if (calendarController.replaceUnitTime()) {
                    list.remove(MinistriesType.Defence.Departments.ROCKET);
                    list.remove(MinistriesType.Defence.Departments.CONNECTION);
                }
                return list;
            case CULTURE:
                return new ArrayList<>(Arrays.asList(MinistriesType.Culture.Departments.values()));
            case SCIENCE:
                return new ArrayList<>(Arrays.asList(MinistriesType.Science.Departments.values()));
            case POLICE:
                return new ArrayList<>(Arrays.asList(MinistriesType.Police.Departments.values()));
            case EDUCATION:
                return new ArrayList<>(Arrays.asList(MinistriesType.Education.Departments.values()));
            case FOREIGN:
                return new ArrayList<>(Arrays.asList(MinistriesType.Foreign.Departments.values()));
            case ENVIRONMENT:
                return new ArrayList<>(Arrays.asList(MinistriesType.Environment.Departments.values()));
            case DISASTERS:
                return new ArrayList<>(Arrays.asList(MinistriesType.Disasters.Departments.values()));
            // HEALTH and any ministry without a case, for example HOUSE_COMMUNAL, receive the list
            // of health departments.
            default:
                return new ArrayList<>(Arrays.asList(MinistriesType.Health.Departments.values()));
        }
    }

    /**
     * Disaster departments follow the same isIcon contract as the other helpers, written with
     * ternaries. Any constant without a case falls to the flood icon and title.
     */
    private static int getDisasterDepartmentRes(MinistriesType.Disasters.Departments department, boolean isIcon) {
        switch (department) {
            case DROUGHT:
                return isIcon ? R.drawable.ic_ministry_drought : R.string.drought;
            case TSUNAMI:
                return isIcon ? R.drawable.ic_ministry_tsunami : R.string.seismic_sea_water;
            case FOREST_FIRES:
                return isIcon ? R.drawable.ic_ministry_forest_fires : R.string.forest_fire;
            case EARTHQUAKES:
                return isIcon ? R.drawable.ic_ministry_earthquake : R.string.earthquake;
            case VOLCANIC_ERUPTIONS:
                return isIcon ? R.drawable.ic_ministry_volcanic_eruption : R.string.volcanic_eruption;
            default:
                return isIcon ? R.drawable.ic_ministry_flood : R.string.floodwaters;
        }
    }

    /**
     * Education departments: a drawable id when isIcon is true, otherwise a string id. Unlisted
     * constants fall to preschool education.
     */
    private static int getEducationDepartmentRes(MinistriesType.Education.Departments department, boolean isIcon) {
        switch (department) {
            case ELEMENTARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_elementary_education;
                } else {
                    return R.string.title_elementary_education;
                }
            case SECONDARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_secondary_education;
                } else {
                    return R.string.title_secondary_education;
                }
            case HIGHER:
                if (isIcon) {
                    return R.drawable.ic_ministry_higher_education;
                } else {
                    return R.string.title_higher_education;
                }
            case SCHOLARSHIPS:
                if (isIcon) {
                    return R.drawable.ic_ministry_scholarships;
                } else {
                    return R.string.title_scholarships;
                }
            case TUTORIALS:
                if (isIcon) {
                    return R.drawable.ic_ministry_free_tutorials;
                } else {
                    return R.string.title_free_tutorials;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_preschool_education;
                } else {
                    return R.string.title_preschool_education;
                }
        }
    }

    /**
     * Only two environment departments have explicit cases. Every other constant gets the water
     * treatment icon and title.
     */
    private static int getEnvironmentDepartmentRes(MinistriesType.Environment.Departments department, boolean isIcon) {
        switch (department) {
            case FAUNA_PROTECTION:
                return isIcon ? R.drawable.ic_ministry_fauna_protection : R.string.fauna_protection;
            case FLORA_PROTECTION:
                return isIcon ? R.drawable.ic_ministry_flora_protection : R.string.flora_protection;
            default:
                return isIcon ? R.drawable.ic_ministry_water_treatment : R.string.water_cleaning;
        }
    }

    /**
     * Foreign affairs departments. Any constant without its own case is shown as foreign policy.
     */
    private static int getForeignDepartmentRes(MinistriesType.Foreign.Departments department, boolean isIcon) {
        switch (department) {
            case REPRESENTATIVE:
                if (isIcon) {
                    return R.drawable.ic_ministry_representative_offices;
                } else {
                    return R.string.title_representative_offices;
                }
            case INTERNATIONAL_ACTIVITY:
                if (isIcon) {
                    return R.drawable.ic_ministry_international_activity;
                } else {
                    return R.string.title_international_activity;
                }
            case RELATIONS:
                if (isIcon) {
                    return R.drawable.ic_ministry_relations_with_compatriots;
                } else {
                    return R.string.title_relations_with_compatriots;
                }
            case IMMIGRATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_immigration;
                } else {
                    return R.string.title_immigration;
                }
            case CITIZEN_PROTECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_citizen_protection;
                } else {
                    return R.string.title_citizen_protection;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_foreign_policy;
                } else {
                    return R.string.title_foreign_policy;
                }
        }
    }

    /**
     * Health departments. Any constant not matched above is shown as polyclinics.
     */
    private static int getHealthDepartmentRes(MinistriesType.Health.Departments department, boolean isIcon) {
        switch (department) {
            case HOSPITALS:
                if (isIcon) {
                    return R.drawable.ic_ministry_hospitals;
                } else {
                    return R.string.title_hospitals;
                }
            case SANATORIUMS:
                if (isIcon) {
                    return R.drawable.ic_ministry_sanatoriums;
                } else {
                    return R.string.title_sanatoriums;
                }
            case VACCINES:
                if (isIcon) {
                    return R.drawable.ic_ministry_vaccines;
                } else {
                    return R.string.title_vaccines;
                }
            case FREE_MEDICINES:
                if (isIcon) {
                    return R.drawable.ic_ministry_free_medicines;
                } else {
                    return R.string.title_free_medicines;
                }
            case EQUIPMENT:
                if (isIcon) {
                    return R.drawable.ic_ministry_equipment;
                } else {
                    return R.string.title_equipment;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_polyclinics;
                } else {
                    return R.string.title_polyclinics;
                }
        }
    }

    /**
     * Unlike the other public methods, this one returns resolved text rather than a resource id.
     * Each id is passed through GameEngineController.getString. HEALTH and any ministry without
     * its own case receive the health ministry's description.
     */
    public static String getInfoString(MinistriesType.Ministries ministries) {
        switch (ministries) {
            case SPORT:
                return GameEngineController.getString(R.string.affects_position_rate);
            case EDUCATION:
                return GameEngineController.getString(R.string.impact_ministry_of_education);
            case HOUSE_COMMUNAL:
                // Joins two strings and adds the punctuation itself: texts "A" and "B" become
                // "A.\nB.". The string resources should therefore not end with a full stop.
                return GameEngineController.getString(R.string.improve_housing_lvel_state) + ".\n" + GameEngineController.getString(R.string.description_red_indicates_number_of_buildings) + ".";
            case SCIENCE:
                return GameEngineController.getString(R.string.impact_science_and_research);
            case POLICE:
                return GameEngineController.getString(R.string.impact_police);
            case FOREIGN:
                return GameEngineController.getString(R.string.impact_ministry_of_foreign_affairs);
            case CULTURE:
                return GameEngineController.getString(R.string.impact_ministry_of_culture);
            case DEFENCE:
                return GameEngineController.getString(R.string.impact_ministry_of_defence);
            case ENVIRONMENT:
                return GameEngineController.getString(R.string.info_message_environment);
            default:
                return GameEngineController.getString(R.string.impact_ministry_of_health);
        }
    }

    /**
     * Police departments. Unlisted constants fall to criminal police.
     */
    private static int getPoliceDepartmentRes(MinistriesType.Police.Departments department, boolean isIcon) {
        switch (department) {
            case PATROL:
                if (isIcon) {
                    return R.drawable.ic_ministry_patrol_police;
                } else {
                    return R.string.title_patrol_police;
                }
            case SPECIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_special_forces;
                } else {
                    return R.string.title_special_forces;
                }
            case PRESIDENTIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_presidential_guard;
                } else {
                    return R.string.title_presidential_guard;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_criminal_police;
                } else {
                    return R.string.title_criminal_police;
                }
        }
    }

    /**
     * Used only by getStatisticType. It maps each crime statistic to its icon or title. The
     * default, taken by any constant without its own case, is the overall crimes-per-100,000 title
     * and its icon.
     */
    private static int getPoliceStatistics(MinistriesType.Police.Statistic statistic, boolean isIcon) {
        switch (statistic) {
            case CARJACKING:
                return isIcon ? R.drawable.statistic_car_theft : R.string.hijacks;
            case KIDNAPPING:
                return isIcon ? R.drawable.statistic_kidnapping : R.string.kidnapping;
            case FRAUD:
                return isIcon ? R.drawable.statistic_fraud : R.string.fraud;
            case THEFT:
                return isIcon ? R.drawable.statistic_thefts : R.string.thefts;
            case HOOLIGANISM:
                return isIcon ? R.drawable.statistic_hooliganism : R.string.disorderly_conduct;
            case ROAD_ACCIDENTS:
                return isIcon ? R.drawable.statistic_car_accidents : R.string.number_traffic_accidents;
            case PREMEDITATED_MURDER:
                return isIcon ? R.drawable.statistic_killing : R.string.premediated_murder;
            default:
                return isIcon ? R.drawable.statistic_crimes : R.string.number_crimes_in_a_year_per_100_000;
        }
    }

    /**
     * The private getProductionMinistry overloads each handle one ministry's Build enum. Java
     * picks among them by the static argument type, which is why the public Enum overload casts
     * before calling. For education, any constant other than the two listed is shown as a school.
     */
    private static int getProductionMinistry(MinistriesType.Education.Build build, boolean isIcon) {
        switch (build) {
            case NURSERY_SCHOOL:
                return isIcon ? R.drawable.ic_build_ministry_kindergarten : R.string.child_care_center;
            case UNIVERSITY:
                return isIcon ? R.drawable.ic_build_ministry_university : R.string.higher_educational_establishment;
            default:
                return isIcon ? R.drawable.ic_build_ministry_school : R.string.school;
        }
    }

    /**
     * Health buildings. Any constant without its own case is shown as a hospital.
     */
    private static int getProductionMinistry(MinistriesType.Health.Build build, boolean isIcon) {
        switch (build) {
            case AMBULATORY:
                return isIcon ? R.drawable.ic_build_ministry_clinic : R.string.ambulance_station;
            case SOCIAL_CENTER:
                return isIcon ? R.drawable.ic_build_ministry_social_center : R.string.social_center;
            default:
                return isIcon ? R.drawable.ic_build_ministry_hospital : R.string.hospital;
        }
    }

    /**
     * Housing buildings. The default branch gives the plain house icon and title.
     */
    private static int getProductionMinistry(MinistriesType.HouseCommunal.Build build, boolean isIcon) {
        switch (build) {
            case APARTMENT_HOUSE:
                return isIcon ? R.drawable.ic_build_ministry_high_rise_building : R.string.multidwelling_unit;
            case DISREPAIR_HOUSE:
                return isIcon ? R.drawable.ic_build_ministry_emergency_building : R.string.critical_condition;
            default:
                return isIcon ? R.drawable.ic_build_ministry_house : R.string.house;
        }
    }

    /**
     * Police buildings. Only POLICE_DEPARTMENT has its own case, so every other constant is shown
     * as a police academy.
     */
    private static int getProductionMinistry(MinistriesType.Police.Build build, boolean isIcon) {
        switch (build) {
            case POLICE_DEPARTMENT:
                return isIcon ? R.drawable.ic_build_ministry_police_station : R.string.police_department;
            default:
                return isIcon ? R.drawable.ic_build_ministry_police_academy : R.string.police_academy;
        }

    }

    /**
     * Science buildings. Constants other than the two research types are shown as a laboratory.
     */
    private static int getProductionMinistry(MinistriesType.Science.Build build, boolean isIcon) {
        switch (build) {
            case RESEARCH_CENTER:
                return isIcon ? R.drawable.ic_build_ministry_research_center : R.string.research_center;
            case RESEARCH_UNIVERSITY:
                return isIcon ? R.drawable.ic_build_ministry_research_university : R.string.research_university;
            default:
                return isIcon ? R.drawable.ic_build_ministry_laboratory : R.string.laboratory;
        }
    }

    /**
     * Sport buildings. Any constant other than STADIUM and SWIMMING_POOL is shown as a rink.
     */
    private static int getProductionMinistry(MinistriesType.Sport.Build build, boolean isIcon) {
        switch (build) {
            case STADIUM:
                return isIcon ? R.drawable.ic_build_ministry_stadium : R.string.stadium;
            case SWIMMING_POOL:
                return isIcon ? R.drawable.ic_build_ministry_pool : R.string.swimming_pool;
            default:
                return isIcon ? R.drawable.ic_build_ministry_rink : R.string.rink;
        }
    }

    /**
     * Public entry point that sorts a building value by its enum type. The explicit casts make the
     * compiler bind each call to the matching private overload. Without them, the call would bind
     * to this Enum overload again and recurse. Unlike getBuildInfo, HouseCommunal.Build has its
     * own branch here. Any value that fails every test is cast to Science.Build. Another enum type
     * then throws ClassCastException, and null passes the cast but throws NullPointerException in
     * the switch.
     */
    public static int getProductionMinistry(Enum build, boolean isIcon) {
        if (build instanceof MinistriesType.Education.Build) {
            return getProductionMinistry((MinistriesType.Education.Build) build, isIcon);
        } else if (build instanceof MinistriesType.Police.Build) {
            return getProductionMinistry((MinistriesType.Police.Build) build, isIcon);
        } else if (build instanceof MinistriesType.Sport.Build) {
            return getProductionMinistry((MinistriesType.Sport.Build) build, isIcon);
        } else if (build instanceof MinistriesType.HouseCommunal.Build) {
            return getProductionMinistry((MinistriesType.HouseCommunal.Build) build, isIcon);
        } else if (build instanceof MinistriesType.Health.Build) {
            return getProductionMinistry((MinistriesType.Health.Build) build, isIcon);
        } else {
            return getProductionMinistry((MinistriesType.Science.Build) build, isIcon);
        }
    }

    /**
     * Returns the string id that explains what the country's ranking position depends on for a
     * ministry. POLICE and every ministry without its own case share the security-level text.
     */
    public static int getRatePositionInfo(MinistriesType.Ministries ministries) {
        switch (ministries) {
            case EDUCATION:
                return R.string.position_state_due_educational_level;
            case HOUSE_COMMUNAL:
                return R.string.position_state_due_quality_house_stock;
            case SCIENCE:
                return R.string.position_state_due_level_of_innovations;
            case HEALTH:
                return R.string.position_state_due_level_health;
            case SPORT:
                return R.string.position_rate_sporting_countries;
            default:
                return R.string.position_state_due_security_level;
        }
    }

    /**
     * Science departments, covering the industry branches. Unlisted constants fall to the power
     * industry icon and title.
     */
    private static int getScienceDepartmentRes(MinistriesType.Science.Departments department, boolean isIcon) {
        switch (department) {
            case FUEL:
                if (isIcon) {
                    return R.drawable.ic_ministry_fuel_industry;
                } else {
                    return R.string.title_fuel_industry;
                }
            case FERROUS:
                if (isIcon) {
                    return R.drawable.ic_ministry_ferrous_metallurgy;
                } else {
                    return R.string.title_ferrous_metallurgy;
                }
            case NON_FERROUS:
                if (isIcon) {
                    return R.drawable.ic_ministry_non_ferrous_metallurgy;
                } else {
                    return R.string.title_non_ferrous_metallurgy;
                }
            case CHEMICAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_chemical_industry;
                } else {
                    return R.string.title_chemical_industry;
                }
            case MECHANICAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_mechanical_engineering;
                } else {
                    return R.string.title_mechanical_engineering;
                }
            case PULP_AND_PAPER:
                if (isIcon) {
                    return R.drawable.ic_ministry_pulp_and_paper_industry;
                } else {
                    return R.string.title_pulp_and_paper_industry;
                }
            case LIGHT:
                if (isIcon) {
                    return R.drawable.ic_ministry_light_industry;
                } else {
                    return R.string.title_light_industry;
                }
            case FOOD:
                if (isIcon) {
                    return R.drawable.ic_ministry_food_industry;
                } else {
                    return R.string.title_food_industry;
                }
            case MILITARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_military_industry;
                } else {
                    return R.string.title_military_industry;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                } else {
                    return R.string.title_material_security;
                }
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_power_industry;
                } else {
                    return R.string.title_power_industry;
                }
        }
    }

    /**
     * Sport departments have two roles. getDepartmentRes uses them as departments, and
     * getStatisticType uses them as statistics, so both screens share the same icons and titles.
     * Any constant without its own case gets the rowing icon and title.
     */
    private static int getSportDepartmentRes(MinistriesType.Sport.Departments department, boolean isIcon) {
        switch (department) {
            case ARCHERY:
                return isIcon ? R.drawable.ic_ministry_archery : R.string.archery;
            case ATHLETICS:
                return isIcon ? R.drawable.ic_ministry_athletics : R.string.track_and_field_athletics;
            case BADMINTON:
                return isIcon ? R.drawable.ic_ministry_bambinton : R.string.bambinton;
            case BASEBALL:
                return isIcon ? R.drawable.ic_ministry_baseball : R.string.baseball;
            case BASKETBALL:
                return isIcon ? R.drawable.ic_ministry_basketball : R.string.basketball;
            case BOXING:
                return isIcon ? R.drawable.ic_ministry_boxing : R.string.boxing;
            case CYCLING:
                return isIcon ? R.drawable.ic_ministry_cycling : R.string.bicycle_sport;
            case DIVING:
                return isIcon ? R.drawable.ic_ministry_diving : R.string.highboard_diving;
            case FENCING:
                return isIcon ? R.drawable.ic_ministry_fencing : R.string.swordcraft;
            case FIGURE_SKATING:
                return isIcon ? R.drawable.ic_ministry_figure_skating : R.string.figure_skating;
            case FOOTBALL:
                return isIcon ? R.drawable.ic_ministry_football : R.string.football;
            case HOCKEY:
                return isIcon ? R.drawable.ic_ministry_hockey : R.string.hockey;
            case HORSEBACK_RIDING:
                return isIcon ? R.drawable.ic_ministry_horseback_riding : R.string.horseracing;
            case JUDO:
                return isIcon ? R.drawable.ic_ministry_judo : R.string.judo;
            case SAILING:
                return isIcon ? R.drawable.ic_ministry_sailing : R.string.yachting_sport;
            case SWIMMING:
                return isIcon ? R.drawable.ic_ministry_swimming : R.string.swimming;
            case TABLE_TENNIS:
                return isIcon ? R.drawable.ic_ministry_table_tennis : R.string.table_tennis;
            case TENNIS:
                return isIcon ? R.drawable.ic_ministry_tennis : R.string.tennis;
            case WATER_POLO:
                return isIcon ? R.drawable.ic_ministry_water_polo : R.string.water_polo;
            case WEIGHTLIFTING:
                return isIcon ? R.drawable.ic_ministry_weightlifting : R.string.heavy_athletics;
            default:
                return isIcon ? R.drawable.ic_ministry_rowing : R.string.academic_rowing;
        }
    }

    /**
     * Returns the icon or title for a statistic entry. Police statistics are tested first. Any
     * other value is treated as a sport discipline and cast to Sport.Departments, so a value of
     * any other enum type throws ClassCastException. A null value passes the cast and then throws
     * NullPointerException in the sport switch.
     */
    public static int getStatisticType(Enum statistic, boolean isIcon) {
        if (statistic instanceof MinistriesType.Police.Statistic) {
            return getPoliceStatistics((MinistriesType.Police.Statistic) statistic, isIcon);
        } else {
            return getSportDepartmentRes((MinistriesType.Sport.Departments) statistic, isIcon);
        }
    }
}
