/*
 * Holds one set of event counters and cooldowns as plain int fields and turns them into a single
 * SQL UPDATE statement through the Savable interface. Callers read and write the values through
 * getters and setters, which store whatever int they are given. Four pirate and robber cooldowns
 * can also be stepped down by one, with a floor of zero. When the state is to be persisted,
 * getUpdateString renders every field into the EVENT row whose ID is 1, using the values as they
 * are at the moment of the call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

/**
 * There is no explicit constructor and every int field starts at 0, so a fresh instance produces
 * an update that zeroes every column until setters fill it in.
 */
public class Events implements Savable {

    /**
     * Most counters come in pairs, a value and a matching Cooldown field, and getUpdateString
     * writes each pair to adjacent columns; the pairing exists only by name and column order, and
     * nothing in this class ties one field of a pair to the other.
     */
    private int attacks;
    private int attacksCooldown;
    private int disaster;
    private int disasterCooldown;
    private int disasterDrought;
    private int disasterDroughtCooldown;
    private int disasterEarthquake;
    private int disasterEarthquakeCooldown;
    private int disasterFloods;
    private int disasterFloodsCooldown;
    private int disasterForestFires;
    private int disasterForestFiresCooldown;
    private int disasterTsunami;
    private int disasterTsunamiCooldown;
    private int disasterVolcanicEruption;
    private int disasterVolcanicEruptionCooldown;
    private int epidemiesCampFever;
    private int epidemiesCampFeverCooldown;
    private int epidemiesMalaria;
    private int epidemiesMalariaCooldown;
    private int epidemiesPlague;
    private int epidemiesPlagueCooldown;
    private int epidemiesTuberculosis;
    private int epidemiesTuberculosisCooldown;
    private int epidemiesUnknown;
    private int epidemiesUnknownCooldown;
    private int eventOffers;
    private int eventOffersCooldown;
    /**
     * financialRequests, resourcesRequests, helpFromBotAmount and parleySuccess have no cooldown
     * partner; the first three are written side by side as FINANCIAL_REQUESTS, RESOURCES_REQUESTS
     * and HELP_FROM_BOT.
     */
    private int financialRequests;
    private int foreignQueries;
    private int foreignQueriesCooldown;
    private int foreignWars;
    private int foreignWarsCooldown;
    /**
     * Persisted under the column HELP_FROM_BOT, so searching the SQL for the field name will not
     * find it.
     */
    private int helpFromBotAmount;
    private int helpOffers;
    private int helpOffersCooldown;
    /**
     * Written to RELATION_MESSAGE_COOLDOWN, the last column before the WHERE clause, not to a
     * column named after the field.
     */
    private int lowRelationsMessageCooldown;
    private int meetingOffers;
    private int meetingOffersCooldown;
    /**
     * Stored as RELATION_ATTACKS and, together with the next field, RELATION_ATTACKS_COOLDOWN; the
     * Min prefix does not appear in the column names.
     */
    private int minRelationAttacks;
    private int minRelationAttacksCooldown;
    /**
     * A cooldown with no value partner, written on its own as NEWSPAPER_UPDATE_COOLDOWN.
     */
    private int newspaperUpdateCooldown;
    private int noAnnexedAttacks;
    private int noAnnexedAttacksCooldown;
    /**
     * A single column, PARLEY_SUCCESS, with no cooldown beside it.
     */
    private int parleySuccess;
    private int peaceTreatyOffers;
    private int peaceTreatyOffersCooldown;
    /**
     * The three pirate cooldowns and robbersCoolDown are the only fields with a decrease method,
     * which never leaves them below zero; they map to PIRATE_FRATERNITY_COOLDOWN,
     * PIRATES_FAR_COOLDOWN, PIRATES_NEAR_COOLDOWN and ROBBERS_COOLDOWN.
     */
    private int pirateFraternityCoolDown;
    private int piratesFarFromPlayerCoolDown;
    private int piratesNearPlayerCoolDown;
    private int resourcesRequests;
    private int robbersCoolDown;
    private int rulerDays;
    private int rulerDaysCooldown;
    /**
     * Has no value partner and no decrease method, so inside this class it changes only through
     * setSeparatismCoolDown; it is written as SEPARATISM_COOLDOWN.
     */
    private int separatismCoolDown;
    private int tradeAgreementOffers;
    private int tradeAgreementOffersCooldown;
    private int tradeOffers;
    private int tradeOffersCooldown;

