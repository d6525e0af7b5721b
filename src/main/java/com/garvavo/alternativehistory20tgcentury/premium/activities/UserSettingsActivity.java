/*
 * Builds the settings screen. It loads the stored settings through UserSettingsController.init,
 * then fills the language row, the two switches and the rating bar from them. The switches save
 * each change straight away. The rating bar reports changes to GameEngineController as a
 * translation-assessment event. The rate button pauses music and opens the store listing. Choosing
 * a language in SelectLanguageDialog restarts MainActivity with the chosen locale. The public
 * updateRatingBar methods let other code refresh the bar, but only after onCreate has bound it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SelectLanguageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Locale;

public class UserSettingsActivity extends BaseActivity {

    private LinearLayout languageView;
    private ImageView languageIcon;
    private OpenSansTextView languageTextView;
    private SwitchCompat switchMusic;
    private SwitchCompat switchLaunchTutorial;
    private AppCompatRatingBar ratingBar;
    private OpenSansButton rateAppButton;
    private OpenSansTextView versionTextView;

    /**
     * Picks the flag from the default locale's language code. Any code not listed falls through to
     * the English flag, as "en" does: "de" gives ic_flag_de, while "ko" gives ic_flag_en.
     */
    private int getResCurrentLanguageIcon() {
        switch (Locale.getDefault().getLanguage()) {
            case "ru":
                return R.drawable.ic_flag_ru;
            case "uk":
                return R.drawable.ic_flag_uk;
            case "es":
                return R.drawable.ic_flag_es;
            case "fr":
                return R.drawable.ic_flag_fr;
            case "zh":
                return R.drawable.ic_flag_zh;
            case "tr":
                return R.drawable.ic_flag_tr;
            case "pt":
                return R.drawable.ic_flag_pt;
            case "pl":
                return R.drawable.ic_flag_pl;
            case "de":
                return R.drawable.ic_flag_de;
            case "ar":
                return R.drawable.ic_flag_ar;
            case "it":
                return R.drawable.ic_flag_it;
            case "ja":
                return R.drawable.ic_flag_ja;
            case "in":
                return R.drawable.ic_flag_in;
            case "en":
            default:
                return R.drawable.ic_flag_en;
        }
    }

    /**
     * Uses the same code list as getResCurrentLanguageIcon, so the label and flag agree only while
     * both switches list the same cases.
     */
    private int getResCurrentLanguageString() {
        switch (Locale.getDefault().getLanguage()) {
            case "ru":
                return R.string.language_ru;
            case "uk":
                return R.string.language_uk;
            case "es":
                return R.string.language_es;
            case "fr":
                return R.string.language_fr;
            case "zh":
                return R.string.language_zh;
            case "tr":
                return R.string.language_tr;
            case "pt":
                return R.string.language_pt;
            case "pl":
                return R.string.language_pl;
            case "de":
                return R.string.language_de;
            case "ar":
                return R.string.language_ar;
            case "it":
                return R.string.language_it;
            case "ja":
                return R.string.language_ja;
            case "in":
                return R.string.language_in;
            case "en":
            default:
                return R.string.language_en;
        }
    }

    /**
     * If music is playing, it is switched off before leaving the app, and setFlagPlayMusic(true)
     * records that it had been on.
     */
    private void openPlayMarketPage() {
        if (UserSettingsController.isPlayMusic()) {
            UserSettingsController.setPlayMusic(false);
            UserSettingsController.setFlagPlayMusic(true);
        }

        // ACTION_VIEW on the store URL lets the system choose which app handles the listing.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.garvavo.alternativehistory20tgcentury.premium"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the activity stack kept by GameEngineController.
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_user_settings);
        languageView = findViewById(R.id.settingsLanguageLinearLayout);
        languageIcon = findViewById(R.id.settingsLanguageIcon);
        languageTextView = findViewById(R.id.settingsLanguageTextView);
        switchMusic = findViewById(R.id.settingsMusicSwitch);
        switchLaunchTutorial = findViewById(R.id.settingsTutorialSwitch);
        ratingBar = findViewById(R.id.settingsRatingBar);
        rateAppButton = findViewById(R.id.settingsRateAppButton);
        versionTextView = findViewById(R.id.settingsVersionText);

        // Must run before the switches and rating bar read their starting values below.
        UserSettingsController.init();

        languageView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                SelectLanguageDialog selectLanguageDialog = new SelectLanguageDialog();
                // The callback opens MainActivity with the locale in the "ChangeLocale" extra.
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
                // in the task, this screen among them. It also raises GdxMap.isLanguageChanged.
                selectLanguageDialog.setListener(locale -> {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("ChangeLocale", locale);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GdxMap.isLanguageChanged = true;
                });
                selectLanguageDialog.show(fm, "selectLanguageDialog");
            }
        });

        languageIcon.setImageResource(getResCurrentLanguageIcon());
        languageTextView.setText(getResCurrentLanguageString());
        // Starting states are set before the change listeners are attached, so filling the screen
        // does not save the settings again.
        switchMusic.setChecked(UserSettingsController.isPlayMusic());
        switchLaunchTutorial.setChecked(UserSettingsController.isLaunchTutorial());

        // Each toggle is stored at once, and UserSettingsController.bugfixMusic is set to true.
        switchMusic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserSettingsController.setPlayMusic(isChecked);
            UserSettingsController.storeUserSettings();
            UserSettingsController.bugfixMusic = true;
        });

        switchLaunchTutorial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserSettingsController.setLaunchTutorial(isChecked);
            UserSettingsController.storeUserSettings();
        });

        // The starting rating is set before the listener exists, so it sends no event. After that,
        // every change sends one, including calls from updateRatingBar, because fromUser is not
        // checked.
        ratingBar.setRating(UserSettingsController.getAssessTranslation());
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            Bundle bundle = new Bundle();
            bundle.putFloat("ratingBarValue", ratingBar.getRating());
            GameEngineController.onEvent(EventType.ASSESS_TRANSLATION, bundle);
        });

        rateAppButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openPlayMarketPage();
            }
        });

        // The version label is a fixed string, not read from the package.
        versionTextView.setText("1.0.30");
    }

    /**
     * Re-reads the stored assessment. Calling this before onCreate would hit a null ratingBar.
     */
    public void updateRatingBar() {
        ratingBar.setRating(UserSettingsController.getAssessTranslation());
    }

    public void updateRatingBar(float value) {
        ratingBar.setRating(value);
    }
}
