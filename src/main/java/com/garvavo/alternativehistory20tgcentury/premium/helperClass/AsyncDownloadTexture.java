/*
 * Downloads one enemy country's textures on an AsyncTask worker thread, passing the stored country
 * id to Map3DConstants to pick the map type and to TextureFactory along with that type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import android.os.AsyncTask;

import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

public class AsyncDownloadTexture extends AsyncTask<Void, Void, Void> {

    private int enemyId;

    public AsyncDownloadTexture(int id) {
        this.enemyId = id;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TextureFactory.ourInstance().downloadTexture(Map3DConstants.getMapTypeByCountryId(enemyId), enemyId);
        return null;
    }
}
