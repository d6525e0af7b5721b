/*
 * Shows the player's progress toward military, religious and ideological victory as text lines,
 * each with an image that is visible only when its count reaches its total. onCreateView binds the
 * views once and then calls initData. initData takes its counts from the annexation, countries,
 * colonies, religion and ideology controller singletons and fills localized templates. It passes
 * each line to setStateView, or to setTRBugFixStateView for the military line when the locale
 * string is "tr"; both color part of the text dark green and bold once the condition is met.
 * onResume and onDayChanged recompute everything through refresh, which runs initData on the UI
 * thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Date;

public class StatisticsWinnerFragment extends BaseFragment implements OnDayChanged {

    /**
     * Each description text is paired with the achieved image below it; initData rewrites all of
     * them on every refresh, so they must be bound before it runs.
     */
    private OpenSansTextView tvDescriptionMilitaryVictory;
    private OpenSansTextView tvDescriptionReligionVictoryCountry;
    private OpenSansTextView tvDescriptionReligionVictoryColony;
    private OpenSansTextView tvDescriptionIdeologyVictoryCountry;
    private ImageView imageMilitaryAchieved;
    private ImageView imageReligionAchievedCountry;
    private ImageView imageReligionAchievedColony;
    private ImageView imageIdeologyAchievedCountry;
    private ImageView imageReligion;
    private ImageView imageIdeologyVictory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics_winner, container, false);

        OpenSansTextView tvHeaderTitleMilitaryVictory = rootView.findViewById(R.id.tvHeaderTitleMilitaryVictory);
        tvHeaderTitleMilitaryVictory.setText(R.string.title_military_victory);
        tvDescriptionMilitaryVictory = rootView.findViewById(R.id.tvDescriptionMilitaryVictory);
        imageMilitaryAchieved = rootView.findViewById(R.id.imageMilitaryAchieved);

        imageReligion = rootView.findViewById(R.id.imageReligion);
        OpenSansTextView tvHeaderTitleReligionVictory = rootView.findViewById(R.id.tvHeaderTitleReligionVictory);
        tvHeaderTitleReligionVictory.setText(GameEngineController.getString(R.string.title_religious_victory));
        tvDescriptionReligionVictoryCountry = rootView.findViewById(R.id.tvDescriptionReligionVictoryCountry);
        imageReligionAchievedCountry = rootView.findViewById(R.id.imageReligionAchievedCountry);
        tvDescriptionReligionVictoryColony = rootView.findViewById(R.id.tvDescriptionReligionVictoryColony);
        imageReligionAchievedColony = rootView.findViewById(R.id.imageReligionAchievedColony);

        OpenSansTextView tvHeaderTitleIdeologyVictory = rootView.findViewById(R.id.tvHeaderTitleIdeologyVictory);
        tvHeaderTitleIdeologyVictory.setText(GameEngineController.getString(R.string.title_ideological_victory));
        tvDescriptionIdeologyVictoryCountry = rootView.findViewById(R.id.tvDescriptionIdeologyVictory);
        imageIdeologyAchievedCountry = rootView.findViewById(R.id.imageIdeologyAchieved);
        imageIdeologyVictory = rootView.findViewById(R.id.imageIdeologyVictory);

        // initData writes into the fields bound above, so it must come last; onResume will run it
        // again through refresh.
        initData();

        return rootView;
    }

    private void initData() {
        // Both counters start at 1, one more than any entry in the lists, which matches the +1
        // added to the total before the religion and ideology lines are built.
        int currentReligionAmount = 1;
        int currentIdeologyAmount = 1;
        // The sum of annexed and remaining countries; the military line uses it as is, without the
        // +1 added further down.
        int totalAnnexedCountries = AnnexationController.getInstance().getAnnexedCountries().size() + CountriesController.getInstance().getCountries().size();

        int capturedCountriesAmount = AnnexationController.getInstance().getAnnexedByPlayerAmount();
        String title = String.format(GameEngineController.getString(R.string.title_captured_countries),
                String.valueOf(capturedCountriesAmount), String.valueOf(totalAnnexedCountries));

        // The curent_locale resource picks the splitter: for "tr" the title is split on " ülke"
        // and the part before it is colored; otherwise it is split on ": " and the part after it
        // is colored.
        if (GameEngineController.getString(R.string.curent_locale).equals("tr")) {
            setTRBugFixStateView(totalAnnexedCountries, capturedCountriesAmount, title, tvDescriptionMilitaryVictory, imageMilitaryAchieved);
        } else {
            setStateView(totalAnnexedCountries, capturedCountriesAmount, title, tvDescriptionMilitaryVictory, imageMilitaryAchieved);
        }

        Religion religion = ReligionController.getInstance().getReligion();
        Ideology ideology = IdeologyController.getInstance().getIdeology();
        setIcon(religion, ideology);

        // Each annexed or remaining country with the player's current religion or ideology adds
        // one to its counter, so one country can raise both counters.
        for (AnnexedCountry annexedCountry :AnnexationController.getInstance().getAnnexedCountries()) {
            if (annexedCountry.getReligionType().equals(religion.getCurrentReligion()))
                currentReligionAmount++;
            if (annexedCountry.getIdeologyType() == ideology.getCurrentIdeology())
                currentIdeologyAmount++;
        }
        for (Country country : CountriesController.getInstance().getCountries()) {
            if (country.getReligion() == religion.getCurrentReligion()) {
                currentReligionAmount++;
            }
            if (country.getIdeologyType() == IdeologyController.getInstance().getIdeology().getCurrentIdeology()) {
                currentIdeologyAmount++;
            }
        }
        // Worked example: with 2 annexed countries, 3 remaining countries and one match in each
        // list, the religion counter is 1+1+1=3 and the total becomes 2+3+1=6, so the line reads 3
        // of 6 and is not achieved.
        totalAnnexedCountries += 1;
        title = GameEngineController.getString(R.string.title_countries_confessing_our_religion);
        title = String.format(title, String.valueOf(currentReligionAmount), String.valueOf(totalAnnexedCountries));
        setStateView(totalAnnexedCountries, currentReligionAmount, title, tvDescriptionReligionVictoryCountry, imageReligionAchievedCountry);

        int totalColonies = ColoniesController.getInstance().getColonies().size();

        // Colonies have no extra +1, so the line is achieved only when every colony matches.
        // Colonies with a null religion still count toward the total but never match. With no
        // colonies, 0 equals 0 and the line shows as achieved.
        currentReligionAmount = 0;
        for (Colony colony : ColoniesController.getInstance().getColonies()) {
            if (colony.getReligionType() != null) {
                if (colony.getReligionType().equals(religion.getCurrentReligion())) {
                    currentReligionAmount++;
                }
            }
        }
        title = getString(R.string.title_colonies_confessing_our_religion);
        title = String.format(title, String.valueOf(currentReligionAmount), String.valueOf(totalColonies));
        setStateView(totalColonies, currentReligionAmount, title, tvDescriptionReligionVictoryColony, imageReligionAchievedColony);

        // Uses the total that was already raised by 1 at the religion step, so the ideology line
        // has the same denominator as the country religion line.
        title = GameEngineController.getString(R.string.title_countries_with_your_ideology);
        title = String.format(title, String.valueOf(currentIdeologyAmount), String.valueOf(totalAnnexedCountries));
        setStateView(totalAnnexedCountries, currentIdeologyAmount, title, tvDescriptionIdeologyVictoryCountry, imageIdeologyAchievedCountry);
    }

    private void setIcon(Religion religion, Ideology ideology) {
        imageReligion.setImageResource(IconFactory.getReligion(religion.getCurrentReligion()));
        imageIdeologyVictory.setImageResource(IconFactory.getIdeology(ideology.getCurrentIdeology()));
    }

    /**
     * The condition counts as met only on exact equality with the total, for example 5 of 5. Any
     * other count shows the plain title and hides the image.
     */
    private void setStateView(int totalAnnexedCountries, int achievedCondition, String title, OpenSansTextView tvDescription, ImageView image) {
        if (totalAnnexedCountries == achievedCondition) {
            // Masking with 0x00ffffff drops the alpha byte, so only the RGB part of the color
            // becomes the hex string used in the font tag.
            String textColor = "#" + Integer.toHexString(
                    GameEngineController.getColor(R.color.colorDarkGreen) & 0x00ffffff);

            // The title must contain ": ". Index 0 is the label before the first separator and
            // index 1 is the text after it, up to any second separator.
            String[] tempTitles = title.split(": ");
            Spanned coloredTitle = Html.fromHtml(getColoredSpanned(tempTitles[1], textColor));

            // Rebuilds the line from the label, the literal separator and the colored HTML span,
            // so only the part after ": " gets the color and bold.
            tvDescription.setText(new SpannableStringBuilder()
                    .append(tempTitles[0])
                    .append(": ")
                    .append(coloredTitle));
            image.setVisibility(View.VISIBLE);
        } else {
            tvDescription.setText(title);
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setStateView but splits on " ülke" and colors the part before it. The title must
     * contain that text, and index 1 is what follows it.
     */
    private void setTRBugFixStateView(int totalAnnexedCountries, int achievedCondition, String title, OpenSansTextView tvDescription, ImageView image) {
        if (totalAnnexedCountries == achievedCondition) {
            String textColor = "#" + Integer.toHexString(
                    GameEngineController.getColor(R.color.colorDarkGreen) & 0x00ffffff);

            String[] tempTitles = title.split(" ülke");
            Spanned coloredTitle = Html.fromHtml(getColoredSpanned(tempTitles[0], textColor));

            tvDescription.setText(new SpannableStringBuilder()
                    .append(coloredTitle)
                    .append(" ülke")
                    .append(tempTitles[1]));
            image.setVisibility(View.VISIBLE);
        } else {
            tvDescription.setText(title);
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the text in font and bold tags; Html.fromHtml turns this markup into a styled Spanned.
     */
    private String getColoredSpanned(String text, String color) {
        return String.format("<font color=%s><b>%s</b></font>", color, text);
    }

    @Override
    public void onDayChanged(Date date) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Posting initData to the UI thread lets onDayChanged call this from whatever thread delivers
     * the day change, because initData touches views.
     */
    public void refresh() {
        GameEngineController.runOnUiThread(this::initData);
    }

}