    /**
     * Steps the cooldown down by one and clamps it at zero, so it can be called repeatedly without
     * checking first: 3 becomes 2, 1 becomes 0, and 0 first becomes -1 and is then reset to 0. A
     * negative value stored through the setter, such as -5, is also lifted straight to 0 on the
     * next call.
     */
    public void decreasePirateFraternityCoolDown() {
        pirateFraternityCoolDown--;
        if (pirateFraternityCoolDown < 0) {
            pirateFraternityCoolDown = 0;
        }
    }

    /**
     * Same decrement-and-clamp as the fraternity cooldown, applied to
     * piratesFarFromPlayerCoolDown; a value of 0 stays 0.
     */
    public void decreasePiratesFarCoolDown() {
        piratesFarFromPlayerCoolDown--;
        if (piratesFarFromPlayerCoolDown < 0) {
            piratesFarFromPlayerCoolDown = 0;
        }
    }

    /**
     * Works on piratesNearPlayerCoolDown with the same floor of zero, so 2 becomes 1 and 0 stays
     * 0.
     */
    public void decreasePiratesNearCoolDown() {
        piratesNearPlayerCoolDown--;
        if (piratesNearPlayerCoolDown < 0) {
            piratesNearPlayerCoolDown = 0;
        }
    }

    /**
     * Decrements robbersCoolDown, the single robbers field, clamping at zero like the pirate
     * methods.
     */
    public void decreaseRobbersNearCoolDown() {
        robbersCoolDown--;
        if (robbersCoolDown < 0) {
            robbersCoolDown = 0;
        }
    }

    /**
     * Getters return the stored value as is; nothing here clamps or derives it, so a negative
     * value passed to a setter comes back unchanged.
     */
    public int getAttacks() {
        return attacks;
    }

    public int getAttacksCooldown() {
        return attacksCooldown;
    }

    /**
     * The seven disaster values and their cooldowns are the fields getUpdateString writes with %s
     * rather than %d; for an int both produce the same decimal text under Locale.US.
     */
    public int getDisaster() {
        return disaster;
    }

    public int getDisasterCooldown() {
        return disasterCooldown;
    }

    public int getDisasterDrought() {
        return disasterDrought;
    }

    public int getDisasterDroughtCooldown() {
        return disasterDroughtCooldown;
    }

    public int getDisasterEarthquake() {
        return disasterEarthquake;
    }

    public int getDisasterEarthquakeCooldown() {
        return disasterEarthquakeCooldown;
    }

    public int getDisasterFloods() {
        return disasterFloods;
    }

    public int getDisasterFloodsCooldown() {
        return disasterFloodsCooldown;
    }

    public int getDisasterForestFires() {
        return disasterForestFires;
    }

    public int getDisasterForestFiresCooldown() {
        return disasterForestFiresCooldown;
    }

    public int getDisasterTsunami() {
        return disasterTsunami;
    }

    public int getDisasterTsunamiCooldown() {
        return disasterTsunamiCooldown;
    }

    public int getDisasterVolcanicEruption() {
        return disasterVolcanicEruption;
    }

    public int getDisasterVolcanicEruptionCooldown() {
        return disasterVolcanicEruptionCooldown;
    }

    public int getEpidemiesCampFever() {
        return epidemiesCampFever;
    }

    public int getEpidemiesCampFeverCooldown() {
        return epidemiesCampFeverCooldown;
    }

    public int getEpidemiesMalaria() {
        return epidemiesMalaria;
    }

