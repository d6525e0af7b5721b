/*
 * Full-screen reward dialog that gives its inflated view to one of two adapters, either
 * FreeEverydayResourceAdapter or EverydayBonusAdapter. Argument keys and shared-preference flags
 * decide which adapter is used. It does not show while the tutorial step is non-zero, or while the
 * static closeDialog flag is set. That flag is raised in onStop and cleared in onDestroy, so a
 * view rebuilt in between is dismissed instead of shown. Tapping the root view dismisses the
 * dialog, and each adapter receives this instance, which is also a click listener that dismisses.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.EverydayBonusAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.FreeEverydayResourceAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class FreeEverydayResourceDialog extends BaseFullScreenDialog implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it is true from onStop until onDestroy.
     */
    private static boolean closeDialog = false;

    @Override
    public void onClick(View v) {
        dismiss();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        onCreateViewTheme();

        setCancelable(true);

        View view = inflater.inflate(R.layout.dialog_free_everyday_resource,null, false);

        // Returning null after dismiss leaves the dialog with no content when the tutorial is
        // running or the dialog was stopped.
        if (view == null || InteractiveController.getInstance().getStep() != 0 || closeDialog){
            dismiss();
            return null;
        }

        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // The bonus counts as active if the stored flag is set or the subscription is active now.
        // The flag is then overwritten with the current subscription state, so after the
        // subscription ends the bonus still applies once more (stored true, current false, so the
        // flag becomes false).
        boolean goldGemsSubBonus = GameEngineController.getShared().getBoolean("GoldGemsSubBonus", false) ||
        InAppShopController.getInstance().isGoldGemsSubscriptionAndTime();
        if (goldGemsSubBonus) {
            GameEngineController.getShared().edit()
                    .putBoolean("GoldGemsSubBonus", InAppShopController.getInstance().isGoldGemsSubscriptionAndTime()).apply();
        }

        Bundle bundle = getArguments();
        // The isMissionReward key takes precedence; isBonus is only checked when it is absent.
        if (bundle != null && bundle.containsKey("isMissionReward")) {
            boolean isMissionReward = bundle.getBoolean("isMissionReward");
            new FreeEverydayResourceAdapter(view, this, isMissionReward);
        } else if (bundle != null && bundle.containsKey("isBonus")) {
            boolean isStart = bundle.getBoolean("isStart");
            boolean receivingGifts = GameEngineController.getShared().getBoolean("ReceivingGifts", false);

            // The bonus adapter runs when the subscription bonus applies or "ReceivingGifts" was
            // never set. It then sets that flag, so later bonus openings without a subscription
            // take the else branch.
            if (goldGemsSubBonus || !receivingGifts) {
                ImageView titleImage = view.findViewById(R.id.titleImage);
                OpenSansTextView tvTitle = view.findViewById(R.id.tvTitle);
                titleImage.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.INVISIBLE);
                GameEngineController.getShared().edit().putBoolean("ReceivingGifts", true).apply();
                new EverydayBonusAdapter(view, this, goldGemsSubBonus);
            } else {
                // Outside the start flow the title image and text are hidden; at start they are
                // shown, with a 25sp title when the curent_locale resource equals "in".
                if (!isStart) {
                    ImageView titleImage = view.findViewById(R.id.titleImage);
                    OpenSansTextView tvTitle = view.findViewById(R.id.tvTitle);
                    titleImage.setVisibility(View.INVISIBLE);
                    tvTitle.setVisibility(View.INVISIBLE);
                } else {
                    ImageView titleImage = view.findViewById(R.id.titleImage);
                    OpenSansTextView tvTitle = view.findViewById(R.id.tvTitle);
                    titleImage.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    if(GameEngineController.getContext().getString(R.string.curent_locale).equals("in")) {
                        tvTitle.setTextSize(25);
                    }
                }
                new FreeEverydayResourceAdapter(view, this, false);
            }
        } else {
            // With no arguments, or with neither key, the plain resource adapter runs as a
            // non-mission reward.
            new FreeEverydayResourceAdapter(view, this, false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag so that the next dialog instance can show again.
        closeDialog = false;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Set before dismiss, so any view recreated before onDestroy closes immediately.
        closeDialog = true;
        dismiss();
        super.onStop();
    }
}
