/*
 * Builds a map dialog for one bandit group, showing its name, its effect on the player, the
 * possible rewards and a bar comparing the player's strength with the group's, with an attack
 * button. onCreateView reads the group's type and id from the arguments into fields, inflates the
 * layout through the base dialog, and then calls configureViewsWithType, which fills every section
 * from those fields and wires the attack button. The fields and the base dialog's buttons must
 * both be ready before that call. The background images are loaded last, through Glide.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

public class MapBanditsDialog extends BaseCloseableDialog {

    /**
     * Id of the group, read from the arguments with BundleUtil.getCountyId and used for every
     * controller lookup and for the attack event.
     */
    private int mBanditsId;
    /**
     * Set once in onCreateView before any view is configured; it picks the influence, reward,
     * title and attack rules below.
     */
    private BanditType mType;
    /**
     * Only ROBBERS maps to the robbers image; every other bandit type gets the pirates image.
     */
    private DialogImageType dialogImageType;

    /**
     * Both loads use SIZE_ORIGINAL, so Glide decodes the drawables at their own size rather than
     * scaling them to the ImageViews. The requests use the application context rather than the
     * dialog.
     */
    private void setImages(View view) {
        Glide.with(getActivity().getApplicationContext())
                .load(R.drawable.bg_dialog_map_bottom_scroll)
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                .into((ImageView) view.findViewById(R.id.backgroundUp));

        Glide.with(getActivity().getApplicationContext())
                .load(R.drawable.bg_dialog_map_bottom_under)
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                .into((ImageView) view.findViewById(R.id.backgroundUnder));
    }

    /**
     * Expects mType, mBanditsId and the base dialog's yesButton to be set already, so it must run
     * after super.onCreateView.
     */
    public void configureViewsWithType(View view) {
        OpenSansTextView tvBanditsName = view.findViewById(R.id.tvBanditsName);
        tvBanditsName.setText(BanditsController.getInstance().getBanditsNameByType(mType));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvBanditsName.getLayoutParams();
        DisplayMetricsHelper display = GameEngineController.getDisplayMetrics();
        // The name row is sized from the screen height: on a 1920 px screen it gets 1920/16 = 120
        // px high with a bottom margin of 1920/75 = 25 px (integer division).
        params.height = DisplayMetricsHelper.getScreenHeight() / 16;
        params.bottomMargin = DisplayMetricsHelper.getScreenHeight() / 75;

        //influence
        OpenSansTextView infOneTv = view.findViewById(R.id.tvInfluenceOne);
        Bandits bandits = BanditsController.getInstance().getBanditsById(mBanditsId);
        // Pirates near and far show the two red penalty lines only when the controller reports
        // that this particular group has influence. Otherwise they fall back to the same "none"
        // row with a thumb-up icon that every other non-robber type gets.
        if (mType.equals(BanditType.PIRATES_NEAR) || mType.equals(BanditType.PIRATES_FAR)) {
            if (BanditsController.getInstance().checkIfSpecificBanditsHaveInfluence(bandits)) {
                OpenSansTextView infTwoTv = view.findViewById(R.id.tvInfluenceTwo);

                String faithText = GameEngineController.getContext().getString(R.string.bandits_title_downgrade_budget_growth);
                infOneTv.setTextColor(Color.RED);
                infOneTv.setText(faithText);

                String happinessText = GameEngineController.getContext().getString(R.string.bandits_title_downgrade_rating);
                infTwoTv.setTextColor(Color.RED);
                infTwoTv.setText(happinessText);
                GameEngineController.editTextViewForMultiLines(infTwoTv);
            } else {
                ImageView icon = view.findViewById(R.id.ivInfluenceOne);
                infOneTv.setText(GameEngineController.getContext().getString(R.string.bandits_title_none));
                icon.setImageResource(R.drawable.ic_thumb_up_circle);
                view.findViewById(R.id.tvInfluenceTwo).setVisibility(View.GONE);
                view.findViewById(R.id.ivInfluenceTwo).setVisibility(View.GONE);
            }
        } else if (mType.equals(BanditType.ROBBERS)) {
            OpenSansTextView infTwoTv = view.findViewById(R.id.tvInfluenceTwo);

            String faithText = GameEngineController.getContext().getString(R.string.bandits_title_downgrade_budget_growth);
            infOneTv.setTextColor(Color.RED);
            infOneTv.setText(faithText);

            String happinessText = GameEngineController.getContext().getString(R.string.bandits_title_downgrade_rating);
            infTwoTv.setTextColor(Color.RED);
            infTwoTv.setText(happinessText);
            GameEngineController.editTextViewForMultiLines(infTwoTv);
        } else {
            ImageView icon = view.findViewById(R.id.ivInfluenceOne);
            infOneTv.setText(GameEngineController.getContext().getString(R.string.bandits_title_none));
            icon.setImageResource(R.drawable.ic_thumb_up_circle);
            view.findViewById(R.id.tvInfluenceTwo).setVisibility(View.GONE);
            view.findViewById(R.id.ivInfluenceTwo).setVisibility(View.GONE);
        }

        //reward
        ImageView rewardImgTwo = view.findViewById(R.id.ivRewardTwo);
        ImageView rewardImgThree = view.findViewById(R.id.ivRewardThree);
        ImageView rewardImgFour = view.findViewById(R.id.ivRewardFour);

        ImageView circleImgTwo = view.findViewById(R.id.icRewardCircleTwo);
        ImageView circleImgThree = view.findViewById(R.id.icRewardCircleThree);
        ImageView circleImgFour = view.findViewById(R.id.icRewardCircleFour);

        // The layout holds the default reward icons. Pirates near and far hide the fourth slot and
        // its circle. The fraternity gets gold, gems and cubes and makes the fourth icon visible
        // again. Robbers get helmet, gold and gems. Any other type keeps the layout's icons.
        switch (mType) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
                rewardImgFour.setVisibility(View.GONE);
                view.findViewById(R.id.icRewardCircleFour).setVisibility(View.GONE);
                break;
            case PIRATE_FRATERNITY:
                rewardImgTwo.setImageResource(R.drawable.ic_report_gold);
                rewardImgThree.setImageResource(R.drawable.ic_report_gems);
                rewardImgFour.setImageResource(R.drawable.ic_report_cubes);

                circleImgTwo.setImageResource(R.drawable.ic_circle_check_mark);
                circleImgThree.setImageResource(R.drawable.ic_circle_check_mark);
                circleImgFour.setImageResource(R.drawable.ic_circle_cube);
                rewardImgFour.setVisibility(View.VISIBLE);
                break;
            case ROBBERS:
                rewardImgTwo.setImageResource(R.drawable.ic_report_helmet);
                rewardImgThree.setImageResource(R.drawable.ic_report_gold);
                rewardImgFour.setImageResource(R.drawable.ic_report_gems);

                circleImgTwo.setImageResource(R.drawable.ic_circle_check_mark);
                circleImgThree.setImageResource(R.drawable.ic_circle_check_mark);
                circleImgFour.setImageResource(R.drawable.ic_circle_cube);
                break;
            default:
                break;
        }

        //attack ratio

        ImageView countryFlag = view.findViewById(R.id.countryEmblemBackground);
        // Both emblem frames share the same "icMapEmblem" bitmap from the display helper; the
        // player's and the group's emblems are drawn on top of them.
        countryFlag.setBackground(new BitmapDrawable(getResources(), display.getBitmap("icMapEmblem")));

        ImageView countryEmblem = view.findViewById(R.id.enemyEmblemBackground);
        countryEmblem.setBackground(new BitmapDrawable(getResources(), display.getBitmap("icMapEmblem")));


        ImageView playerCountryFlag = view.findViewById(R.id.countryEmblem);
        playerCountryFlag.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));

        ImageView enemyCountryEmblem = view.findViewById(R.id.enemyEmblem);
        enemyCountryEmblem.setBackground(new BitmapDrawable(getResources(), BanditsController.getInstance().getBanditsEmblemById(mBanditsId)));

        TextView title = view.findViewById(R.id.mapCountryDialogForcesRatio);
        // Only the pirate types swap the heading to the warships ratio; robbers keep the heading
        // from the layout.
        switch (mType) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
            case PIRATE_FRATERNITY:
                title.setText(R.string.bandits_title_ratio_warships);
                break;
            default:
                break;
        }

        // Both potentials are cut by ten with integer division before comparison, so any potential
        // below 10 counts as zero.
        BigInteger playerPower = PlayerCountry.getInstance().getMilitaryPotential(mType).divide(BigInteger.TEN);
        BigInteger banditsPower = BanditsController.getInstance().getBanditsPotential(mType, mBanditsId).divide(BigInteger.TEN);

        ProgressBar progressBar = view.findViewById(R.id.mapCountryDialogForcesProgressBar);

        ViewGroup.LayoutParams paramsProgress = view.findViewById(R.id.backgroundUnder).getLayoutParams();
        // The lower background is resized to 7% of the screen height, e.g. 1920 * 0.07 = 134 px
        // after truncation.
        paramsProgress.height = (int) (DisplayMetricsHelper.getScreenHeight() * 0.07);

        // A group whose scaled power is zero has no ratio to show: the bar container is hidden and
        // the group's emblem with an "unknown power" marker appears instead.
        if (banditsPower.compareTo(BigInteger.ZERO) == 0) {
            view.findViewById(R.id.forcesRatioContainer).setVisibility(View.GONE);
            ImageView image = view.findViewById(R.id.emblem);
            image.setImageBitmap(BanditsController.getInstance().getBanditsEmblemById(mBanditsId));
            view.findViewById(R.id.unknownPower).setVisibility(View.VISIBLE);
        } else {
            progressBar.setMax(100);
            // Equal powers give an even bar, and a zero player power gives an empty one.
            if (banditsPower.compareTo(playerPower) == 0) {
                progressBar.setProgress(50);
            } else if (banditsPower.equals(BigInteger.ZERO)) {
                progressBar.setProgress(100);
            } else if (playerPower.equals(BigInteger.ZERO)) {
                progressBar.setProgress(0);
            } else {
                // The player's share of the combined power, in whole percent. For example, a
                // player power of 500 and a bandit power of 1500 scale to 50 and 150, giving 50 *
                // 100 / 200 = 25, so the bar shows 25 out of 100.
                BigInteger totalPower = playerPower.add(banditsPower);

                BigInteger bigPercent = new BigInteger("100");
                // Multiplying before dividing keeps the percentage from truncating to zero.
                // BigInteger.divide rounds toward zero, so the result lies between 0 and 100 and
                // fits in an int.
                BigInteger bigProgress = playerPower.multiply(bigPercent).divide(totalPower);

                int percent = bigProgress.intValue();
                progressBar.setProgress(percent);
            }
        }

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Robbers can always be attacked. Every other type needs the player to have sea
                // access; without it, only a sea-access message is shown.
                if (mType.equals(BanditType.ROBBERS) || PlayerCountry.getInstance().isSeaAccess()) {
                    if (BanditsController.getInstance().getBanditsById(mBanditsId) != null) {
                        // The group is looked up again at click time, and the attack event is sent
                        // only if it still exists and its status is 1. In any other case the click
                        // just closes the dialog.
                        if (BanditsController.getInstance().getBanditsById(mBanditsId).getStatus() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("banditsId", mBanditsId);
                            // A messageId of -1 is passed along with the attack. armyType is
                            // "robbers" only for ROBBERS, so the pirate fraternity is also sent as
                            // "pirates".
                            bundle.putInt("messageId", -1);
                            bundle.putString("armyType", mType.equals(BanditType.ROBBERS) ? "robbers" : "pirates");
                            GameEngineController.onEvent(EventType.ATTACK_BANDITS, bundle);
                        }
                    }
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.countries_sea_access).get());
                }
                // Runs on every path, so the dialog closes whether or not an attack or message was
                // sent.
                dismiss();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments there is no type or id to show, so the dialog closes at once and
        // returns no view.
        Bundle bundle = getArguments();

        if (bundle == null) {
            dismiss();
            return null;
        }

        // Enum.valueOf throws IllegalArgumentException if the stored type string matches no
        // BanditType constant.
        mType = BanditType.valueOf(BundleUtil.getType(bundle));
        mBanditsId = BundleUtil.getCountyId(bundle);

        if (mType.equals(BanditType.ROBBERS)) {
            dialogImageType = DialogImageType.ROBBERS;
        } else {
            dialogImageType = DialogImageType.PIRATES;
        }

        // The base dialog inflates dialog_map_bandits inside its frame with the chosen image type.
        // It also provides yesButton, which configureViewsWithType uses.
        View dialog = super.onCreateView(inflater, dialogImageType, R.layout.dialog_map_bandits, true);
        if (dialog == null) {
            dismiss();
            return null;
        }

        // Touching outside the dialog closes it, just as the hide view below does.
        getDialog().setCanceledOnTouchOutside(true);

        // The info button shows a different explanation for robbers than for all pirate types.
        setInfoButtonListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (mType.equals(BanditType.ROBBERS)) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.message_robbers_negatively_affect_income_and_rating).gravity().get());
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.message_former_naval_officers_formed_pirate_fleet).gravity().get());
                }
            }
        });

        configureViewsWithType(dialog);

        View hideView = dialog.findViewById(R.id.hideView);
        hideView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // The two button captions are dismiss and attack; the attack click handler was already set
        // in configureViewsWithType.
        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.attack_dialog_btn_title_attack);

        setImages(dialog);

        return dialog;
    }
}
