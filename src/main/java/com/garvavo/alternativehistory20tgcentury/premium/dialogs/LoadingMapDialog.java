/*
 * Shows a non-cancellable map-loading dialog with a progress bar and a tip, optionally with a 3D
 * layout behind it. The public open flag gates a single showing: nothing here sets it true, so the
 * caller must set it before showing. Without it onCreateView returns no view, and onStart
 * dismisses the dialog and clears the flag. onResume dismisses any other LoadingMapDialog in the
 * fragment manager, and the dialog also dismisses itself on stop or after a delay set with
 * timerClose.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LoadingMapDialog extends BaseDialog {

    private ProgressBar progressBar;

    /**
     * Set only through setIs3DMap, which must be called before onCreateView to take effect.
     */
    private boolean is3DMap = false;
    public boolean open;

    public void setIs3DMap() {
        this.is3DMap = true;
    }

    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!open) {
            return null;
        }

        View view = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.dialog_loading_map, false);

        if (is3DMap) {
            InterceptorLayout container3d = view.findViewById(R.id.baseDialog);
            container3d.setBackground(new ColorDrawable(Color.TRANSPARENT));

            View view3d = inflater.inflate(R.layout.activity_3d, null, false);
            container3d.addView(view3d, 0);
        }

        progressBar = view.findViewById(R.id.progress);
        // The bar starts at 10 rather than empty.
        progressBar.setProgress(10);

        OpenSansTextView tooltip = view.findViewById(R.id.tooltip);
        // The 3D and 2D variants read different tooltip values from the engine and format them
        // with different StringsFactory methods.
        tooltip.setText(is3DMap ? StringsFactory.get3DTip(GameEngineController.getInstance().getMap3DTooltip())
                : StringsFactory.getTip(GameEngineController.getInstance().getMapTooltip()));

        setCancelable(false);

        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    public void updateProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onResume() {

        // Only this instance survives: for example, if two LoadingMapDialogs are added, the one
        // resuming dismisses the other.
        for(Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if(f instanceof LoadingMapDialog && f != this) {
                KievanLog.main("LoadingMapDialog -> onResume() - close duplicate dialog");
                ((LoadingMapDialog)f).dismiss();
            }
        }

        super.onResume();
    }


    @Override
    public void onStart() {
        // onStart runs after onCreateView, so open is still true on the first start; clearing it
        // afterwards makes any later start, such as after the host returns, dismiss the dialog.
        if (!open) {
            dismiss();
        }
        open = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismiss();
    }

    public void timerClose(long millis) {
        // The isAdded check skips dismiss when the dialog was already removed before the delay
        // ends.
        TimerController.postDelayed(() -> {
            if (isAdded()) {
                dismiss();
            }
        }, millis);
    }
}
