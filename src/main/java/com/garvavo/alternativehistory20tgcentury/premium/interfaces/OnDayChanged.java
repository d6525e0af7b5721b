package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import java.util.Date;

/**
 * Implement this interface in a fragment if you need update fragment every 1 day
 */
public interface OnDayChanged {

    /**
     * Receives the new in-game date once per game day.
     */
    void onDayChanged(Date date);

}
