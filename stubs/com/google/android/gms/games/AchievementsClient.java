/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Achievements of the player. Unlocks and increments are sent without an answer, as the service
 * does, and are lost with no signed-in player.
 */
public class AchievementsClient {

    AchievementsClient() {
    }

    public void increment(String id, int numSteps) {
    }

    public void unlock(String id) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.notSignedIn();
    }
}
