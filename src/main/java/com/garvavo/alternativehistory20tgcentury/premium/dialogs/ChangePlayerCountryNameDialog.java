/*
 * Shows a rename dialog for one of three targets, picked from the arguments: an annexed country, a
 * colony, or the player's own country or capital. onCreateView sets the price and the current name
 * as a hint, then wires the confirm button so the rename and save happen only inside the purchase
 * callback passed to GemsInstantController. Annexed-country and colony renames cost gold, and
 * configureCostView colours the price by gold on hand. Player renames cost gems, checked once when
 * the dialog opens. A text watcher and an input filter limit length and characters, and day ticks
 * re-run the button enablement check.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ChangePlayerCountryNameType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PlayerCountryNameUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class ChangePlayerCountryNameDialog extends BaseCloseableDialog implements OnDayChanged, CountryDeleted {

    private OpenSansTextView costView;
    private ImageView resourceImage;
    private OpenSansEditText quantity;

    /**
     * Set once per branch in onCreateView and read later by the price text, the colour checks and
     * the purchase lambdas. It stays 0 in the player branch if the type is neither COUNTRY_NAME
     * nor CAPITAL_NAME.
     */
    private long changePlayerCountryNameCost = 0;
    /**
     * Only assigned in the player-country branch. GEMS lets the confirm button buy the rename;
     * NOTHING makes it raise a NOT_GEMS event instead.
     */
    private IndustryType selectedType;

    /**
     * A value above -1 means the dialog is renaming an annexed country. countryDeleted compares
     * against it so the dialog closes if that country disappears.
     */
    private int countryId = -1;

    /**
     * Kept as a field because the confirm lambda reads it later to decide whether the country or
     * the capital gets the new name.
     */
    private ChangePlayerCountryNameType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_player_country_change_name, true);

        // Without arguments there is no way to know what to rename, so the dialog closes and no
        // view is returned.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.religion_dialog_btn_title_select);

        costView = view.findViewById(R.id.changeDialogCost);
        quantity = view.findViewById(R.id.quantity);
        resourceImage = view.findViewById(R.id.resourceGoldIcon);
        HighlightController.getInstance().setImageViewListener(resourceImage, OtherResourceType.GOLD.name());

        // The target is chosen in a fixed order: an annexed-country id wins, then a "colonyId"
        // key, and otherwise the player's own country, chosen by the type argument.
        countryId = BundleUtil.getCountyId(bundle);
        if (countryId > -1) {
            AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);

            // An annexed-country rename is a fixed gold price. configureCostView must run after
            // this assignment because it checks gold on hand against this value.
            changePlayerCountryNameCost = 500_000;
            configureCostView();

            quantity.setHint(annexedCountry.getName());

            // An empty field does nothing. The custom name is stored, saved and broadcast only
            // when buyResourceOnGems invokes the callback, so a purchase that never calls it
            // leaves the country unchanged.
            yesButton.setOnClickListener(v -> {
                if (quantity.length() > 0) {
                    ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                    resourceCostAdapter.addResource(OtherResourceType.GOLD, new BigDecimal(changePlayerCountryNameCost));

                    GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                        annexedCountry.setCustomName(quantity.getText().toString());
                        new AnnexationRepository().update(annexedCountry);
                        UpdatesListener.update(AnnexedCountryUpdated.class);
                        dismiss();
                    });
                }
            });
        } else if (bundle.containsKey("colonyId")) {
            Colony colony = ColoniesController.getInstance().getColonyById(bundle.getInt("colonyId"));

            // A colony rename costs a fixed 100000 gold, checked for colour the same way as the
            // annexed-country case.
            changePlayerCountryNameCost = 100000;
            configureCostView();

            quantity.setHint(colony.getNameTrans());

            yesButton.setOnClickListener(v -> {
                if (quantity.length() > 0) {
                    ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                    resourceCostAdapter.addResource(OtherResourceType.GOLD, new BigDecimal(changePlayerCountryNameCost));

                    GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                        // The typed text goes into the colony's local name. The hint above showed
                        // its translated name.
                        colony.setNameLocal(quantity.getText().toString());
                        new ColonyRepository().update(colony);
                        UpdatesListener.update(ColonyUpdated.class);
                        dismiss();
                    });
                }
            });
        } else {
            // Enum.valueOf throws IllegalArgumentException if the bundle's type string is not an
            // exact constant name.
            type = ChangePlayerCountryNameType.valueOf(BundleUtil.getType(bundle));
            PlayerCountry playerCountry = PlayerCountry.getInstance();

            if (type == ChangePlayerCountryNameType.COUNTRY_NAME) {
                quantity.setHint(playerCountry.getResByNameCountry());
                changePlayerCountryNameCost = Constants.CHANGE_PLAYER_COUNTRY_NAME_COST;
            } else if (type == ChangePlayerCountryNameType.CAPITAL_NAME) {
                changePlayerCountryNameCost = Constants.CHANGE_PLAYER_CAPITAL_NAME_COST;
                // The hint shows the custom capital name if one was set, otherwise the default
                // capital looked up in CountryConstants.capitals by the player's country id.
                if (playerCountry.isCapitalName()) {
                    quantity.setHint(playerCountry.getCapitalName());
                } else {
                    quantity.setHint(CountryConstants.capitals[playerCountry.getId()]);
                }
            }

            resourceImage.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    UpdatesListener.onResourceClicked(IndustryType.GEMS, false);
                }
            });

            resourceImage.setBackgroundResource(R.drawable.ic_resources_gems);
            // Gems are compared with the price only once, here. Gaining or spending gems while the
            // dialog is open does not change selectedType or the price colour.
            if (PlayerCountry.getInstance().getGems() >= changePlayerCountryNameCost) {
                selectedType = IndustryType.GEMS;
                costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorBlack));
            } else {
                selectedType = IndustryType.NOTHING;
                costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
            }

            yesButton.setOnClickListener(view1 -> {
                if (quantity.length() > 0) {
                    // With too few gems, no purchase is attempted and the NOT_GEMS event is raised
                    // instead.
                    if (selectedType != IndustryType.NOTHING) {
                        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                        resourceCostAdapter.addResource(selectedType, new BigDecimal(changePlayerCountryNameCost));

                        GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                            if (type == ChangePlayerCountryNameType.COUNTRY_NAME) {
                                playerCountry.setCountryName(quantity.getText().toString());
                            } else if (type == ChangePlayerCountryNameType.CAPITAL_NAME) {
                                playerCountry.setCapitalName(quantity.getText().toString());
                            }

                            new PlayerCountryRepository().update(playerCountry);
                            // Records the current country and capital names, joined by "/", as a
                            // Crashlytics custom key so crash reports carry them.
                            FirebaseCrashlytics.getInstance().setCustomKey("Имена страны/столицы", playerCountry.getCountryName() + "/" + playerCountry.getCapitalName());

                            // Raises GdxMap's static name-changed flag and then notifies
                            // PlayerCountryNameUpdated listeners, so both the map side and UI
                            // listeners learn of the new name.
                            GdxMap.isPlayerCountryNameChanged = true;
                            UpdatesListener.update(PlayerCountryNameUpdated.class);
                            dismiss();
                        });
                    } else {
                        GameEngineController.onEvent(EventType.NOT_GEMS, null);
                    }
                }
            });
        }

        quantity.removeWatcherCount();
        // Every edit re-runs the enablement check, so the confirm button tracks whether the text
        // contains a real character.
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateChangePlayerCountryNameCost();
            }
        });

        // Filters each edit. It rejects insertions once the length limit would be passed and
        // rejects text outside the allowed-character pattern, returning the source unchanged when
        // it accepts.
        quantity.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {

                    int destReplaceCount = dend - dstart;
                    int sourceReplaceCount = end - start;
                    // lengthReplace is the net growth of the field. For example, typing one letter
                    // with no selection gives start 0, end 1, dstart = dend, so the growth is 1 -
                    // 0 = 1.
                    int lengthReplace = sourceReplaceCount - destReplaceCount;

                    // Deletions arrive as an empty source and are always let through.
                    if (source.toString().equals("")) { // for backspace
                        return source;
                    }
                    // For a one-letter insertion (growth 1, start 0) into a field already holding
                    // CHANGE_PLAYER_MAX_SYMBOLS characters, dest length > max - 1 holds, and
                    // substring(0, 1 - (1 + 0)) returns "", so the letter is dropped.
                    if (dest.toString().length() > Constants.CHANGE_PLAYER_MAX_SYMBOLS - lengthReplace) {
                        return source.toString().substring(start, source.toString().length() -
                                (lengthReplace + start));
                    }

                    // Input made only of characters from this pattern is accepted as typed.
                    if (source.toString().matches("[0-9a-zA-Z\u0430-\u044f\u0410-\u042f\u0490\u0491\u0404\u0454\u0406\u0456\u0407\u0457\u040e\u045e\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00cd\u00ed\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00da\u00faKWY\u00d1\u00f1\u2019\u00c6\u00e6\u00d8\u00f8\u00c5\u00e5'\u00ce\u00ee\u00db\u00fb\u00c8\u00e8\u00d9\u00f9\u00cb\u00eb\u00cf\u00ef\u00dc\u00fc\u0178\u00ff\u011e\u011f\u0130iI\u0131\u00d6\u00f6\u015e\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u00c4\u00e4\u00df\u0608-\u06ff\u00ec\u00f2\u3190-\u319f\u2e80-\u2ef3\u31c0-\u31e3\u3200-\u32fe\u3300-\u33ff\uf900-\ufa6d\u4e00-\u8fff\u3400-\u380f\u2ee0-\u33f4\u4b65-\u9fcb\ud840\udc00-\ud841\udc0d\ud869\udf9d-\ud86a\ude9d\u30f3\u30ef\u30e9\u30e4\u30de\u30cf\u30ca\u30bf\u30b5\u30ab\u30a2\u30ea\u30df\u30d2\u30cb\u30c1\u30b7\u30ad\u30a4\u30eb\u30e6\u30e0\u30d5\u30cc\u30c4\u30b9\u30af\u30a6\u30ec\u30e1\u30d8\u30cd\u30c6\u30bb\u30b1\u30a8\u30f2\u30ed\u30e8\u30e2\u30db\u30ce\u30c8\u30bd\u30b3\u30aa\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3092\u3093\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d\u3083\u3085\u3087 -]+")) {
                        return source;
                    }

                    int sourceLength = source.toString().length();
                    int replaceSymbolCount = sourceLength - lengthReplace;
                    // For a non-matching single character, sourceLength 1 and growth 1 give
                    // replaceSymbolCount 0. The substring then returns "" and the character is
                    // dropped. When an edit shrinks the text, lengthReplace is negative and the
                    // source passes through.
                    if (replaceSymbolCount >= 0 && lengthReplace >= 0) {
                        return source.toString().substring(start, source.toString().length() -
                                (lengthReplace + start));
                    }
                    return source;
                }
        });

        // Locale.FRANCE groups digits with a space-like separator, for example 500000 shows as 500
        // 000.
        costView.setText(String.format(Locale.FRANCE, "%,d", changePlayerCountryNameCost));
        // Runs once at start so the confirm button begins disabled while the field is empty.
        updateChangePlayerCountryNameCost();
        setInputMethodManager(view, R.id.constraint);
        setInputMethodManager(view, R.id.interceptorPeople);
        return view;
    }

    @Override
    public void onPause() {
        // The dialog never survives a pause. dismissAllowingStateLoss avoids an exception if state
        // has already been saved.
        super.onPause();
        dismissAllowingStateLoss();
    }

    @Override
    public void countryDeleted(int id) {
        if (countryId == id) {
            dismiss();
        }
    }

    /**
     * Enables the confirm button only when the text still has something left after removing
     * spaces, both apostrophe forms and hyphens. For example, "A-B" leaves "AB" and enables it,
     * while "- '" leaves "" and disables it.
     */
    public void updateChangePlayerCountryNameCost() {
        String replacedApostrophe = quantity.getText().toString()
                .replace(" ", "")
                .replace("’", "")
                .replace("'", "")
                .replace("-", "");
        if (!quantity.getText().toString().equals("") && !replacedApostrophe.equals("")) {
            yesButton.setEnabled(true);
        } else {
            yesButton.setEnabled(false);
        }
    }

    /**
     * Compares gold on hand with changePlayerCountryNameCost and paints the price black if
     * affordable, red if not. It must be called after the cost is set.
     */
    private void configureCostView() {
        boolean sufficientFunds = PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD,new BigDecimal(changePlayerCountryNameCost));
        if (sufficientFunds) {
            costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorBlack));
        } else {
            costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        }
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Day ticks can arrive after the dialog is detached, so the check is skipped then. The
        // refresh is posted to the UI thread because it touches the button.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updateChangePlayerCountryNameCost);
        }
    }
}
