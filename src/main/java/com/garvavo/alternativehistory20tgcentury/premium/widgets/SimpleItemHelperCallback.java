/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter and an ItemTouchHelperViewHolder: a
 * finished swipe calls onItemDismiss with the row's position, and the view holder gets
 * onItemSelected when a swipe begins and onItemClear when its view is reset.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ItemTouchHelperAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ItemTouchHelperViewHolder;

/**
 * Swipe to either side removes a row through the adapter's onItemDismiss; rows are not dragged.
 */
public class SimpleItemHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions, and swipes toward START or END; these follow the layout direction,
        // so in right-to-left layouts the names swap but both sides still swipe.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Never called while no drag flags are set.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION while adapter updates are pending; it
        // is passed on unchecked.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release this is called with ACTION_STATE_IDLE and a null holder, which the state
        // check skips.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
