/*
 * Loading callbacks: an integer progress report and a separate data-loaded notification.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public  interface LoadingProgressUpdated {
    void loadingProgress(int progress);

    void dataLoaded();
}
