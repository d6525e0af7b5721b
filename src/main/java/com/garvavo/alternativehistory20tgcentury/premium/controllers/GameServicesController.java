/*
 * Holds the Google Play Games state shared across the app: the signed-in flag, the signed-in
 * account, and the achievements and leaderboards clients. The account and both clients stay null
 * until their setters are called. HighscoreController reads the leaderboards client from here.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class GameServicesController {

    /**
     * Created eagerly, and the constructor does no work.
     */
    private static final GameServicesController ourInstance = new GameServicesController();

    private AchievementsClient achievementsClient;
    private GoogleSignInAccount googleSignInAccount;
    private LeaderboardsClient leaderboardsClient;

    /**
     * Cached result of the last checkIfSignedIn call or setSignedIn call; isSignedIn returns it
     * without querying Google Sign-In again.
     */
    private boolean signedIn;

    public static GameServicesController getInstance() {
        return ourInstance;
    }

    /**
     * Signed in means Google Sign-In has a last signed-in account for this context; the result is
     * also stored in signedIn.
     */
    public boolean checkIfSignedIn(Context context) {
        signedIn = GoogleSignIn.getLastSignedInAccount(context) != null;
        return signedIn;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    /**
     * Logs when the account is null but still returns it, so callers must handle null themselves.
     */
    public GoogleSignInAccount getGoogleSignInAccount() {
        if (googleSignInAccount == null) {
            KievanLog.main("GameServicesController -> getGoogleSignInAccount() ERROR googleSignInAccount is NULL!");
        }
        return googleSignInAccount;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboardsClient;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setAchievementsClient(AchievementsClient achievementsClient) {
        this.achievementsClient = achievementsClient;
    }

    public void setGoogleSignInAccount(GoogleSignInAccount googleSignInAccount) {
        this.googleSignInAccount = googleSignInAccount;
    }

    public void setLeaderboardsClient(LeaderboardsClient leaderboardsClient) {
        this.leaderboardsClient = leaderboardsClient;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

}
