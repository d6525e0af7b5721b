/*
 * Stand-in for Play Games Services v1 (com.google.android.gms:play-services-games), which no
 * registry here serves. Only the members the app calls. No player can sign in to it, so every call
 * that reaches the service fails with "Not signed in" (status 4), and the app takes its own
 * not-signed-in paths.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * The cover image and description to store with a saved game.
 */
public class SnapshotMetadataChange {

    private Bitmap coverImage;
    private String description;

    /**
     * Builds a SnapshotMetadataChange.
     */
    public static class Builder {

        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setCoverImage(Bitmap coverImage) {
            change.coverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        /**
         * Returns the builder's own object, so later setters alter it; Play Games builds a fresh
         * one.
         */
        public SnapshotMetadataChange build() {
            return change;
        }
    }
}
