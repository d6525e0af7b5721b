/*
 * Shows a non-cancellable loading dialog with a progress bar and a dots animation. Callers set
 * progress with updateProgressBar and read it back with getProgress, and the dots animation is
 * stopped when the view is destroyed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;

public class LoadingDialog extends BaseDialog {
    private ProgressBar progressBar;

    /**
     * Returns 0 when the view has not been created yet.
     */
    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.dialog_loading, false);
        progressBar = view.findViewById(R.id.progress);
        TimerController.getInstance().startDotsAnimation(view.findViewById(R.id.dots));

        setCancelable(false);

        // Outside taps are blocked as well as back presses.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TimerController.getInstance().cancelDotsAnimation();
    }

    public void updateProgressBar(int progress) {
        // Progress pushed before onCreateView is dropped, not stored for later.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
