/*
 * Builds the notice that a non-aggression treaty term has ended for a country, with a treaty
 * button whose action depends on that country's DiplomacyAssets. manageLayout fetches the asset
 * once. It hides the button while a term is still running and no request is pending. Otherwise it
 * attaches a listener that routes to the embassy prompt, an instant-build event or the treaty
 * dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class NonaggressionCancelTermMessage extends Message {

    public NonaggressionCancelTermMessage() {
    }

    public NonaggressionCancelTermMessage(Country country) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.NONAGGRESSION_CANCEL_TERM;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
    }

    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        OpenSansButton open = layout.findViewById(R.id.treaty);
        // The listener below captures this asset object and reads its getters at click time,
        // without fetching a new one.
        final DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // The button is hidden only when getPeaceTreatyTerm() > 0 and getPeaceTreatyRequestDays()
        // == 0. A term of 5 with 0 request days hides it; a term of 5 with 2 request days keeps it
        // shown.
        if (asset.getPeaceTreatyTerm() > 0 && asset.getPeaceTreatyRequestDays() == 0) {
            open.setVisibility(View.GONE);
        } else {
            open.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // && binds tighter than ||. The embassy prompt shows when hasEmbassy is 0, or
                    // when it is 1 and embassyBuildDays is above 0, as with 1 and 3 days.
                    if (asset.getHasEmbassy() == 0 || asset.getHasEmbassy() == 1 && asset.getEmbassyBuildDays() > 0) {
                        ShowDialogs.firstBuildEmbassy(countryId);
                    } else {
                        // Once the embassy check passes, pending request days (>0) send
                        // INSTANT_BUILD tagged DIPLOMACY_ASSET for this country. Otherwise a term
                        // of 0 opens DIPLOMACY_TREATY, and a positive term with no request days
                        // does nothing.
                        if (asset.getPeaceTreatyRequestDays() > 0) {
                            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                                    new BundleUtil().type(MilitaryActionType.DIPLOMACY_ASSET.name())
                                            .id(countryId).get());
                        } else if (asset.getPeaceTreatyTerm() == 0) {
                            GameEngineController.onEvent(EventType.DIPLOMACY_TREATY,
                                    new BundleUtil().id(countryId).get());
                        }
                    }
                }
            });
        }
    }
}
