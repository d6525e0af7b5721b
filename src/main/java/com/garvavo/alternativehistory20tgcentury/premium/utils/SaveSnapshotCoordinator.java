/*
 * Wraps the SnapshotsClient calls so the coordinator knows which snapshot names are open: open
 * marks a name before asking the client, a failed open or any finished commit or discard clears
 * it, and clearing completes every task handed out by waitForClosed for that name. The map is the
 * only shared state and every read or write of it goes through the synchronized methods, so calls
 * made from the client's completion listeners and from callers do not interleave.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the snapshots that are open, so a snapshot is opened again only once it has been
 * closed: waitForClosed gives a task that completes when the named snapshot is no longer open.
 */
public class SaveSnapshotCoordinator {

    private static final SaveSnapshotCoordinator ourInstance = new SaveSnapshotCoordinator();

    /**
     * Open snapshot names, each with the tasks that wait for it to close.
     */
    private final Map<String, List<TaskCompletionSource<Void>>> openSnapshots = new HashMap<>();

    /**
     * One shared instance created with the class, so every caller sees the same set of open names.
     */
    public static SaveSnapshotCoordinator getInstance() {
        return ourInstance;
    }

    public synchronized Task<Void> waitForClosed(String snapshotName) {
        List<TaskCompletionSource<Void>> waiting = openSnapshots.get(snapshotName);
        if (waiting == null) {
            // A name that is not open gets an already completed task, so work chained on it runs
            // without waiting.
            return Tasks.forResult(null);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        waiting.add(source);
        return source.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient,
                                                                  SnapshotMetadata metadata) {
        String snapshotName = metadata.getUniqueName();
        // Marked before the client call starts, so a waitForClosed that runs while the open is
        // still in progress already waits.
        setOpen(snapshotName);
        return closeOnFailure(snapshotName, snapshotsClient.open(metadata));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient,
                                                                  String snapshotName,
                                                                  boolean createIfNotFound) {
        setOpen(snapshotName);
        return closeOnFailure(snapshotName, snapshotsClient.open(snapshotName, createIfNotFound));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot,
                                                 SnapshotMetadataChange metadataChange) {
        String snapshotName = snapshot.getMetadata().getUniqueName();
        // addOnCompleteListener fires on success and on failure alike, so the name is cleared even
        // when the commit fails; the task returned is the client's own.
        return snapshotsClient.commitAndClose(snapshot, metadataChange)
                .addOnCompleteListener(task -> setClosed(snapshotName));
    }

    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        String snapshotName = snapshot.getMetadata().getUniqueName();
        return snapshotsClient.discardAndClose(snapshot)
                .addOnCompleteListener(task -> setClosed(snapshotName));
    }

    /**
     * A snapshot that could not be opened is not open.
     */
    private <T> Task<T> closeOnFailure(String snapshotName, Task<T> openTask) {
        return openTask.addOnFailureListener(e -> setClosed(snapshotName));
    }

    private synchronized void setOpen(String snapshotName) {
        // Opening a name that is already open keeps its list, so tasks already waiting on it stay
        // queued.
        if (!openSnapshots.containsKey(snapshotName)) {
            openSnapshots.put(snapshotName, new ArrayList<>());
        }
    }

    private synchronized void setClosed(String snapshotName) {
        List<TaskCompletionSource<Void>> waiting = openSnapshots.remove(snapshotName);
        if (waiting != null) {
            for (TaskCompletionSource<Void> source : waiting) {
                // trySetResult, unlike setResult, does not throw on a source that has already
                // completed.
                source.trySetResult(null);
            }
        }
    }
}
