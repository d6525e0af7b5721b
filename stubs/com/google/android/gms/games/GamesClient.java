/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games;

import android.view.View;

/**
 * Where the service's popups show; with no signed-in player it shows none.
 */
public class GamesClient {

    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
