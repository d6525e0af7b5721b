/*
 * Game loading callbacks for completion, progress changes and added progress parts.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface RestartLoadingListener {

    void gameLoaded();

    void onLoadingProgressChanged(int progress);

    void addProgress(int part);
}
