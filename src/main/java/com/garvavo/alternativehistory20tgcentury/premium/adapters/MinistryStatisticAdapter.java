/*
 * Shows sport statistics in a RecyclerView, with an optional sortable header row. The constructor
 * uses the first entry of types to decide whether that header exists, and the row count and bind
 * positions both shift by one when it does. Clicks on the header's column views toggle a shared
 * sort state and re-sort sportItemList in place. They then refresh the whole list and redraw the
 * sort arrows. Header views are stored in adapter fields when the header is created, so sorting
 * and arrow updates only work after that header has been inflated.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.SportItem;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

public class MinistryStatisticAdapter extends RecyclerView.Adapter<MinistryStatisticAdapter.ViewHolder> {

    /**
     * Drives the row count, but rows are filled from sportItemList, so sportItemList must hold at
     * least types.size() entries.
     */
    private List<Enum> types;
    private List<BigInteger> values;
    private List<SportItem> sportItemList;
    private LayoutInflater inflater;
    private OpenSansTextView placeSport;
    private OpenSansTextView typeSport;
    /**
     * Set only for the sport ministry; non-null also means row 0 is the header.
     */
    private MinistriesType.Ministries ministry;

    private ImageView arrowSportState;
    private ImageView arrowSportPlace;
    /**
     * Null until the first header click; both columns share it, so switching column restarts at
     * that column's DOWN order.
     */
    private SortCountyType sortCountyType;


    public MinistryStatisticAdapter(List<Enum> types, List<BigInteger> values, List<SportItem> sportItemList, Context context) {
        this.types = types;
        this.values = values;
        this.sportItemList = sportItemList;
        this.inflater = LayoutInflater.from(context);
        // types must not be empty, since get(0) is read here.
        if (types.get(0) instanceof MinistriesType.Sport.Departments) {
            ministry = MinistriesType.Ministries.SPORT;
        }
    }

    private void sortName() {
        // Sorts ascending by the localized text of each item's type resource, so NAME_DOWN gives A
        // to Z and NAME_UP reverses it.
        Collections.sort(sportItemList, (o1, o2) -> {
            String str1 = GameEngineController.getContext().getString(o1.getType());
            String str2 = GameEngineController.getContext().getString(o2.getType());
            return str1.compareTo(str2);
        });
        if (sortCountyType == SortCountyType.NAME_UP) {
            Collections.reverse(sportItemList);
        }
    }

    private void sortPlace() {
        // Ascending by value, reversed for RELATION_UP: values 3, 1, 2 become 1, 2, 3, then 3, 2,
        // 1.
        Collections.sort(sportItemList, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
        if (sortCountyType == SortCountyType.RELATION_UP) {
            Collections.reverse(sportItemList);
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the header when ministry is set, so 5 types give 6 rows.
        return types.size() + (ministry != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the header; every other row uses type 0.
        if (position == 0 && ministry == MinistriesType.Ministries.SPORT) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        if (viewType == 1) {
            // The header carries no item data to bind.
            return;
        }

        // Skips the header row, so position 1 maps to item 0.
        int correctedPosition = position - (ministry == null ? 0 : 1);

        holder.image.setImageResource(sportItemList.get(correctedPosition).getImage());
        holder.type.setText(sportItemList.get(correctedPosition).getType());
        holder.result.setText(sportItemList.get(correctedPosition).getValue().toString());
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.rv_statistic_item_dark, parent, false);

            // Stored in fields because the click listeners and updateArrow use them outside this
            // holder.
            arrowSportState = view.findViewById(R.id.arrowSportState);
            arrowSportPlace = view.findViewById(R.id.arrowSportPlace);
            placeSport = view.findViewById(R.id.placeSport);
            typeSport = view.findViewById(R.id.typeSport);

            arrowSportState.setVisibility(View.VISIBLE);
            placeSport.setVisibility(View.VISIBLE);
            typeSport.setVisibility(View.VISIBLE);

            setOnClickSort(arrowSportState, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
            setOnClickSort(arrowSportPlace, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
            setOnClickSort(typeSport, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
            setOnClickSort(placeSport, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);


        } else {
            view = inflater.inflate(R.layout.rv_item_trade_stock, parent, false);
        }
        return new ViewHolder(view);
    }


    public void setOnClickSort(View typeSort, SortCountyType downSort, SortCountyType upSort) {
        typeSort.setOnClickListener(v -> {
            // From null or another column's order this starts at downSort; a second click on the
            // same column gives upSort, a third returns to downSort.
            if (sortCountyType == downSort) {
                sortCountyType = upSort;
            } else {
                sortCountyType = downSort;
            }
            // The clicked view id, not the sort type, picks the comparison: the place views sort
            // by value, the others by name.
            switch (v.getId()) {
                case R.id.arrowSportPlace:
                case R.id.placeSport:
                    sortPlace();
                    break;
                default:
                    sortName();
            }
            // Full refresh, since every item's position may have changed.
            notifyDataSetChanged();
            updateArrow();
        });
    }


    public void updateArrow() {
        // Runs on the UI thread. It shows the active column's arrow, flipped with scaleY -1 for
        // the UP order, and hides the other arrow.
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case NAME_DOWN:
                    arrowSportState.setVisibility(View.VISIBLE);
                    arrowSportState.setScaleY(1);
                    arrowSportPlace.setVisibility(View.INVISIBLE);
                    break;
                case NAME_UP:
                    arrowSportState.setVisibility(View.VISIBLE);
                    arrowSportState.setScaleY(-1);
                    arrowSportPlace.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_DOWN:
                    arrowSportPlace.setVisibility(View.VISIBLE);
                    arrowSportPlace.setScaleY(1);
                    arrowSportState.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_UP:
                    arrowSportPlace.setVisibility(View.VISIBLE);
                    arrowSportPlace.setScaleY(-1);
                    arrowSportState.setVisibility(View.INVISIBLE);
                    break;
                // Any other sort type falls back to the NAME_DOWN look.
                default:
                    arrowSportState.setVisibility(View.VISIBLE);
                    arrowSportState.setScaleY(1);
                    arrowSportPlace.setVisibility(View.INVISIBLE);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public OpenSansTextView type;
        public OpenSansTextView result;
        public View divider;

        /**
         * Header rows also go through this constructor. findViewById returns null for ids missing
         * from that layout, and onBindViewHolder returns before using them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.typeImage);
            this.type = itemView.findViewById(R.id.typeName);
            this.result = itemView.findViewById(R.id.value);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
