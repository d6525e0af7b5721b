/*
 * Keeps emblem bitmaps in memory, keyed by integer id, behind a lazily created single shared
 * instance. dispose empties the map and drops that instance, so the next ourInstance call starts
 * with an empty store.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import android.graphics.Bitmap;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

public class EmblemFactory implements Disposable {

    private static EmblemFactory emblemFactory;

    private Map<Integer, Bitmap> emblems;

    private EmblemFactory() {
        this.emblems = new HashMap<>();
    }

    public static EmblemFactory ourInstance() {
        if (emblemFactory == null) {
            emblemFactory = new EmblemFactory();
        }
        return emblemFactory;
    }

    /**
     * A repeated id replaces the bitmap stored earlier.
     */
    public void addEmblem(int id, Bitmap bitmap) {
        emblems.put(id, bitmap);
    }

    @Override
    public void dispose() {
        emblems.clear();
        emblemFactory = null;
    }

    /**
     * Returns null for an id that was never added or that was cleared by dispose.
     */
    public Bitmap getEmblemById(int id) {
        return emblems.get(id);
    }
}