    public int getEpidemiesMalariaCooldown() {
        return epidemiesMalariaCooldown;
    }

    public int getEpidemiesPlague() {
        return epidemiesPlague;
    }

    public int getEpidemiesPlagueCooldown() {
        return epidemiesPlagueCooldown;
    }

    public int getEpidemiesTuberculosis() {
        return epidemiesTuberculosis;
    }

    public int getEpidemiesTuberculosisCooldown() {
        return epidemiesTuberculosisCooldown;
    }

    public int getEpidemiesUnknown() {
        return epidemiesUnknown;
    }

    public int getEpidemiesUnknownCooldown() {
        return epidemiesUnknownCooldown;
    }

    public int getEventOffers() {
        return eventOffers;
    }

    public int getEventOffersCooldown() {
        return eventOffersCooldown;
    }

    public int getFinancialRequests() {
        return financialRequests;
    }

    public int getForeignQueries() {
        return foreignQueries;
    }

    public int getForeignQueriesCooldown() {
        return foreignQueriesCooldown;
    }

    public int getForeignWars() {
        return foreignWars;
    }

    public int getForeignWarsCooldown() {
        return foreignWarsCooldown;
    }

    public int getHelpFromBotAmount() {
        return helpFromBotAmount;
    }

    public int getHelpOffers() {
        return helpOffers;
    }

    public int getHelpOffersCooldown() {
        return helpOffersCooldown;
    }

    public int getLowRelationsMessageCooldown() {
        return lowRelationsMessageCooldown;
    }

    public int getMeetingOffers() {
        return meetingOffers;
    }

    public int getMeetingOffersCooldown() {
        return meetingOffersCooldown;
    }

    public int getMinRelationAttacks() {
        return minRelationAttacks;
    }

    public int getMinRelationAttacksCooldown() {
        return minRelationAttacksCooldown;
    }

    public int getNewspaperUpdateCooldown() {
        return newspaperUpdateCooldown;
    }

    public int getNoAnnexedAttacks() {
        return noAnnexedAttacks;
    }

    public int getNoAnnexedAttacksCooldown() {
        return noAnnexedAttacksCooldown;
    }

    public int getParleySuccess() {
        return parleySuccess;
    }

    public int getPeaceTreatyOffers() {
        return peaceTreatyOffers;
    }

    public int getPeaceTreatyOffersCooldown() {
        return peaceTreatyOffersCooldown;
    }

    /**
     * After decreasePirateFraternityCoolDown this is never negative; after
     * setPirateFraternityCoolDown it is whatever value was passed in.
     */
    public int getPirateFraternityCoolDown() {
        return pirateFraternityCoolDown;
    }

    public int getPiratesFarFromPlayerCoolDown() {
        return piratesFarFromPlayerCoolDown;
    }

    public int getPiratesNearPlayerCoolDown() {
        return piratesNearPlayerCoolDown;
    }

    public int getResourcesRequests() {
        return resourcesRequests;
    }

    public int getRobbersCoolDown() {
        return robbersCoolDown;
    }

    public int getRulerDays() {
        return rulerDays;
    }

    public int getRulerDaysCooldown() {
        return rulerDaysCooldown;
    }

    public int getSeparatismCoolDown() {
        return separatismCoolDown;
    }

    public int getTradeAgreementOffers() {
        return tradeAgreementOffers;
    }

    public int getTradeAgreementOffersCooldown() {
        return tradeAgreementOffersCooldown;
    }

    public int getTradeOffers() {
        return tradeOffers;
    }

    public int getTradeOffersCooldown() {
        return tradeOffersCooldown;
    }

