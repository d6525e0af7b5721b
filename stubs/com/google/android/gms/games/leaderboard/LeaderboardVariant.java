/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games.leaderboard;

/**
 * One time span and collection of a leaderboard, with the player's place in it.
 */
public interface LeaderboardVariant {

    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;

    int getCollection();

    int getTimeSpan();

    long getPlayerRank();

    boolean hasPlayerInfo();

    long getRawPlayerScore();

    long getNumScores();
}
