/*
 * Shows one big research project's title, description, ring and icon art, progress, remaining days
 * and gem price to finish at once, and lets the player start, pause, switch to or instantly
 * complete it. onCreateView reads the research type from the arguments and passes the inflated
 * view to configureViewsWithType, which binds the widgets and wires both click handlers, then
 * calls updateProgress. updateProgress redraws everything from BigResearchController and
 * PlayerCountry. It runs at creation, after an instant purchase, and on each day change, posted to
 * the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class BigResearchDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Set once from the arguments in onCreateView and read by both click handlers and by
     * updateProgress, so it must be set before configureViewsWithType runs.
     */
    private BigResearchType type;
    private OpenSansTextView researchTitle;
    private ImageView researchIcon;
    private OpenSansTextView researchDescription;
    private ProgressBar progressBar;
    private OpenSansTextView progressText;
    private OpenSansButton buildButton;
    private LinearLayout buildInstantLayout;
    private OpenSansTextView requirements;
    private OpenSansTextView titleRequirements;
    private ImageView researchRing;
    private ImageView iconStatus;
    private OpenSansTextView researchStatus;
    private ResourceCostAdapter adapter;
    private NewsTextView instantGems;
    private View instantBlock;
    private View requirementsBalance;
    private View titleRequirementsBalance;

    public BigResearchDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_big_research, true);
        // The base class may return no view, and without arguments there is no type to show, so
        // the dialog closes itself and returns nothing.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Glide.with(GameEngineController.getContext())
            .load(R.drawable.ic_research_background)
            .into(backgroundView);

        type = BigResearchType.fromString(BundleUtil.getType(arguments));
        configureViewsWithType(view);
        return view;
    }

    /**
     * Every widget is looked up before anything reads it, because updateProgress touches nearly
     * all these fields and would hit null views if called earlier.
     */
    public void configureViewsWithType(View view) {
        researchTitle = view.findViewById(R.id.researchTitle);
        researchDescription = view.findViewById(R.id.researchDescription);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.research_research);
        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        instantBlock = view.findViewById(R.id.instantBlock);
        requirements = view.findViewById(R.id.requirements);
        titleRequirements = view.findViewById(R.id.titleRequirements);
        researchIcon = view.findViewById(R.id.researchIcon);
        researchRing = view.findViewById(R.id.researchRing);
        iconStatus = view.findViewById(R.id.iconStatus);
        researchStatus = view.findViewById(R.id.researchStatus);
        instantGems = view.findViewById(R.id.instantGems);
        requirementsBalance = view.findViewById(R.id.requirementsBalance);
        titleRequirementsBalance = view.findViewById(R.id.titleRequirementsBalance);

        researchTitle.setText(BigResearchFactory.getTitleText(type));
        researchDescription.setText(BigResearchFactory.getDescriptText(type));
        adapter = new ResourceCostAdapter(GameEngineController.getContext());

        // A research whose requirements type is RESEARCH_NOTHING has no prerequisite, so the
        // requirement text and both requirement titles are hidden.
        if (BigResearchFactory.getRequirementsType(type) == BigResearchType.RESEARCH_NOTHING) {
            requirements.setVisibility(View.GONE);
            titleRequirementsBalance.setVisibility(View.GONE);
            titleRequirements.setVisibility(View.GONE);
        }

        updateProgress();

        // Unless the research is finished there are three cases. If another project is running, a
        // confirmation event carrying this type's name is raised instead of switching directly. If
        // this project is running, it is paused by setting the current research to
        // RESEARCH_NOTHING. If nothing is running, this one starts. The dialog closes in every
        // case, including for finished research.
        buildButton.setOnClickListener(v -> {
            if (!BigResearchController.getInstance().isFinish(type)) {
                if (PlayerCountry.getInstance().getCurrentResearch() != type &&
                    PlayerCountry.getInstance().getCurrentResearch() != BigResearchType.RESEARCH_NOTHING) {
                    GameEngineController.onEvent(EventType.CONFIRM_BIG_RESEARCH_DIALOG, new BundleUtil().type(type.name()).get());
                } else if (PlayerCountry.getInstance().getCurrentResearch() == type) {
                    BigResearchController.getInstance().setCurrentResearch(BigResearchType.RESEARCH_NOTHING);
                } else {
                    BigResearchController.getInstance().setCurrentResearch(type);
                }
            }
            dismiss();
        });

        buildInstantLayout.setOnClickListener(v -> {
            // The price comes from the remaining days at the moment of the click, the same input
            // updateProgress uses for the instantGems label.
            BigDecimal cost = adapter.getCostGems(new BigDecimal(BigResearchController.getInstance().getLeftDays(type)));
            GemsInstantController.getInstance().instantOnGems(cost, () -> {
                // In the callback given to instantOnGems, endZeroDay is applied to this type and
                // the view is redrawn, so the new state shows without reopening the dialog.
                BigResearchController.getInstance().endZeroDay(type);
                updateProgress();
            });
        });

        // The ring image path is built from the ring name for this research. For a ring name X it
        // becomes research/line_background/X.png, which IconFactory loads from assets.
        String bitmap = String.format("research/line_background/%s.png",
            BigResearchFactory.getRingResearch(BigResearchFactory.getResearchGdx(type))
        );
        researchRing.setImageBitmap(IconFactory.getAssetsBitmap(bitmap));

        // With an empty getBitmapFrame list the dialog closes instead of drawing the icon;
        // otherwise the icon comes from getPartResearch.
        if (BigResearchController.getInstance().getBitmapFrame().size() == 0) {
            dismiss();
        } else {
            researchIcon.setImageBitmap(BigResearchFactory.getPartResearch(type));
        }
    }

    @Override
    public void onDayChanged(Date currentData) {
        // Day changes can arrive after the dialog is detached, and the guard skips the redraw
        // then. The redraw is posted to the UI thread because it touches views.
        if (getActivity() != null && BigResearchDialog.this.isAdded()) {
            GameEngineController.runOnUiThread(this::updateProgress);
        }
    }

    /**
     * Can run many times. Each branch sets only the widgets it handles, so a state left by an
     * earlier call, such as the hidden progress bar after completion, stays until another branch
     * changes it.
     */
    public void updateProgress() {
        progressBar.setProgress(BigResearchController.getInstance().getProcentProgress(type));
        progressText.setText(GameEngineController.getContext().getString(R.string.production_info_title_days,
            NumberHelp.get(BigResearchController.getInstance().getLeftDays(type))));
        instantGems.setText(adapter.getTextCostGems(new BigDecimal(BigResearchController.getInstance().getLeftDays(type))));

        requirements.setText(BigResearchFactory.getRequirementsText(type));
        Resources resources = GameEngineController.getContext().getResources();

        // Finished research hides the instant block, the bar and the days text and shows the
        // completed status. The buttons are not disabled here, but the build click handler makes
        // no change for finished research.
        if (BigResearchController.getInstance().isFinish(type)) {
            instantBlock.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            researchStatus.setVisibility(View.VISIBLE);
            researchStatus.setText(R.string.research_completed);
            iconStatus.setImageResource(R.drawable.ic_research_completed);
            researchStatus.setTextColor(resources.getColor(R.color.research_completed));
        } else if (BigResearchFactory.isRequirementsDisable(type)) {
            buildButton.setEnabled(false);
            buildInstantLayout.setEnabled(false);
            researchStatus.setText(R.string.research_unavailable);
            iconStatus.setImageResource(R.drawable.ic_research_unavailable);
            researchStatus.setTextColor(resources.getColor(R.color.research_unavailable));
        } else {
            buildButton.setEnabled(true);
            buildInstantLayout.setEnabled(true);

            // The running project gets the pause label and its requirementsBalance view instead of
            // a status line.
            if (PlayerCountry.getInstance().getCurrentResearch() == type) {
                buildButton.setText(R.string.pause);
                requirementsBalance.setVisibility(View.VISIBLE);
                researchStatus.setVisibility(View.GONE);
            } else {
                requirementsBalance.setVisibility(View.GONE);
                researchStatus.setVisibility(View.VISIBLE);

                // A project that is not running shows as available with the research label when
                // getDays returns 0; any other value shows it as paused with the continue label.
                if (BigResearchController.getInstance().getDays(type) == 0) {
                    buildButton.setText(R.string.research_research);
                    researchStatus.setText(R.string.research_available);
                    iconStatus.setImageResource(R.drawable.ic_research_available);
                    researchStatus.setTextColor(resources.getColor(R.color.research_available));
                } else {
                    buildButton.setText(R.string.research_continue);
                    researchStatus.setText(R.string.research_paused);
                    iconStatus.setImageResource(R.drawable.ic_research_paused);
                    researchStatus.setTextColor(resources.getColor(R.color.research_paused));
                }
            }
        }
    }
}
