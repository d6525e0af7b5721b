/*
 * Reports map loading progress as an integer, then signals completion.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface MapLoadingListener {

    void onMapLoaded();

    void onLoadingProgressChanged(int progress);
}