    /**
     * Builds one UPDATE that writes all 59 fields to the EVENT row with ID 1; the ID is the
     * literal 1, not a field, so every instance targets the same row. Placeholders and arguments
     * pair up purely by position: moving, adding or dropping a column without the same change in
     * the argument list shifts every later value into the wrong column. A missing argument makes
     * String.format throw MissingFormatArgumentException, and a surplus one is silently ignored.
     * Values go in as bare unquoted numbers; every argument is an int, so none needs quotes.
     */
    @Override
    public String getUpdateString() {
        // Locale.US keeps %d output in ASCII digits; under a locale whose zero digit is not '0',
        // String.format would localise the digits and the values would no longer be plain numeric
        // literals. The doubled spaces after SET and before WHERE do not affect the SQL.
        return String.format(
                Locale.US,
                "UPDATE EVENT SET  " +
                        "TRADE_OFFERS = %d, " +
                        "TRADE_OFFERS_COOLDOWN = %d, " +
                        "FOREIGN_WARS = %d, " +
                        "FOREIGN_WARS_COOLDOWN = %d, " +
                        "ATTACKS = %d, " +
                        "ATTACKS_COOLDOWN = %d, " +
                        "RELATION_ATTACKS = %d, " +
                        "RELATION_ATTACKS_COOLDOWN = %d, " +
                        "NO_ANNEXED_ATTACKS = %d, " +
                        "NO_ANNEXED_ATTACKS_COOLDOWN = %d, " +
                        "HELP_OFFERS = %d, " +
                        "HELP_OFFERS_COOLDOWN = %d, " +
                        "FINANCIAL_REQUESTS = %d, " +
                        "RESOURCES_REQUESTS = %d, " +
                        "HELP_FROM_BOT = %d, " +
                        "EVENT_OFFERS = %d, " +
                        "EVENT_OFFERS_COOLDOWN = %d, " +
                        "MEETING_OFFERS = %d, " +
                        "MEETING_OFFERS_COOLDOWN = %d, " +
                        "PEACE_TREATY_OFFERS = %d, " +
                        "PEACE_TREATY_OFFERS_COOLDOWN = %d, " +
                        "EPIDEMIES_UNKNOWN = %d, " +
                        "EPIDEMIES_UNKNOWN_COOLDOWN = %d, " +
                        "EPIDEMIES_CAMP_FEVER = %d, " +
                        "EPIDEMIES_CAMP_FEVER_COOLDOWN = %d, " +
                        "EPIDEMIES_PLAGUE = %d, " +
                        "EPIDEMIES_PLAGUE_COOLDOWN = %d, " +
                        "EPIDEMIES_TUBERCULOSIS = %d, " +
                        "EPIDEMIES_TUBERCULOSIS_COOLDOWN = %d, " +
                        "EPIDEMIES_MALARIA = %d, " +
                        "EPIDEMIES_MALARIA_COOLDOWN = %d, " +
                        "RULER_DAYS = %d, " +
                        "RULER_DAYS_COOLDOWN = %d, " +
                        "FOREIGN_QUERIES = %d, " +
                        "FOREIGN_QUERIES_COOLDOWN = %d, " +
                        "TRADE_AGREEMENT_OFFERS = %d, " +
                        "TRADE_AGREEMENT_OFFERS_COOLDOWN = %d, " +
                        "NEWSPAPER_UPDATE_COOLDOWN = %d, " +
                        "PARLEY_SUCCESS = %d, " +
                        "PIRATES_NEAR_COOLDOWN = %d, " +
                        "PIRATES_FAR_COOLDOWN = %d, " +
                        "PIRATE_FRATERNITY_COOLDOWN = %d, " +
                        "ROBBERS_COOLDOWN = %d, " +
                        "DISASTER = %s, " +
                        "DISASTER_COOLDOWN = %s, " +
                        " " +
                        "DISASTER_FLOODS = %s, " +
                        "DISASTER_FLOODS_COOLDOWN = %s, " +
                        "DISASTER_DROUGHT = %s, " +
                        "DISASTER_DROUGHT_COOLDOWN = %s, " +
                        "DISASTER_TSUNAMI = %s, " +
                        "DISASTER_TSUNAMI_COOLDOWN = %s, " +
                        "DISASTER_VOLCANIC_ERUPTION = %s, " +
                        "DISASTER_VOLCANIC_ERUPTION_COOLDOWN = %s, " +
                        "DISASTER_FOREST_FIRES = %s, " +
                        "DISASTER_FOREST_FIRES_COOLDOWN = %s, " +
                        "DISASTER_EARTHQUAKE = %s, " +
                        "DISASTER_EARTHQUAKE_COOLDOWN = %s, " +
                        "SEPARATISM_COOLDOWN = %d, " +
                        "RELATION_MESSAGE_COOLDOWN = %d " +
                        " WHERE ID = %d",
                tradeOffers, tradeOffersCooldown,
                foreignWars, foreignWarsCooldown,
                attacks, attacksCooldown,
                minRelationAttacks, minRelationAttacksCooldown,
                noAnnexedAttacks, noAnnexedAttacksCooldown,
                helpOffers, helpOffersCooldown,
                financialRequests, resourcesRequests, helpFromBotAmount,
                eventOffers, eventOffersCooldown,
                meetingOffers, meetingOffersCooldown,
                peaceTreatyOffers, peaceTreatyOffersCooldown,
                epidemiesUnknown, epidemiesUnknownCooldown,
                epidemiesCampFever, epidemiesCampFeverCooldown,
                epidemiesPlague, epidemiesPlagueCooldown,
                epidemiesTuberculosis, epidemiesTuberculosisCooldown,
                epidemiesMalaria, epidemiesMalariaCooldown,
                rulerDays, rulerDaysCooldown,
                foreignQueries, foreignQueriesCooldown,
                tradeAgreementOffers, tradeAgreementOffersCooldown,
                newspaperUpdateCooldown,
                parleySuccess,
                piratesNearPlayerCoolDown,
                piratesFarFromPlayerCoolDown,
                pirateFraternityCoolDown,
                robbersCoolDown,
                disaster, disasterCooldown,
                disasterFloods, disasterFloodsCooldown,
                disasterDrought, disasterDroughtCooldown,
                disasterTsunami, disasterTsunamiCooldown,
                disasterVolcanicEruption, disasterVolcanicEruptionCooldown,
                disasterForestFires, disasterForestFiresCooldown,
                disasterEarthquake, disasterEarthquakeCooldown,
                separatismCoolDown, lowRelationsMessageCooldown,
                1
        );
    }

