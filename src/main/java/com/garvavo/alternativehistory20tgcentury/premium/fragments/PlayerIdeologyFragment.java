/*
 * Shows the adopted ideology in a header and every other ideology in a list, reusing the religion
 * screen's layout with relabelled titles. While a change is still counting down, the header shows
 * the previous ideology. A list click raises IDEOLOGY_SELECT, or LIBERALISM_DIALOG for liberalism.
 * ideologyChosen then records the choice in IdeologyController and IdeologyRepository with a
 * 365-day countdown, and ideologyUpdated redraws header and list from the controller on the UI
 * thread. purchaseLiberalizm applies liberalism only after its dialog was opened here.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.IdeologyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IdeologyChosen;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.IdeologyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class PlayerIdeologyFragment extends BaseFragment implements IdeologyAdapter.OnClickListener, IdeologyUpdated, IdeologyChosen {

    private IdeologyAdapter mAdapter;

    private OpenSansTextView ideologyTitle;
    private OpenSansTextView ideologyBonus;
    private ImageView ideologyImage;
    private ImageView buildInstantButton;
    private OpenSansTextView timeToChange;

    /**
     * The ideology shown in the header at creation, and the one left out of the list.
     */
    private IdeologyType displayingIdeology;

    /**
     * Set once liberalism's dialog opens; purchaseLiberalizm acts only while it is true.
     */
    boolean premiumIdeology;

    /**
     * Fills the header from the factories; the bonus line is hidden when its text is empty.
     */
    private void changeSelectedIdeology(IdeologyType newIdeology) {
        KievanLog.main("IdeologyActivity -> changeSelectedIdeology():  newIdeology: " + newIdeology);
        ideologyImage.setImageResource(IconFactory.getIdeology(newIdeology));
        ideologyTitle.setText(StringsFactory.getIdeologyTitle(newIdeology));
        ideologyBonus.setText(StringsFactory.getIdeologyBonus(newIdeology));
        if (ideologyBonus.getText().length() > 0) {
            ideologyBonus.setVisibility(View.VISIBLE);
        } else {
            ideologyBonus.setVisibility(View.GONE);
        }
    }

    /**
     * Liberalism goes through its own dialog, which is passed whether liberalism is already
     * bought. Other ideologies raise IDEOLOGY_SELECT with the type name. Neither path changes
     * state here.
     */
    @Override
    public void chooseIdeologyClicked(IdeologyType ideologyType) {
        if (IdeologyType.LIBERALISM == ideologyType) {
            GameEngineController.onEvent(EventType.LIBERALISM_DIALOG, new BundleUtil()
                    .bool(InAppShopController.getInstance().getLiberalism())
                    .get());
            premiumIdeology = true;
        } else {
            GameEngineController.onEvent(EventType.IDEOLOGY_SELECT, new BundleUtil()
                    .type(ideologyType.name())
                    .get());
        }
    }

    /**
     * Builds a new Ideology record instead of editing the current one: its previous ideology is
     * the current one, it has 365 days to change, and it keeps the same country. It replaces the
     * old record in the controller's list, becomes the controller's ideology and is written
     * through IdeologyRepository. The adapter then marks the new choice.
     */
    @Override
    public void ideologyChosen(IdeologyType ideologyType) {
        Ideology ideology = new Ideology();

        Ideology currentIdeology = IdeologyController.getInstance().getIdeology();
        ideology.setPrevIdeology(currentIdeology.getCurrentIdeology());
        ideology.setCurrentIdeology(ideologyType);
        ideology.setDaysToIdeologyChange(365);
        ideology.setCountryId(currentIdeology.getCountryId());

        // Removing before adding stops the old and new records from both staying in the list.
        IdeologyController.getInstance().getIdeologyList().remove(currentIdeology);
        IdeologyController.getInstance().getIdeologyList().add(ideology);
        IdeologyController.getInstance().setIdeology(ideology);

        new IdeologyRepository().update(ideology);

        mAdapter.setNewIdeology(ideologyType);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list is told the previous ideology and the header the current one, both read when the
     * posted task runs rather than when this is called.
     */
    @Override
    public void ideologyUpdated() {
        IdeologyController controller = IdeologyController.getInstance();
        GameEngineController.runOnUiThread(() -> {
            mAdapter.changeIdeology(controller.getIdeology().getPrevIdeology());
            changeSelectedIdeology(controller.getIdeology().getCurrentIdeology());
        });
    }

    /**
     * The clicked type is ignored: the event always carries IDEOLOGY_ACTIVITY.
     */
    @Override
    public void instantIdeologyClicked(IdeologyType ideologyType) {
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                .type(MilitaryActionType.IDEOLOGY_ACTIVITY.name())
                .get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_religion_manage, container, false);

        TextView changeReligionTitle = view.findViewById(R.id.religionOfficialPartTitle);
        changeReligionTitle.setText(R.string.accepted_ideology);

        TextView titleReligions = view.findViewById(R.id.religionPartTitle);
        titleReligions.setText(R.string.available_ideologies);

        ideologyImage = view.findViewById(R.id.religionOfficialIcon);
        ideologyTitle = view.findViewById(R.id.religionOfficialTitle);
        ideologyBonus = view.findViewById(R.id.religionOfficialBonus);
        timeToChange = view.findViewById(R.id.religionTimeToChange);
        buildInstantButton = view.findViewById(R.id.buildInstantButton);
        // The religion layout's instant-build button and countdown are hidden on this screen.
        buildInstantButton.setVisibility(View.GONE);
        timeToChange.setVisibility(View.GONE);

        IdeologyController controller = IdeologyController.getInstance();
        // A positive countdown means the change has not taken effect, so the previous ideology is
        // displayed.
        if (controller.getDaysToIdeologyChange() > 0) {
            displayingIdeology = controller.getIdeology().getPrevIdeology();
        } else {
            displayingIdeology = controller.getIdeology().getCurrentIdeology();
        }

        // Collects every type except the displayed one. With a non-anarchist ideology displayed,
        // anarchism is removed and re-added so it sits last; if anarchism itself is displayed, it
        // is already absent.
        ArrayList<IdeologyType> data = new ArrayList<>();
        for (IdeologyType type : IdeologyType.values()) {
            if (!type.equals(displayingIdeology)) {
                data.add(type);
            }
        }
        if (displayingIdeology != IdeologyType.ANARCHISM) {
            data.remove(IdeologyType.ANARCHISM);
            data.add(IdeologyType.ANARCHISM);
        }

        changeSelectedIdeology(displayingIdeology);

        RecyclerView recyclerView = view.findViewById(R.id.religionRecView);
        // With splitting off, only one row takes a touch at a time, so two rows cannot be pressed
        // together.
        recyclerView.setMotionEventSplittingEnabled(false);

        mAdapter = new IdeologyAdapter(getContext(), data, this);
        // The adapter is told the adopted ideology, which can differ from the displayed one during
        // a countdown.
        mAdapter.setNewIdeology(controller.getIdeology().getCurrentIdeology());
        recyclerView.setAdapter(mAdapter);
        // Scrolling is left to the enclosing layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void purchaseLiberalizm() {
        if (premiumIdeology)
            ideologyChosen(IdeologyType.LIBERALISM);
    }
}
