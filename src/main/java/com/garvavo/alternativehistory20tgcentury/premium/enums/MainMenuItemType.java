/*
 * Enumerates the main menu items, including entries whose names end in HEADER. Unlike its sibling
 * enums it has no null-returning lookup, so MainMenuItemType.valueOf with an unknown name throws
 * IllegalArgumentException.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum MainMenuItemType {
    ARMY,
    DEPARTMENTS,
    EDUCATION,
    DRAFT,
    TRIBUTE,
    TRADE,
    PRODUCTION,
    DIPLOMACY,
    LAWS,
    IDEOLOGY,
    RELIGION,
    POPULATION,
    OFFICERS,
    PARTYS,
    STATISTICS,
    COMMAND_STUFF,
    RESEARCH,
    FOREIGN_AFFAIRS,
    HEALTH,
    CULTURE,
    SECURITY_HEADER,
    ECONOMICS_HEADER,
    INTERNATIONAL_HEADER,
    FOREIGN,
    SCIENCE,
    DEFENCE,
    POLICE,
    SPORT,
    HOUSE_COMMUNAL,
    ENVIRONMENT,
    OTHER_HEADER
}
