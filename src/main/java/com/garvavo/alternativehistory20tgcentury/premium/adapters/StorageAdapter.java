/*
 * Fills a RecyclerView with one row per storage kind, in the fixed order held by menuItemTypes.
 * Each bind reads the live Storage from the StorageController of the GameEngineController
 * singleton and shows its icon, title and level. While an upgrade is pending it also shows the end
 * date and an instant-build button. Taps go two ways: plain item taps and info taps return to the
 * host through OnClickListener, while instant-build requests are sent as an INSTANT_BUILD event
 * carrying the storage type name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {


    /**
     * Static and filled once at class load, so every adapter instance shows the same four rows;
     * getItemCount and the position lookup both read this list, so its order is the row order.
     */
    private static final ArrayList<StorageType> menuItemTypes = new ArrayList<>();
    static {
        menuItemTypes.add(StorageType.FOSSIL);
        menuItemTypes.add(StorageType.DOMESTIC);
        menuItemTypes.add(StorageType.MILITARY);
        menuItemTypes.add(StorageType.GOLD);
    }

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    /**
     * The listener is stored without a null check and is called on item and info taps, so a host
     * must pass a real one.
     */
    public StorageAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes menuItemTypes, so position 0 is FOSSIL and position 3 is GOLD.
        final StorageType type = menuItemTypes.get(position);
        final StorageController storageController = GameEngineController.getInstance().getStorageController();
        final Storage storage = storageController.getStorage(type);
        holder.buildTypeIcon.setImageResource(IconFactory.getStorage(type));
        holder.storageTitle.setText(StringsFactory.getStorage(type));
        // Sets the title once more after a short delay
        new Handler().postDelayed(() -> {
            holder.storageTitle.setText(StringsFactory.getStorage(type));
        }, 100);
        // While an upgrade is running, the shown level is the one before it
        int level = storage.getDaysToUpgrade() > 0 ? storage.getStorageLevel() - 1 : storage.getStorageLevel();
        // For example, storage level 3 with 2 days left to upgrade shows 2, and level 3 with 0
        // days left shows 3.
        holder.buildCountTwo.setText(String.valueOf(level));


        // The end date and instant-build button exist only for a pending upgrade; both are hidden
        // with GONE otherwise, so a reused holder does not keep them from an earlier row.
        if (storage.getDaysToUpgrade() > 0) {
            holder.buildTime.setText(storageController.getEndDate(type));
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
        } else {
            holder.buildTime.setVisibility(View.GONE);
            holder.buildInstantButton.setVisibility(View.GONE);
        }

        OnOneClickListener clickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Checks getDaysToUpgrade of the Storage fetched at bind time when the tap
                // happens: zero hands the type to the host, and any other value asks for an
                // instant build of this storage type.
                if (storage.getDaysToUpgrade() == 0) {
                    mListener.storageItemClicked(type);
                } else {
                    BundleUtil mes = new BundleUtil().type(type.name());
                    GameEngineController.onEvent(EventType.INSTANT_BUILD, mes.get());
                }
            }
        };

        holder.buildTypeIcon.setOnClickListener(clickListener);
        holder.buildRound.setOnClickListener(clickListener);
        // The instant-build button skips the upgrade check, because it is only visible while an
        // upgrade is pending.
        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BundleUtil mes = new BundleUtil().type(type.name());
                GameEngineController.onEvent(EventType.INSTANT_BUILD, mes.get());
            }
        });
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                mListener.storageInfoClicked(type);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        ImageView infoButton;
        OpenSansTextView storageTitle;
        OpenSansTextView buildCountTwo;
        OpenSansTextView buildTime;
        ImageView buildInstantButton;
        ImageView buildRound;

        public ViewHolder(View itemView) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            storageTitle = itemView.findViewById(R.id.storageTitle);
            buildCountTwo = itemView.findViewById(R.id.buildCountTwo);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildRound = itemView.findViewById(R.id.buildRound);
            // Title and level are forced visible once per created holder, whatever the layout's
            // own defaults are.
            storageTitle.setVisibility(View.VISIBLE);
            buildCountTwo.setVisibility(View.VISIBLE);
        }
    }

    public interface OnClickListener {
        void storageItemClicked(StorageType storageType);
        void storageInfoClicked(StorageType storageType);
    }

}
