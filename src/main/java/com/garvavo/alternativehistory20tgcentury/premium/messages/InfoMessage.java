/*
 * Builds and shows informational game messages in the messages list. Both constructors stamp the
 * current game date and a NONE decision, and the three-argument one fills in a caravan-attack
 * message for the player's country. When the adapter binds a row, manageLayout inflates the info
 * layout and sets text that getMessageByResType builds from resType. Only when invasionId is
 * nonzero does it show an action button. On click, that button reads the allied army state for
 * countryId. It then shows a wait tip, asks to confirm withdrawal, offers hiring, or raises
 * SEND_ARMY with this message's id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PlayerCountryController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Locale;

public class InfoMessage extends Message {

    /**
     * Sets only the date from the game calendar and a NONE decision; every other field keeps
     * whatever Message gives it until the caller fills it.
     */
    public InfoMessage() {
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.decision = DecisionType.NONE;
    }

    /**
     * Caravan-attack message: targetCountryName is later passed to StringsFactory.getProduction,
     * and amount is printed as the size of the attack's result.
     */
    public InfoMessage(String targetCountryName, BigDecimal amount, boolean isForRobbers) {
        this.type = MessageType.CARAVAN_ATTACK;
        this.category = MessageCategory.COMMON;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = PlayerCountry.getInstance().getId();
        this.countryName = PlayerCountry.getInstance().getName();
        this.decision = DecisionType.NONE;
        // resType is always CARAVAN_ATTACK_ROBBERS, whatever isForRobbers is; the name is stored
        // so InfoMessageType.fromString can map it back when the text is built.
        this.resType = InfoMessageType.CARAVAN_ATTACK_ROBBERS.name();
        this.amount = amount;
        // The robbers or pirates choice is kept here instead of in resType, and
        // getMessageByResType reads it to pick the bandits wording for ROBBERS and the beasts
        // wording for anything else.
        this.banditsType = isForRobbers ? BanditType.ROBBERS : BanditType.PIRATES_NEAR;
        this.targetCountryName = targetCountryName;
    }

    @Override
    public void manageLayout(LinearLayout container, MessagesAdapter adapter) {
        // Clearing first keeps a reused container from stacking layouts; attachToRoot true puts
        // the inflated views straight into container so the findViewById calls below find them.
        container.removeAllViews();
        LayoutInflater.from(GameEngineController.getContext())
                .inflate(R.layout.message_info, container, true);

        final OpenSansTextView infoMessage = container.findViewById(R.id.infoMessage);
        infoMessage.setText(getMessageByResType());

        // With invasionId 0 the button is not touched and keeps the state the freshly inflated
        // layout gives it.
        if (invasionId != 0) {
            configureButton(container);
        }
    }

    private void configureButton(View view) {
        // The country is looked up once, when the button is bound; the click handler reuses it
        // only for its sea access.
        final Country country = CountriesController.getInstance().getCountryById(countryId);
        OpenSansTextView btnAction = view.findViewById(R.id.btnAction);
        btnAction.setVisibility(View.VISIBLE);
        // The label follows the stored decision (AGREED shows return troops, anything else send
        // troops), but the click handler ignores decision and acts on the live army state instead.
        if (decision == DecisionType.AGREED) {
            btnAction.setText(GameEngineController.getString(R.string.title_return_troops).toUpperCase());
        } else {
            btnAction.setText(GameEngineController.getString(R.string.title_send_troops).toUpperCase());
        }
        btnAction.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The army is queried at click time, not at bind time, so the action matches
                // whatever armies exist when the player taps.
                if (AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true) != null) {
                    // Movement stage 2 only raises an info tip; any other stage leads to the
                    // withdrawal confirmation.
                    if(AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true).getMovementStage() == 2) {
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.tip_wait_for_return_of_expeditionary_army).get());
                    } else {
                        // The confirm action is stored through StorageListener.put, and the army
                        // is looked up again inside it, so cancelMilitaryAction gets the army
                        // present when the player confirms.
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                                .mes(R.string.confirmation_sure_to_withdraw_troops)
                                .confirm(StorageListener.put(() -> AlliedArmyController.getInstance().cancelMilitaryAction(AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true)))).get());
                    }
                } else {
                    // The target country's sea access decides which forces isNoArmyAvailable
                    // checks; with none, the player is offered hiring instead of sending.
                    if (PlayerCountryController.getInstance().isNoArmyAvailable(country.isSeaAccess())) {
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                                .mes(R.string.description_there_are_no_military_units)
                                .no(R.string.war_end_dialog_btn_title_dismiss)
                                .yes(R.string.hire)
                                .confirm(StorageListener.put(() -> GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), DraftActivity.class)))).get());
                        // This runs as soon as the dialog is raised, before the player picks hire
                        // or dismiss.
                        GameEngineController.addActivity(new StackElement(DraftActivity.class));
                    } else {
                        // Passes the target country id, this message's id and a false flag with
                        // the SEND_ARMY event.
                        GameEngineController.onEvent(EventType.SEND_ARMY, new BundleUtil().id(countryId).mes(messageId).bool(false).get());
                    }
                }
            }
        });
    }

    /**
     * Maps resType to an InfoMessageType and builds localized text for it; an unknown type, or any
     * type without a case below, yields an empty string.
     */
    private String getMessageByResType() {
        InfoMessageType computeType = InfoMessageType.fromString(resType);
        if (computeType == null) {
            return "";
        }
        String countryOrColonyName;
        switch (computeType) {
            case ALLIANCE_SUCCESS:
                return GameEngineController.getString(R.string.defensive_alliance_successfully_signed);
            case ALLIANCE_FAIL_POWER:
                return GameEngineController.getString(R.string.defensive_alliance_war_refused) +
                        " " + GameEngineController.getString(R.string.consider_us_not_strong);
            case ALLIANCE_FAIL_RELATIONS:
                return GameEngineController.getString(R.string.defensive_alliance_war_refused) +
                        " " + GameEngineController.getString(R.string.raise_relationship_to_75);
            case ALLIANCE_BROKEN:
                return GameEngineController.getString(R.string.they_broke_defensive_alliance);
            case RESEARCH_BROKEN:
                return GameEngineController.getString(R.string.research_contract_was_terminated_by_them);
            case MISSIONARY_SUCCESS:
                return GameEngineController.getString(R.string.description_missionaries_completed_task);
            case MISSIONARY_FAIL:
                // Picks the wording for a failed missionary task. For a name such as "name 12",
                // split gives two parts, and if a colonized colony has id 12 the faith-rejected
                // text is used. A name equal to an annexed country's name gets the same text.
                // Anything else falls through to the generic rejected-our-faith text. All three
                // resolve countryName through ResByName.stringByName.
                countryOrColonyName = countryName;
                String[] split = countryOrColonyName.split(" ");
                if (split.length == 2) {
                    for (Colony colony : ColoniesController.getInstance().getColonizedColonies()) {
                        if (split[1].equals(String.valueOf(colony.getId()))) {
                            return GameEngineController.getString(R.string.description_missionaries_faith_rejected, ResByName.stringByName(countryName));
                        }
                    }
                }
                for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedCountries()) {
                    if (annexedCountry.getCountryName().equals(countryOrColonyName)) {
                        return GameEngineController.getString(R.string.description_missionaries_faith_rejected, ResByName.stringByName(countryName));
                    }
                }
                return GameEngineController.getString(R.string.missionary_they_rejected_our_faith, ResByName.stringByName(countryName));
            case STATE_REQUEST_HELP:
                return GameEngineController.getString(R.string.military_state_request_help);
            case ALLIES_DONE_DUTY:
                return GameEngineController.getString(R.string.military_we_done_our_duty);
            case MERCENARIES_DONE:
                // Two lines, the completion text and then the dead count that NumberHelp.get
                // formats from amount.
                return String.format(Locale.US, "%s \n%s",
                        GameEngineController.getString(R.string.description_mercenaries_completed_task),
                        GameEngineController.getString(R.string.epidemy_dead, NumberHelp.get(amount)));
            case INSURRECTION_SUCCESS:
                return GameEngineController.getString(R.string.insurrection_is_finished);
            case INSURRECTION_FAIL:
                return GameEngineController.getString(R.string.insurrection_was_crushed);
            case CARAVAN_ATTACK_ROBBERS:
                if (banditsType.equals(BanditType.ROBBERS)) {
                    // amount goes in through String.valueOf, so a BigDecimal of 150 shows as "150"
                    // without NumberHelp formatting.
                    return GameEngineController.getString(R.string.caravan_attacked_bandits,
                            GameEngineController.getString(StringsFactory.getProduction(targetCountryName)), String.valueOf(amount));
                } else {
                    return GameEngineController.getString(R.string.caravan_attacked_beasts,
                            GameEngineController.getString(StringsFactory.getProduction(targetCountryName)), String.valueOf(amount));
                }
            case IDEOLOGY_CAMPAIGN_SUCCESS:
                return GameEngineController.getString(R.string.title_propagandists_completed_mission);
            case IDEOLOGY_CAMPAIGN_FAIL:
                return GameEngineController.getString(R.string.title_they_rejected_our_ideology);
            default: return "";
        }
    }
}
