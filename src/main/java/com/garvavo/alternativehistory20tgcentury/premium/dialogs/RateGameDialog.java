/*
 * Asks the player to rate the game, pausing the calendar while the dialog exists and resuming it
 * when the fragment is destroyed. It has three buttons. Later records the current time, clears the
 * controller's start flag and stores status 1; rate and no both store status 2. Rate starts the
 * in-app review flow on Android 5.1 and above and opens the store listing if the review request
 * fails. On older versions it goes straight to the listing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class RateGameDialog extends BaseDialog {

    /**
     * The review callbacks complete after the dialog has been dismissed, so the fallback intent is
     * started through the passed activity rather than this fragment.
     */
    private void requestReviewFlow(BaseActivity activity) {
        KievanLog.user("RateGameDialog -> RateGame clicked");
        // The in-app review flow is used only from Android 5.1 upward; older devices take the
        // direct store link in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // The completion result is ignored because the review flow does not report
                    // whether a review was actually left.
                    flow.addOnCompleteListener(task1 -> {
                    });
                } else {
                    // In-app review unavailable: open the store page instead
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.garvavo.alternativehistory20tgcentury.premium")));
                }
            });
        } else {
            // This branch runs synchronously before dismiss, so the fragment's own startActivity
            // can still be used here.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.garvavo.alternativehistory20tgcentury.premium")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pausing here pairs with resumeGame in onDestroy, so the game clock stays stopped for the
        // dialog's whole lifetime.
        CalendarController.getInstance().stopGame();

        View root = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_rate_game, false);
        setTextButton(R.string.rate_game_btn_later, R.string.rate_game_btn_rate);

        noButton.setOnClickListener(v -> {
            // Later records when the prompt was postponed and clears the start flag, then stores
            // status 1.
            SellOutInfoController.getInstance().lastRateTime = System.currentTimeMillis();
            SellOutInfoController.getInstance().startDialog = false;
            GameEngineController.getShared().edit().putInt("RatingGameStatus", 1).apply();
            dismiss();
        });
        yesButton.setOnClickListener(v -> {
            // Status 2 is stored before the review starts, so it is kept whether or not the review
            // flow succeeds.
            GameEngineController.getShared().edit().putInt("RatingGameStatus", 2).apply();
            requestReviewFlow((BaseActivity) GameEngineController.getContext());
            dismiss();
        });

        // firstButton is a third button relabelled as an outright no. It stores the same status 2
        // as rating but starts no review.
        OpenSansButton btnNo = root.findViewById(R.id.firstButton);
        btnNo.setText(R.string.rate_game_btn_no);
        btnNo.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.getShared().edit().putInt("RatingGameStatus", 2).apply();
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }
}
