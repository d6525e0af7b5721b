/*
 * Shows a non-cancellable progress dialog while a cloud save loads. It runs a dots animation
 * through the shared TimerController and turns clicks off via GameEngineController while open.
 * Callers push progress with updateProgressBar and finish with showResultAnimation, which swaps
 * the progress widgets for a success or failure icon, makes the dialog cancellable and turns
 * clicks back on. The dots animation is cancelled both when a result is shown and when the view is
 * destroyed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LoadingCloudSaveDialog extends BaseDialog {

    private View closingLayer;
    private ProgressBar progressBar;
    private OpenSansTextView title;
    private OpenSansTextView dots;
    private OpenSansTextView cloudErrorSave;
    private ImageView loadResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.dialog_loading_cloud_save, false);
        setCancelable(false);
        title = view.findViewById(R.id.title);
        dots = view.findViewById(R.id.dots);
        progressBar = view.findViewById(R.id.progress);
        loadResult = view.findViewById(R.id.loadResult);
        cloudErrorSave = view.findViewById(R.id.cloudErrorSave);
        closingLayer = view.findViewById(R.id.closingLayer);

        TimerController.getInstance().startDotsAnimation(view.findViewById(R.id.dots));
        // Clicks are turned back on only in showResultAnimation.
        GameEngineController.disableClicks();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dots animation even when no result was ever shown.
        TimerController.getInstance().cancelDotsAnimation();
    }

    /**
     * Must run after onCreateView, since it uses the view fields without null checks.
     */
    public void showResultAnimation(boolean isSuccess) {
        TimerController.getInstance().cancelDotsAnimation();
        title.setVisibility(View.GONE);
        dots.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loadResult.setVisibility(View.VISIBLE);
        if (isSuccess) {
            loadResult.setImageResource(R.drawable.ic_meeting_accepted);
        } else {
            // On failure the error text is shown along with the rejected icon; success shows the
            // accepted icon only.
            cloudErrorSave.setVisibility(View.VISIBLE);
            loadResult.setImageResource(R.drawable.ic_meeting_rejected);
        }
        // From here the user can close the dialog with back or by tapping the closing layer.
        setCancelable(true);
        closingLayer.setOnClickListener(v -> dismiss());
        GameEngineController.enableClicks();
    }

    public void updateProgressBar(int progress) {
        // Updates that arrive before the view is created are ignored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
