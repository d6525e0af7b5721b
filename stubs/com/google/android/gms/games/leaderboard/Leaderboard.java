/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

/**
 * One leaderboard and its variants.
 */
public interface Leaderboard {

    ArrayList<LeaderboardVariant> getVariants();
}
