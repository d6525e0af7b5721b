/*
 * Lists three reward kinds for a rewarded video ad.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum RewardingVideoAdType {
    SINGLE,
    CONSTANT,
    GEMS
}
