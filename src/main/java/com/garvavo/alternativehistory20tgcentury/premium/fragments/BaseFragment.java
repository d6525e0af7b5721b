/*
 * Registers each fragment with UpdatesListener while it is started and removes it on stop, so
 * subclasses get update callbacks only between onStart and onStop.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        UpdatesListener.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdatesListener.remove(this);
    }
}
