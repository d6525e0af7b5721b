/*
 * Replaces the spinner's own drop-down with a SpinnerWithHeaderPopup dialog fragment: performClick
 * copies the spinner's settings (header, gravity, popup rect, country style) into a new popup,
 * wraps the spinner's adapter in DropDownAdapter and shows it. The setters only store values, so
 * they take effect at the next open. Touches forwarded from outside the spinner are told apart by
 * their gesture down time and turned into a single open.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;

/**
 * A spinner whose list opens in a SpinnerWithHeaderPopup, placed by the popup rect and topped by an
 * optional header.
 */
public class SpinnerWithHeader extends AppCompatSpinner {

    private String header = "";
    /**
     * Boxed so it stays null until setHeaderGravity is called, and null is what the popup receives
     * then.
     */
    private Integer headerGravity;
    private Rect popupRect;
    private SpinnerWithHeaderPopup popup;
    private boolean selectCountry;
    private boolean animation;
    /**
     * Down time of the last gesture this spinner saw a DOWN of, or of the last forwarded UP that
     * opened the list.
     */
    private long downTime;

    public SpinnerWithHeader(Context context) {
        super(context);
    }

    public SpinnerWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Opens the popup list in place of the spinner's own drop-down; a tap while it is open does
     * nothing. Without a popup rect the popup closes itself at once.
     */
    @Override
    public boolean performClick() {
        // The stored popup counts as open while its fragment is added; setPopup can replace the
        // popup this check looks at.
        if (popup != null && popup.isAdded()) {
            return true;
        }
        popup = new SpinnerWithHeaderPopup();
        popup.setSelectCountryDialog(selectCountry);
        // Each open wraps the adapter the spinner has at that moment, so the list shows that
        // adapter's drop-down views.
        popup.setAdapter(new DropDownAdapter(getAdapter()));
        if (popupRect != null) {
            popup.setPopupRect(belowTutorialPanel(popupRect));
        }
        popup.setHeader(header);
        popup.setHeaderGravity(headerGravity);
        popup.setSpinner(this);
        // The game context must be a FragmentActivity, or the cast fails.
        popup.show(((FragmentActivity) GameEngineController.getContext()).getSupportFragmentManager(),
                "SpinnerWithHeaderPopup");
        // Opening the list is a step of an extra tutorial; the popup shows the next step.
        InteractiveController.getInstance().incAdditionalStep();
        return true;
    }

    /**
     * The parley add row hands each touch on its + and its label on as an UP of a gesture this
     * spinner saw no DOWN of: the first such UP opens the list as a tap would, and the other events
     * of that gesture (also turned into UPs) do nothing more.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downTime = event.getDownTime();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getDownTime() != downTime) {
            downTime = event.getDownTime();
            return performClick();
        }
        return super.onTouchEvent(event);
    }

    /**
     * During a tutorial the step that highlights the list shows its adviser panel along the top of
     * the popup window, so a list that would open under that panel opens just below it. The panel
     * of the step shown now (found in this window) has the same height; without one the rect is
     * kept.
     */
    private Rect belowTutorialPanel(Rect rect) {
        View panel = getRootView().findViewById(R.id.interDialogEmbed);
        // A panel that is not laid out yet has height 0, so any rect with a top of 0 or more is
        // kept.
        if (panel == null || rect.top >= panel.getHeight()) {
            return rect;
        }
        // A copy, so the stored popupRect keeps its own top for later opens. Example: a top of 100
        // under a 240 px panel opens at 240, while a top of 300 stays.
        Rect below = new Rect(rect);
        below.top = panel.getHeight();
        return below;
    }

    /**
     * Null or "" shows no header row.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setHeaderGravity(int headerGravity) {
        this.headerGravity = headerGravity;
    }

    /**
     * Margins of the popup from the left, top, right and bottom screen edges.
     */
    public void setPopupRect(Rect popupRect) {
        this.popupRect = popupRect;
    }

    public void setPopup(SpinnerWithHeaderPopup popup) {
        this.popup = popup;
    }

    /**
     * True opens the popup in the country selection style.
     */
    public void setSelectCountry(boolean selectCountry) {
        this.selectCountry = selectCountry;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public boolean isAnimation() {
        return animation;
    }

    /**
     * Shows the drop-down views of the spinner's adapter as a list.
     */
    public static class DropDownAdapter implements ListAdapter {

        private final SpinnerAdapter adapter;

        public DropDownAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter == null ? null : adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter == null ? -1 : adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Not null-checked: with no adapter getCount is 0, so the list asks for no views.
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (adapter != null) {
                // Forwarded so the popup list refreshes when the spinner's data changes.
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row can be tapped; the spinner adapter's own enabled state is not consulted.
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, so any recycled view may come back as convertView for any
            // position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }
    }
}
