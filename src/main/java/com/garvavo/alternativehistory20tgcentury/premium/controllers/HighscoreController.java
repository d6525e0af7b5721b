/*
 * Keeps the player's leaderboard ranks per HighscoreType, in memory and through
 * HighscoreRepository, and refreshes them from Google Play Games leaderboards. loadAllLeaderboards
 * starts eight asynchronous requests guarded by isLoading, and each callback stores any changed
 * rank. Only the final request clears isLoading and notifies the registered listener. The class
 * also ranks the player locally against the other countries by army, income or population. Each of
 * those lists is built from CountriesController plus PlayerCountry and sorted in descending order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.HighscoreRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.OnHighscoreLoadedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighscoreController {

    /**
     * Created lazily on first getInstance(); reset() clears it, so the next call loads ranks from
     * the repository again.
     */
    private static HighscoreController ourInstance;
    /**
     * Rank per type, where -1 means no rank is known yet.
     */
    private Map<HighscoreType, Integer> highscoreList;
    /**
     * Set while a batch of leaderboard requests is in flight, so repeated loadAllLeaderboards
     * calls are ignored until it is cleared.
     */
    private boolean isLoading;
    private OnHighscoreLoadedListener listener;

    /**
     * When the repository has nothing stored, every type starts at -1, and that default map is
     * saved straight away.
     */
    private HighscoreController() {
        HighscoreRepository repository = new HighscoreRepository();
        highscoreList = repository.loadAll();
        if (highscoreList == null) {
            highscoreList = new HashMap<>();
            fillEmptyScore();
            repository.saveAll(highscoreList);
        }
    }

    /**
     * Adds -1 only for missing types, so any rank already present is kept.
     */
    private void fillEmptyScore() {
        for (HighscoreType type : HighscoreType.values()) {
            if (!highscoreList.containsKey(type)) {
                highscoreList.put(type, -1);
            }
        }
    }

    /**
     * The local rank is the 1-based position of the player in the descending list. Example: the
     * player's id at index 2 gives rank 3; if the id is not found, the result is 0.
     */
    private int getArmyHighscore() {
        int playerRating = 0;
        List<Pair<Integer, Long>> list = getArmyRatingList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).first == PlayerCountry.getInstance().getId()) {
                playerRating = i + 1;
                break;
            }
        }
        return playerRating;
    }

    private int getIncomeHighscore() {
        int playerRating = 0;
        List<Pair<Integer, Long>> list = getIncomeRatingList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).first == PlayerCountry.getInstance().getId()) {
                playerRating = i + 1;
                break;
            }
        }
        return playerRating;
    }

    public static HighscoreController getInstance() {
        if (ourInstance == null) {
            ourInstance = new HighscoreController();
        }
        return ourInstance;
    }

    private int getPopulationHighscore() {
        int playerRating = 0;
        List<Pair<Integer, Long>> list = getPopulationRatingList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).first == PlayerCountry.getInstance().getId()) {
                playerRating = i + 1;
                break;
            }
        }
        return playerRating;
    }

    /**
     * The daily types map to the daily time span; every other type uses all time.
     */
    private int getTimeSpan(HighscoreType type) {
        switch (type) {
            case ARMY_24H:
            case INCOME_24H:
            case PRODUCTION_24H:
            case POPULATION_24H:
                return LeaderboardVariant.TIME_SPAN_DAILY;
            default:
                return LeaderboardVariant.TIME_SPAN_ALL_TIME;
        }
    }

    /**
     * Runs asynchronously and updates ranks from the completion callback. Only the call with
     * lastLoad true clears isLoading or notifies the listener, and it clears isLoading on each
     * failure path too.
     */
    private void loadLeaderboardRank(HighscoreType type, boolean lastLoad) {
        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient == null) {
            if(lastLoad) isLoading = false;
            return;
        }

        // The cached rank is read before the request so the callback can tell whether it changed.
        int oldRank = getHighscoreRankByType(type);
        // Requests at most one public score centred on the player, and true forces a reload
        // instead of cached data.
        leaderboardsClient.loadPlayerCenteredScores(
                getLeaderBoardIdByType(type),
                getTimeSpan(type),
                LeaderboardVariant.COLLECTION_PUBLIC,
                1, true
        ).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Get the result from the task.
                AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                if (result != null) {
                    // Read the score information into a LeaderboardScore
                    LeaderboardScore score;
                    if (result.get().getScores().getCount() > 0) {
                        // If we have a score
                        score = result.get().getScores().get(0);
                    } else score = null;

                    // Read the variant information into a LeaderBoardVariant
                    LeaderboardVariant variant = null;
                    // Picks the variant whose public collection and time span match this request.
                    for (LeaderboardVariant v : result.get().getLeaderboard().getVariants()) {
                        if (v.getCollection() == LeaderboardVariant.COLLECTION_PUBLIC
                                && v.getTimeSpan() == getTimeSpan(type)) {
                            // Found our leaderboard variant
                            variant = v;
                            break;
                        }
                    }
                    if(variant == null){ // If we cannot find our variant...
                        if(lastLoad) isLoading = false;
                        KievanLog.google("HighscoreController -> An error occurred while getting variant. Variant is null.");
                        return;
                    }
                    // When the variant has no player info or a rank of -1, the entry's rank is
                    // used if the entry exists with a positive raw score and rank. Otherwise the
                    // total score count is used, which places the player last. Example: no player
                    // info and no score with 3400 scores gives 3400.
                    int newRank = (int) variant.getPlayerRank();
                    if (!variant.hasPlayerInfo() || newRank == -1) {
                        newRank = (int) (score != null && variant.getRawPlayerScore() > 0L && score.getRank() > 0L
                                ? score.getRank() : variant.getNumScores());
                    }

                    // The repository is written only when the rank actually changed.
                    if (oldRank != newRank) {
                        setHighscoreByType(type, newRank);
                        HighscoreRepository repository = new HighscoreRepository();
                        repository.update(type, newRank);
                    }

                    // The listener fires before isLoading is cleared, so a listener calling
                    // loadAllLeaderboards is ignored.
                    if (lastLoad && listener != null) listener.highscoreLoaded();

                    if(lastLoad) isLoading = false;

                    result.get().release(); // Release the buffer so its data can be collected
                    KievanLog.google("HighscoreController -> Leaderboard loaded. Player rank - " + newRank);
                } else {
                    if(lastLoad) isLoading = false;
                    KievanLog.google("HighscoreController -> An error occurred while getting task result. Result is null.");
                }
            } else {
                if(lastLoad) isLoading = false;
                KievanLog.google("HighscoreController -> An error occurred while querying Leaderboard. Query failed with an exception: " + task.getException());
            }
        });
    }

    /**
     * Each entry is a country id with its military potential divided by ten. The player is
     * appended last, so on equal values the stable sort keeps other countries ahead of the player.
     */
    public List<Pair<Integer, Long>> getArmyRatingList() {
        List<Pair<Integer, Long>> list = new ArrayList<>();

        List<Country> countryNonSort = CountriesController.getInstance().getCountryNonSort();
        for (int i = 0; i < countryNonSort.size(); i++) {
            list.add(new Pair<>(countryNonSort.get(i).getId(), countryNonSort.get(i).getMilitaryTotalPotential().divide(BigInteger.TEN).longValue()));
        }
        list.add(new Pair<>(PlayerCountry.getInstance().getId(), PlayerCountry.getInstance().getMilitaryTotalPotential().divide(BigInteger.TEN).longValue()));

        Collections.sort(list, (lhs, rhs) -> rhs.second.compareTo(lhs.second));
        return list;
    }

    public Map<HighscoreType, Integer> getHighscoreList() {
        return highscoreList;
    }

    /**
     * A type with no entry returns -1, the same value as an unknown rank.
     */
    public int getHighscoreRankByType(HighscoreType type) {
        for (Map.Entry<HighscoreType, Integer> entry : highscoreList.entrySet()) {
            if (entry.getKey().equals(type)) {
                return entry.getValue();
            }
        }
        return -1;
    }

    /**
     * The stored value is formatted by NumberHelp, and a type with no entry yields "-".
     */
    public String getHighscoreRankStringByType(HighscoreType type) {
        for (Map.Entry<HighscoreType, Integer> entry : highscoreList.entrySet()) {
            if (entry.getKey().equals(type)) {
                return NumberHelp.get(entry.getValue());
            }
        }
        return "-";
    }

    /**
     * A non-player income is its base value from CountryConstants.incomes, grown by 0.2% of that
     * base per day passed. Example: base 100 after 250 days gives 100 + 100*250*0.002 = 150. The
     * player uses its actual budget growth instead.
     */
    public List<Pair<Integer, Long>> getIncomeRatingList() {
        List<Pair<Integer, Long>> list = new ArrayList<>();

        List<Country> countryNonSort = CountriesController.getInstance().getCountryNonSort();
        final int daysPassed = CalendarController.getInstance().getDaysPassed();
        for (int i = 0; i < countryNonSort.size(); i++) {
            final short income = CountryConstants.incomes[countryNonSort.get(i).getId()];
            double growthA = (double) income + (((double) income * (double) daysPassed) * 0.002);

            list.add(new Pair<>(countryNonSort.get(i).getId(), (long) growthA));
        }
        list.add(new Pair<>(PlayerCountry.getInstance().getId(), PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue()));

        Collections.sort(list, (lhs, rhs) -> rhs.second.compareTo(lhs.second));
        return list;
    }

    /**
     * The daily and all-time types share one leaderboard id, and getTimeSpan tells them apart; an
     * unmatched type returns an empty id.
     */
    public String getLeaderBoardIdByType(HighscoreType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            case ARMY:
            case ARMY_24H:
                return context.getString(R.string.leaderboards_army_id);
            case INCOME:
            case INCOME_24H:
                return context.getString(R.string.leaderboards_income_id);
            case POPULATION:
            case POPULATION_24H:
                return context.getString(R.string.leaderboards_population_id);
            case PRODUCTION:
            case PRODUCTION_24H:
                return context.getString(R.string.leaderboards_production_id);
            default:
                return "";
        }
    }

    /**
     * Only ARMY, INCOME and POPULATION are ranked locally; every other type yields "0".
     */
    public String getLocalHighscore(HighscoreType type) {
        int place = 0;
        switch (type) {
            case ARMY:
                place = getArmyHighscore();
                break;
            case INCOME:
                place = getIncomeHighscore();
                break;
            case POPULATION:
                place = getPopulationHighscore();
                break;
        }
        return String.valueOf(place);
    }

    /**
     * The player's population is appended after the other countries and then sorted with them in
     * descending order.
     */
    public List<Pair<Integer, Long>> getPopulationRatingList() {
        List<Pair<Integer, Long>> list = new ArrayList<>();

        List<Country> countryNonSort = CountriesController.getInstance().getCountryNonSort();
        for (int i = 0; i < countryNonSort.size(); i++) {
            list.add(new Pair<>(countryNonSort.get(i).getId(), countryNonSort.get(i).getMainResources().getPopulation().longValue()));
        }
        list.add(new Pair<>(PlayerCountry.getInstance().getId(), PlayerCountry.getInstance().getMainResources().getPopulation().longValue()));

        Collections.sort(list, (lhs, rhs) -> rhs.second.compareTo(lhs.second));
        return list;
    }

    /**
     * False as soon as any type from HighscoreType.getTypes(all) is missing or still -1.
     */
    public boolean isAllScoreCached(boolean all) {
        for (HighscoreType type : HighscoreType.getTypes(all)) {
            if (!highscoreList.containsKey(type)) {
                return false;
            }
            if (highscoreList.get(type) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each request is only started here; results arrive later through the callbacks. POPULATION is
     * requested last with lastLoad true, so its outcome ends the batch. Without a leaderboards
     * client, every call returns at once and the last one clears isLoading.
     */
    public void loadAllLeaderboards() {
        if(isLoading){ // If data loading is still under progress, no need in repeated calls
            return;
        }
        if(!GameEngineController.isNetworkAvailable()) return; // No network, no operation
        isLoading = true;
        loadLeaderboardRank(HighscoreType.ARMY_24H, false);
        loadLeaderboardRank(HighscoreType.INCOME_24H, false);
        loadLeaderboardRank(HighscoreType.PRODUCTION_24H, false);
        loadLeaderboardRank(HighscoreType.POPULATION_24H, false);
        loadLeaderboardRank(HighscoreType.ARMY, false);
        loadLeaderboardRank(HighscoreType.INCOME, false);
        loadLeaderboardRank(HighscoreType.PRODUCTION, false);
        loadLeaderboardRank(HighscoreType.POPULATION, true);
    }

    public void removeHighscoreListener() {
        listener = null;
    }

    /**
     * Code still holding the old instance keeps using it, because only the static reference is
     * dropped.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Changes memory only; persisting the value is left to the caller, as loadLeaderboardRank
     * does.
     */
    public void setHighscoreByType(HighscoreType type, int value) {
        highscoreList.put(type, value);
    }

    /**
     * Only one listener is held, and setting a new one replaces the previous one.
     */
    public void setHighscoreListener(OnHighscoreLoadedListener listener) {
        this.listener = listener;
    }

}
