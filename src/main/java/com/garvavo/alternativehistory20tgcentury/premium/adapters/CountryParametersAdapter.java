/*
 * Shows one country's key figures as a grid of icon-and-value cells, each with an optional title.
 * For the player's country the values are read live from the player and from the religion and
 * ideology controllers; for any other country they come from a lightweight country snapshot and
 * static country tables. The constructor fixes both the ordered parameter list and the cell
 * spacing, so locale, direction and player-or-not are settled once per adapter. setCountry and
 * setExpanded only store state and trigger no refresh, so the caller must set them before the list
 * binds or rebinds.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CountryParametersType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose item count is fixed at construction: seven entries for the player, and eight for
 * other countries, which also get CAPITAL.
 */
public class CountryParametersAdapter extends RecyclerView.Adapter<CountryParametersAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * When true, each cell shows its title and uses the extended margins; read only in
     * onBindViewHolder.
     */
    private boolean isExpanded;
    /**
     * Data source for a non-player country only; the player branches never read it, so it may stay
     * null when isPlayerCountry is true.
     */
    private PlayerCountrySelectAdapter.CountryLightweight country;
    private final boolean isPlayerCountry;
    private List<CountryParametersType> parameters;

    /**
     * Top margins in pixels for collapsed cells, computed from the available width in initMargins.
     */
    private float marginSmall;
    private float marginLarge;

    /**
     * Top margins for expanded cells, which have titles and so use a wider base.
     */
    private float marginSmallExtended;
    private float marginLargeExtended;

    /**
     * available and padding are pixel sizes that feed the margin formulas. initMargins runs before
     * initParameters, and neither one depends on the other.
     */
    public CountryParametersAdapter(Context context, boolean isPlayerCountry, int available, int padding) {
        mInflater = LayoutInflater.from(context);

        this.isPlayerCountry = isPlayerCountry;

        initMargins(available, padding);
        initParameters();
    }

    /**
     * Returns a drawable id for the type. Religion and ideology icons come from live controller
     * state for the player and from the country snapshot otherwise. An unmatched type falls back
     * to the population icon.
     */
    private int getIconByType(CountryParametersType type) {
        switch (type) {
            case POPULATION:
                return R.drawable.ic_small_population;
            case SQUARE:
                return R.drawable.ic_small_square;
            case MILITARY_POTENTIAL:
                return R.drawable.ic_small_power;
            case VOTES:
                return R.drawable.ic_info_votes;
            case INCOME:
                return R.drawable.ic_statistics_coin;
            case RELIGION:
                // country.religion is used as an ordinal index into ReligionType, so it must lie
                // in the range 0 to values().length - 1.
                if (isPlayerCountry) {
                    return IconFactory.getReligion(ReligionController.getInstance().getReligion().getCurrentReligion());
                }
                return IconFactory.getReligion(ReligionType.values()[country.religion]);
            case CAPITAL:
                return R.drawable.ic_info_capital;
            case IDEOLOGY:
                // While the ideology change countdown is above zero, the previous ideology is
                // shown, so the icon matches the title chosen in getParameterByType.
                if (isPlayerCountry) {
                    return IconFactory.getIdeology(IdeologyController.getInstance().getDaysToIdeologyChange() > 0 ?
                            IdeologyController.getInstance().getIdeology().getPrevIdeology() :
                            IdeologyController.getInstance().getIdeology().getCurrentIdeology());
                }
                return IconFactory.getIdeology(IdeologyController.getDefaultIdeology(country.id));
        }
        return R.drawable.ic_small_population;
    }

    /**
     * Builds the display string for one cell. In both branches the default label handles
     * POPULATION and any unlisted type. The player branch has no CAPITAL case, since that entry is
     * only added for other countries.
     */
    private String getParameterByType(CountryParametersType type) {
        if (isPlayerCountry) {
            PlayerCountry player = PlayerCountry.getInstance();
            switch (type) {
                default:
                    return NumberHelp.get(player.getResourcesByType(OtherResourceType.POPULATION));
                case SQUARE:
                    return NumberHelp.get(player.getArea());
                case MILITARY_POTENTIAL:
                    // Player military potential is shown after integer division by ten, for
                    // example 1234 gives 123. Non-player potential is shown as stored.
                    return NumberHelp.get(player.getMilitaryTotalPotential().divide(BigInteger.TEN));
                case VOTES:
                    return NumberHelp.get(player.getVotes());
                case INCOME:
                    // Budget growth is truncated toward zero before formatting: 12.7 gives 12 and
                    // -3.4 gives -3. The result is then placed into a per-day string resource.
                    return GameEngineController.getString(R.string.drill_level_per_day_cost,
                            NumberHelp.get(
                                    new BigDecimal(
                                            player.getMainResources().getBudgetGrowth().doubleValue()
                                    ).setScale(0, RoundingMode.DOWN))
                    );
                case RELIGION:
                    return GameEngineController.getString(
                            StringsFactory.getReligionTitle(ReligionController.getInstance().getReligion().getCurrentReligion()));
                case IDEOLOGY:
                    return GameEngineController.getString(StringsFactory.getIdeologyTitle(
                            IdeologyController.getInstance().getDaysToIdeologyChange() > 0 ?
                                    IdeologyController.getInstance().getIdeology().getPrevIdeology() :
                                    IdeologyController.getInstance().getIdeology().getCurrentIdeology()));
            }
        } else {
            switch (type) {
                default:
                    return NumberHelp.get(country.population);
                case SQUARE:
                    return NumberHelp.get(country.area);
                case MILITARY_POTENTIAL:
                    return NumberHelp.get(country.potential);
                case VOTES:
                    return NumberHelp.get(CountryConstants.votes[country.id]);
                case INCOME:
                    // For country id 0 the displayed income is the stored value minus 50. Every
                    // other id shows its stored income unchanged.
                    if (country.id == 0) {
                        return NumberHelp.get(country.income-50) + " " + GameEngineController.getString(R.string.officer_dialog_title_per_day);
                    }
                    return NumberHelp.get(country.income) + " " + GameEngineController.getString(R.string.officer_dialog_title_per_day);
                case RELIGION:
                    return GameEngineController.getString(StringsFactory.getReligionTitle(ReligionType.values()[country.religion]));
                // country.capital is used directly as a string resource id.
                case CAPITAL:
                    return GameEngineController.getString(country.capital);
                case IDEOLOGY:
                    return GameEngineController.getString(StringsFactory.getIdeologyTitle(IdeologyController.getDefaultIdeology(country.id)));
            }
        }
    }

    /**
     * Maps a type to its title string resource, shown only when the cell is expanded. Unmatched
     * types fall back to the population title.
     */
    private int getTitleByType(CountryParametersType type) {
        switch (type) {
            case POPULATION:
                return R.string.main_menu_title_population;
            case SQUARE:
                return R.string.countries_area;
            case MILITARY_POTENTIAL:
                return R.string.title_military_power;
            case VOTES:
                return R.string.title_number_of_votes_at_meeting;
            case INCOME:
                return R.string.income_per_day;
            case RELIGION:
                return R.string.main_menu_title_religion;
            case IDEOLOGY:
                return R.string.ideology;
            case CAPITAL:
                return R.string.countries_capital;
        }

        return R.string.main_menu_title_population;
    }

    /**
     * Worked example, LTR with available 800 and padding 20: marginLarge = (800-60)/6*0.95 ≈ 117,
     * marginSmall = (800-80)/8*0.95 = 85.5. The extended base is 1160, giving marginLargeExtended
     * = 340 and marginSmallExtended = 250, which then becomes 325 for the player or 275 otherwise.
     */
    private void initMargins(int available, int padding) {
        // The collapsed margins are scaled by 0.95, or by 0.5 in right-to-left layouts.
        float k = 0.95f;
        if (GameEngineController.isRtl()) {
            k = 0.5f;
        }

        marginLarge = (available - padding * 3)/6f * k;
        marginSmall = (available - padding * 4)/8f * k;

        float availableExtended = available * 1.45f;

        marginLargeExtended = (availableExtended - padding * 7)/3f;
        marginSmallExtended = (availableExtended - padding * 8)/4f;

        // The extra stretch of the small extended margin applies only to left-to-right layouts.
        if (!GameEngineController.isRtl()) {
            marginSmallExtended *= isPlayerCountry ? 1.3f : 1.1f;
        }
    }

    /**
     * The order of the list is the on-screen cell order. The Arabic locale check reads a string
     * resource through GameEngineController's context, not the context passed to the constructor.
     */
    private void initParameters() {
        parameters = new ArrayList<>();

        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
            parameters.add(CountryParametersType.SQUARE);
            parameters.add(CountryParametersType.POPULATION);
            parameters.add(CountryParametersType.VOTES);
            parameters.add(CountryParametersType.IDEOLOGY);
            parameters.add(CountryParametersType.MILITARY_POTENTIAL);
            parameters.add(CountryParametersType.RELIGION);
            parameters.add(CountryParametersType.INCOME);
        } else {
            parameters.add(CountryParametersType.POPULATION);
            parameters.add(CountryParametersType.SQUARE);
            parameters.add(CountryParametersType.MILITARY_POTENTIAL);
            parameters.add(CountryParametersType.VOTES);
            parameters.add(CountryParametersType.IDEOLOGY);
            parameters.add(CountryParametersType.INCOME);
            parameters.add(CountryParametersType.RELIGION);
        }

        // CAPITAL is always last and exists only for non-player countries, which makes their list
        // eight entries long.
        if (!isPlayerCountry) {
            parameters.add(CountryParametersType.CAPITAL);
        }
    }

    @Override
    public int getItemCount() {
        return parameters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CountryParametersType type = parameters.get(position);

        holder.icon.setImageResource(getIconByType(type));
        holder.text.setText(getParameterByType(type));

        if (isExpanded) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(getTitleByType(type));

        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }

        // Lists longer than six entries use the small margins and shorter lists use the large
        // ones. Only the top margin is set; the other three are always zero.
        if (parameters.size() > 6) {
            // This cast requires the RecyclerView to use a GridLayoutManager; any other layout
            // manager makes it throw ClassCastException.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemContainer.getLayoutParams();
            if (isExpanded) {
                layoutParams.setMargins(0, (int) marginSmallExtended, 0, 0);
            } else {
                layoutParams.setMargins(0, (int) marginSmall, 0, 0);
            }
        } else {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemContainer.getLayoutParams();
            if (isExpanded) {
                layoutParams.setMargins(0, (int) marginLargeExtended, 0, 0);
            } else {
                layoutParams.setMargins(0, (int) marginLarge, 0, 0);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_icon_and_text_2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the snapshot without notifying, so call notifyDataSetChanged or set it before the
     * first bind.
     */
    public void setCountry(PlayerCountrySelectAdapter.CountryLightweight country) {
        this.country = country;
    }

    /**
     * Changes titles and margins on the next bind only; no notify is issued here.
     */
    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * Holds the container whose layout params get the top margin, the icon, the value text and the
     * title text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemContainer;
        ImageView icon;
        OpenSansTextView text;
        OpenSansTextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
