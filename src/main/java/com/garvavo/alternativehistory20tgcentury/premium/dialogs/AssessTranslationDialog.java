/*
 * Shows a dialog where the player rates the translation and writes a comment, then sends both
 * through an email app using ACTION_SENDTO with a mailto: URI. The starting rating comes from the
 * "ratingBarValue" argument. When a matching app exists, the rating is saved to user settings and
 * shown on the settings screen before the app opens. The dialog always closes after the button is
 * pressed. When its view is destroyed, the settings activity's rating bar is refreshed again.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.FragmentActivity;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.UserSettingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;

import java.util.Locale;

public class AssessTranslationDialog extends BaseCloseableDialog {

    private AppCompatRatingBar ratingBar;
    private OpenSansEditText messageTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_assess_translation, true);

        if (v == null) {
            dismiss();
            return null;
        }

        // Unlike the default setup, this dialog closes on back or on a touch outside it.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.espionage_btn_title_send);

        ratingBar = v.findViewById(R.id.assessTranslationRatingBar);
        messageTextView = v.findViewById(R.id.assessTranslationMessageView);
        messageTextView.removeWatcherCount();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getFloat returns 0 when the key is missing, so the bar then starts empty.
            float ratin = bundle.getFloat("ratingBarValue");
            ratingBar.setRating(ratin);
        }
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Context context = GameEngineController.getContext();
                float rating = ratingBar.getRating();
                // The email body is the user's text, a newline, the localized label, ": " and the
                // rating. For example, "Good\n<label>: 4.0".
                String message = messageTextView.getText().toString() + "\n"
                        + GameEngineController.getString(R.string.setting_assess_translation_quality);
                message += ": " + rating;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"translations@mail.example"});
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // The subject is the app name resolved for the English locale, so it does not
                // change with the device language.
                intent.putExtra(Intent.EXTRA_SUBJECT, LocaleManager.getLocaleStringResource(new Locale("en"), R.string.app_name, context));
                // When no app can handle the mailto intent, the rating is neither saved nor shown,
                // and the dialog just closes.
                if (intent.resolveActivity(GameEngineController.getContext().getPackageManager()) != null) {
                    UserSettingsController.setAssessTranslation(rating);
                    UserSettingsController.storeUserSettings();

                    // Only a context that is the settings activity gets the new rating right away.
                    if (context instanceof UserSettingsActivity) {
                        ((UserSettingsActivity) context).updateRatingBar(rating);
                    }

                    startActivity(intent);
                }

                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        // Runs on every teardown, whether or not an email was sent. It uses the no-argument
        // overload, unlike the click handler.
        if (activity instanceof UserSettingsActivity) {
            ((UserSettingsActivity) activity).updateRatingBar();
        }
        super.onDestroyView();
    }
}
