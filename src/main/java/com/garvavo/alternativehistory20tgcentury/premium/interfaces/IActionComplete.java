package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

/**
 * Implement in fragments for queue's update
 */
public interface IActionComplete {

    /**
     * Receives the queue type whose action finished.
     */
    void actionComplete(int type);

}