    /**
     * Setters assign the value as given, with no range check or clamping; only the four decrease
     * methods keep a floor at zero, and only for their own fields.
     */
    public void setAttacks(int attacks) {
        this.attacks = attacks;
    }

    public void setAttacksCooldown(int attacksCooldown) {
        this.attacksCooldown = attacksCooldown;
    }

    /**
     * Accepts any int, including negatives; the value is written to the DISASTER column the next
     * time getUpdateString is called.
     */
    public void setDisaster(int disaster) {
        this.disaster = disaster;
    }

    public void setDisasterCooldown(int disasterCooldown) {
        this.disasterCooldown = disasterCooldown;
    }

    public void setDisasterDrought(int disasterDrought) {
        this.disasterDrought = disasterDrought;
    }

    public void setDisasterDroughtCooldown(int disasterDroughtCooldown) {
        this.disasterDroughtCooldown = disasterDroughtCooldown;
    }

    public void setDisasterEarthquake(int disasterEarthquake) {
        this.disasterEarthquake = disasterEarthquake;
    }

    public void setDisasterEarthquakeCooldown(int disasterEarthquakeCooldown) {
        this.disasterEarthquakeCooldown = disasterEarthquakeCooldown;
    }

    public void setDisasterFloods(int disasterFloods) {
        this.disasterFloods = disasterFloods;
    }

    public void setDisasterFloodsCooldown(int disasterFloodsCooldown) {
        this.disasterFloodsCooldown = disasterFloodsCooldown;
    }

    public void setDisasterForestFires(int disasterForestFires) {
        this.disasterForestFires = disasterForestFires;
    }

