/*
 * Builds the on-screen body of a spy report message from its report entries, showing real figures
 * only for as many rows as the message's amount allows. getLayout picks one of two builders from
 * the message's decision. getLayoutArmy renders only army rows. getLayoutCountry adds three tabs
 * (military, production, resources) and an attack button. The selected tab lives in currentTab on
 * the message itself: tab clicks change it and ask the adapter to refresh, and the rows for the
 * new tab are produced only when getLayoutCountry runs again. Both builders append their content
 * to the caller's layout and return that same layout.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.SpyReportItem;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.RoundingMode;
import java.util.List;

public class SpiesSucceedMessage extends Message {

    /**
     * Entries are read by type and also by position. getLayoutCountry expects one slot per army
     * unit type first, then one per domestic and fossil building type, then resource entries up to
     * the end of the list.
     */
    public List<SpyReportItem> report;

    /**
     * Tab shown by getLayoutCountry: 0 is military, 1 production and 2 resources. It starts at 0
     * and is kept on this message between rebuilds.
     */
    private int currentTab;
    /**
     * Tab icons from the most recent getLayoutCountry build. updateTabAlpha dereferences them, so
     * they must be assigned before it runs.
     */
    private ImageView tabMilitary;
    private ImageView tabProduction;
    private ImageView tabResources;

    /**
     * Chooses the tabbed country view only when the decision is AGREED. Every other decision,
     * including null, gets the army-only view.
     */
    public View getLayout(final LinearLayout linearLayout, final MessagesAdapter messagesAdapter) {
        if (decision == DecisionType.AGREED) {
            return getLayoutCountry(linearLayout, messagesAdapter);
        } else {
            return getLayoutArmy(linearLayout, messagesAdapter);
        }
    }

    /**
     * Lays out an army header and one row per ARMY_UNIT entry inside a vertical container with 10
     * dp top and bottom margins, then appends that container to linearLayout.
     */
    public View getLayoutArmy(final LinearLayout linearLayout, final MessagesAdapter messagesAdapter) {

        Context context = GameEngineController.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        LinearLayout linearLayoutData = new LinearLayout(context);
        linearLayoutData.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        linearLayoutData.setLayoutParams(layoutParams);
        layoutInflater.inflate(R.layout.message_spies_succeed_army_header, linearLayoutData, true);

        ImageView iconView;
        OpenSansTextView amountView;
        OpenSansTextView powerView;
        LinearLayout linearLayoutDefenceArmy;
        boolean hasNoInformationAboutArmy = false;
        int counter;

        // Counts army rows only, so entries of other kinds do not use up any of the visible slots.
        counter = 0;
        for (int i = 0; i < report.size(); i++) {
            if (IndustryType.getInd(report.get(i).type) == IndustryType.ARMY_UNIT) {
                counter++;
                linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                iconView.setImageResource(IconFactory.getResourceAttack(IndustryType.getArmyUnit(report.get(i).type)));
                // Only the first amount army rows show real figures, and amount is truncated
                // toward zero. For example, an amount of 3.7 with five army entries fills rows 1
                // to 3 and shows the no-info text in rows 4 and 5.
                if (counter <= amount.toBigInteger().longValue()) {
                    amountView = linearLayoutDefenceArmy.findViewById(R.id.amount);
                    // The unit count drops its fraction before formatting; power is passed to
                    // NumberHelp as stored.
                    amountView.setText(NumberHelp.get(report.get(i).amount.toBigInteger()));
                    powerView = linearLayoutDefenceArmy.findViewById(R.id.power);
                    powerView.setText(NumberHelp.get(report.get(i).power));
                } else {
                    hasNoInformationAboutArmy = true;
                    amountView = linearLayoutDefenceArmy.findViewById(R.id.amount);
                    amountView.setText(R.string.spy_report_no_info);
                    powerView = linearLayoutDefenceArmy.findViewById(R.id.power);
                    powerView.setText(R.string.spy_report_no_info);
                }
                linearLayoutData.addView(linearLayoutDefenceArmy);
            }
        }
        // The extra layout is appended once after all rows if any row was hidden, however many
        // rows lacked data.
        if (hasNoInformationAboutArmy) {
            layoutInflater.inflate(R.layout.campaigns_defence_item, linearLayoutData, true);
        }

        linearLayout.addView(linearLayoutData);

        return linearLayout;
    }

    /**
     * Builds the tabbed report inside one centred vertical container, which is appended to
     * linearLayout. It contains the tab strip, the current tab's header and rows, an attack button
     * and, if any row was hidden, a tip.
     */
    public View getLayoutCountry(final LinearLayout linearLayout, final MessagesAdapter messagesAdapter) {

        Context context = GameEngineController.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int viewCount = 0;

        LinearLayout linearLayoutData = new LinearLayout(context);
        linearLayoutData.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        linearLayoutData.setGravity(Gravity.CENTER);
        linearLayoutData.setLayoutParams(layoutParams);

        View view = layoutInflater.inflate(R.layout.message_spies_succeed_tabs, linearLayoutData, true);

        ImageView iconView;
        OpenSansTextView amountView;
        OpenSansTextView powerView;
        OpenSansTextView casualtiesView;
        LinearLayout linearLayoutDefenceArmy;
        boolean hasNoInformationAboutArmy = false;
        int counter;

        // The three tab fields must be set before updateTabAlpha, which dims every tab that is not
        // current.
        tabMilitary = linearLayoutData.findViewById(R.id.tabMilitary);
        tabProduction = linearLayoutData.findViewById(R.id.tabProduction);
        tabResources = linearLayoutData.findViewById(R.id.tabResources);
        updateTabAlpha();

        final SpiesSucceedMessage message = this;

        // Each listener acts only when a different tab is picked, so tapping the current tab
        // causes no refresh. The listener adds no views itself; the new rows appear only when this
        // layout is built again. With a null adapter, currentTab still changes and takes effect on
        // the next build.
        linearLayoutData.findViewById(R.id.tabMilitary).setOnClickListener(v -> {
            if(currentTab != 0) {
                currentTab = 0;
                if(messagesAdapter !=null) {
                    messagesAdapter.notifyMessageUpdated(message);
                }
            }
        });

        linearLayoutData.findViewById(R.id.tabProduction).setOnClickListener(v -> {
            if(currentTab != 1) {
                currentTab = 1;
                if(messagesAdapter != null) {
                    messagesAdapter.notifyMessageUpdated(message);
                }
            }
        });

        linearLayoutData.findViewById(R.id.tabResources).setOnClickListener(v -> {
            if(currentTab != 2) {
                currentTab = 2;
                if(messagesAdapter != null) {
                    messagesAdapter.notifyMessageUpdated(message);
                }
            }
        });

        // One threshold serves all tabs: the amount truncated to a whole number. It is compared
        // against a running row position that each tab starts at a different offset.
        long military_counter = amount.toBigInteger().longValue();

        if(currentTab == 0) {
            view = layoutInflater.inflate(R.layout.message_spies_succeed_army_header, null, false);
            linearLayoutData.addView(view);
            viewCount = 0;
            counter = 0;
            // The military tab follows the same rule as getLayoutArmy: it counts from zero over
            // ARMY_UNIT entries only.
            for (int i = 0; i < report.size(); i++) {
                if (IndustryType.getInd(report.get(i).type) == IndustryType.ARMY_UNIT) {
                    counter++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getResourceAttack(IndustryType.getArmyUnit(report.get(i).type)));

                    if (counter <= military_counter) {
                        amountView = linearLayoutDefenceArmy.findViewById(R.id.amount);
                        amountView.setText(NumberHelp.get(report.get(i).amount.toBigInteger()));
                        powerView = linearLayoutDefenceArmy.findViewById(R.id.power);
                        powerView.setText(NumberHelp.get(report.get(i).power));
                    } else {
                        hasNoInformationAboutArmy = true;
                        amountView = linearLayoutDefenceArmy.findViewById(R.id.amount);
                        amountView.setText(R.string.spy_report_no_info);
                        powerView = linearLayoutDefenceArmy.findViewById(R.id.power);
                        powerView.setText(R.string.spy_report_no_info);
                    }
                    linearLayoutData.addView(linearLayoutDefenceArmy);
                }
            }
        } else if(currentTab == 1) {
            view = layoutInflater.inflate(R.layout.message_spies_succeed_production_header, null, false);
            linearLayoutData.addView(view);
            // Production positions continue after the army slots. With N army unit types,
            // viewCount starts at N, so an amount of N+2 shows values only in the first two
            // production rows. An amount of N or less shows none.
            viewCount = ArmyUnitType.values().length;

            // Scans the fixed slice of the report between the army slots and the resource slots.
            // The slice bounds come from the enum sizes, so the report is expected to hold at
            // least that many entries.
            for (int i = ArmyUnitType.values().length; i < (ArmyUnitType.values().length + DomesticBuildingType.values().length + FossilBuildingType.values().length); i++) {
                String type = report.get(i).type;
                // A type containing a hyphen is classified and given its icon by the part before
                // its first hyphen, so "A-B" is looked up as "A". A type without a hyphen is used
                // whole.
                if (type.contains("-")) {
                    type = type.substring(0, type.indexOf("-"));
                }
                IndustryType ind = IndustryType.getInd(type);
                // Only FOSSIL and FOOD entries in this slice get rows and advance viewCount; any
                // other kind is passed over without using a position.
                if (ind == IndustryType.FOSSIL) {
                    viewCount++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getBuild(IndustryType.getFossil(type)));

                    if (viewCount <= military_counter) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.toBigInteger()));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                } else if (ind == IndustryType.FOOD) {

                    viewCount++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getBuild(IndustryType.getFood(type)));

                    if (viewCount <= military_counter) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.toBigInteger()));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                }
            }
        } else if(currentTab == 2) {
            view = layoutInflater.inflate(R.layout.message_spies_succeed_resources_header, null, false);
            linearLayoutData.addView(view);
            // Resource positions start after all army and building slots, so the amount must
            // exceed that total before any resource row shows a value.
            viewCount = ArmyUnitType.values().length + DomesticBuildingType.values().length + FossilBuildingType.values().length;

            // Runs from the first resource slot to the end of the report, so an empty tail
            // produces just the header.
            for (int i = ArmyUnitType.values().length + DomesticBuildingType.values().length + FossilBuildingType.values().length; i < report.size(); i++) {
                IndustryType ind = IndustryType.getInd(report.get(i).type);
                if (ind == IndustryType.MILITARY) {
                    viewCount++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getResourceReport(IndustryType.getMilitary(report.get(i).type)));

                    if (viewCount <= military_counter) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        // Resource amounts are rounded half up to whole numbers, so 2.5 shows as
                        // 3. Army and production counts are truncated instead.
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.setScale(0, RoundingMode.HALF_UP)));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                } else if (ind == IndustryType.FOSSIL) {
                    // viewCount is raised before the gold mine and power plant entries are
                    // skipped. Each skipped entry therefore still takes a position and pushes
                    // every later row's threshold back by one.
                    viewCount++;

                    if (report.get(i).type.equals(FossilBuildingType.GOLD_MINE.name()) ||
                            report.get(i).type.equals(FossilBuildingType.POWER_PLANT.name())) {
                        continue;
                    }

                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getResourceReport(IndustryType.getFossil(report.get(i).type)));

                    if (viewCount <= military_counter) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.setScale(0, RoundingMode.HALF_UP)));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                } else if (ind == IndustryType.FOOD) {
                    viewCount++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    iconView.setImageResource(IconFactory.getResourceReport(IndustryType.getFood(report.get(i).type)));

                    if (viewCount <= amount.toBigInteger().longValue()) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.setScale(0, RoundingMode.HALF_UP)));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                } else if (ind == IndustryType.GOLD) {
                    viewCount++;
                    linearLayoutDefenceArmy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_item_production, null, false);
                    iconView = linearLayoutDefenceArmy.findViewById(R.id.icon);
                    // Gold rows use a fixed gold icon rather than an IconFactory lookup.
                    iconView.setImageResource(R.drawable.ic_resources_gold);

                    if (viewCount <= amount.toBigInteger().longValue()) {
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(NumberHelp.get(report.get(i).amount.setScale(0, RoundingMode.HALF_UP)));
                    } else {
                        hasNoInformationAboutArmy = true;
                        casualtiesView = linearLayoutDefenceArmy.findViewById(R.id.playerCountryCasualties);
                        casualtiesView.setText(R.string.spy_report_no_info);
                    }

                    linearLayoutData.addView(linearLayoutDefenceArmy);
                }
            }
        }

        // The button layout is inflated detached, added to the container, and the button is then
        // found by id within the whole container.
        View viewButtonAttack = layoutInflater.inflate(R.layout.item_button, null, false);
        linearLayoutData.addView(viewButtonAttack);
        final OpenSansTextView btnAttack = linearLayoutData.findViewById(R.id.actionButton);

        // The button is hidden at build time when the stored country id no longer resolves to a
        // country.
        if (CountriesController.getInstance().getCountryById(countryId) == null) {
            btnAttack.setVisibility(View.GONE);
        }
        // Height and top margin come from dimension resources; the WRAP_CONTENT width with centre
        // gravity keeps the button centred.
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium));
        layoutParamsButton.setMargins(0, (int) GameEngineController.getContext().getResources().getDimension(R.dimen.settings_before_version_text_margin), 0, 0);
        layoutParamsButton.gravity = Gravity.CENTER;
        btnAttack.setLayoutParams(layoutParamsButton);

        btnAttack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The country is checked again at click time because it can disappear after the
                // layout was built. If it is gone, the button is hidden and a BASE_INFO event
                // carries the annexation news naming the country from AnnexationController.
                // Otherwise the attack dialog opens for countryId.
                if (CountriesController.getInstance().getCountryById(countryId) == null) {
                    btnAttack.setVisibility(View.GONE);
                    AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.news_annexation, annexedCountry.getName())).get());
                } else {
                    ShowDialogs.attackCountry(countryId);
                }
            }
        });

        // The tip goes after the button and is added at most once, whenever any row in the shown
        // tab was hidden. Its text is set on the infoMessage view found in the container.
        if (hasNoInformationAboutArmy) {
            View view2 = layoutInflater.inflate(R.layout.message_empty_textview, null, false);
            linearLayoutData.addView(view2);
            ((OpenSansTextView) linearLayoutData.findViewById(R.id.infoMessage)).setText(R.string.send_more_spies_tip);
        }

        linearLayout.addView(linearLayoutData);

        return linearLayout;
    }

    public List<SpyReportItem> getReport() {
        return report;
    }

    /**
     * Gives the current tab full opacity and the other two 0.7. A currentTab outside 0 to 2 leaves
     * all three alphas unchanged.
     */
    public void updateTabAlpha() {
        switch (currentTab) {
            case 0: {
                tabMilitary.setAlpha(1f);
                tabProduction.setAlpha(0.7f);
                tabResources.setAlpha(0.7f);
                break;
            }
            case 1: {
                tabMilitary.setAlpha(0.7f);
                tabProduction.setAlpha(1f);
                tabResources.setAlpha(0.7f);
                break;
            }
            case 2: {
                tabMilitary.setAlpha(0.7f);
                tabProduction.setAlpha(0.7f);
                tabResources.setAlpha(1f);
                break;
            }
        }
    }
}
