/*
 * A lazily created singleton that routes saves and loads of the game to SaveGameManager. Saves go
 * through the static SaveGameManager.save, while loads go through one instance kept for the
 * singleton's whole life. getInstance is synchronized, so concurrent first calls still end up
 * sharing a single object.
 */
package com.garvavo.alternativehistory20tgcentury.premium.services;

import android.graphics.Bitmap;

import com.garvavo.alternativehistory20tgcentury.premium.utils.SaveGameManager;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

/**
 * Saves the game to and loads it from Play Games saved games, through SaveGameManager.
 */
public class GoogleCloudSave {

    private static GoogleCloudSave ourInstance;

    /**
     * One manager for every load, so its one-minute timeout flag holds across loads.
     */
    private final SaveGameManager saveGameManager = new SaveGameManager();

    public static synchronized GoogleCloudSave getInstance() {
        if (ourInstance == null) {
            ourInstance = new GoogleCloudSave();
        }
        return ourInstance;
    }

    public void save(SnapshotsClient snapshotsClient, Bitmap coverImage, SaveGameManager.OnSaveResult resultCallback) {
        // The outcome arrives through resultCallback rather than as a return value.
        SaveGameManager.save(snapshotsClient, coverImage, resultCallback);
    }

    public void load(SnapshotsClient snapshotsClient, SnapshotMetadata metadata, SaveGameManager.OnLoadResult resultCallback) {
        // Uses the kept instance, unlike save, so any state it holds carries over between loads.
        saveGameManager.load(snapshotsClient, metadata, resultCallback);
    }
}
