/*
 * Asks the player to confirm switching the big research to the one named in the arguments while
 * showing the research currently in progress. onCreateView reads both types, and
 * configureViewsWithType fills title, description, icon and ring and wires the confirm button.
 * updateProgress refreshes the bar and days-left text and re-runs on each day tick through
 * onDayChanged.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Date;

public class ConfirmationBigResearchDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * The research already running when the dialog opened. It is captured once, so all displayed
     * progress refers to it even after the current research changes.
     */
    private BigResearchType type;
    /**
     * The research the player is being asked to switch to, parsed from the bundle's type string.
     */
    private BigResearchType confirmType;

    private OpenSansTextView researchTitle;
    private OpenSansTextView researchDescription;
    private ImageView researchIcon;
    private ImageView researchRing;

    private ProgressBar progressBar;
    private OpenSansTextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_confirmation_big_research, true);
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);
        Glide.with(GameEngineController.getContext()).load(R.drawable.ic_research_background).into(backgroundView);

        confirmType = BigResearchType.fromString(BundleUtil.getType(bundle));
        type = PlayerCountry.getInstance().getCurrentResearch();

        configureViewsWithType(view);
        return view;
    }

    public void configureViewsWithType(View view){

        researchTitle = view.findViewById(R.id.researchTitle);
        researchDescription = view.findViewById(R.id.researchDescription);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        researchIcon = view.findViewById(R.id.researchIcon);
        researchRing = view.findViewById(R.id.researchRing);

        researchTitle.setText(BigResearchFactory.getTitleText(type));
        researchDescription.setText(BigResearchFactory.getDescriptText(type));

        updateProgress();

        yesButton.setOnClickListener(v -> {
            // Confirming makes confirmType the current research. The running one is not touched
            // here beyond being replaced.
            BigResearchController.getInstance().setCurrentResearch(confirmType);
            dismiss();
        });

        researchIcon.setImageBitmap(BigResearchController.getInstance().getBitmapResearch());

        // The ring image is loaded from the assets path research/line_background/<name>.png, with
        // the name derived from the research's Gdx mapping.
        researchRing.setImageBitmap(IconFactory.getAssetsBitmap(String.format("research/line_background/%s.png", BigResearchFactory.getRingResearch(BigResearchFactory.getResearchGdx(type)))));
    }

    /**
     * Three cases: if the captured type is still current, it shows days left; if no research is
     * running, it closes; otherwise the captured type was replaced and it shows the pause text.
     */
    public void updateProgress(){

        progressBar.setProgress(BigResearchController.getInstance().getProcentProgress(type));
        if (PlayerCountry.getInstance().getCurrentResearch() == type) {
            progressText.setText(GameEngineController.getContext().getString(R.string.research_days_left, NumberHelp.get(BigResearchController.getInstance().getLeftDays(type))));
        } else if (PlayerCountry.getInstance().getCurrentResearch() == BigResearchType.RESEARCH_NOTHING) {
            dismiss();
        } else {
            progressText.setText(R.string.pause);
        }
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Skips the tick when the dialog is detached, because the refresh touches views that may
        // be gone.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        GameEngineController.runOnUiThread(this::updateProgress);
    }
}
