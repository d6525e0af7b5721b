/*
 * Shows a full-screen, cancellable ranking list for one highscore type read from the
 * "highscoreType" argument. getHeader and getRatingList map that type to a title string and to the
 * matching HighscoreController list, which LocalRatingAdapter shows in a ListView. The inflated
 * content is wrapped in a RelativeLayout so the popup root can be inset by margins computed from
 * screen width. onStart stretches the dialog window to fill its parent. The dialog closes on an
 * outside tap, back, the no button or a tap on the spinner root.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.LocalRatingAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighscoreController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class LocalRatingDialog extends DialogFragment {

    /**
     * Any unmatched value falls back to the army title, just as getRatingList falls back to the
     * army list.
     */
    private int getHeader(HighscoreType highscoreType) {
        switch (highscoreType) {
            case ARMY:
                return R.string.title_ranking_by_army;
            case INCOME:
                return R.string.title_ranking_by_income_per_day;
            case POPULATION:
                return R.string.title_ranking_by_population;
        }
        return R.string.title_ranking_by_army;
    }

    private List<Pair<Integer, Long>> getRatingList(HighscoreType highscoreType) {
        switch (highscoreType) {
            case ARMY:
                return HighscoreController.getInstance().getArmyRatingList();
            case INCOME:
                return HighscoreController.getInstance().getIncomeRatingList();
            case POPULATION:
                return HighscoreController.getInstance().getPopulationRatingList();
        }
        return HighscoreController.getInstance().getArmyRatingList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the full-screen theme drops the default dialog frame; onStart still
        // sets the window size explicitly.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base result is discarded; the wrapper built below is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, or a type string that fromString cannot map, no view is returned.
        if (arguments == null) {
            return null;
        }
        HighscoreType highscoreType = HighscoreType.fromString(arguments.getString("highscoreType"));
        if (highscoreType == null) {
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // The wrapper is built from the engine's context rather than the inflater's.
        RelativeLayout relativeLayout = new RelativeLayout(GameEngineController.getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        View view = inflater.inflate(R.layout.local_rating_dialog, container, false);
        relativeLayout.addView(view);

        ListView spinnerPopupList = view.findViewById(R.id.spinnerPopupList);
        LocalRatingAdapter adapter = new LocalRatingAdapter(getRatingList(highscoreType));
        spinnerPopupList.setAdapter(adapter);
        spinnerPopupList.setVerticalScrollBarEnabled(false);
        spinnerPopupList.setDividerHeight(0);
        spinnerPopupList.setDivider(null);

        LinearLayout spinnerPopupRoot = view.findViewById(R.id.spinnerPopupRoot);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Margins scale with screen width only, even top and bottom. On a 1080 px wide screen,
        // left and right are (int)(1080*0.074)=79 px and top and bottom are (int)(1080*0.2)=216
        // px.
        lp.setMargins(
                (int) (DisplayMetricsHelper.getScreenWidth() * 0.074D),
                (int) (DisplayMetricsHelper.getScreenWidth() * 0.2D),
                (int) (DisplayMetricsHelper.getScreenWidth() * 0.074D),
                (int) (DisplayMetricsHelper.getScreenWidth() * 0.2D)
        );
        spinnerPopupRoot.setLayoutParams(lp);

        view.findViewById(R.id.noButton).setOnClickListener(v -> dismiss());

        OpenSansTextView spinnerPopupHeader = view.findViewById(R.id.spinnerPopupHeader);
        spinnerPopupHeader.setText(getHeader(highscoreType));

        // Passing null still marks the wrapper clickable, so taps on it are consumed without any
        // action.
        relativeLayout.setOnClickListener(null);

        // A tap on the spinner root also dismisses, through OnOneClickListener rather than a plain
        // listener.
        view.findViewById(R.id.spinnerRoot).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });

        return relativeLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // MATCH_PARENT on both sides makes the window fill the screen; the null check covers a
        // fragment that has no dialog.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