    public void setDisasterForestFiresCooldown(int disasterForestFiresCooldown) {
        this.disasterForestFiresCooldown = disasterForestFiresCooldown;
    }

    public void setDisasterTsunami(int disasterTsunami) {
        this.disasterTsunami = disasterTsunami;
    }

    public void setDisasterTsunamiCooldown(int disasterTsunamiCooldown) {
        this.disasterTsunamiCooldown = disasterTsunamiCooldown;
    }

    public void setDisasterVolcanicEruption(int disasterVolcanicEruption) {
        this.disasterVolcanicEruption = disasterVolcanicEruption;
    }

    public void setDisasterVolcanicEruptionCooldown(int disasterVolcanicEruptionCooldown) {
        this.disasterVolcanicEruptionCooldown = disasterVolcanicEruptionCooldown;
    }

    public void setEpidemiesCampFever(int epidemiesCampFever) {
        this.epidemiesCampFever = epidemiesCampFever;
    }

    public void setEpidemiesCampFeverCooldown(int epidemiesCampFeverCooldown) {
        this.epidemiesCampFeverCooldown = epidemiesCampFeverCooldown;
    }

    public void setEpidemiesMalaria(int epidemiesMalaria) {
        this.epidemiesMalaria = epidemiesMalaria;
    }

    public void setEpidemiesMalariaCooldown(int epidemiesMalariaCooldown) {
        this.epidemiesMalariaCooldown = epidemiesMalariaCooldown;
    }

    public void setEpidemiesPlague(int epidemiesPlague) {
        this.epidemiesPlague = epidemiesPlague;
    }

    public void setEpidemiesPlagueCooldown(int epidemiesPlagueCooldown) {
        this.epidemiesPlagueCooldown = epidemiesPlagueCooldown;
    }

    public void setEpidemiesTuberculosis(int epidemiesTuberculosis) {
        this.epidemiesTuberculosis = epidemiesTuberculosis;
    }

    public void setEpidemiesTuberculosisCooldown(int epidemiesTuberculosisCooldown) {
        this.epidemiesTuberculosisCooldown = epidemiesTuberculosisCooldown;
    }

    public void setEpidemiesUnknown(int epidemiesUnknown) {
        this.epidemiesUnknown = epidemiesUnknown;
    }

    public void setEpidemiesUnknownCooldown(int epidemiesUnknownCooldown) {
        this.epidemiesUnknownCooldown = epidemiesUnknownCooldown;
    }

    public void setEventOffers(int eventOffers) {
        this.eventOffers = eventOffers;
    }

    public void setEventOffersCooldown(int eventOffersCooldown) {
        this.eventOffersCooldown = eventOffersCooldown;
    }

    public void setFinancialRequests(int financialRequests) {
        this.financialRequests = financialRequests;
    }

    public void setForeignQueries(int foreignQueries) {
        this.foreignQueries = foreignQueries;
    }

    public void setForeignQueriesCooldown(int foreignQueriesCooldown) {
        this.foreignQueriesCooldown = foreignQueriesCooldown;
    }

    public void setForeignWars(int foreignWars) {
        this.foreignWars = foreignWars;
    }

    public void setForeignWarsCooldown(int foreignWarsCooldown) {
        this.foreignWarsCooldown = foreignWarsCooldown;
    }

    /**
     * Feeds the HELP_FROM_BOT column.
     */
    public void setHelpFromBotAmount(int helpFromBotAmount) {
        this.helpFromBotAmount = helpFromBotAmount;
    }

    public void setHelpOffers(int helpOffers) {
        this.helpOffers = helpOffers;
    }

    public void setHelpOffersCooldown(int helpOffersCooldown) {
        this.helpOffersCooldown = helpOffersCooldown;
    }

    /**
     * Feeds RELATION_MESSAGE_COOLDOWN.
     */
    public void setLowRelationsMessageCooldown(int lowRelationsMessageCooldown) {
        this.lowRelationsMessageCooldown = lowRelationsMessageCooldown;
    }

