/*
 * Loads each font file from the assets at most once and hands out the same Typeface for every
 * later request of that path.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets once per path and kept for the life of the process.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * Synchronized so two threads asking for a new path do not both load it; the context is only
     * used on the first request for a path.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fontCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
