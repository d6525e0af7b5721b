/*
 * Builds a three-group spinner of tradeable goods: military, fossil and domestic. Each group is a
 * title row followed by its goods, or by one placeholder row when it has none. setItems derives
 * the group boundaries group2pos and group3pos, and getCount, getItem, getItemView and
 * setCurrentTopic use them to map a flat position to a group and an index. The closed spinner
 * shows getHeaderView, which is driven by currentTopic; setCurrentTopic changes that value only
 * for real goods rows. When munition trade is under embargo and the list is not a gift, the
 * military group shrinks to a single notice row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

public class TradeResourcesSpinnerAdapter extends BaseAdapter {

    /**
     * Flat position of the selected goods row. 0 means nothing has been chosen yet, so the header
     * falls back to the first available good.
     */
    private int currentTopic = 0;
    /**
     * When set, rows 0 and 1 (the military title and its first row) are returned with GONE
     * visibility.
     */
    private boolean goneMilitary;
    private List<MilitaryBuildingType> militaryTypes = new ArrayList<>();
    private List<FossilBuildingType> fossilTypes = new ArrayList<>();
    private List<DomesticBuildingType> domesticTypes = new ArrayList<>();
    /**
     * Flat positions of the fossil and domestic title rows; the military title is always at 0.
     * Both are recomputed by setItems.
     */
    private int group2pos, group3pos;
    /**
     * Marks the list as goods to give away. This lifts the military embargo collapse and switches
     * the placeholder text.
     */
    private boolean gift;

    public TradeResourcesSpinnerAdapter(List<List> list) {
        setItems(list);
    }

    /**
     * gift must be assigned before setItems, because setItems reads it to decide whether the
     * embargo collapses the military group.
     */
    public TradeResourcesSpinnerAdapter(List<List> list, boolean gift) {
        this.gift = gift;
        setItems(list);
    }

    @Override
    public int getCount() {
        // The domestic title plus at least one row for its goods or placeholder. Example: 3
        // military, 0 fossil and 2 domestic with no embargo give group2pos 4, group3pos 6 and a
        // count of 6 + 2 + 1 = 9.
        return group3pos + Math.max(domesticTypes.size(), 1) + 1;
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    @Override
    public Object getItem(int position) {
        // Title rows at 0, group2pos and group3pos fall through to null, as do placeholder rows. A
        // military row at position p maps to index p - 1. Under the embargo, the single row at
        // position 1 still maps to the first military type when that list is not empty.
        if (position > 0 && position < group2pos
                && militaryTypes.size() > 0) {

            return militaryTypes.get(position - 1);
        }
        // An empty fossil group has only a placeholder row, which maps to null.
        if (position > group2pos && position < group3pos
                && fossilTypes.size() > 0) {

            return fossilTypes.get(position - group2pos - 1);
        }
        // Domestic rows run from group3pos + 1 to group3pos + size. With an empty list, the
        // placeholder at group3pos + 1 fails the upper bound and gets null.
        if (position > group3pos && (position <= group3pos + domesticTypes.size())
                && position != 0) {

            return domesticTypes.get(position - group3pos - 1);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list shows the full grouped rows. convertView is not reused, so each call
        // inflates a new view.
        return getItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner always shows the selected good rather than the row at position, so
        // position is ignored.
        return getHeaderView(parent);
    }

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            // Without an inflater, an empty View is returned so the spinner still gets a non-null
            // view.
            return new View(GameEngineController.getContext());
        }
        View view = inflater.inflate(R.layout.spinner_arrow_header, parent, false);

        OpenSansTextView headerTitle = view.findViewById(R.id.headerTitle);
        ImageView headerImage = view.findViewById(R.id.headerImage);
        headerImage.setVisibility(View.VISIBLE);

        // This equals getCount, so the check below accepts any in-range selected row.
        int endFossilPos = group3pos + Math.max(domesticTypes.size(), 1) + 1;

        // A stored topic is expected to be a goods row, since setCurrentTopic rejects titles and
        // placeholders. The branches pick its group by comparing it against the two boundaries.
        if (endFossilPos > currentTopic && currentTopic != 0) {
            // sub topic
            if (currentTopic > 0 && currentTopic < group2pos) {
                headerTitle.setText(StringsFactory.getProduction(militaryTypes.get(currentTopic - 1).name()));
                headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(currentTopic - 1))));
            } else if (currentTopic > group2pos && currentTopic < group3pos) {
                headerTitle.setText(StringsFactory.getProduction(fossilTypes.get(currentTopic - group2pos - 1).name()));
                headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(currentTopic - group2pos - 1))));
            } else {
                // Anything past group3pos is a domestic row at index currentTopic - group3pos - 1.
                headerTitle.setText(StringsFactory.getProduction(domesticTypes.get(currentTopic - group3pos - 1).name()));
                headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(currentTopic - group3pos - 1))));
            }
            // first time
        } else if (militaryTypes.size() > 0) {
            // With no selection, the header shows the first good of the first non-empty group,
            // checked in military, fossil, domestic order.
            headerTitle.setText(StringsFactory.getProduction(militaryTypes.get(0).name()));
            headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(0))));
        } else if (fossilTypes.size() > 0) {
            headerTitle.setText(StringsFactory.getProduction(fossilTypes.get(0).name()));
            headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(0))));
        } else if (domesticTypes.size() > 0) {
            headerTitle.setText(StringsFactory.getProduction(domesticTypes.get(0).name()));
            headerImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(0))));
        } else {
            // Reached only when all three groups are empty.
            headerTitle.setText(getNoGoodsText());
            // The image is hidden so only the no-goods text shows in the closed spinner.
            headerImage.setVisibility(View.GONE);
        }

        return view;
    }

    private View getItemView(int position, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(GameEngineController.getContext());
        }
        View view;
        // Stays null for title, embargo and placeholder rows, which keeps the stock count below
        // from being filled in.
        Enum resourcesType = null;
        // military title
        if (position == 0) {
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);

            ImageView itemImage = view.findViewById(R.id.imageTitle);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);

            itemImage.setImageResource(R.drawable.ic_trade_equipment);
            itemTitle.setText(R.string.production_type_military);


        } else if (position == group2pos) {
            // fossil title
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);

            ImageView itemImage = view.findViewById(R.id.imageTitle);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);

            itemImage.setImageResource(R.drawable.ic_trade_resources);
            itemTitle.setText(R.string.production_type_fossil);

        } else if (position == group3pos) {
            // domestic title
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView itemImage = view.findViewById(R.id.imageTitle);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);

            itemImage.setImageResource(R.drawable.ic_trade_food);
            itemTitle.setText(R.string.research_title_food);

        } else if (position > 0 && position < group2pos) {
            // selected military
            view = inflater.inflate(R.layout.spinner_resource_item, parent, false);

            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);

            // Unless this is a gift, the embargo row replaces all military goods. It shows the
            // embargo end date in brackets and is styled like a placeholder: dimmed italic text
            // with the image, count and dividers hidden.
            if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() && !gift) {
                itemTitle.setText(GameEngineController.getString(R.string.trade_military_embargo) + " (" + GameEngineController.getInstance().getMeetingsController().getEmbargoFinishDate() + ")");
                view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                itemTitle.setAlpha(0.5f);

                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.itemCount).setVisibility(View.GONE);
                view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);

            } else if (militaryTypes.size() != 0) {
                itemTitle.setText(StringsFactory.getProduction(militaryTypes.get(position - 1).name()));
                ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(position - 1))));
                resourcesType = militaryTypes.get(position - 1);
            } else {
                itemTitle.setText(getNoGoodsText());
                view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                itemTitle.setAlpha(0.5f);

                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                view.findViewById(R.id.itemCount).setVisibility(View.GONE);
            }
            // Military rows occupy 1..size, so position == size is the last one and its bottom
            // divider is hidden. Example: three military types put the last row at 3.
            if (position == militaryTypes.size()) {
                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
            }
        } else if (position > group2pos && position < group3pos) {
            //fossil
            view = inflater.inflate(R.layout.spinner_resource_item, parent, false);

            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
            if (fossilTypes.size() == 0) {
                itemTitle.setText(getNoGoodsText());
                view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                itemTitle.setAlpha(0.5f);

                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                view.findViewById(R.id.itemCount).setVisibility(View.GONE);
            } else {
                itemTitle.setText(StringsFactory.getProduction(fossilTypes.get(position - group2pos - 1).name()));
                ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(position - group2pos - 1))));
                resourcesType = fossilTypes.get(position - group2pos - 1);
            }
            // The last fossil row is at group2pos + size. For example, group2pos 4 and two fossil
            // types end at 6.
            if (position == group2pos + fossilTypes.size()) {
                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
            }
        } else {
            //domestic
            view = inflater.inflate(R.layout.spinner_resource_item, parent, false);

            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
            if (domesticTypes.size() == 0) {
                itemTitle.setText(getNoGoodsText());
                // In right-to-left layouts, a leading space is prepended to the placeholder text.
                if (GameEngineController.isRtl()) {
                    itemTitle.setText(" ".concat(itemTitle.getText().toString()));
                }
                view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                itemTitle.setAlpha(0.5f);

                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                view.findViewById(R.id.itemCount).setVisibility(View.GONE);
            } else {
                itemTitle.setText(StringsFactory.getProduction(domesticTypes.get(position - group3pos - 1).name()));
                ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(position - group3pos - 1))));
                resourcesType = domesticTypes.get(position - group3pos - 1);
            }
            if (position == group3pos + domesticTypes.size()) {
                view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
            }
        }

        // Only real goods rows show the player's current stock of that type.
        if (resourcesType != null) {
            OpenSansTextView itemCount = view.findViewById(R.id.itemCount);
            NumberHelp.set(itemCount, PlayerCountry.getInstance().getResourcesByType(resourcesType));
        }

        // Position < 2 covers exactly the military title and the first military row. Visibility is
        // set explicitly in both cases.
        if (goneMilitary && position < 2) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns a string resource id, not text. The gift wording is used when goods are being given
     * away.
     */
    private int getNoGoodsText() {
        if (gift) {
            return R.string.diplomacy_you_have_no_goods_to_ship;
        }
        return R.string.trade_no_goods;
    }

    public void setCurrentTopic(int currentTopic) {
        // Rejects title rows, the military embargo row and each group's placeholder row, so
        // currentTopic only points at a real good and the header lookup can index its list.
        // Example: with group2pos 4 and no fossil types, topic 5 is the placeholder and is
        // ignored.
        if (currentTopic == 0
                || currentTopic == group2pos
                || currentTopic == group3pos
                || (currentTopic == 1 && (militaryTypes.size() == 0
                        || (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() && !gift)))
                || (currentTopic == group2pos + 1 && fossilTypes.size() == 0)
                || (currentTopic == group3pos + 1 && domesticTypes.size() == 0)) {
            return;
        }

        this.currentTopic = currentTopic;
        // The refresh is posted to the UI thread, so this setter can be called off it. The header
        // is rebuilt on the next getView.
        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
    }

    public void setGoneMilitary(boolean goneMilitary) {
        this.goneMilitary = goneMilitary;
    }

    /**
     * Expects three lists in the order military, fossil, domestic. The lists are kept by
     * reference, not copied.
     */
    public void setItems(List<List> list) {
        this.militaryTypes = list.get(0);
        this.fossilTypes = list.get(1);
        this.domesticTypes = list.get(2);

        // Under embargo, and when not a gift, the military group is one title plus one notice row,
        // so the fossil title lands at 2. Otherwise the group is the title plus max(size, 1) rows.
        int tmpPos = 2;
        if (!GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() || gift) {
            tmpPos = Math.max(militaryTypes.size(), 1) + 1;
        }
        group2pos = tmpPos;
        // Adds the fossil title, then its goods or one placeholder, then the domestic title.
        // Example: group2pos 4 with 0 fossil types gives 4 + 1 + 1 = 6.
        group3pos = tmpPos + Math.max(fossilTypes.size(), 1) + 1;
    }
}
