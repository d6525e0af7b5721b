/*
 * Shows the country's official religion with its icon, title and bonus, lists every other religion
 * as a choice, and shows a countdown until a change takes effect. onCreateView reads the current
 * religion, fills the header and builds the adapter from all ReligionType values except that one.
 * A choice raises RELIGION_SELECT, and religionChosen then updates the header, resets the
 * countdown to 365 and tells the adapter to swap the old and new religions. The countdown text and
 * the instant button both raise INSTANT_BUILD for RELIGION_ACTIVITY. They are shown while days
 * remain and hidden, with a list redraw, once the count reaches zero.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ReligionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class ReligionManageFragment extends BaseFragment implements ReligionAdapter.OnClickListener {

    /**
     * This is the religion shown in the header; the adapter's list holds all the others.
     * religionChosen overwrites it only after the adapter has received the previous value.
     */
    private ReligionType selectedReligion;
    private ImageView mReligionImage;
    private OpenSansTextView mReligionTitle;
    private OpenSansTextView mReligionBonus;
    private OpenSansTextView mTimeToChange;
    private ImageView buildInstantButton;
    private ReligionAdapter mAdapter;
    /**
     * This is the last count passed to updateTimeToReligionChange. The posted UI task reads the
     * field when it runs, so it shows the newest value rather than the one captured at posting.
     */
    private int daysToChange;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_religion_manage, container, false);
        mReligionImage = fragment.findViewById(R.id.religionOfficialIcon);
        mReligionTitle = fragment.findViewById(R.id.religionOfficialTitle);
        mReligionBonus = fragment.findViewById(R.id.religionOfficialBonus);
        mTimeToChange = fragment.findViewById(R.id.religionTimeToChange);
        buildInstantButton = fragment.findViewById(R.id.buildInstantButton);

        selectedReligion = GameEngineController.getInstance().getReligionController().getReligion().getCurrentReligion();
        // The list excludes only the current religion, so with N religion values it holds N-1
        // choices.
        ArrayList<ReligionType> religions = new ArrayList<>();
        for (ReligionType type: ReligionType.values()) {
            if (!type.equals(selectedReligion)) {
                religions.add(type);
            }
        }

        // Tapping the countdown text does exactly what the instant button does.
        mTimeToChange.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD,
                        new BundleUtil()
                                .type(MilitaryActionType.RELIGION_ACTIVITY.name())
                                .get());
            }
        });

        buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD,
                        new BundleUtil()
                                .type(MilitaryActionType.RELIGION_ACTIVITY.name())
                                .get());
            }
        });

        // The header is filled before the list is attached, and it uses the views looked up above.
        changeSelectedReligion(selectedReligion);

        RecyclerView recyclerView = fragment.findViewById(R.id.religionRecView);
        recyclerView.setAdapter(mAdapter = new ReligionAdapter(getContext(), religions, this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the remaining days from the ReligionController singleton, so the
        // countdown reflects days that passed while the fragment was stopped.
        religionUpdated();
    }

    @Override
    public void chooseReligionClicked(ReligionType religion) {
        GameEngineController.onEvent(EventType.RELIGION_SELECT, new BundleUtil().type(religion.name()).get());
    }

    /**
     * The order matters. The header and countdown change first, the adapter then gets the old
     * selectedReligion and the new choice, and only after that is the field replaced.
     */
    public void religionChosen(ReligionType religionType) {
        changeSelectedReligion(religionType);
        updateTimeToReligionChange(365);
        mAdapter.changeReligion(selectedReligion, religionType);
        selectedReligion = religionType;
    }

    public void religionUpdated() {
        updateTimeToReligionChange(ReligionController.getInstance().getDaysToReligionChange());
    }

    private void changeSelectedReligion(ReligionType religionType) {
        KievanLog.main("ReligionActivity -> changeReligion to " + religionType);
        mReligionImage.setImageResource(IconFactory.getReligion(religionType));
        mReligionTitle.setText(StringsFactory.getReligionTitle(religionType));
        StringsFactory.getReligionBonus(religionType, mReligionBonus);
    }

    private void updateTimeToReligionChange(int time) {
        this.daysToChange = time;
        // A positive count posts a task that sets the text to the label, a space and the number,
        // then shows both views. For example, 120 renders as the label followed by " 120".
        if (time > 0) {
            GameEngineController.runOnUiThread(() -> {
                // This skips the update if the countdown view has not been bound yet.
                if (mTimeToChange == null) {
                    return;
                }
                StringBuilder daysToReligionChange = new StringBuilder()
                        .append(GameEngineController.getString(R.string.religion_days_to_take_effect)).append(" ").append(daysToChange);
                mTimeToChange.setText(daysToReligionChange);
                mTimeToChange.setVisibility(View.VISIBLE);
                buildInstantButton.setVisibility(View.VISIBLE);
            });
        } else if (mTimeToChange != null && mTimeToChange.getVisibility() == View.VISIBLE) {
            GameEngineController.runOnUiThread(() -> {
                if (mAdapter != null) {
                    mTimeToChange.setVisibility(View.GONE);
                    buildInstantButton.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
