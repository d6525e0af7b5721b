/*
 * Lets the player choose one of fourteen interface languages from a two-column grid of
 * flag-and-name rows inside a closeable base dialog. Each row's position in the title list is its
 * identity: it selects the flag, becomes the row's view id, and on click is turned back into a
 * locale code. The listener hears about the new code only when it differs from the default
 * locale's language, and the dialog closes after every row click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLanguageDialog extends BaseCloseableDialog {

    public interface OnLanguageChangedListener {
        void onLanguageChanged(String lang);
    }

    /**
     * Optional; while it is null, a row click only closes the dialog.
     */
    private OnLanguageChangedListener mListener;

    /**
     * Maps a title-list index to a language code; index 0 and any index outside 1–13 fall through
     * to "en". The cases must follow the order of the titles added in onCreateView; for example,
     * index 6 is the seventh title and yields "ru".
     */
    private String getLocaleByIndex(int id) {
        switch (id) {
            case 1:
                return "es";

            case 2:
                return "uk";

            case 3:
                return "pt";

            case 4:
                return "fr";

            case 5:
                return "zh";

            case 6:
                return "ru";

            case 7:
                return "tr";

            case 8:
                return "pl";

            case 9:
                return "de";

            case 10:
                return "ar";

            case 11:
                return "it";

            case 12:
                return "ja";

            case 13:
                return "in";

            default:
                return "en";

        }
    }

    /**
     * Uses the same index scheme as getLocaleByIndex to pick the flag drawable; index 0 and
     * unknown indices get the English flag.
     */
    private int getResIconFlagByIndex(int id) {
        switch (id) {
            case 1:
                return R.drawable.ic_flag_es;

            case 2:
                return R.drawable.ic_flag_uk;

            case 3:
                return R.drawable.ic_flag_pt;

            case 4:
                return R.drawable.ic_flag_fr;

            case 5:
                return R.drawable.ic_flag_zh;

            case 6:
                return R.drawable.ic_flag_ru;

            case 7:
                return R.drawable.ic_flag_tr;

            case 8:
                return R.drawable.ic_flag_pl;

            case 9:
                return R.drawable.ic_flag_de;

            case 10:
                return R.drawable.ic_flag_ar;

            case 11:
                return R.drawable.ic_flag_it;

            case 12:
                return R.drawable.ic_flag_ja;

            case 13:
                return R.drawable.ic_flag_in;

            default:
                return R.drawable.ic_flag_en;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The base class builds the view from dialog_select_language with the LARGE_50 image type.
        // A null result leaves nothing to show, so the dialog closes and returns no view.
        View v = super.onCreateView(inflater, DialogImageType.LARGE_50,
                R.layout.dialog_select_language, true);

        if (v == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        LinearLayout leftColumn = v.findViewById(R.id.dialogSelectLanguageLeftColumn);
        LinearLayout rightColumn = v.findViewById(R.id.dialogSelectLanguageRightColumn);

        // The order here is the index contract shared with both switch methods; a new language
        // must be added here and in both methods at the same index.
        List<String> languageTitles = new ArrayList<>();

        languageTitles.add(GameEngineController.getString(R.string.language_en));
        languageTitles.add(GameEngineController.getString(R.string.language_es));
        languageTitles.add(GameEngineController.getString(R.string.language_uk));
        languageTitles.add(GameEngineController.getString(R.string.language_pt));
        languageTitles.add(GameEngineController.getString(R.string.language_fr));
        languageTitles.add(GameEngineController.getString(R.string.language_zh));
        languageTitles.add(GameEngineController.getString(R.string.language_ru));
        languageTitles.add(GameEngineController.getString(R.string.language_tr));
        languageTitles.add(GameEngineController.getString(R.string.language_pl));
        languageTitles.add(GameEngineController.getString(R.string.language_de));
        languageTitles.add(GameEngineController.getString(R.string.language_ar));
        languageTitles.add(GameEngineController.getString(R.string.language_it));
        languageTitles.add(GameEngineController.getString(R.string.language_ja));
        languageTitles.add(GameEngineController.getString(R.string.language_in));

        for (int j = 0; j < languageTitles.size(); j++) {

            final String title = languageTitles.get(j);
            LinearLayout item;

            // Even indices go to the left column and odd ones to the right, so English (0) is
            // top-left and Spanish (1) top-right; fourteen titles give seven rows per column.
            if (j % 2 == 0) {
                item = (LinearLayout)inflater.inflate(R.layout.layout_language_item,
                        leftColumn, false);
                item.setGravity(GravityCompat.START);
                // The index is stored as the view id so that the shared click handler can recover
                // it from the clicked view.
                item.setId(j);

                ImageView flagImageView = item.findViewById(R.id.languageItemFlagImageView);

                OpenSansTextView languageTextView = item.findViewById(R.id
                        .languageItemLanguageTextView);

                flagImageView.setImageResource(getResIconFlagByIndex(j));
                languageTextView.setText(title);
                leftColumn.addView(item);
            } else {
                item = (LinearLayout)inflater.inflate(R.layout.layout_language_item,
                        rightColumn, false);
                item.setGravity(GravityCompat.END);
                item.setId(j);

                ImageView flagImageView = item.findViewById(R.id.languageItemFlagImageView);

                OpenSansTextView languageTextView = item.findViewById(R.id
                        .languageItemLanguageTextView);

                flagImageView.setImageResource(getResIconFlagByIndex(j));
                languageTextView.setText(title);
                rightColumn.addView(item);
            }

            item.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (mListener != null) {
                        // The handler reads the id of the clicked view, not the loop variable j.
                        String newLocale = getLocaleByIndex(v.getId());

                        // Choosing the language already in use reports nothing and only closes the
                        // dialog; the comparison is against Locale.getDefault().getLanguage().
                        if (!newLocale.equals(Locale.getDefault().getLanguage())) {
                            mListener.onLanguageChanged(newLocale);
                        }
                    }

                    SelectLanguageDialog.this.dismiss();
                }
            });
        }

        // An odd count would leave the right column one row short, so an empty inflated row
        // balances it; with the current fourteen titles this step is skipped.
        if (languageTitles.size() % 2 == 1) {
            View fakeItem = inflater.inflate(R.layout.layout_language_item, rightColumn, false);
            rightColumn.addView(fakeItem);
        }

        return v;
    }

    /**
     * Replaces any earlier listener. Clicks read the field when they happen, so a listener set
     * after the dialog is shown still takes effect.
     */
    public void setListener(SelectLanguageDialog.OnLanguageChangedListener listener) {
        mListener = listener;
    }
}
