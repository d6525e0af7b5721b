/*
 * Single no-argument callback run when the user confirms the positive choice.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface ConfirmPositive {

    void onPositive();
}
