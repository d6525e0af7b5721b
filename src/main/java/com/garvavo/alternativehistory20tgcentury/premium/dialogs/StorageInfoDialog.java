/*
 * Shows an info message for one storage type that states the maximum amount the storages of that
 * type can hold. The text is rebuilt every second by a runnable on a main-looper Handler, which
 * re-posts itself after each run. onDestroyView clears the handler so the loop stops with the
 * view.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;

public class StorageInfoDialog extends BaseCloseableDialog {

    /**
     * Stays null until the posted UI-thread block runs, which is why onDestroyView checks it
     * first.
     */
    private Handler handler;

    public StorageInfoDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, true);

        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // Strings come from the engine's shared context rather than from the dialog's own context.
        Context context = GameEngineController.getContext();
        StorageType type = StorageType.fromString(BundleUtil.getType(bundle));
        StorageController storageController = GameEngineController.getInstance().getStorageController();

        // The runnable posts itself to the main looper every 1000 ms until the view is destroyed.
        getActivity().runOnUiThread(() -> {
            // Because the handler is bound to the main looper, each run and its setText happen on
            // the UI thread.
            handler = new Handler(Looper.getMainLooper());
            // Refreshes the capacity text every second
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each known type formats its own string resource with that type's maximum
                    // through NumberHelp. Any other type clears the message to an empty string.
                    String info;
                    switch (type) {
                        case GOLD:
                            info = context.getString(
                                    R.string.storage_info_gold,
                                    NumberHelp.get(storageController.getMaxResourcesInStorages(StorageType.GOLD))
                            );
                            break;
                        case FOSSIL:
                            info = context.getString(
                                    R.string.storage_info_resources,
                                    NumberHelp.get(storageController.getMaxResourcesInStorages(StorageType.FOSSIL))
                            );
                            break;
                        case MILITARY:
                            info = context.getString(
                                    R.string.storage_info_military,
                                    NumberHelp.get(storageController.getMaxResourcesInStorages(StorageType.MILITARY))
                            );
                            break;
                        case DOMESTIC:
                            info = context.getString(
                                    R.string.storage_info_food,
                                    NumberHelp.get(storageController.getMaxResourcesInStorages(StorageType.DOMESTIC))
                            );
                            break;
                        default:
                            info = "";
                            break;
                    }

                    ((TextView) view.findViewById(R.id.infoMessage)).setText(info);
                    // The run re-schedules itself, so the chain ends only when onDestroyView
                    // removes the pending callback.
                    handler.postDelayed(this, 1000);

                }
            });
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // A null token removes every pending callback and message of this handler, which ends
            // the refresh loop.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
