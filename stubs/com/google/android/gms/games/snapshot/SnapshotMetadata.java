/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

/**
 * The description of a saved game, handed back by the saved-games picker.
 */
public interface SnapshotMetadata extends Parcelable {

    String getUniqueName();
}
