/*
 * Builds the in-game main menu dialog, which pauses the game calendar and blocks engine clicks
 * while open, then sends each button to an activity, a web or app link, a host callback or a
 * Google Play Games action. A single shared click listener dispatches on the view id. The host
 * activity receives the game-changing actions through the two listener interfaces, which are
 * captured in onAttach. Two flags, resumedGame and notEnabledClick, record whether a click has
 * already resumed the game or taken over click re-enabling, so that onDestroy does not undo that
 * work.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.AuthorsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ContactUsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.HelpActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.UserSettingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.SignInUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class UserSettingsDialog extends BaseCloseableDialog implements SignInUpdated {

    /**
     * Package name looked up in getFacebookPageURL to decide whether the installed app can open a
     * deep link instead of the web page.
     */
    public static final String FACEBOOK_APP_PACKAGE_ID = "com.facebook.katana";
    public static String FACEBOOK_PAGE_ID = "SamplePage";

    private UserMenuClickListener mListener;
    private GooglePlayServicesListener mPlayServicesListener;
    /**
     * Set when a Play Games screen was launched, because those paths already call resumeGame;
     * onDestroy then skips its own resume and the highlight-closed notification.
     */
    private boolean resumedGame;
    private SignInButton signInButton;

    /**
     * Implemented by the host activity, which onAttach casts to this type; each method opens a
     * Play Games screen or starts sign-in on the dialog's behalf.
     */
    public interface GooglePlayServicesListener {
        void showAchievementsFromMenu();
        void showLeaderBoardsFromMenu();
        void showCloudSaveFromMenu();
        void startSignInFromMenu();
    }

    /**
     * Implemented by the host activity; both methods receive the calendar's last speed so the
     * follow-up dialog can carry the game speed forward.
     */
    public interface UserMenuClickListener {
        void showChangeCountryDialog(int speedGame);
        void showRestartGameDialog(int lastSpeedId);
    }

    /**
     * When true, onDestroy does not call enableClicks, leaving re-enabling to whichever path set
     * it (cloud save posts its own re-enable after 1000 ms).
     */
    boolean notEnabledClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        KievanLog.user("UserSettingsDialog -> onCreateView()");

        // A null view from the base class means the dialog cannot be shown, so it dismisses itself
        // immediately and returns null.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_77,
                R.layout.dialog_user_settings, true);
        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // Pausing the calendar and disabling engine clicks here is paired with onDestroy, which
        // resumes and re-enables unless a click path already took over that step.
        CalendarController.getInstance().stopGame();
        GameEngineController.disableClicks();

        OpenSansButton newGameButton = view.findViewById(R.id.newGame);
        OpenSansButton changeCountryButton = view.findViewById(R.id.changeCountry);
        OpenSansButton contactUsButton = view.findViewById(R.id.contactUs);
        OpenSansButton moreGamesButton = view.findViewById(R.id.moreGames);
        OpenSansButton informationGamesButton = view.findViewById(R.id.informationGames);

        ImageView facebookAddress = view.findViewById(R.id.gameFacebookAddress);
        ImageView vkonkakteAddress = view.findViewById(R.id.gameVKAddress);
        ImageView cloudOption = view.findViewById(R.id.cloudOption);
        ImageView leaderboardsOption = view.findViewById(R.id.leaderboardsOption);
        ImageView achievementsOption = view.findViewById(R.id.achievementsOption);
        ImageView instagramAddress = view.findViewById(R.id.gameInstagramAddress);
        ImageView settingsOption = view.findViewById(R.id.settingsOption);
        ImageView authorsOption = view.findViewById(R.id.authorsOption);

        newGameButton.setOnClickListener(listener);
        informationGamesButton.setOnClickListener(listener);
        changeCountryButton.setOnClickListener(listener);
        contactUsButton.setOnClickListener(listener);
        moreGamesButton.setOnClickListener(listener);
        facebookAddress.setOnClickListener(listener);
        vkonkakteAddress.setOnClickListener(listener);
        cloudOption.setOnClickListener(listener);
        leaderboardsOption.setOnClickListener(listener);
        achievementsOption.setOnClickListener(listener);
        instagramAddress.setOnClickListener(listener);
        settingsOption.setOnClickListener(listener);
        authorsOption.setOnClickListener(listener);

        // signInButton must be assigned before signInUpdated runs, since that method reads the
        // field to set its visibility.
        signInButton = view.findViewById(R.id.sign_in_button);
        centerTextInGoogleButton(signInButton);
        signInUpdated();
        signInButton.setOnClickListener(listener);

        // Passes the whole inflated hierarchy so highlight logic can find its target views once
        // the menu is built.
        HighlightController.getInstance().uiLoaded((ViewGroup) view);

        return view;
    }

    /**
     * Scans the button's direct children and applies 20 px right padding only to the first
     * TextView found, then stops; if no child is a TextView nothing changes.
     */
    private void centerTextInGoogleButton(SignInButton signInButton) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setPadding(0, 0, 20, 0);
                return;
            }
        }
    }

    private void showSettings() {
        Context context = GameEngineController.getContext();
        Intent intent = new Intent(context, UserSettingsActivity.class);
        // SINGLE_TOP reuses the settings activity when it is already at the top of the stack
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void changeCountry() {
        mListener.showChangeCountryDialog(CalendarController.getInstance().getLastSpeed());
    }

    private void startNewGame() {
        // Clicks stay disabled after this dialog closes, so the restart dialog opens with engine
        // input still blocked.
        notEnabledClick = true;
        mListener.showRestartGameDialog(CalendarController.getInstance().getLastSpeed());
    }

    private void contactUs() {
        Context context = GameEngineController.getContext();
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void openGarvavoVKPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/samplepage"));
        startActivity(intent);
    }

    private void openGamesPage() {
        // Social and store links are launched through the fragment's own startActivity, unlike the
        // in-app screens, which use the engine context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
        startActivity(intent);
    }

    private void openGarvavoFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL()));
        startActivity(intent);
    }

    private void openGarvavoInstagramPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/samplestudio/"));
        startActivity(intent);
    }

    private void openHelp() {
        Context context = GameEngineController.getContext();
        // The intent is built with the fragment's context but started through the engine context.
        Intent intent = new Intent(getContext(), HelpActivity.class);
        context.startActivity(intent);
    }

    private void authors() {
        Context context = GameEngineController.getContext();
        Intent intent = new Intent(getContext(), AuthorsActivity.class);
        context.startActivity(intent);
    }

    private String getFacebookPageURL() {
        String FACEBOOK_URL = "https://www.facebook.com/SamplePage/";

        PackageManager packageManager = GameEngineController.getContext().getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(FACEBOOK_APP_PACKAGE_ID, 0).versionCode;

            boolean activated =  packageManager.getPackageInfo(FACEBOOK_APP_PACKAGE_ID, 0).applicationInfo.enabled;
            if (activated) {
                if (versionCode >= 3002850) {
                    return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
                } else {
                    return "fb://page/" + FACEBOOK_PAGE_ID;
                }
            } else {
                return FACEBOOK_URL;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are cast from the same BaseActivity context, so the host must implement both
        // interfaces or the cast throws ClassCastException; for any other context both stay null.
        if (context instanceof BaseActivity) {
            mListener = (UserMenuClickListener) context;
        }
        if (context instanceof BaseActivity) {
            mPlayServicesListener = (GooglePlayServicesListener) context;
        }
    }

    /**
     * One listener is shared by every clickable view. Each branch logs the click and performs its
     * action. Plain navigation branches always dismiss, while the network-dependent Play Games
     * branches keep the dialog open when offline or not signed in.
     */
    private final OnOneClickListener listener = new OnOneClickListener() {

        @Override
        public void onOneClick(View v) {
            switch (v.getId()) {
                case R.id.newGame:
                    KievanLog.user("UserSettingsDialog -> clicked NewGame");
                    startNewGame();
                    dismiss();
                    break;
                case R.id.changeCountry:
                    KievanLog.user("UserSettingsDialog -> clicked ChangeCountry");
                    changeCountry();
                    dismiss();
                    break;
                case R.id.contactUs:
                    KievanLog.user("UserSettingsDialog -> clicked ContactUs");
                    contactUs();
                    dismiss();
                    break;
                case R.id.moreGames:
                    KievanLog.user("UserSettingsDialog -> clicked MoreGames");
                    openGamesPage();
                    dismiss();
                    break;
                case R.id.informationGames:
                    KievanLog.user("UserSettingsDialog -> clicked Information");
                    openHelp();
                    dismiss();
                    break;
                case R.id.gameFacebookAddress:
                    KievanLog.user("UserSettingsDialog -> clicked Facebook");
                    openGarvavoFacebookPage();
                    dismiss();
                    break;
                case R.id.gameVKAddress:
                    KievanLog.user("UserSettingsDialog -> clicked VKontakte");
                    openGarvavoVKPage();
                    dismiss();
                    break;
                case R.id.cloudOption:
                    KievanLog.user("UserSettingsDialog -> clicked CloudSave");
                    // With no network, an info event shows the no-internet message and the dialog
                    // stays open so the user can retry.
                    if (!GameEngineController.isNetworkAvailable()) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
                    } else {
                        // Clicks are blocked for 1000 ms while the cloud-save UI starts.
                        // notEnabledClick keeps onDestroy from re-enabling them early, and the
                        // timer re-enables them afterwards.
                        GameEngineController.disableClicks();
                        notEnabledClick = true;
                        TimerController.postDelayed(() -> {GameEngineController.enableClicks();}, 1000);
                        launchCloudSave();
                        // The back stack is cleared and the dialog is dismissed only when already
                        // signed in; otherwise the menu remains visible.
                        if (GameServicesController.getInstance().isSignedIn()) {
                            GameEngineController.clearBackStack();
                            dismiss();
                        }
                    }
                    break;
                case R.id.achievementsOption:
                    KievanLog.user("UserSettingsDialog -> clicked Leaderboard");
                    if (!GameEngineController.isNetworkAvailable()) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
                    } else {
                        launchAchievements();
                        if (GameServicesController.getInstance().isSignedIn()) {
                            dismiss();
                        }
                    }
                    break;
                case R.id.leaderboardsOption:
                    KievanLog.user("UserSettingsDialog -> clicked Leaderboard");
                    if (!GameEngineController.isNetworkAvailable()) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
                    } else {
                        launchLeaderBoards();
                        if (GameServicesController.getInstance().isSignedIn()) {
                            dismiss();
                        }
                    }
                    break;
                case R.id.gameInstagramAddress:
                    KievanLog.user("UserSettingsDialog -> clicked Help");
                    openGarvavoInstagramPage();
                    dismiss();
                    break;
                case R.id.settingsOption:
                    KievanLog.user("UserSettingsDialog -> clicked Settings");
                    showSettings();
                    dismiss();
                    break;
                case R.id.authorsOption:
                    KievanLog.user("UserSettingsDialog -> clicked Staff");
                    authors();
                    dismiss();
                    break;
                case R.id.sign_in_button:
                    KievanLog.user("UserSettingsDialog -> clicked Leaderboard");
                    if (!GameEngineController.isNetworkAvailable()) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
                    } else {
                        // Sign-in does not dismiss the dialog; visibility of the button is
                        // refreshed later through signInUpdated.
                        launchSignIn();
                    }
                    break;
            }
        }
    };

    private void launchAchievements() {
        // Resuming before handing off to Play Games, and recording it, keeps onDestroy from
        // resuming a second time and from firing the highlight-closed callback.
        CalendarController.getInstance().resumeGame();
        resumedGame = true;
        mPlayServicesListener.showAchievementsFromMenu();
    }

    private void launchCloudSave() {
        CalendarController.getInstance().resumeGame();
        resumedGame = true;
        mPlayServicesListener.showCloudSaveFromMenu();
    }

    private void launchLeaderBoards() {
        CalendarController.getInstance().resumeGame();
        resumedGame = true;
        mPlayServicesListener.showLeaderBoardsFromMenu();
    }

    private void launchSignIn() {
        mPlayServicesListener.startSignInFromMenu();
    }

    @Override
    public void onDestroy() {
        // Only when no Play Games path already resumed the game does closing the menu resume the
        // calendar and tell a ViewCloseListener host that the highlighted view closed.
        if (!resumedGame) {
            CalendarController.getInstance().resumeGame();

            Context context = GameEngineController.getContext();

            if (context instanceof ViewCloseListener) {
                ((ViewCloseListener) context).onHighlightViewClosed();
            }
        }
        if (!notEnabledClick) {
            GameEngineController.enableClicks();
        }
        // Drops the references to the host activity so the destroyed fragment no longer holds
        // them.
        mListener = null;
        mPlayServicesListener = null;
        super.onDestroy();
    }

    @Override
    public void signInUpdated() {
        if (GameServicesController.getInstance().isSignedIn()) {
            signInButton.setVisibility(View.INVISIBLE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
        }
    }
}
