/*
 * Shows newspaper news in a RecyclerView, grouping consecutive news that share the same day
 * between a dated top divider and a bottom divider. createItemTypesList turns the news list into a
 * flat list of NewspaperType rows plus two lists of divider positions, and every other method
 * reads these three collections. Each news row finds its NewspaperNews by type and rank: the row's
 * rank among rows of the same type, from checkItemTypeNumber, picks the news of that rank among
 * news of that type. This works because news rows are emitted in the same order as the news list.
 * News rows get a format string filled with country names, amounts, goods, laws or dates, plus an
 * icon, and top dividers get a date.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NewspaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * View type codes returned by getItemViewType and used by onCreateViewHolder to pick a layout;
     * they are separate from the NewspaperType row values.
     */
    private static final int TYPE_DIVIDER_TOP = 0;
    private static final int TYPE_DIVIDER_BOTTOM = 1;
    private static final int TYPE_NEWSPAPER_NEWS = 2;

    /**
     * One entry per displayed row, in display order: TOP_DIVIDER_n, NEWS_ plus a news type name,
     * or BOTTOM_DIVIDER; its size is the item count.
     */
    private List<NewspaperType> itemTypes;
    /**
     * The list is stored as passed, not copied, so if it changes elsewhere the rows in itemTypes
     * stay stale until updateNewspaperNewsList rebuilds them.
     */
    private List<NewspaperNews> newspaperNewsList;
    private Context context;

    /**
     * Row indexes of top and bottom dividers, filled only by createItemTypesList, which clears
     * them first; getItemViewType looks positions up here.
     */
    private List<Integer> topDividersPositions = new ArrayList<>();
    private List<Integer> bottomDividersPositions = new ArrayList<>();

    public NewspaperAdapter (Context context, List<NewspaperNews> data) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.newspaperNewsList = data;
        // Must run after newspaperNewsList is set, because the rows are derived from it.
        itemTypes = createItemTypesList();
    }

    /**
     * Returns the 1-based rank of the row at the given position among all rows with the same
     * NewspaperType, counting from row 0 up to and including that row. Example: for rows
     * TOP_DIVIDER_1, NEWS_A, NEWS_B, BOTTOM_DIVIDER, TOP_DIVIDER_2, NEWS_A, position 5 gives rank
     * 2 and position 1 gives rank 1.
     */
    private int checkItemTypeNumber(int newspaperItemPosition) {
        NewspaperType thisItemType = itemTypes.get(newspaperItemPosition);
        int itemTypeNumber = 0;
        int dividerNumber = 0;

        for (int j = 0; j <= newspaperItemPosition; j++) {
            if (itemTypes.get(j).equals(thisItemType)) {
                itemTypeNumber++;
                // After the loop this equals the number of matches, which is at least 1 because
                // the row itself matches.
                dividerNumber = itemTypeNumber;
            }
        }

        return dividerNumber;
    }

    /**
     * Fills a news row. It looks up the two country ids of the matching news, picks the format
     * string for the row type, fills its placeholders and then sets the icon. The row type is read
     * at holder.getAdapterPosition(), while the news lookups use the bound position.
     */
    private void configureVHItemHolder(VHItem holder, int itemPosition) {
        int holderPosition = holder.getAdapterPosition();
        NewspaperType itemType = itemTypes.get(holderPosition);

        ArrayList<Integer> newspaperNewsCountryData =
                new ArrayList<>(getCountryIdsForType(itemType, itemPosition));

        // An empty list means no news of this type has the row's rank; the holder's text and icon
        // are then left as they were.
        if (newspaperNewsCountryData.size() == 0) {
            return;
        }

        // A non-empty result from getCountryIdsForType always holds both ids, so index 1 exists
        // even for types that only use the first country.
        int countryFirstId = newspaperNewsCountryData.get(0);
        int countrySecondId = newspaperNewsCountryData.get(1);

        switch (itemType) {
            case NEWS_MILITARY_WAR_START:
            case NEWS_MILITARY_WAR_WIN:
            case NEWS_MILITARY_WAR_WIN_PLUNDER:
            case NEWS_MILITARY_WAR_LOOSE:
            case NEWS_ESPIONAGE_ARMY_EXECUTION:
            case NEWS_ESPIONAGE_COUNTRY_SUSPECT:
            case NEWS_SABOTAGE_COUNTRY_SUSPECT:
            case NEWS_TRADE_AGREEMENT_SIGNED:
            case NEWS_TRADE_AGREEMENT_BROKEN:
            case NEWS_PEACE_TREATY_BROKEN:
            case NEWS_PEACE_TREATY_SUSPENDED:
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countryFirstId), getCountryName(countrySecondId)));
                break;

            // The annexation string takes the countries in reversed order, with the second id
            // first.
            case NEWS_MILITARY_WAR_ANNEX:
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countrySecondId), getCountryName(countryFirstId)));
                break;

            case NEWS_PEACE_TREATY_SIGNED:
                String dateForPeaceTreaty = getDateForPeaceTreaty(itemType, itemPosition);
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countryFirstId), getCountryName(countrySecondId),
                        dateForPeaceTreaty));
                break;

            case NEWS_TRADE_SELL:
            case NEWS_TRADE_BUY:
                // Arguments go in the order country name, goods amount formatted by
                // NumberHelp.get, goods name.
                int goodsAmount = getGoodsAmountForType(itemType, itemPosition);
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countryFirstId), NumberHelp.get(goodsAmount),
                        getGoodsNameForType(itemType, itemPosition)));
                break;

            case NEWS_MILITARY_WAR_LOOSE_PLUNDER:
            case NEWS_SABOTAGE_COUNTRY:
            case NEWS_SABOTAGE_COUNTRY_EXECUTION:
            case NEWS_PARTY:
                // Logs the unformatted string and the country name before setting the text; the
                // log labels say NEWS_PARTY for all four types of this branch.
                KievanLog.main("NewspaperAdapter -> configureVHItemHolder() case NEWS_PARTY, " +
                        "news String = " + context.getString(getStringForType(itemType)));
                KievanLog.main("NewspaperAdapter -> configureVHItemHolder() case NEWS_PARTY, " +
                        "country Name = " + getCountryName(countryFirstId));
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countryFirstId)));

                break;

            case NEWS_LAW:
                holder.newsText.setText(context.getString(getStringForType(itemType),
                        getCountryName(countryFirstId), getLawForType(itemType, itemPosition)));
                break;
        }

        // The icon is set even when the switch matched no case.
        int imageResource = getIconForType(itemType);
        holder.icon.setImageResource(imageResource);
    }

    /**
     * A top divider shows the day of the news row right after it; the text is empty when that news
     * has a day count of zero or no news matches.
     */
    private void configureVHTopDivider(VHTopDivider holder, int itemPosition) {
        NewspaperType itemType = itemTypes.get(itemPosition);

        String dateStr = getDateForType(itemType, itemPosition);
        holder.date.setText(dateStr);
    }

    /**
     * Builds the row types for the list: a TOP_DIVIDER_n row opens each group of news
     * sharing the same day, every news gets a NEWS_ row, and a BOTTOM_DIVIDER row closes
     * each group. The positions of the dividers are stored in topDividersPositions and
     * bottomDividersPositions.
     */
    private ArrayList<NewspaperType> createItemTypesList() {
        // Cleared on every rebuild so that indexes from a previous news list cannot mark rows as
        // dividers.
        topDividersPositions.clear();
        bottomDividersPositions.clear();

        // An empty news list gives no rows at all, not even dividers.
        if (newspaperNewsList.size() == 0) {
            return new ArrayList<>();
        }

        int topDividerNumber = 0;
        ArrayList<NewspaperType> itemTypes = new ArrayList<>();

        // Row 0 of a non-empty list is always the first top divider. NewspaperType.valueOf throws
        // IllegalArgumentException when no constant has the built name, so the enum needs a
        // TOP_DIVIDER_ constant for each day group and a NEWS_ constant for each news type.
        topDividersPositions.add(0);
        itemTypes.add(NewspaperType.valueOf("TOP_DIVIDER_" + ++topDividerNumber));

        // Trace for days [5, 5, 3] and types [A, B, A]: the rows become TOP_DIVIDER_1, NEWS_A,
        // NEWS_B, BOTTOM_DIVIDER, TOP_DIVIDER_2, NEWS_A, BOTTOM_DIVIDER, with top positions [0, 4]
        // and bottom positions [3, 6]. Only adjacent news are compared, so the same day after a
        // different day opens a new group.
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            if (i < newspaperNewsList.size() - 1) {

                // add only the news if it has the same date as the next one:
                if (newspaperNewsList.get(i).getDays() == newspaperNewsList.get(i+1).getDays()) {
                    itemTypes.add(NewspaperType.valueOf("NEWS_" + newspaperNewsList.get(i).getType()));

                } else {
                    // date changes after this news: close the group and open a new one
                    ++topDividerNumber;
                    itemTypes.add(NewspaperType.valueOf("NEWS_" + newspaperNewsList.get(i).getType()));

                    // The size is read before the add, so it equals the new divider's index.
                    bottomDividersPositions.add(itemTypes.size());
                    itemTypes.add(NewspaperType.BOTTOM_DIVIDER);

                    topDividersPositions.add(itemTypes.size());
                    itemTypes.add(NewspaperType.valueOf("TOP_DIVIDER_" + topDividerNumber));
                }
            } else if (i == newspaperNewsList.size() - 1) {
                // The last news always closes the final group with a bottom divider.
                itemTypes.add(NewspaperType.valueOf("NEWS_" + newspaperNewsList.get(i).getType()));
                bottomDividersPositions.add(itemTypes.size());
                itemTypes.add(NewspaperType.BOTTOM_DIVIDER);
            }
        }
        return itemTypes;
    }

    /**
     * Finds the news behind a row. It strips the five-character NEWS_ prefix from the row type to
     * get the NewspaperNewsType, then walks the news list counting news of that type until the
     * count equals the row's rank. It returns [countryOneId, countryTwoId] for that news, or an
     * empty list when no such news exists. The other get...ForType lookups repeat this rank
     * matching.
     */
    private List<Integer> getCountryIdsForType(NewspaperType itemType, int itemPosition) {
        // The prefix strip only yields a news type name for NEWS_ rows, so this must not be called
        // with a divider type.
        String newsTypeStr = String.valueOf(itemType).substring(5);
        NewspaperNewsType newsType = NewspaperNewsType.valueOf(newsTypeStr);
        List<Integer> idsList = new ArrayList<>();

        int itemTypeNumber = 1;
        int dividerNumber = 0;

        dividerNumber = checkItemTypeNumber(itemPosition);

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            // itemTypeNumber starts at 1 and grows only on same-type news that are not yet the
            // wanted one, so the first news of the type has rank 1.
            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {
                idsList.add(news.getCountryOneId());
                idsList.add(news.getCountryTwoId());
                break;
            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }

        return idsList;
    }

    /**
     * Resolves a name in priority order: the player's own country, then a country known to
     * CountriesController (named by id through ResByName), then an annexed country. An id found in
     * none of them gives an empty string.
     */
    private String getCountryName(int countryId) {
        String countryName = "";

        CountriesController countriesController =
                GameEngineController.getInstance().getCountriesController();
        AnnexationController annexationController =
                GameEngineController.getInstance().getAnnexationController();

        PlayerCountry player = PlayerCountry.getInstance();

        if (countryId == player.getId()) {
            countryName = player.getResByNameCountry();
        } else if (countriesController.getCountryById(countryId) != null) {
            countryName = ResByName.stringById(countryId);
        } else if (annexationController.getAnnexedCountryById(countryId) != null) {
            countryName = annexationController.getAnnexedCountryById(countryId).getName();
        }

        return countryName;
    }

    /**
     * Uses the same rank matching as getCountryIdsForType and returns the matched news' peace
     * treaty date, or an empty string when nothing matches.
     */
    private String getDateForPeaceTreaty(NewspaperType itemType, int itemPosition) {
        String newsTypeStr = String.valueOf(itemType).substring(5);
        NewspaperNewsType newsType = NewspaperNewsType.valueOf(newsTypeStr);

        int itemTypeNumber = 1;
        int dividerNumber = 0;
        dividerNumber = checkItemTypeNumber(itemPosition);

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {

                return news.getPeaceTreatyDate();

            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }
        return "";
    }

    /**
     * Builds the date label for a top divider from the day count of the news row right after it.
     */
    private String getDateForType(NewspaperType dividerType, int dividerPosition) {
        NewspaperType itemType = null;
        String newsTypeStr = "";
        NewspaperNewsType newsType = null;

        int itemDays = 0;
        int itemTypeNumber = 1;
        int dividerNumber = 0;

        // find the item type that follows this divider:
        for (int i = 0; i < itemTypes.size(); i++) {
            // The loop has no break, so the last row equal to dividerType wins. TOP_DIVIDER_n
            // names are unique per group, so this picks the row after the one divider. A top
            // divider is never the last row, so i + 1 stays in range.
            if (itemTypes.get(i).equals(dividerType)
                    && i != itemTypes.size()) {
                itemType = itemTypes.get(i+1);
            }
        }

        // itemType stays null only when dividerType is not in the row list.
        if (itemType == null) {
            return "";
        } else {
            newsTypeStr = String.valueOf(itemType).substring(5);
            newsType = NewspaperNewsType.valueOf(newsTypeStr);
        }

        // The rank is taken for the row after the divider, which is the group's first news row.
        dividerNumber = checkItemTypeNumber(dividerPosition + 1);

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {
                itemDays = news.getDays();
                break;
            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }

        // The day count is negated before formatting, for example 3 days becomes -3. A count of
        // zero, which includes the case where no news matched, gives an empty label instead of a
        // call to getFormatTime.
        BigInteger date = BigInteger.valueOf(itemDays);
        date = date.negate();

        String countDaysStr;
        if (date.equals(BigInteger.ZERO)) {
            countDaysStr = "";
        } else {
            countDaysStr = CalendarController.getInstance().getFormatTime(date);
        }

        return countDaysStr;
    }

    /**
     * Same rank matching; returns the matched news' goods amount, or 0 when nothing matches.
     */
    private int getGoodsAmountForType(NewspaperType itemType, int itemPosition) {
        String newsTypeStr = String.valueOf(itemType).substring(5);
        NewspaperNewsType newsType = NewspaperNewsType.valueOf(newsTypeStr);

        int dividerNumber = checkItemTypeNumber(itemPosition);
        int itemTypeNumber = 1;
        int goodsAmount = 0;

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {

                return news.getGoodsAmount();
            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }

        return goodsAmount;
    }

    /**
     * Same rank matching. The name comes from the first non-null of the domestic, fossil and
     * military goods types, turned into a production string through StringsFactory. A match with
     * none of them set, or no match, gives an empty string.
     */
    private String getGoodsNameForType(NewspaperType itemType, int itemPosition) {
        String newsTypeStr = String.valueOf(itemType).substring(5);
        NewspaperNewsType newsType = NewspaperNewsType.valueOf(newsTypeStr);

        int dividerNumber = checkItemTypeNumber(itemPosition);
        int itemTypeNumber = 1;
        String goodsName = "";

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {

                if (news.getDomesticGoodsType() != null) {
                    goodsName = GameEngineController.getString(
                            StringsFactory.getProduction(news.getDomesticGoodsType().name()));
                } else if (news.getFossilGoodsType() != null) {
                    goodsName = GameEngineController.getString(
                            StringsFactory.getProduction(news.getFossilGoodsType().name()));
                } else if (news.getMilitaryGoodsType() != null) {
                    goodsName = GameEngineController.getString(
                            StringsFactory.getProduction(news.getMilitaryGoodsType().name()));
                }

                break;
            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }
        return goodsName;
    }

    /**
     * Maps a row type to one of three icons: war, treaty or holiday. NEWS_PARTY and any unlisted
     * type, divider types included, get the holiday icon.
     */
    private int getIconForType(NewspaperType type) {
        switch(type) {
            case NEWS_MILITARY_WAR_START:
            case NEWS_MILITARY_WAR_WIN:
            case NEWS_MILITARY_WAR_WIN_PLUNDER:
            case NEWS_MILITARY_WAR_LOOSE:
            case NEWS_ESPIONAGE_ARMY_EXECUTION:
            case NEWS_ESPIONAGE_COUNTRY_SUSPECT:
            case NEWS_SABOTAGE_COUNTRY_SUSPECT:
            case NEWS_MILITARY_WAR_ANNEX:
            case NEWS_MILITARY_WAR_LOOSE_PLUNDER:
            case NEWS_SABOTAGE_COUNTRY:
            case NEWS_SABOTAGE_COUNTRY_EXECUTION:
                return R.drawable.ic_newspaper_war;

            case NEWS_TRADE_AGREEMENT_SIGNED:
            case NEWS_TRADE_AGREEMENT_BROKEN:
            case NEWS_PEACE_TREATY_BROKEN:
            case NEWS_PEACE_TREATY_SUSPENDED:
            case NEWS_PEACE_TREATY_SIGNED:
            case NEWS_TRADE_SELL:
            case NEWS_TRADE_BUY:
            case NEWS_LAW:
                return R.drawable.ic_relations_treaty;

            case NEWS_PARTY:
            default:
                return R.drawable.ic_newspaper_holiday;
        }
    }

    /**
     * Same rank matching; returns the economic law title if one is set, otherwise the military law
     * title, and an empty string when neither is set or nothing matches.
     */
    private String getLawForType(NewspaperType itemType, int itemPosition) {
        String newsTypeStr = String.valueOf(itemType).substring(5);
        NewspaperNewsType newsType = NewspaperNewsType.valueOf(newsTypeStr);

        int dividerNumber = checkItemTypeNumber(itemPosition);
        int itemTypeNumber = 1;

        // check item type number:
        for (int i = 0; i < newspaperNewsList.size(); i++) {
            NewspaperNews news = newspaperNewsList.get(i);

            if (news.getType().equals(newsType) && itemTypeNumber == dividerNumber) {

                if (news.getEconomicLawType() != null) {

                    return context.getString(StringsFactory.getTitleEconomic(news.getEconomicLawType()));

                } else if (news.getMilitaryLawType() != null) {

                    return context.getString(StringsFactory.getTitleMilitaryImproved(news.getMilitaryLawType()));

                }
                break;
            } else if (news.getType().equals(newsType)) {
                ++itemTypeNumber;
            }
        }
        return "";
    }

    /**
     * Maps each news row type to its format string resource. The placeholders in each string must
     * match the arguments passed in configureVHItemHolder. Unlisted types fall back to the party
     * string.
     */
    private int getStringForType(NewspaperType type) {
        switch(type) {
            case NEWS_MILITARY_WAR_START:
                return R.string.newspaper_publication_war_start;

            case NEWS_MILITARY_WAR_WIN:
                return R.string.newspaper_publication_war_win_retreat;

            case NEWS_MILITARY_WAR_WIN_PLUNDER:
                return R.string.newspaper_publication_war_win_plunder;

            case NEWS_MILITARY_WAR_LOOSE:
                return R.string.newspaper_publication_war_loose_retreat;

            case NEWS_ESPIONAGE_ARMY_EXECUTION:
                return R.string.newspaper_publication_espionage_army_fail;

            case NEWS_ESPIONAGE_COUNTRY_SUSPECT:
                return R.string.newspaper_publication_espionage_success;

            case NEWS_SABOTAGE_COUNTRY_SUSPECT:
                return R.string.newspaper_publication_sabotage_fail;

            case NEWS_TRADE_AGREEMENT_SIGNED:
                return R.string.newspaper_publication_trade_agreement;

            case NEWS_TRADE_AGREEMENT_BROKEN:
                return R.string.newspaper_publication_trade_agreement_broken;

            case NEWS_PEACE_TREATY_BROKEN:
                return R.string.newspaper_publication_nonagression_broken;

            case NEWS_PEACE_TREATY_SUSPENDED:
                return R.string.newspaper_publication_nonagression_expired;

            case NEWS_MILITARY_WAR_ANNEX:
                return R.string.newspaper_publication_war_win_annex;

            case NEWS_PEACE_TREATY_SIGNED:
                return R.string.newspaper_publication_nonagression;

            case NEWS_TRADE_SELL:
                return R.string.newspaper_publication_trade_sell;

            case NEWS_TRADE_BUY:
                return R.string.newspaper_publication_trade_buy;

            case NEWS_MILITARY_WAR_LOOSE_PLUNDER:
                return R.string.newspaper_publication_war_loose_plunder;

            case NEWS_SABOTAGE_COUNTRY:
                return R.string.newspaper_publication_sabotage_success;

            case NEWS_SABOTAGE_COUNTRY_EXECUTION:
                return R.string.newspaper_publication_sabotage_success_executed;

            case NEWS_LAW:
                return R.string.newspaper_publication_law;

            case NEWS_PARTY:
            default:
                return R.string.newspaper_publication_party;
        }
    }

    /**
     * Counts every row, dividers included, not just news.
     */
    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Divider positions are checked first, and any other row is a news row; contains is a linear
     * search over each list.
     */
    @Override
    public int getItemViewType(int position) {
        if (topDividersPositions.contains(position))
            return TYPE_DIVIDER_TOP;
        if (bottomDividersPositions.contains(position))
            return TYPE_DIVIDER_BOTTOM;

        return TYPE_NEWSPAPER_NEWS;
    }

    /**
     * Bottom dividers carry no data and are not bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem)
            configureVHItemHolder((VHItem) holder, position);
        else if (holder instanceof VHTopDivider)
            configureVHTopDivider((VHTopDivider) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER_TOP) {
            View view = mInflater.inflate(R.layout.rv_item_newspaper_top_divider, parent, false);
            return new VHTopDivider(view);
        } else if (viewType == TYPE_DIVIDER_BOTTOM) {
            View view = mInflater.inflate(R.layout.rv_item_newspaper_bottom_divider, parent, false);
            return new VHBottomDivider(view);
        }

        View view = mInflater.inflate(R.layout.rv_item_newspaper_news, parent, false);
        return new VHItem(view);
    }

    /**
     * Holds the icon and text views of a news row, looked up once when the row view is created.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView newsText;

        public VHItem(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.newspaperNewsIcon);
            newsText = itemView.findViewById(R.id.newspaperNewsText);
        }
    }

    private class VHTopDivider extends RecyclerView.ViewHolder {
        OpenSansTextView date;

        public VHTopDivider(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.newspaperDate);
        }
    }

    /**
     * Bottom dividers use a fixed layout with no views to fill.
     */
    private class VHBottomDivider extends RecyclerView.ViewHolder {

        public VHBottomDivider(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the news list and rebuilds rows and divider positions from it. No notify method is
     * called here, so the RecyclerView only sees the new rows after one is called.
     */
    public void updateNewspaperNewsList(List<NewspaperNews> newspaperNewsListUpdate) {
        newspaperNewsList = newspaperNewsListUpdate;
        itemTypes = createItemTypesList();
    }
}
