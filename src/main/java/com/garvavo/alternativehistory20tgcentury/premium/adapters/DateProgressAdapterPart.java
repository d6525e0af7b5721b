/*
 * Binds a year-progress bar row from CalendarController state. When the calendar reports
 * replaceUnitTime, the row gets a single-click handler and a fill that grows with the current
 * year. Otherwise the row is hidden.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

import java.math.BigDecimal;

public class DateProgressAdapterPart {

    public static void onBindViewHolder(ViewHolderProgress h) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            h.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // A click asks the calendar controller to handle a not-yet-open year of type
                    // NEW_ERA.
                    CalendarController.getInstance().notOpenYearClicked(ArmyWithInitialDateType.NEW_ERA);
                }
            });

            // The bar gains about 2.564 percent per year and reaches 100 in 1939. For example,
            // year 1920 gives 100 - 19*2.564 ≈ 51.3, which intValue truncates to 51, and year 1900
            // gives 0.
            double p = (100 -  (1939 - CalendarController.getInstance().getTime().getYear()) * 2.5641025641025643) ;
            BigDecimal bd = new BigDecimal(p);
            h.progress.setProgress(bd.intValue());
        } else {
            // Only GONE is set here; the true branch never sets the row back to VISIBLE.
            h.itemView.setVisibility(View.GONE);
        }
    }

    static public class ViewHolderProgress extends RecyclerView.ViewHolder {

        ProgressBar progress;

        public ViewHolderProgress(@NonNull View itemView) {
            super(itemView);

            progress = itemView.findViewById(R.id.progress);
        }
    }
}
