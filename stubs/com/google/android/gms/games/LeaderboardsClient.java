/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

/**
 * The leaderboards of the game.
 */
public class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(
            String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return Games.notSignedIn();
    }

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        return Games.notSignedIn();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return Games.notSignedIn();
    }

    /**
     * The scores around the player and the leaderboard they belong to.
     */
    public interface LeaderboardScores {

        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();

        void release();
    }
}
