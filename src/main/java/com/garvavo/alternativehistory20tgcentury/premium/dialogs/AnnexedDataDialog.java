/*
 * Tells the player that annexation or war is blocked by an active meeting, and offers to cancel it
 * for gems. The argument bundle's boolean picks the case: true means no-annexations meetings,
 * false means no-wars meetings. The days left on every active meeting of that type are summed,
 * then halved and rounded to give a gem price. The cancel button only appears when the player
 * holds that many gems. Pressing it posts an INSTANT_BUILD event naming the matching meeting
 * action, then closes the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class AnnexedDataDialog extends BaseDialog {

    /**
     * Shown only when the player can afford the cancel price.
     */
    private OpenSansButton cancelMeeting;
    private OpenSansTextView message;

    public AnnexedDataDialog() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, DialogImageType.INFO_45,
                R.drawable.bg_military, R.layout.dialog_annexed_data, true);
        Bundle args = getArguments();
        // Both the inflated view and the argument bundle are needed, since the bundle carries the
        // annexed/war flag read below.
        if (root == null || args == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Decides both which meeting type is priced and which message and action are used.
        final boolean isAnnexed = BundleUtil.isBool(args);

        MeetingsController meetingsController = MeetingsController.getInstance();
        List<Meeting> meetings = meetingsController.getMeetings();
        // minCurrencyUnit is the last list index, and the loop walks back to index 0; an empty
        // list gives -1, so the loop is skipped and months stays 0.
        int minCurrencyUnit = (meetings.size()-1);
        int months = 0;
        for (int i = minCurrencyUnit; i >= 0; i--) {
            Meeting meeting = meetings.get(i);
            // Only ACTIVE meetings of the type matching the flag add their getDaysToExpire value
            // to months.
            if (isAnnexed && (meeting.getState() == MeetingStateType.ACTIVE && meeting.getType() == MeetingsType.NO_ANNEXATIONS)) {
                months += meeting.getDaysToExpire();
            } else if(!isAnnexed && (meeting.getState() == MeetingStateType.ACTIVE && meeting.getType() == MeetingsType.NO_WARS)) {
                months += meeting.getDaysToExpire();
            }
        }

        message = root.findViewById(R.id.message);
        cancelMeeting = root.findViewById(R.id.cancelMeeting);

        // Half of months rounded HALF_EVEN gives the price: 7 becomes 3.5 and then 4, 5 becomes
        // 2.5 and then 2, and 0 gives a price of 0.
        BigDecimal monthBigDecimal = BigDecimal.valueOf(months/2.0d);
        monthBigDecimal = monthBigDecimal.setScale(0, RoundingMode.HALF_EVEN);

        if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, monthBigDecimal)) {
            cancelMeeting.setVisibility(View.VISIBLE);
        } else {
            cancelMeeting.setVisibility(View.GONE);
        }

        if (isAnnexed) {
            // The annexation message uses the single meeting returned by
            // getNoAnnexationsEndDateMeeting and formats its days to expire as a time.
            Meeting meeting = meetingsController.getNoAnnexationsEndDateMeeting();
            message.setText(GameEngineController.getString(R.string.war_end_dialog_annex_forbidden,
                    CalendarController.getInstance().getFormatTime(meeting.getDaysToExpire())));
        } else {
            message.setText(GameEngineController.getString(R.string.staff_orders_no_wars_error, meetingsController.getNoWarsEndDate()));
        }

        // OnOneClickListener handles the press, and the dialog closes right after the event is
        // posted.
        cancelMeeting.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (isAnnexed) {
                    GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                            .type(MilitaryActionType.MEETING_ALL_ANNEX.name()).get());
                } else {
                    GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                            .type(MilitaryActionType.MEETING_ALL_WAR.name()).get());
                }
                dismiss();
            }
        });

        return root;
    }
}
