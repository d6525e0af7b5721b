/*
 * Single no-argument callback fired once an initialization step is complete.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface BulletInitComplete {
    void completed();
}
