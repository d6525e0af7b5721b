/*
 * Tells the player a parley attempt failed, and pauses the game calendar while shown. The game is
 * stopped when the view is built and resumed in onDestroyView. The bundle supplies a
 * ParleyDialogType and a country id. The country's emblem is always shown, and the type picks
 * which texts appear.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class ParleyFailDialog extends BaseCloseableDialog {

    private OpenSansTextView firstBoldText;
    private OpenSansTextView redCapsText;
    private OpenSansTextView secondText;
    private ImageView iconParley;
    private ImageView iconCountry;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View rootView = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_parley_fail, true);

        if (rootView == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(true);

        // Paired with resumeGame in onDestroyView. If the view is never built, for example because
        // the bundle is null, the game is not stopped.
        CalendarController.getInstance().stopGame();

        // The bundle's type string must match a ParleyDialogType constant name, or valueOf throws.
        ParleyDialogType type = ParleyDialogType.valueOf(BundleUtil.getType(bundle));
        int id = BundleUtil.getCountyId(bundle);

        redCapsText = rootView.findViewById(R.id.redCapsText);
        firstBoldText = rootView.findViewById(R.id.firstBoldText);
        secondText = rootView.findViewById(R.id.secondText);
        iconParley = rootView.findViewById(R.id.iconParley);
        iconCountry = rootView.findViewById(R.id.iconCountry);

        iconCountry.setImageBitmap(ResByName.countryEmblemById(id));

        // ALREADY keeps the layout's parley icon and hides secondText. NEGOTIATIONS_DENIED swaps
        // in the defence emblem and hides firstBoldText. Any other type leaves the layout texts as
        // they are.
        switch (type) {
            case ALREADY:
                redCapsText.setText(R.string.parley_battle_already);
                firstBoldText.setText(R.string.parley_learning_about_the_battle);
                secondText.setVisibility(View.GONE);
                break;
            case NEGOTIATIONS_DENIED:
                iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                redCapsText.setText(R.string.parley_denied_negotiations);
                firstBoldText.setVisibility(View.GONE);
                secondText.setText(R.string.parley_they_behaved_rude);
                break;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the stopGame call made when the view was built.
        CalendarController.getInstance().resumeGame();
    }
}
