/*
 * Stand-in for the retired Drive API (com.google.android.gms:play-services-drive), which no
 * registry here serves. The app only asks sign-in for its app-folder scope, which the served
 * play-services-basement names.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

/**
 * The Drive scopes that sign-in asks for.
 */
public final class Drive {

    public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);

    private Drive() {
    }
}
