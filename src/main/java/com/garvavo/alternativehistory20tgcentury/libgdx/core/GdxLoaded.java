/*
 * Loads all pixmaps with the Android context passed to the constructor when libGDX calls create.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import android.content.Context;

public class GdxLoaded extends GdxBase {

    Context context;

    public GdxLoaded(Context context) {
        this.context = context;
    }

    @Override
    public void create() {
        loadAllPixmap(context);
    }

}