    public void setMeetingOffers(int meetingOffers) {
        this.meetingOffers = meetingOffers;
    }

    public void setMeetingOffersCooldown(int meetingOffersCooldown) {
        this.meetingOffersCooldown = meetingOffersCooldown;
    }

    /**
     * Feeds RELATION_ATTACKS.
     */
    public void setMinRelationAttacks(int minRelationAttacks) {
        this.minRelationAttacks = minRelationAttacks;
    }

    public void setMinRelationAttacksCooldown(int minRelationAttacksCooldown) {
        this.minRelationAttacksCooldown = minRelationAttacksCooldown;
    }

    public void setNewspaperUpdateCooldown(int newspaperUpdateCooldown) {
        this.newspaperUpdateCooldown = newspaperUpdateCooldown;
    }

    public void setNoAnnexedAttacks(int noAnnexedAttacks) {
        this.noAnnexedAttacks = noAnnexedAttacks;
    }

    public void setNoAnnexedAttacksCooldown(int noAnnexedAttacksCooldown) {
        this.noAnnexedAttacksCooldown = noAnnexedAttacksCooldown;
    }

    public void setParleySuccess(int parleySuccess) {
        this.parleySuccess = parleySuccess;
    }

    public void setPeaceTreatyOffers(int peaceTreatyOffers) {
        this.peaceTreatyOffers = peaceTreatyOffers;
    }

    public void setPeaceTreatyOffersCooldown(int peaceTreatyOffersCooldown) {
        this.peaceTreatyOffersCooldown = peaceTreatyOffersCooldown;
    }

    /**
     * Sets the starting point that decreasePirateFraternityCoolDown counts down from; setting 3
     * means three decrease calls bring it to 0, and further calls keep it there.
     */
    public void setPirateFraternityCoolDown(int pirateFraternityCoolDown) {
        this.pirateFraternityCoolDown = pirateFraternityCoolDown;
    }

    public void setPiratesFarFromPlayerCoolDown(int piratesFarFromPlayerCoolDown) {
        this.piratesFarFromPlayerCoolDown = piratesFarFromPlayerCoolDown;
    }

    /**
     * Sets the value that is written as PIRATES_NEAR_COOLDOWN and counted down by
     * decreasePiratesNearCoolDown.
     */
    public void setPiratesNearPlayerCoolDown(int piratesNearPlayerCoolDown) {
        this.piratesNearPlayerCoolDown = piratesNearPlayerCoolDown;
    }

    public void setResourcesRequests(int resourcesRequests) {
        this.resourcesRequests = resourcesRequests;
    }

    /**
     * A value set here is counted down by decreaseRobbersNearCoolDown.
     */
    public void setRobbersCoolDown(int robbersCoolDown) {
        this.robbersCoolDown = robbersCoolDown;
    }

    public void setRulerDays(int rulerDays) {
        this.rulerDays = rulerDays;
    }

    public void setRulerDaysCooldown(int rulerDaysCooldown) {
        this.rulerDaysCooldown = rulerDaysCooldown;
    }

    /**
     * The only way in this class to change separatismCoolDown, since it has no decrease method.
     */
    public void setSeparatismCoolDown(int separatismCoolDown) {
        this.separatismCoolDown = separatismCoolDown;
    }

    public void setTradeAgreementOffers(int tradeAgreementOffers) {
        this.tradeAgreementOffers = tradeAgreementOffers;
    }

    public void setTradeAgreementOffersCooldown(int tradeAgreementOffersCooldown) {
        this.tradeAgreementOffersCooldown = tradeAgreementOffersCooldown;
    }

    public void setTradeOffers(int tradeOffers) {
        this.tradeOffers = tradeOffers;
    }

    /**
     * Like every setter, this changes only the field; nothing here writes to storage, and the new
     * value reaches SQL text only through getUpdateString.
     */
    public void setTradeOffersCooldown(int tradeOffersCooldown) {
        this.tradeOffersCooldown = tradeOffersCooldown;
    }

}
