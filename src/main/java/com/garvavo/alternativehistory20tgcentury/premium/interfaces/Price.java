package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

/**
 * Anything that has an in-game price; the default is zero.
 */
public interface Price {

    /**
     * @return price inside game
     */
    default int getPrice(){return 0;}
}
