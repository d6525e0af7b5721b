/*
 * Shows a non-cancellable map-loading screen with a 3D layout placed behind the dialog content.
 * Its tip text is chosen from the engine's current 3D tooltip value. Unlike LoadingMapDialog it
 * has no progress bar and always uses the 3D layout, and it dismisses itself whenever it stops.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LoadingFakeMapDialog extends BaseDialog {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.dialog_loading_map, false);

        InterceptorLayout container3d = view.findViewById(R.id.baseDialog);
        // The transparent background lets the inserted 3D layout show through.
        container3d.setBackground(new ColorDrawable(Color.TRANSPARENT));

        View view3d = inflater.inflate(R.layout.activity_3d, null, false);
        // Index 0 puts the 3D view beneath the container's other children.
        container3d.addView(view3d, 0);

        OpenSansTextView tooltip = view.findViewById(R.id.tooltip);
        tooltip.setText(StringsFactory.get3DTip(GameEngineController.getInstance().getMap3DTooltip()));

        setCancelable(false);

        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop means the dialog does not come back when the host returns to the
        // foreground.
        dismiss();
    }
}
