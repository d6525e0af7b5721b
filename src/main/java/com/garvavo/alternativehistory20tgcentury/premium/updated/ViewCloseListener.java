/*
 * No-argument callback contract invoked when a highlight view closes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface ViewCloseListener {

    void onHighlightViewClosed();
}
