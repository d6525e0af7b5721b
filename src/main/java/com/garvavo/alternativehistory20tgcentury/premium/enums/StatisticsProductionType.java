/*
 * Four header constants: a main section plus domestic, fossil and military sections.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum StatisticsProductionType {
    HEADER_MAIN,
    HEADER_DOMESTIC,
    HEADER_FOSSIL,
    HEADER_MILITARY
}
