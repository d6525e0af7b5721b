/*
 * Tracks game achievements in two stored records: a global one that is mirrored to the Google Play
 * Games achievements client, and a local one kept only on the device. Each achievement is granted
 * when a game event crosses its threshold. Callers report events through the count and check
 * methods, which test a flag on the record and route to applyGlobalAchievement or
 * applyLocalAchievement; those set the flag and save the record through AchievementRepository. In
 * the global record a flag of 0 means not earned, 1 means earned but not yet sent, and -1 means
 * sent; checkForPendingAchievements later sends the flags left at 1. The single instance is
 * created lazily by getInstance, which loads both records from the repository.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.google.android.gms.games.AchievementsClient;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Achievements;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AchievementRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class AchievementController {

    /**
     * Repository key of the device-only record; the constructor and resetLocalAchievements build
     * local records with it.
     */
    public static final int LOCAL_ACHIEVEMENTS_ID = 2;
    /**
     * Repository key of the record whose flags are mirrored to the achievements client.
     */
    public static final int GLOBAL_ACHIEVEMENTS_ID = 1;

    /**
     * Created by getInstance and cleared by reset; getController reads it without creating it.
     */
    private static AchievementController ourInstance;

    /**
     * Global record. Its battle and victory totals drive the incremental military achievements,
     * and its pushed counts track how much of those totals has already been sent to the client.
     */
    private Achievements achievements;
    /**
     * Device-only record. Grants in this class set its flags to 1, while setLocalAchievementByType
     * can write any value.
     */
    private Achievements localAchievements;

    /**
     * Loads both records by key. For any record the repository returns as null, it creates an
     * empty record and saves it, so both fields are non-null once construction ends.
     */
    private AchievementController() {
        achievements = new AchievementRepository().load(GLOBAL_ACHIEVEMENTS_ID);
        localAchievements = new AchievementRepository().load(LOCAL_ACHIEVEMENTS_ID);

        if (achievements == null) {
            achievements = new Achievements(GLOBAL_ACHIEVEMENTS_ID);
            new AchievementRepository().save(achievements);
        }

        if (localAchievements == null) {
            localAchievements = new Achievements(LOCAL_ACHIEVEMENTS_ID);
            new AchievementRepository().save(localAchievements);
        }
    }

    /**
     * Returns the current instance without creating one, so it is null before the first
     * getInstance call and after reset.
     */
    public static AchievementController getController() {
        return ourInstance;
    }

    /**
     * The first call runs the constructor, which reads both records from the repository; later
     * calls return the same object until reset clears it.
     */
    public static AchievementController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AchievementController();
        }
        return ourInstance;
    }

    /**
     * Clears only the static reference. This object still works for any caller that holds it, and
     * the next getInstance builds a new controller that reloads both records from storage.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Replaces the global record with an empty one under the same key and writes it over the
     * stored copy. Every flag and counter, including the pushed counts, restarts at zero.
     */
    public void resetGlobalAchievements() {
        achievements = new Achievements(GLOBAL_ACHIEVEMENTS_ID);
        new AchievementRepository().update(achievements);
    }

    /**
     * Replaces only the in-memory local record. The stored copy is overwritten the next time the
     * local record is updated, for example by setLocalAchievementByType or a local grant.
     */
    public void resetLocalAchievements() {
        localAchievements = new Achievements(LOCAL_ACHIEVEMENTS_ID);
    }

    /**
     * The type name must match an AchievementType constant exactly, since Enum.valueOf throws
     * IllegalArgumentException otherwise. The local record is saved after every call.
     */
    public void setLocalAchievementByType(String type, int value) {
        localAchievements.setAchievementByType(AchievementType.valueOf(type), value);
        new AchievementRepository().update(localAchievements);
    }

    /**
     *
     * @param gold amount of gold in double
     */
    public void checkAchievementsGoldAmount(double gold) {
        // gold bought with gems doesn't count towards achievements
        if (GemsInstantController.getInstance().isBoughtByGems()) {
            // Leaving here skips both records, so no tier is granted for this amount.
            return;
        }

        // first achievements (gold 100k)
        if (gold >= 100_000) {
            // Each tier is granted once per record: the flag test skips the call when the flag is
            // already 1 or -1.
            if (achievements.getGoldAmount1() == 0) {
                applyGlobalAchievement(AchievementType.GOLD_AMOUNT_1);
            }
            if (localAchievements.getGoldAmount1() == 0) {
                applyLocalAchievement(AchievementType.GOLD_AMOUNT_1);
            }
        }
        // second achievements (gold 1000k, local 10,000k)
        if (achievements.getGoldAmount2() == 0 && gold >= 1_000_000) {
            applyGlobalAchievement(AchievementType.GOLD_AMOUNT_2);
        }
        // The local second tier needs ten times the global amount, so gold of 5,000,000 grants
        // global tier two but not local tier two.
        if (localAchievements.getGoldAmount2() == 0 && gold >= 10_000_000) {
            applyLocalAchievement(AchievementType.GOLD_AMOUNT_2);
        }
        // third achievements (gold 100,000k)
        if (gold >= 100_000_000) {
            if (achievements.getGoldAmount3() == 0) {
                applyGlobalAchievement(AchievementType.GOLD_AMOUNT_3);
            }
            if (localAchievements.getGoldAmount3() == 0) {
                applyLocalAchievement(AchievementType.GOLD_AMOUNT_3);
            }
        }
    }

    /**
     *
     * @param goldIncome amount of gold income in double
     */
    public void checkAchievementsGoldIncome(double goldIncome) {
        // first achievements (gold 1k)
        if (goldIncome >= 1_000) {
            if (achievements.getGoldIncome1() == 0) {
                applyGlobalAchievement(AchievementType.GOLD_INCOME_1);
            }
            if (localAchievements.getGoldIncome1() == 0) {
                applyLocalAchievement(AchievementType.GOLD_INCOME_1);
            }
        }
        // second achievements (gold 10k, local 100k)
        if (achievements.getGoldIncome2() == 0 && goldIncome >= 10_000) {
            applyGlobalAchievement(AchievementType.GOLD_INCOME_2);
        }
        // Local tiers two and three need ten times the global amounts. An income of 100,000 meets
        // global tiers two and three and local tier two, but not local tier three.
        if (localAchievements.getGoldIncome2() == 0 && goldIncome >= 100_000) {
            applyLocalAchievement(AchievementType.GOLD_INCOME_2);
        }
        // third achievements (gold 100k, local 1000k)
        if (achievements.getGoldIncome3() == 0 && goldIncome >= 100_000) {
            applyGlobalAchievement(AchievementType.GOLD_INCOME_3);
        }
        if (localAchievements.getGoldIncome3() == 0 && goldIncome >= 1_000_000) {
            applyLocalAchievement(AchievementType.GOLD_INCOME_3);
        }
    }

    /**
     * Unlike the gold checks, each tier here is gated only on the local flag. It then goes through
     * applyAchievement, which tests the global and local flags separately before granting.
     */
    public void checkAchievementsAnnexation(int annexationCount) {
        if (annexationCount >= 1) {
            if (localAchievements.getMilitaryAnnex1() == 0) {
                applyAchievement(AchievementType.MILITARY_ANNEX_1);
            }
            if (annexationCount >= 10) {
                if (localAchievements.getMilitaryAnnex2() == 0) {
                    applyAchievement(AchievementType.MILITARY_ANNEX_2);
                }
                // The top tier needs an exact match: annexationCount must equal the length of
                // CountryConstants.names minus one, so a larger count grants nothing for this
                // tier.
                if (annexationCount == CountryConstants.names.length - 1) {
                    if (localAchievements.getMilitaryAnnex3() == 0) {
                        applyAchievement(AchievementType.MILITARY_ANNEX_3);
                    }
                }
            }
        }
    }

    /**
     * Grants the type in each record whose flag is still 0, so the call has no further effect once
     * both flags are non-zero.
     */
    public void applyAchievement(AchievementType type) {
        if (achievements.getAchievementByType(type) == 0) {
            applyGlobalAchievement(type);
        }
        if (localAchievements.getAchievementByType(type) == 0) {
            applyLocalAchievement(type);
        }
    }

    /**
     * A null client from GameServicesController is treated as offline. Online grants are sent at
     * once and flagged -1; offline ones are flagged 1 so checkForPendingAchievements can send them
     * later. The record is saved at the end in both cases.
     */
    private void applyGlobalAchievement(AchievementType type) {
        AchievementsClient client = GameServicesController.getInstance().getAchievementsClient();
        boolean isOnline = client != null;

        // The toast text reports the type and whether the account client was found; when it is
        // missing, the text says the achievement will be kept locally.
        KievanLog.toast("Активируем достижение, тип " + type + ", " +
                "статус аккаунта: " + (isOnline ? "ОК" : "НЕ НАЙДЕН, достижение будет сохранено локально"));

        // Battle and victory totals are read from the global record, which countBattles and
        // countWins have already incremented before calling here.
        String id = GameEngineController.getString(getAchievementsId(type));
        int battles = achievements.getTotalBattles();
        int wins = achievements.getTotalVictories();

        switch (type) {
            // Military tiers are incremental: each online call adds one step to the client's
            // counter, and the flag is set only when the total reaches the tier's size. For
            // example, on the tenth battle online the increment is sent and the flag becomes -1;
            // offline, nothing is sent and the flag becomes 1.
            case MILITARY_RANK_1:
                if (isOnline) {
                    client.increment(id, 1);
                    if (battles >= 10) {
                        achievements.setMilitaryRank1(-1);
                    }
                } else {
                    if (battles >= 10) {
                        achievements.setMilitaryRank1(1);
                    }
                }
                break;
            case MILITARY_RANK_2:
                if (isOnline) {
                    client.increment(id, 1);
                    if (battles >= 50) {
                        achievements.setMilitaryRank2(-1);
                    }
                } else {
                    if (battles >= 50) {
                        achievements.setMilitaryRank2(1);
                    }
                }

                break;
            case MILITARY_RANK_3:
                if (isOnline) {
                    client.increment(id, 1);
                    if (battles >= 100) {
                        achievements.setMilitaryRank3(-1);
                    }
                } else {
                    if (battles >= 100) {
                        achievements.setMilitaryRank3(1);
                    }
                }

                break;
            case MILITARY_RANK_4:
                if (isOnline) {
                    // Tier four records the current total as pushed before incrementing, giving
                    // checkForPendingAchievements a baseline for battles already sent while
                    // online.
                    achievements.setPushedBattles(battles);
                    client.increment(id, 1);
                    if (battles >= 500) {
                        achievements.setMilitaryRank4(-1);
                    }
                } else {
                    if (battles >= 500) {
                        achievements.setMilitaryRank4(1);
                    }
                }
                break;
            case MILITARY_WINS_1:
                if (isOnline) {
                    client.increment(id, 1);
                    if (wins >= 10) {
                        achievements.setMilitaryWins1(-1);
                    }
                } else {
                    if (wins >= 10) {
                        achievements.setMilitaryWins1(1);
                    }
                }
                break;
            case MILITARY_WINS_2:
                if (isOnline) {
                    client.increment(id, 1);
                    if (wins >= 50) {
                        achievements.setMilitaryWins2(-1);
                    }
                } else {
                    if (wins >= 50) {
                        achievements.setMilitaryWins2(1);
                    }
                }
                break;
            case MILITARY_WINS_3:
                if (isOnline) {
                    client.increment(id, 1);
                    if (wins >= 100) {
                        achievements.setMilitaryWins3(-1);
                    }
                } else {
                    if (wins >= 100) {
                        achievements.setMilitaryWins3(1);
                    }
                }
                break;
            case MILITARY_WINS_4:
                if (isOnline) {
                    // Same baseline for victories, recorded before the increment is sent.
                    achievements.setPushedVictories(wins);
                    client.increment(id, 1);
                    if (wins >= 500) {
                        achievements.setMilitaryWins4(-1);
                    }
                } else {
                    if (wins >= 500) {
                        achievements.setMilitaryWins4(1);
                    }
                }
                break;
            // A one-shot unlock through its own setter; online, the flag goes to -1 before unlock
            // is called, as in the default branch.
            case HELP:
                if (isOnline) {
                    achievements.setHelp(-1);
                    client.unlock(id);
                } else {
                    achievements.setHelp(1);
                }
                break;
            // Every other type is a plain unlock keyed by the resource id from getAchievementsId.
            default:
                if (isOnline) {
                    achievements.setAchievementByType(type, -1);
                    client.unlock(id);
                } else {
                    achievements.setAchievementByType(type, 1);
                }
        }
        // Saved even when no flag changed, for example when a military tier is below its size.
        new AchievementRepository().update(achievements);
    }

    /**
     * Local grants never touch the achievements client; the flag is set to 1 and stays there.
     */
    private void applyLocalAchievement(AchievementType type) {
        // Cleared by a military tier whose threshold is not yet met, in which case nothing is
        // saved and MissionsController is not told.
        boolean localAchievementsWasUpdated = true;

        switch (type) {
            case MILITARY_RANK_1:
                // Military tiers are checked against the local totals. For example, a local record
                // with 49 battles gets tier one from a MILITARY_RANK_1 call, but a MILITARY_RANK_2
                // call leaves it unchanged.
                if (localAchievements.getTotalBattles() >= 10) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_RANK_2:
                if (localAchievements.getTotalBattles() >= 50) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_RANK_3:
                if (localAchievements.getTotalBattles() >= 100) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_RANK_4:
                if (localAchievements.getTotalBattles() >= 500) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_WINS_1:
                if (localAchievements.getTotalVictories() >= 10) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_WINS_2:
                if (localAchievements.getTotalVictories() >= 50) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_WINS_3:
                if (localAchievements.getTotalVictories() >= 100) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            case MILITARY_WINS_4:
                if (localAchievements.getTotalVictories() >= 500) {
                    localAchievements.setAchievementByType(type, 1);
                } else {
                    localAchievementsWasUpdated = false;
                }
                break;
            // Non-military types are granted without a check here, since the callers have already
            // applied their own thresholds.
            default:
                localAchievements.setAchievementByType(type, 1);
        }

        if (localAchievementsWasUpdated) {
            new AchievementRepository().update(localAchievements);

            // MissionsController is told only when getController returns an instance. The true
            // passed here differs from the false passed by countPlayerBattle.
            if (MissionsController.getController() != null) {
                MissionsController.getController().updateAchievements(true);
            }
        }
    }

    /**
     * Sends whatever the global record earned or counted while offline.
     */
    public void checkForPendingAchievements() {
        AchievementsClient client = GameServicesController.getInstance().getAchievementsClient();
        // Totals come from the global record only; the local record has no counterpart on the
        // client.
        int battles = achievements.getTotalBattles();
        int wins = achievements.getTotalVictories();
        // These are the counts since the last push: with 12 battles and 0 pushed, pendingBattles
        // is 12. Both differences are computed once before the loop, so the setPushed calls inside
        // it do not change the amounts sent for later types.
        int pendingBattles = battles - achievements.getPushedBattles();
        int pendingWins = wins - achievements.getPushedVictories();

        // Walks every AchievementType in declaration order. The pushed counts left after the loop
        // are those written by the last military case that changed them.
        for (int i = 0; i < AchievementType.values().length; i++) {
            AchievementType type = AchievementType.values()[i];
            String id = GameEngineController.getString(getAchievementsId(type));

            switch (type) {
                case MILITARY_RANK_1:
                    // A flag of 1 means the tier was reached offline: it is marked sent, the
                    // pushed count is set to the tier's size and the pending amount is sent.
                    // Otherwise any pending amount is still added to the incremental counter. For
                    // example, with 12 battles, 0 pushed and tier one flagged 1, the flag becomes
                    // -1, pushed becomes 10 and 12 is sent.
                    if (achievements.getMilitaryRank1() > 0) {
                        achievements.setMilitaryRank1(-1);
                        achievements.setPushedBattles(10);
                        client.increment(id, pendingBattles);
                    } else if (pendingBattles > 0) {
                        client.increment(id, pendingBattles);
                    }
                    break;
                case MILITARY_RANK_2:
                    if (achievements.getMilitaryRank2() > 0) {
                        achievements.setMilitaryRank2(-1);
                        achievements.setPushedBattles(50);
                        client.increment(id, pendingBattles);
                    } else if (pendingBattles > 0) {
                        client.increment(id, pendingBattles);
                    }
                    break;
                case MILITARY_RANK_3:
                    if (achievements.getMilitaryRank3() > 0) {
                        achievements.setMilitaryRank3(-1);
                        achievements.setPushedBattles(100);
                        client.increment(id, pendingBattles);
                    } else if (pendingBattles > 0) {
                        client.increment(id, pendingBattles);
                    }
                    break;
                case MILITARY_RANK_4:
                    if (achievements.getMilitaryRank4() > 0) {
                        achievements.setMilitaryRank4(-1);
                        achievements.setPushedBattles(500);
                        client.increment(id, pendingBattles);
                    } else if (pendingBattles > 0) {
                        // Tier 4 has no threshold to snap to, so while it is still unearned the
                        // pushed value is set to the full total that has now been sent.
                        achievements.setPushedBattles(battles);
                        client.increment(id, pendingBattles);
                    }
                    break;
                case MILITARY_WINS_1:
                    if (achievements.getMilitaryWins1() > 0) {
                        achievements.setMilitaryWins1(-1);
                        achievements.setPushedVictories(10);
                        client.increment(id, pendingWins);
                    } else if (pendingWins > 0) {
                        client.increment(id, pendingWins);
                    }
                    break;
                case MILITARY_WINS_2:
                    if (achievements.getMilitaryWins2() > 0) {
                        achievements.setMilitaryWins2(-1);
                        achievements.setPushedVictories(50);
                        client.increment(id, pendingWins);
                    } else if (pendingWins > 0) {
                        client.increment(id, pendingWins);
                    }
                    break;
                case MILITARY_WINS_3:
                    if (achievements.getMilitaryWins3() > 0) {
                        achievements.setMilitaryWins3(-1);
                        achievements.setPushedVictories(100);
                        client.increment(id, pendingWins);
                    } else if (pendingWins > 0) {
                        client.increment(id, pendingWins);
                    }
                    break;
                case MILITARY_WINS_4:
                    if (achievements.getMilitaryWins4() > 0) {
                        achievements.setMilitaryWins4(-1);
                        achievements.setPushedVictories(500);
                        client.increment(id, pendingWins);
                    } else if (pendingWins > 0) {
                        // Same full-total baseline as battle tier four, applied to victories.
                        achievements.setPushedVictories(wins);
                        client.increment(id, pendingWins);
                    }
                    break;
                default:
                    // One-shot types flagged 1 while offline are unlocked now and marked -1; flags
                    // of 0 or -1 are skipped.
                    if (achievements.getAchievementByType(type) > 0) {
                        achievements.setAchievementByType(type, -1);
                        client.unlock(id);
                    }
            }
        }
        // One save covers all the flag and pushed-count changes made in the loop.
        new AchievementRepository().update(achievements);
    }

    /**
     * Counts a battle in the global record first, then in the local one, and notifies
     * MissionsController with false whether or not a tier was granted.
     */
    public void countPlayerBattle() {
        countBattles(achievements, achievements.getTotalBattles(), false);
        countBattles(localAchievements, localAchievements.getTotalBattles(), true);

        if (MissionsController.getController() != null) {
            MissionsController.getController().updateAchievements(false);
        }
    }

    /**
     * The parameter shadows the field of the same name, so inside this method achievements is
     * whichever record was passed. Counting stops at 500, the top tier's size, so a record that
     * has reached it ignores further battles.
     */
    private void countBattles(Achievements achievements, int battles, boolean isLocal) {
        if (battles < 500) {
            battles++;
            achievements.setTotalBattles(battles);

            // Each lower tier is applied on every battle up to and including its size while its
            // flag is 0; online, this advances the client's incremental counter one step per
            // battle. For example, battle 10 sends the last tier-one step and sets the flag, and
            // battle 11 no longer meets battles <= 10.
            if (battles <= 10 && achievements.getMilitaryRank1() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_RANK_1);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_RANK_1);
                }
            }
            if (battles <= 50 && achievements.getMilitaryRank2() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_RANK_2);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_RANK_2);
                }
            }
            if (battles <= 100 && achievements.getMilitaryRank3() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_RANK_3);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_RANK_3);
                }
            }
            // Tier four needs no upper bound here because the 500 cap above already limits it.
            if (achievements.getMilitaryRank4() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_RANK_4);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_RANK_4);
                }
            }
        }
    }

    /**
     * Same flow as countPlayerBattle for victories, but with no MissionsController notice here;
     * local grants still send their own notice.
     */
    public void countPlayerBattleWin() {
        countWins(achievements, achievements.getTotalVictories(), false);
        countWins(localAchievements, localAchievements.getTotalVictories(), true);
    }

    /**
     * Mirrors countBattles: the parameter shadows the field, counting stops at 500, and each tier
     * is applied while its flag is 0 and the count is within its size.
     */
    private void countWins(Achievements achievements, int wins, boolean isLocal) {
        if (wins < 500) {
            wins++;
            achievements.setTotalVictories(wins);

            if (wins <= 10 && achievements.getMilitaryWins1() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_WINS_1);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_WINS_1);
                }
            }
            if (wins <= 50 && achievements.getMilitaryWins2() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_WINS_2);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_WINS_2);
                }
            }
            if (wins <= 100 && achievements.getMilitaryWins3() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_WINS_3);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_WINS_3);
                }
            }
            if (achievements.getMilitaryWins4() == 0) {
                if (isLocal) {
                    applyLocalAchievement(AchievementType.MILITARY_WINS_4);
                } else {
                    applyGlobalAchievement(AchievementType.MILITARY_WINS_4);
                }
            }
        }
    }

    /**
     * Maps each type to the string resource holding its achievements-client id;
     * GameEngineController.getString turns that resource into the id passed to increment and
     * unlock.
     */
    public int getAchievementsId(AchievementType type){
        switch (type){
            case MILITARY_RANK_1:
                return R.string.achievement_military_rank_1_id;
            case MILITARY_RANK_2:
                return R.string.achievement_military_rank_2_id;
            case MILITARY_RANK_3:
                return R.string.achievement_military_rank_3_id;
            case MILITARY_RANK_4:
                return R.string.achievement_military_rank_4_id;
            case MILITARY_WINS_1:
                return R.string.achievement_military_wins_1_id;
            case MILITARY_WINS_2:
                return R.string.achievement_military_wins_2_id;
            case MILITARY_WINS_3:
                return R.string.achievement_military_wins_3_id;
            case MILITARY_WINS_4:
                return R.string.achievement_military_wins_4_id;
            case MILITARY_ANNEX_1:
                return R.string.achievement_military_annex_1_id;
            case MILITARY_ANNEX_2:
                return R.string.achievement_military_annex_2_id;
            case MILITARY_ANNEX_3:
                return R.string.achievement_military_annex_3_id;
            case MILITARY_INDEPENDENCE:
                return R.string.achievement_military_independence_id;
            case GOLD_INCOME_1:
                return R.string.achievement_gold_income_1_id;
            case GOLD_INCOME_2:
                return R.string.achievement_gold_income_2_id;
            case GOLD_INCOME_3:
                return R.string.achievement_gold_income_3_id;
            case GOLD_AMOUNT_1:
                return R.string.achievement_gold_amount_1_id;
            case GOLD_AMOUNT_2:
                return R.string.achievement_gold_amount_2_id;
            case GOLD_AMOUNT_3:
                return R.string.achievement_gold_amount_3_id;
            case HELP:
                return R.string.achievement_help_id;
            case MERCHANT:
                return R.string.achievement_merchant_id;
            case NONAGRESSION:
                return R.string.achievement_nonagression_id;
            case AMBASSADOR:
                return R.string.achievement_ambassador_id;
            case RELIGION:
                return R.string.achievement_religion_id;
            case LAWMAKER:
                return R.string.achievement_lawmaker_id;
            case DIPLOMAT:
                return R.string.achievement_diplomat_id;
            // Any type not listed above gets the first-win id.
            default:
                return R.string.achievement_military_first_win_id;
        }
    }

    /**
     * Returns the local record held by this controller, so changes made through it are seen here.
     * They are stored only when the controller next updates the local record.
     */
    public Achievements getLocalAchievements() {
        return localAchievements;
    }
}
