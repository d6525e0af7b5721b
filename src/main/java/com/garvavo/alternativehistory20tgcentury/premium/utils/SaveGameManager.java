/*
 * Saves and loads game state through the Play Games Services snapshots client, with
 * SaveSnapshotCoordinator holding each open until the named snapshot is closed. A save opens a new
 * time-named snapshot, writes the UTF-8 game string and its metadata, commits it, and reports
 * progress 33, 66 and 100. A load opens a snapshot by its metadata, reads the bytes for the
 * callback, then discards and closes it. That load races a cloud timer whose expiry reports
 * failure first. The maxMinuteLoadedTimer field carries that race across callbacks, which is why
 * load is an instance method while the save path is static.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.graphics.Bitmap;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.io.IOException;
import java.nio.charset.Charset;

public class SaveGameManager {

    /**
     * True once the timer has fired before the open finished; the late result then resets it to
     * false. Load calls made while it is true fail at once.
     */
    boolean maxMinuteLoadedTimer = false;

    public interface OnLoadResult {
        void onLoadSuccess(byte[] data);
        void onLoadFailure();
    }

    public interface OnSaveResult {
        void onSaveProgress(int progress);
        void onSaveSuccess();
        void onSaveFailure();
    }

    /**
     * Prefix plus Unix time in seconds, so saves made in different seconds get distinct snapshot
     * names.
     */
    private static String getLastSaveGameName() {
        return "KievanRusSave" + Long.toString(System.currentTimeMillis() / 1000);
    }

    /**
     * Only ApiException is logged. Three matched status codes get fixed messages, and any other
     * code logs its number and message; other exception types produce no log.
     */
    private static void handleException(Exception exception, String details) {
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            int status = apiException.getStatusCode();

            KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() exception instanceof ApiException Error: Snapshot not found Details: " + details);
            if (status == 26570) {
                KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() Error: Snapshot not found");
            } else if (status == 26572) {
                KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() Error: Snapshot contents unavailable");
            } else if (status == 26575) {
                KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() Error: Snapshot folder unavailable");
            } else {
                KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() Code: " + status + " Message: " + apiException.getMessage());
            }
        }
    }

    /**
     * Conflict resolution for when Snapshots are opened.
     *
     * Picks the snapshot of the conflict that has a unique name, preferring
     * the snapshot over the conflicting one.
     *
     * @return The snapshot that should be used, or null if none could be chosen.
     */
    private static Snapshot processOpenDataOrConflict(
            int requestCode,
            SnapshotsClient.DataOrConflict<Snapshot> result,
            int retryCount
    ) {
        if (!result.isConflict()) {
            // There was no conflict, return the result.
            return result.getData();
        }

        // There was a conflict.  Try resolving it.
        Snapshot snapshot = null;

        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        if (conflict != null) {
            Snapshot mSnapshot = conflict.getConflictingSnapshot();
            Snapshot resolvedSnapshot = conflict.getSnapshot();

            // The resolved snapshot wins whenever it has a unique name. The conflicting one is
            // used only when the resolved one has none, and null is returned when neither has one.
            if (resolvedSnapshot.getMetadata().getUniqueName() != null) {
                snapshot = resolvedSnapshot;
            } else if (mSnapshot.getMetadata().getUniqueName() != null) {
                snapshot = mSnapshot;
            }
        }

        return snapshot;
    }

    /**
     * Saves the game to a new snapshot named after the current time.
     */
    public static void save(SnapshotsClient snapshotsClient,
                            Bitmap coverImage,
                            final OnSaveResult resultCallback) {

        save(snapshotsClient, getLastSaveGameName(), coverImage, resultCallback);
    }

    /**
     * Opens the snapshot and performs the write operation for saving it,
     * reporting progress to the callback.
     */
    private static void save(final SnapshotsClient snapshotsClient,
                            final String filename,
                            final Bitmap coverImage,
                            final OnSaveResult resultCallback) {

        resultCallback.onSaveProgress(33);

        // Null metadata makes waitForClosedAndOpen open by the time-based filename.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = waitForClosedAndOpen(null, snapshotsClient, filename);

        task.addOnCompleteListener(task1 -> {
            resultCallback.onSaveProgress(66);
            if (task1.isSuccessful()) {
                SnapshotsClient.DataOrConflict<Snapshot> result = task1.getResult();
                final int REQUEST_SAVE_SNAPSHOT = 9004;
                final Snapshot snapshot = processOpenDataOrConflict(REQUEST_SAVE_SNAPSHOT, result, 0);

                if (snapshot == null) {
                    return;
                }

                String uniqueName = snapshot.getMetadata().getUniqueName();
                KievanLog.google("SaveGameManager -> save() Writing data to snapshot: " + uniqueName);

                // writeSnapshot commits and closes the snapshot, and its task drives the final
                // success or failure callback.
                Task<SnapshotMetadata> task3 = writeSnapshot(snapshot, snapshotsClient, coverImage);

                task3.addOnCompleteListener(task4 -> {
                    if (task4.isSuccessful()) {
                        resultCallback.onSaveProgress(100);
                        KievanLog.google("SaveGameManager -> save() Snapshot created!");
                        resultCallback.onSaveSuccess();
                    } else {
                        resultCallback.onSaveProgress(100);
                        handleException(task4.getException(), "ERROR WRITING SNAPSHOT");
                        resultCallback.onSaveFailure();
                    }
                });
            } else {
                // A failed open still moves progress to 100 before onSaveFailure.
                resultCallback.onSaveProgress(100);
                handleException(task1.getException(), "ERROR WRITING SNAPSHOT");
                resultCallback.onSaveFailure();
            }
        });
    }

    /**
     * Waits for the snapshot to be closed, then opens it by metadata or by name.
     */
    private static Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(
            SnapshotMetadata metadata,
            SnapshotsClient snapshotsClient,
            final String currentSaveName) {

        // Use metadata if it carries a unique name.
        final boolean useMetadata = metadata != null && metadata.getUniqueName() != null;

        if (useMetadata) {
            KievanLog.google("SaveGameManager -> waitForClosedAndOpen() Opening snapshot using metadata: " + metadata);
        } else {
            KievanLog.google("SaveGameManager -> waitForClosedAndOpen() Opening snapshot using currentSaveName: " + currentSaveName);
        }

        String snapshotName = useMetadata ? metadata.getUniqueName() : currentSaveName;

        // continueWithTask runs its continuation whether the wait succeeded or failed, so a failed
        // wait is only logged and the open is still attempted. Open failures are likewise logged
        // and then reach the caller's listeners.
        return SaveSnapshotCoordinator.getInstance()
                .waitForClosed(snapshotName)
                .addOnFailureListener(e -> handleException(e, "There was a problem waiting for the file to close!"))
                .continueWithTask(task -> {
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = useMetadata
                            ? SaveSnapshotCoordinator.getInstance().open(snapshotsClient, metadata)
                            : SaveSnapshotCoordinator.getInstance().open(snapshotsClient, snapshotName, true);

                    return openTask.addOnFailureListener(e -> handleException(e, useMetadata ? "Error opening metadata" : "Error opening file"
                    ));
                });
    }

    /**
     * Writes the game data with a cover image and description, then commits
     * and closes the snapshot.
     *
     * @return A {@link Task} that when complete will have written the snapshot.
     */
    private static Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot,
                                                        SnapshotsClient snapshotsClient,
                                                        Bitmap coverImage) {

        // Set the data payload for the snapshot.
        String data = GameEngineController.getInstance().saveGameToCloud();
        // The game state string from saveGameToCloud is stored as UTF-8 bytes, and these are the
        // bytes load later passes to onLoadSuccess.
        snapshot.getSnapshotContents().writeBytes(data.getBytes(Charset.forName("UTF-8")));

        KievanLog.google("GoogleCloudSave SaveGameManager -> writeSnapshot() writing Snapshot...");
        if (coverImage == null) {
            // Without a cover image, the player's country emblem is used.
            coverImage = EmblemFactory.ourInstance().getEmblemById(PlayerCountry.getInstance().getId());
        }

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(CalendarController.getInstance().getCurrentDateString() + " " + PlayerCountry.getInstance().getResByNameCountry())
                .build();

        return SaveSnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);
    }

    /**
     * metadata must be non-null, because its unique name is read before opening.
     */
    public void load(final SnapshotsClient snapshotsClient,
                            SnapshotMetadata metadata,
                            final OnLoadResult resultCallback) {

        // A timed-out load whose result has not yet arrived blocks new loads until that result
        // clears the flag.
        if (snapshotsClient == null || maxMinuteLoadedTimer) {
            resultCallback.onLoadFailure();
            return;
        }

        // If this fires first, it marks the load as timed out and reports failure; if it fires
        // while the flag is already set, it clears the flag instead.
        TimerController.getInstance().startCloudMinute(() -> {
            if (!maxMinuteLoadedTimer) {
                maxMinuteLoadedTimer = true;
                KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() exception instanceof ApiException Error: Snapshot not found Details: There was a problem loading more 1 minute");
                resultCallback.onLoadFailure();
            } else {
                maxMinuteLoadedTimer = false;
            }
        });

        final String filename = metadata.getUniqueName();

        // Load the game data from the Snapshot
        waitForClosedAndOpen(metadata, snapshotsClient, filename)
                .addOnSuccessListener(result -> {
                    // The open finished before the timer, so cancelling the timer stops it from
                    // also reporting failure.
                    if (!maxMinuteLoadedTimer) {
                        TimerController.getInstance().cancelCloudMinute();
                        Snapshot snapshot = processOpenDataOrConflict(Constants.RC_LOAD_SNAPSHOT, result, 0);

                        // With no usable snapshot from the conflict, clicks are re-enabled and
                        // neither callback is made.
                        if (snapshot == null) {
                            KievanLog.google("GoogleCloudSave SaveGameManager -> load() Conflict was not resolved automatically, waiting for user to resolve.");
                            GameEngineController.enableClicks();
                        } else {
                            try {
                                snapshot.getMetadata().getUniqueName();
                                // readFully returns the whole contents; a read error is only
                                // logged.
                                byte[] data = snapshot.getSnapshotContents().readFully();
                                resultCallback.onLoadSuccess(data);
                            } catch (IOException e) {
                                KievanLog.google("GoogleCloudSave SaveGameManager -> load() Error while reading Snapshot." + e);
                            }

                            KievanLog.google("GoogleCloudSave SaveGameManager -> load() Snapshot loaded.");

                            // Each snapshot read here is then discarded and closed, which frees
                            // the name for the next open; a failure at this step reports
                            // onLoadFailure.
                            SaveSnapshotCoordinator.getInstance()
                                    .discardAndClose(snapshotsClient, snapshot)
                                    .addOnFailureListener(e -> {
                                        handleException(e, "There was a problem discarding the snapshot!");
                                        resultCallback.onLoadFailure();
                                    });
                        }
                    } else {
                        // The result arrived after the timeout had already reported failure, so
                        // the flag is cleared and the snapshot is closed without being read.
                        maxMinuteLoadedTimer = false;
                        Snapshot lateSnapshot = processOpenDataOrConflict(Constants.RC_LOAD_SNAPSHOT, result, 0);
                        if (lateSnapshot != null) {
                            SaveSnapshotCoordinator.getInstance()
                                    .discardAndClose(snapshotsClient, lateSnapshot)
                                    .addOnFailureListener(e -> handleException(e, "There was a problem discarding the snapshot!"));
                        }
                    }
                }).addOnFailureListener(exception -> {
                    // Same timer rule as on success: failure is reported here only if the timeout
                    // has not already done so.
                    if (!maxMinuteLoadedTimer) {
                        TimerController.getInstance().cancelCloudMinute();
                        handleException(exception, "There was a problem Failure waitForClosedAndOpen!");
                        resultCallback.onLoadFailure();
                    } else {
                        maxMinuteLoadedTimer = false;
                    }
                }).addOnCanceledListener(() -> {
                    if (!maxMinuteLoadedTimer) {
                        TimerController.getInstance().cancelCloudMinute();
                        KievanLog.google("GoogleCloudSave SaveGameManager -> handleException() exception instanceof ApiException Error: Snapshot not found Details: There was a problem Canceled waitForClosedAndOpen!");
                        resultCallback.onLoadFailure();
                    } else {
                        maxMinuteLoadedTimer = false;
                    }
                });
    }
}
