/*
 * Shows army power counts as a collapsible list on the 3D map screen. While collapsed only row 0,
 * the power icon with an arrow, is shown. Tapping any row outside the tutorial toggles visible,
 * which changes getItemCount and triggers a full rebind. While expanded, a touch on the activity
 * content closes the list. isStart chooses which row layout is inflated, and every row is sized to
 * one fiftieth of the screen height.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Interactive3DController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;

public class War3dPowerAdapter extends RecyclerView.Adapter<War3dPowerAdapter.ViewHolder> {
    Map3DActivity mContext;
    /**
     * Public and toggled by row clicks. It decides whether one row or the whole count list is
     * shown.
     */
    public boolean visible;
    private LayoutInflater mInflater;
    /**
     * Index 0 is drawn with the power icon and indices 1 to 6 with unit icons, following getImage.
     * At least one entry is needed, because row 0 is always bound.
     */
    private ArrayList<BigInteger> count;
    private boolean isStart;

    public War3dPowerAdapter(Map3DActivity context, ArrayList<BigInteger> count, boolean isStart) {
        this.mInflater = LayoutInflater.from(context);
        this.count = count;
        this.isStart = isStart;
        this.mContext = context;
    }

    /**
     * Positions 1 to 6 map to unit icons. Position 0 and any other value fall to the default power
     * icon.
     */
    public int getImage(int position) {
        switch (position) {
            case 1:
                return R.drawable.ic_war3d_small_infantry;
            case 2:
                return R.drawable.ic_war3d_small_panzer;
            case 3:
                return R.drawable.ic_war3d_small_siege_weapon;
            case 4:
                return R.drawable.ic_war3d_small_bomber;
            case 5:
                return R.drawable.ic_war3d_small_submarine;
            case 6:
                return R.drawable.ic_war3d_small_warship;
            default:
                return R.drawable.ic_war3d_small_power;
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed returns 1 regardless of how many counts exist.
        if (visible) {
            return count.size();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.itemView.setVisibility(View.VISIBLE);

        if (visible) {
            // Each bind while expanded installs this listener again, replacing the previous one.
            // On the first touch it removes itself, closes the list, and returns true so the touch
            // is consumed.
            mContext.getActivityContent().setOnTouchListener((v, event) -> {
                mContext.getActivityContent().setOnTouchListener(null);
                if (Map3DActivity.instance != null) {
                    Map3DActivity.instance.closeRecycler();
                }
                return true;
            });
        }

        // Clicks do nothing while the 3D tutorial is running. When collapsing, the list is closed
        // and the content touch listener is cleared, so no stale closer is left behind.
        holder.itemView.setOnClickListener(view -> {
            if (!Interactive3DController.ourInstance().isTutorialStart) {
                visible = !visible;
                // The refresh is posted through GameEngineController.runOnUiThread, so the item
                // count change is applied on the UI thread.
                GameEngineController.runOnUiThread(War3dPowerAdapter.this::notifyDataSetChanged);
                if (!visible) {
                    if (Map3DActivity.instance != null) {
                        Map3DActivity.instance.closeRecycler();
                    }
                    mContext.getActivityContent().setOnTouchListener(null);
                }
            }
        });

        holder.text.setText(String.valueOf(count.get(position)));
        holder.icon.setImageResource(getImage(position));

        // Dividers appear only between inner rows. The first and last rows hide them, and while
        // collapsed the single row 0 never shows one.
        if (position != 0 && position != count.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(getImage(position));
        // INVISIBLE rather than GONE keeps the arrow's space, so icons stay aligned with row 0.
        if (position == 0) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isStart) {
            view = mInflater.inflate(R.layout.rv_item_war3d_power_start, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Integer division, so a 1920 px screen gives rows 38 px high.
            params.height = DisplayMetricsHelper.getScreenHeight() / 50;
            view.setLayoutParams(params);
        } else {
            view = mInflater.inflate(R.layout.rv_item_war3d_power_end, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = DisplayMetricsHelper.getScreenHeight() / 50;
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView text;
        View divider;
        ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (OpenSansTextView) itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
        }
    }


}
