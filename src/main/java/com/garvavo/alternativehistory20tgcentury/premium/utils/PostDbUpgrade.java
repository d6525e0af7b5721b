/*
 * Applies one-time data migrations to a saved game after the database version has gone up.
 * commitUpgrades compares the version stored in shared preferences with the helper's current
 * version. For each version step in between, it runs that step's fix-ups against the live
 * controllers and the PlayerCountry singleton, then saves the changes through the repositories or
 * DatabaseHelper. Steps run in ascending order, so each one sees the state left by the earlier
 * ones. The stored version is written only after the whole chain finishes. The controllers must
 * already hold the loaded game, because most steps read and edit their in-memory lists directly.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.SharedPreferences;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.EventController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PartyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SpiesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TributeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Settings;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryStatisticRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MissionsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PartyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.SettingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static code and no state of its own; all progress is tracked by the
 * "LastUpdateDBVersion" preference.
 */
public class PostDbUpgrade {

    /**
     * Must run after the game state is loaded into the controllers and PlayerCountry, since the
     * steps mutate those objects and then persist them.
     */
    public static void commitUpgrades() {
        SharedPreferences shared = GameEngineController.getShared();

        // A value of -1 means the key was never written.
        int latestDBVersion = GameEngineController.getShared().getInt("LastUpdateDBVersion", -1);

        // No step runs when the key is missing (-1) or already equals the current version. In the
        // missing case the key is also left unwritten, because the write at the end sits inside
        // this block.
        if (!(latestDBVersion == -1 || latestDBVersion == DatabaseHelper.getDataBaseVersion(GameEngineController.getContext()))) {

            // Saves older than 14 are treated as 14, so no step below 14 exists or runs. For
            // example, a stored 12 with current version 17 runs steps 14, 15 and 16.
            if (latestDBVersion < 14) {
                latestDBVersion = 14;
            }

            // Step i upgrades data from version i to i+1, so the loop stops one below the current
            // version. A stored 16 with current 18 runs cases 16 and 17. Versions without a case
            // fall through the switch and do nothing.
            for (int i = latestDBVersion; i < DatabaseHelper.getDataBaseVersion(GameEngineController.getContext()); i++) {
                switch (i) {
                    case 14:
                        // Re-evaluates achievements against the current totals so that progress
                        // made before achievements were tracked is credited.
                        AchievementController.getInstance().checkAchievementsGoldAmount(PlayerCountry.getInstance().getMainResources().getBudget());
                        AchievementController.getInstance().checkAchievementsGoldIncome(PlayerCountry.getInstance().getMainResources().getBudgetGrowth());
                        AchievementController.getInstance().checkAchievementsAnnexation(AnnexationController.getInstance().getAnnexedByPlayerAmount());
                        if (MessagesController.getInstance().getWarWinMessages().size() > 0) {
                            AchievementController.getInstance().applyAchievement(AchievementType.MILITARY_FIRST_WIN);
                        }
                        // For each industry, the budget already spent on research is rebuilt as 50
                        // × (1 + 2 + … + level) and added to budgetMinus. For example, level 3
                        // with research still in progress counts as level 4, giving 50 + 100 + 150
                        // + 200 = 500.
                        for (IndustryType industryType : IndustryType.values()) {
                            int levelResearch = ResearchController.getInstance().getLevelForType(industryType);
                            BigDecimal spentBudget = BigDecimal.ZERO;
                            // Level 0 adds nothing, even when a research for that type has a
                            // positive amount.
                            if (levelResearch != 0) {
                                // A research with a positive amount counts as one extra level
                                // already paid for.
                                if (ResearchController.getInstance().getResearchByType(industryType) != null &&
                                        ResearchController.getInstance().getResearchByType(industryType).getAmount().compareTo(BigInteger.ZERO) > 0) {
                                    levelResearch++;
                                }
                                for (int j = 1; j <= levelResearch; j++) {
                                    // j × 50 is already a whole number, so setScale(0) does not
                                    // change the value here.
                                    BigDecimal last = BigDecimal.valueOf(j).multiply(BigDecimal.valueOf(50)).setScale(0, RoundingMode.HALF_EVEN);
                                    spentBudget = spentBudget.add(last);
                                }
                                long correctBudget = PlayerCountry.getInstance().getMainResources().getBudgetMinus() + spentBudget.longValue();
                                PlayerCountry.getInstance().getMainResources().setBudgetMinus(correctBudget);
                            }
                        }
                        // Every queued research still counting down is zeroed in both amount and
                        // days and saved. Items already at zero days are left as they are.
                        for (QueueItem queueItem : ResearchController.getInstance().getResearchQueue()) {
                            if (queueItem.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {
                                queueItem.setAmount(BigInteger.ZERO);
                                queueItem.setDaysLeft(BigInteger.ZERO);
                                new QueueItemRepository().update(queueItem);
                            }
                        }
                        break;
                    case 15:
                        // Each step's preference write uses its own apply(), so the flags persist
                        // even if a later step fails.
                        shared.edit().putBoolean("FirstLoadGameSelectCountry", true).apply();
                        // Replaces the player's ministry buildings with a default set and persists
                        // it, then stores statistics both in the repository and on the player
                        // object.
                        PlayerCountry.getInstance().setMinistryBuildings(MinistryBuildingFactory.createDefaultBuildings(PlayerCountry.getInstance().getId()));
                        new MinistryBuildingRepository().saveAll(PlayerCountry.getInstance().getMinistryBuildings());
                        new MinistryStatisticRepository().saveAll(MinistriesController.getPlayerStatistics(), 0, 0);
                        PlayerCountry.getInstance().setMinistryStatistics(MinistriesController.getPlayerStatistics());

                        PartyRepository partyRepository = new PartyRepository();
                        ArrayList<Party> playerParties = PartyController.getInstance().getPartyList();
                        // Walks backwards so that removing an entry does not shift the indices
                        // still to be visited. Each THEATER or TOURNAMENT party is deleted from
                        // storage before it leaves the in-memory list.
                        for (int j = playerParties.size() - 1; j >= 0; j--) {
                            if (playerParties.get(j).getType() == PartyType.THEATER || playerParties.get(j).getType() == PartyType.TOURNAMENT) {
                                partyRepository.deleteInTransaction(playerParties.get(j));
                                playerParties.remove(playerParties.get(j));
                            }
                        }

                        MissionsController.getInstance().addMissionToShow();

                        DraftController.getInstance().updateUnitBuildingTime();

                        // Only queue items with a nonzero amount get their remaining days
                        // recomputed from the current calculateDays result, truncated to whole
                        // days.
                        for (ArmyBuildingQueueItem armyBuildingQueueItem : ArmyBuildingController.getInstance().getArmyBuildingQueueItems()) {
                            if (armyBuildingQueueItem.getAmount().equals(BigInteger.ZERO)) {
                                continue;
                            }
                            armyBuildingQueueItem.setDaysLeft(ArmyBuildingController.getInstance().calculateDays(armyBuildingQueueItem.getType(), armyBuildingQueueItem.getAmount()).toBigInteger());
                            new QueueItemRepository().update(armyBuildingQueueItem);
                        }

                        // Rebuilds the player's army maintenance cost from scratch and keeps it
                        // only if it is lower than the stored one.
                        CalendarController instance = CalendarController.getInstance();
                        PlayerCountry playerCountry = PlayerCountry.getInstance();
                        BigDecimal correctMaintenanceGoldCostPerDay = new BigDecimal(0);

                        for (int j = playerCountry.getArmyUnits().size() - 1; j >= 0; j--) {
                            ArmyUnit armyUnit = playerCountry.getArmyUnits().get(j);

                            // Spearmen are left out once openTanksTime() is true, and horsemen
                            // once openBombersTime() is true, so they add nothing to the rebuilt
                            // cost.
                            if ((armyUnit.getType() == ArmyUnitType.SPEARMAN && instance.openTanksTime()) ||
                                    (armyUnit.getType() == ArmyUnitType.HORSEMAN && instance.openBombersTime())) {
                                continue;
                            }

                            // The cost per unit type is getMaintenanceCost × 180 × the amount of
                            // that type. For example, a cost of 0.5 with 10 units gives 0.5 × 180
                            // × 10 = 900. Because the amount is read by type, a type that appears
                            // in several list entries is counted once per entry.
                            BigDecimal unitCost = new BigDecimal(ArmyUnitFactory.getMaintenanceCost(armyUnit.getType()) * 180.0);
                            BigDecimal amountCost = unitCost.multiply(new BigDecimal(playerCountry.getArmyUnitByType(armyUnit.getType()).getAmount()));

                            correctMaintenanceGoldCostPerDay = correctMaintenanceGoldCostPerDay.add(amountCost);
                        }

                        // The cost is only ever lowered: a stored cost at or below the rebuilt
                        // value is kept unchanged.
                        if (playerCountry.getMaintenanceGoldCost().compareTo(correctMaintenanceGoldCostPerDay) > 0) {
                            playerCountry.setMaintenanceGoldCost(correctMaintenanceGoldCostPerDay);
                        }

                        // The player row is saved even when nothing changed above.
                        new PlayerCountryRepository().update(playerCountry);

                        break;
                    case 16:
                        // The cast assumes getWarWinMessages returns only WarWinMessage instances.
                        // Each bandit victory becomes a caravan carrying the message's rewards,
                        // and the message is tied to that caravan.
                        for (Message message : MessagesController.getInstance().getWarWinMessages()) {
                            WarWinMessage warWinMessage = (WarWinMessage) message;
                            if (warWinMessage.isBattleAgainstBandits) {
                                KievanLog.main("PostDbUpgrade -> case 16 -> WinMessage -> Bandits type - " + message.banditsType);

                                // The caravan's fossil share is a fresh object cleared with
                                // dropResources(), so fossil rewards in the message are not
                                // carried over.
                                FossilResources fossilResources = new FossilResources();
                                fossilResources.dropResources();

                                Caravan caravan = new Caravan();
                                // The caravan is built with daysLeft -1, the trade flag set to 0
                                // and setBindToMessage(true), which sets it apart from normal
                                // caravans.
                                caravan.setDaysLeft(-1);
                                caravan.setIsTrade(0);
                                caravan.setCountryId(PlayerCountry.getInstance().getId());
                                caravan.setGoldResources(warWinMessage.goldReward);
                                caravan.setGems(String.valueOf(warWinMessage.gemsReward));

                                // A null resource set in the message becomes an empty one, so the
                                // caravan never holds null resource objects.
                                if (warWinMessage.militaryResources != null) {
                                    caravan.setMilitaryResources(new MilitaryResources(warWinMessage.militaryResources));
                                } else {
                                    caravan.setMilitaryResources(new MilitaryResources());
                                }
                                caravan.setFossilResources(fossilResources);
                                if (warWinMessage.domesticResources != null) {
                                    caravan.setDomesticResources(new DomesticResources(warWinMessage.domesticResources));
                                } else {
                                    caravan.setDomesticResources(new DomesticResources());
                                }
                                caravan.setLuck(warWinMessage.luck);
                                caravan.setBindToMessage(true);
                                GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);
                                // The caravan id is read after sendCaravan, so sending must assign
                                // it. The message is then saved twice: once through the repository
                                // and once through its war-win update string.
                                message.caravanId = caravan.getCaravanId();
                                new MessagesRepository().update(message);
                                DatabaseHelper.update(warWinMessage.getUpdateWarWin());
                            }
                        }

                        // Each storage is torn down to level 0 and its build cost is refunded as
                        // gold per day. The refund is the sum over levels 1..level of 30 × k for
                        // GOLD and 15 × k otherwise. For example, GOLD at level 3 gives 30 × (1 +
                        // 2 + 3) = 180, and another storage at level 2 gives 15 × 3 = 45.
                        BigDecimal correctGoldPerDay = BigDecimal.ZERO;
                        for (int j = StorageType.values().length - 1; j >= 0; j--) {
                            Storage storage = StorageController.getInstance().getStorage(StorageType.values()[j]);
                            int buildingLevel = storage.getStorageLevel();
                            for (int k = 1; k <= buildingLevel; k++) {
                                correctGoldPerDay = correctGoldPerDay.add(new BigDecimal(storage.getStorageType().equals(StorageType.GOLD) ? 30 : 15).multiply(new BigDecimal(k)));
                            }
                            storage.setStorageLevel(0);
                            storage.setDaysToUpgrade(0);
                            new StoragesRepository().update(storage);
                        }
                        // With ECONOMY_THREE_RENT_PAID finished there is no refund at all.
                        // Otherwise ECONOMY_TWO_WAREHOUSING cuts it to 75%, rounded half-even to
                        // an integer, so 225 becomes 168.75 and then 169.
                        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_RENT_PAID)) {
                            correctGoldPerDay = BigDecimal.ZERO;
                        } else if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_WAREHOUSING)) {
                            correctGoldPerDay = correctGoldPerDay.multiply(BigDecimal.valueOf(0.75)).setScale(0, RoundingMode.HALF_EVEN);
                        }
                        PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD_PER_DAY, correctGoldPerDay);

                        List<ArmyBuilding> armyBuildings = PlayerCountry.getInstance().getArmyBuildings();
                        List<ArmyBuildingQueueItem> buildingArmyBuildingQueueItems = ArmyBuildingController.getInstance().getArmyBuildingQueueItems();
                        long forgeSlots = 0;
                        long addSawmill = 0;

                        // cap built forges at 99
                        for (int k = armyBuildings.size() - 1; k >= 0; k--) {
                            if (armyBuildings.get(k).getType() == ArmyBuildType.FORGE) {
                                forgeSlots = armyBuildings.get(k).getAmount();
                                if (forgeSlots > 99) {
                                    armyBuildings.get(k).setAmount(99);
                                    addSawmill = forgeSlots - 99;
                                    forgeSlots = 99;
                                }
                                new ArmyBuildingRepository().update(armyBuildings.get(k));
                                break;
                            }
                        }

                        // trim queued forges to the remaining slots
                        for (int k = buildingArmyBuildingQueueItems.size() - 1; k >= 0; k--) {
                            if (buildingArmyBuildingQueueItems.get(k).getType() == ArmyBuildType.FORGE) {
                                QueueItem armyBuildingQueueItem = buildingArmyBuildingQueueItems.get(k);
                                long amount = armyBuildingQueueItem.getAmount().longValue();
                                // An item with amount 0 is skipped, so the division by amount
                                // below never sees zero.
                                if (amount != 0 && forgeSlots + amount > 99) {
                                    long slots = 99 - forgeSlots;
                                    addSawmill += amount - slots;
                                    armyBuildingQueueItem.setAmount(BigInteger.valueOf(slots));
                                    armyBuildingQueueItem.setDaysLeft(new BigDecimal(armyBuildingQueueItem.getDaysLeft().intValue() / amount * slots).toBigInteger());
                                    new QueueItemRepository().update(armyBuildingQueueItem);
                                }
                                break;
                            }
                        }
                        // Every forge removed from the built count or the queue is repaid as 200 ×
                        // 80 = 16000 sawmill and 160 × 80 = 12800 quarry resources. For example, 6
                        // extra forges give 96000 and 76800.
                        PlayerCountry.getInstance().addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal(200 * 80 * addSawmill));
                        PlayerCountry.getInstance().addResourcesByType(FossilBuildingType.QUARRY, new BigDecimal(160 * 80 * addSawmill));

                        // Remaining days for each queued unit batch are rebuilt as amount × build
                        // time, divided by the drill speed coefficient at 2 decimals. For example,
                        // 5 units at time 3 with coefficient 1.5 give 15 / 1.5 = 10.00 days.
                        List<ArmyUnitQueueItem> armyUnitQueueItems = DraftController.getInstance().getArmyUnitQueueItems();
                        for (int k = armyUnitQueueItems.size() - 1; k >= 0; k--) {
                            BigDecimal daysLeft = new BigDecimal(armyUnitQueueItems.get(k).getAmount())
                                    .multiply(new BigDecimal(ArmyUnitFactory.costBuild(armyUnitQueueItems.get(k).getType()).getTime()));

                            BigDecimal unitDrillAccelerator = PlayerCountry.getInstance().getDrillUnitSpeedCoeff();
                            BigDecimal finalDaysLeft = daysLeft.divide(unitDrillAccelerator, 2, RoundingMode.HALF_EVEN);

                            // An army-build embargo on the player doubles the time.
                            if (MeetingsController.getInstance().getEmbargoArmyBuild(PlayerCountry.getInstance().getId())) {
                                finalDaysLeft = finalDaysLeft.multiply(new BigDecimal("2"));
                            }

                            finalDaysLeft = finalDaysLeft.setScale(2, RoundingMode.UP);

                            // The floor is 0.01 day per unit; new BigDecimal(0.01) carries the
                            // double's binary value, so rounding up to 2 decimals restores 0.01
                            // steps. For example, 30 units floor at 0.30. The final toBigInteger
                            // truncates, so results under one day are stored as 0.
                            BigDecimal minimalDaysCoefficient = new BigDecimal(armyUnitQueueItems.get(k).getAmount()).multiply(new BigDecimal(0.01));

                            if (finalDaysLeft.compareTo(minimalDaysCoefficient) <= 0) {
                                finalDaysLeft = minimalDaysCoefficient.setScale(2, RoundingMode.UP);
                            }
                            armyUnitQueueItems.get(k).setDaysLeft(finalDaysLeft.toBigInteger());
                            new QueueItemRepository().update(armyUnitQueueItems.get(k));
                        }

                        // BUY_WAR messages get their cost recomputed from calculateGemsMessage for
                        // the target country. Messages whose target country can no longer be found
                        // keep their old cost.
                        List<Message> messages = MessagesController.getInstance().getAllMessages();
                        for (int j = messages.size() - 1; j >= 0; j--) {
                            if (messages.get(j).type == MessageType.BUY_WAR) {
                                Country country = CountriesController.getInstance().getCountryById(messages.get(j).targetCountryId);
                                if (country != null) {
                                    messages.get(j).cost = new BigDecimal(EventController.getInstance().calculateGemsMessage(country, PlayerCountry.getInstance()));
                                    new MessagesRepository().update(messages.get(j));
                                }
                            }
                        }

                        break;
                    case 17:
                        shared.edit().putBoolean("FirstSignIn", true).apply();
                        List<String> jsonArray = new ArrayList<>();

                        // Uses the first stored religion row as the player's religion, so the
                        // table must hold at least one row. That row is assigned to the player's
                        // country id.
                        ReligionRepository repository = new ReligionRepository();
                        Religion religion = repository.load().get(0);
                        religion.setCountryId(PlayerCountry.getInstance().getId());

                        ReligionController.getInstance().setReligion(religion);
                        // Drops both the player's previous entry and any entry with country id -1
                        // from the list before adding the reassigned one, so the list keeps a
                        // single player religion.
                        ReligionController.getInstance().getReligionList().remove(ReligionController.getInstance().getReligionByCountryId(PlayerCountry.getInstance().getId()));
                        ReligionController.getInstance().getReligionList().remove(ReligionController.getInstance().getReligionByCountryId(-1));
                        ReligionController.getInstance().getReligionList().add(religion);

                        // The table is emptied and only the player's religion is written back;
                        // other religions survive only in memory.
                        new ReligionRepository().dropTable();
                        new ReligionRepository().save(religion);

                        // Colonies get a random religion type, while annexed countries take theirs
                        // from CountryConstants.religions indexed by country id. All row changes
                        // are collected as update strings and written together at the end.
                        for (Colony colony : ColoniesController.getInstance().getColonizedColonies()) {
                            ReligionType randomReligion = ReligionType.values()[RandomHelper.randomBetween(0, ReligionType.values().length - 1)];
                            colony.setReligionType(randomReligion);
                            jsonArray.add(colony.getUpdateString());
                        }
                        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedCountries()) {
                            ReligionType religionType = ReligionType.values()[CountryConstants.religions[annexedCountry.getCountryId()]];
                            annexedCountry.setReligionType(religionType);
                            annexedCountry.setPayingTribute(true);
                            // Tension starts at 10 / 2 = 5 when the annexed country shares the
                            // player's current religion, and at 10 otherwise. It is integer
                            // division, so no rounding happens.
                            annexedCountry.setTensityLevel(10 / (religion.getCurrentReligion().equals(annexedCountry.getReligionType()) ? 2 : 1));
                            jsonArray.add(annexedCountry.getUpdateString());
                        }
                        // Countries the player is attacking, and countries attacking the player,
                        // have their relationship reset to 0. A country in several invasions is
                        // added to the batch once per invasion.
                        for (Invasion invasion : InvasionController.getInstance().getPlayersAttacks()) {
                            Country country = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
                            if (country != null) {
                                country.setRelationship(0);
                                jsonArray.add(country.getUpdateString());
                            }
                        }
                        for (Invasion invasion : InvasionController.getInstance().getPlayersDefences()) {
                            Country country = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
                            if (country != null) {
                                country.setRelationship(0);
                                jsonArray.add(country.getUpdateString());
                            }
                        }
                        // Writes every collected colony, annexed-country and country change in one
                        // call, after all three loops have built the list.
                        DatabaseHelper.update(jsonArray);
                        shared.edit().putBoolean("ReceivingGifts", true).apply();

                        SellOutInfoController.getInstance().createDateIfNeed();

                        break;
                    case 18:
                        shared.edit().putBoolean("FirstPlayPress", true).apply();
                        // Resets the diplomacy asset of every annexed country. If the player has
                        // no sea access, it also calls removeWarshipWithLossSea.
                        for (AnnexedCountry country : AnnexationController.getInstance().getAnnexedCountries()) {
                            DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(country.getCountryId());
                        }
                        if (!PlayerCountry.getInstance().isSeaAccess()) {
                            AnnexationController.getInstance().removeWarshipWithLossSea();
                        }
                        break;
                    case 19:
                        // Marks the four tutorials as finished and resets the country-selection
                        // timer for existing saves.
                        shared.edit().putBoolean("DiplomacyTutorialFinished", true).apply();
                        shared.edit().putBoolean("AnnexedTutorialFinished", true).apply();
                        shared.edit().putBoolean("AttackTutorialFinished", true).apply();
                        shared.edit().putBoolean("MeetingsTutorialFinished", true).apply();
                        shared.edit().putInt("SelectCountryTimer", 0).apply();
                        break;
                    case 20:
                        // The missions are added only when a controller exists. Twelve missions,
                        // one for each listed type, are built with the same 0 and 1 constructor
                        // arguments, added to the controller and saved.
                        if (MissionsController.getController() != null) {
                            List<Mission> missions = new ArrayList<>();
                            missions.add(new Mission(0, MissionType.STANDARD_NONAGRESSION, MissionType.STANDARD_NONAGRESSION.toString(), 1));
                            missions.add(new Mission(0, MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1));
                            missions.add(new Mission(0, MissionType.DEFENCIVE_ALLIANCE, MissionType.DEFENCIVE_ALLIANCE.toString(), 1));
                            missions.add(new Mission(0, MissionType.RESEARCH_CONTRACT, MissionType.RESEARCH_CONTRACT.toString(), 1));
                            missions.add(new Mission(0, MissionType.OFFEND_STATE, MissionType.OFFEND_STATE.toString(), 1));
                            missions.add(new Mission(0, MissionType.MAKE_REVOLUTION, MissionType.MAKE_REVOLUTION.toString(), 1));
                            missions.add(new Mission(0, MissionType.SEND_ALLIED_ARMY, MissionType.SEND_ALLIED_ARMY.toString(), 1));
                            missions.add(new Mission(0, MissionType.MISSIONARY_WORK, MissionType.MISSIONARY_WORK.toString(), 1));
                            missions.add(new Mission(0, MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1));
                            missions.add(new Mission(0, MissionType.INTIMIDATE_PROVINCE, MissionType.INTIMIDATE_PROVINCE.toString(), 1));
                            missions.add(new Mission(0, MissionType.SEND_MERCENARIES, MissionType.SEND_MERCENARIES.toString(), 1));
                            missions.add(new Mission(0, MissionType.HELP_PROVINCE, MissionType.HELP_PROVINCE.toString(), 1));

                            MissionsController.getController().addMissionToList(missions);
                            MissionsRepository repositoryMission = new MissionsRepository();
                            repositoryMission.saveAll(missions);
                        }

                        // The switch body is one scope, so the list declared under case 17 is
                        // visible here by name. It must be assigned again, because that case's
                        // initializer is not on this path.
                        jsonArray = new ArrayList<>();
                        // give the player the first other ideology and drop the current one
                        if (PlayerCountry.getInstance().getId() != 0) {
                            List<Ideology> ideologyList = IdeologyController.getInstance().getIdeologyList();
                            Ideology mainIdeology = IdeologyController.getInstance().getIdeology();

                            ideologyList.remove(mainIdeology);
                            Ideology firstIdeology = ideologyList.get(0);

                            mainIdeology.setCountryId(firstIdeology.getCountryId());
                            IdeologyRepository ideologyRepository = new IdeologyRepository();
                            ideologyRepository.deleteInTransaction(mainIdeology);

                            firstIdeology.setCountryId(PlayerCountry.getInstance().getId());
                            IdeologyController.getInstance().setIdeology(firstIdeology);

                            jsonArray.add(firstIdeology.getUpdateString());
                        }

                        // Bonuses and budget growth are recalculated after the ideology change, so
                        // they reflect the player's new ideology.
                        FossilResourcesController.getInstance().recalculateBonus();
                        DomesticResourcesController.getInstance().recalculateBonus();
                        TributeController.getInstance().updateBudgetGrowth();

                        // Every country and annexed country is reset to its default ideology.
                        // These updates share the batch with the player's ideology row and are
                        // handed to addUpdateToDB together.
                        for (Country country : CountriesController.getInstance().getCountries()) {
                            country.setIdeologyType(IdeologyController.getDefaultIdeology(country.getId()));
                            jsonArray.add(country.getUpdateString());
                        }
                        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedCountries()) {
                            annexedCountry.setIdeologyType(IdeologyController.getDefaultIdeology(annexedCountry.getCountryId()));
                            jsonArray.add(annexedCountry.getUpdateString());
                        }
                        GameEngineController.addUpdateToDB(jsonArray);

                        SettingsRepository settingsRepository = new SettingsRepository();
                        Settings settings = settingsRepository.load();
                        // Derives RatingGameStatus from the old settings: 1 when showRate is 1 and
                        // lastRateTime parses above 0, 0 when showRate is 1 otherwise, and 2 for
                        // any other showRate. Nothing is written when no settings exist, and a
                        // non-numeric lastRateTime makes parseLong throw.
                        if (settings != null) {
                            if (settings.getShowRate() == 1 && Long.parseLong(settings.getLastRateTime()) > 0) {
                                shared.edit().putInt("RatingGameStatus", 1).apply();
                            } else if (settings.getShowRate() == 1) {
                                shared.edit().putInt("RatingGameStatus", 0).apply();
                            } else {
                                shared.edit().putInt("RatingGameStatus", 2).apply();
                            }
                        }

                        List<Division> spies = SpiesController.getInstance().getSpyDivisions();
                        List<Division> saboteurs = SaboteurController.getInstance().getSaboteurDivisions();

                        // give spy and saboteur divisions unique shuffled ids
                        List<Integer> contained = new ArrayList<>();
                        for (Integer integer = 0; integer < 1000; integer++) {
                            contained.addAll(Collections.singleton(integer));
                        }
                        List<Integer> resultRandom = new ArrayList<>(contained);
                        Collections.shuffle(resultRandom);
                        for (int j = 0; j < spies.size(); j++) {
                            spies.get(j).setId(resultRandom.get(j));
                            DatabaseHelper.update(spies.get(j));

                        }
                        for (int j = 0; j < saboteurs.size(); j++) {
                            saboteurs.get(j).setId(resultRandom.get(j + spies.size()));
                            DatabaseHelper.update(saboteurs.get(j));
                        }

                        shared.edit().putLong("SellOutDateStartFirst", 1).apply();
                        break;
                }
            }
            // Recorded only after every step in the loop has finished. If a step throws, the old
            // version stays stored, so the next launch runs the whole chain again from that
            // version, repeating steps that had already been applied.
            shared.edit().putInt("LastUpdateDBVersion", DatabaseHelper.getDataBaseVersion(GameEngineController.getContext())).apply();
        }
    }
}
