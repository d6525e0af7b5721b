/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/**
 * The saved games of the player.
 */
public class SnapshotsClient {

    SnapshotsClient() {
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        return Games.notSignedIn();
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return Games.notSignedIn();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return Games.notSignedIn();
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return Games.notSignedIn();
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Games.notSignedIn();
    }

    /**
     * An opened snapshot, or the conflict between two versions of it.
     */
    public interface DataOrConflict<T> {

        boolean isConflict();

        T getData();

        SnapshotConflict getConflict();
    }

    /**
     * Two versions of one snapshot that disagree.
     */
    public interface SnapshotConflict {

        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();
    }
}
