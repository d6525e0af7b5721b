/*
 * No-argument callback contract for reacting to sign-in state changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface SignInUpdated {
    void signInUpdated();
}
