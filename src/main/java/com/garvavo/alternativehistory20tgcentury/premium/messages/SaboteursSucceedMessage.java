/*
 * Builds and displays an action message for a successful sabotage. The constructor records the
 * country, the current game date, the dead unit count in amount and the unit type. manageLayout
 * then shows that count as a loss next to the draft title for that unit type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class SaboteursSucceedMessage extends Message {

    public SaboteursSucceedMessage() {
        super();
    }

    /**
     * The dead count is stored unchanged as amount, and the unit type given here selects the title
     * shown later.
     */
    public SaboteursSucceedMessage(Country country, BigDecimal countDeadSaboteurs, ArmyUnitType armyUnitType) {
        this.category = MessageCategory.ACTION;
        this.type = MessageType.SABOTEURS_SUCCEED;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = countDeadSaboteurs;
        this.armyUnitType = armyUnitType;
    }

    public void manageLayout(LinearLayout messageLayout, MessagesAdapter adapter) {
        // The count is truncated to a whole number before formatting; for example, 1500.7 becomes
        // the NumberHelp text for 1500, which is then prefixed with a minus. Each view is set only
        // if the layout contains it.
        String countDeadUnits = NumberHelp.get(amount.toBigInteger());
        OpenSansTextView deadSoldiers = messageLayout.findViewById(R.id.warriors);
        if (deadSoldiers != null) {
            deadSoldiers.setText(new StringBuilder("-" + countDeadUnits));
        }

        OpenSansTextView deadSoldiersType = messageLayout.findViewById(R.id.warriorsType);
        if (deadSoldiersType != null) {
            // The title comes from StringsFactory for the stored unit type.
            deadSoldiersType.setText(StringsFactory.getDraftTitle(armyUnitType));
        }
    }
}
