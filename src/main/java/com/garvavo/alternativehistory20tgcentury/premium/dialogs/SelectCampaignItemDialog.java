/*
 * Shows a campaign-item picker as a borderless full-screen dialog whose scrolling menu is pinned
 * just below the icon of the anchor view passed to the constructor. onCreateView reads the sizes
 * of the normal and selected icon drawables and places a frame at the anchor icon's screen
 * position. It fills the frame with a one-column RecyclerView whose adapter sends the picked type
 * to MilitaryCampaignsActivity through UpdatesListener and then closes the dialog. Scroll
 * listeners and the up/down buttons jump the list between fixed positions so that it seems to wrap
 * around. The show and dismiss overrides log fragment-state problems instead of throwing, and
 * onTop tracks whether the fragment is resumed for the back-key handler.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryCampaignsMenuItemAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CampaignItemType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;

/**
 * Shows anything only when built with the anchor-view constructor; the framework uses the
 * no-argument one when it recreates the fragment, and because onSaveInstanceState stores nothing,
 * a recreated instance has a null anchor.
 */
public class SelectCampaignItemDialog extends DialogFragment {

    /**
     * Intrinsic size of btn_campaign_all, read in onCreateView; the height sets the list height
     * (four of these tall), and both values go to the adapter.
     */
    private int mIconHeight;
    private int mIconWidth;
    /**
     * Intrinsic size of btn_campaign_all_selected; the width becomes the menu frame's width, and
     * the height plus an eighth becomes the frame's top margin.
     */
    private int mIconSelectedHeight;
    private int mIconSelectedWidth;
    /**
     * Anchor view containing campaignItemIcon; the menu is placed from that icon's on-screen
     * location.
     */
    private View mView;
    /**
     * True only between onResume and onPause; the back-key handler dismisses only while it is set.
     */
    boolean onTop;

    public SelectCampaignItemDialog() {

    }

    public SelectCampaignItemDialog(View view) {
        mView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no dialog, showsDialog is turned off before the base call so that the base class
        // does not try to put the view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // The back-key listener is installed only when the interactive controller is at step 0. It
        // returns false, so the key event is not marked as consumed even when it dismisses.
        if (InteractiveController.getInstance().getStep() == 0) {
            dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) & onTop) {
                    dialog.dismiss();
                }
                return false;
            });
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Root container returned on every path, including the early dismissal below; it covers
        // the screen with translucent black.
        InterceptorLayout layout = new InterceptorLayout(GameEngineController.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(GameEngineController.getContext().getResources()
                                                      .getColor(R.color.colorBlackTransparent));

        // A fragment rebuilt by the system has no anchor view, so it closes itself.
        if (mView == null) {
            dismiss();
            return layout;
        }

        // All of the menu building is inside this check, so without a window the returned view is
        // just the empty root, made cancelable below.
        if (getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable
                                                                  (android.graphics.Color.TRANSPARENT));
            setCancelable(false);
            getDialog().show();

            ImageView imageView = new ImageView(GameEngineController.getContext());
            imageView.setAdjustViewBounds(true);

            imageView.setImageResource(R.drawable.btn_campaign_all);
            // The two drawables are loaded into a scratch ImageView only to read their intrinsic
            // sizes; that view is never added to the layout.
            mIconHeight = imageView.getDrawable().getIntrinsicHeight();
            mIconWidth = imageView.getDrawable().getIntrinsicWidth();

            imageView.setImageResource(R.drawable.btn_campaign_all_selected);
            mIconSelectedHeight = imageView.getDrawable().getIntrinsicHeight();
            mIconSelectedWidth = imageView.getDrawable().getIntrinsicWidth();

            ImageView image = new ImageView(GameEngineController.getContext());
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            image.setLayoutParams(imageParams);
            image.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorTransparent));
            // Transparent full-size layer added before the menu frame, so it lies under the menu;
            // any touch on it closes the dialog and is consumed.
            image.setOnTouchListener((view, motionEvent) -> {
                dismiss();
                return true;
            });

            layout.addView(image);

            int[] location = new int[2];

            ImageView iconView = mView.findViewById(R.id.campaignItemIcon);
            // Screen coordinates of the anchor icon; the frame's X/Y are set to them, so the menu
            // starts at the icon's top-left corner before the margin moves it down.
            iconView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            FrameLayout frameLayout = new FrameLayout(GameEngineController.getContext());
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(mIconSelectedWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(frameParams);
            frameLayout.setX(x);
            frameLayout.setY(y);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
            // The top margin drops the menu below the icon. With a selected height of 80 px it is
            // 80 + 80 / 8 = 90 px (integer division), added on top of the Y offset.
            marginLayoutParams.setMargins(0, mIconSelectedHeight + mIconSelectedHeight / 8, 0, 0);

            layout.addView(frameLayout);

            LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.dialog_campaigns_items,
                    frameLayout, false);
            frameLayout.addView(menuView);

            RecyclerView recyclerView = menuView.findViewById(R.id.campaignItemRecView);
            // The list shows a fixed height of four normal icon heights.
            recyclerView.getLayoutParams().height = mIconHeight * 4;

            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
            layoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(layoutManager);

            // The current type is read from the fragment arguments as a constant name; valueOf
            // throws IllegalArgumentException if it matches no CampaignItemType.
            CampaignItemType currentItemType = CampaignItemType.valueOf(
                    BundleUtil.getType(getArguments()));
            MilitaryCampaignsMenuItemAdapter adapter = new MilitaryCampaignsMenuItemAdapter(
                    getContext(),
                    type -> {
                        UpdatesListener.updateFrag(MilitaryCampaignsActivity.class, type);
                        dismiss();
                    },
                    mIconWidth,
                    mIconHeight,
                    mIconSelectedWidth,
                    currentItemType);

            recyclerView.setAdapter(adapter);

            // The start position depends on the current type: 6 for COLONIZERS or AMBASSADORS, 7
            // for any other type.
            if (currentItemType == CampaignItemType.COLONIZERS ||
            currentItemType == CampaignItemType.AMBASSADORS) {
                recyclerView.scrollToPosition(6);
            } else {
                recyclerView.scrollToPosition(7);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Wrap-around: scrolling up onto position 0 jumps to 14. Scrolling down until
                    // the last visible position is a multiple of itemCount-1 jumps to 3; for
                    // example, with 18 items a last visible position of 17 gives 17 % 17 == 0.
                    if (dy < 0 && firstVisiblePosition == 0) {
                        recyclerView.getLayoutManager().scrollToPosition(14);
                    }

                    if (dy > 0 && lastVisiblePosition % (adapter.getItemCount()-1) == 0) {
                        recyclerView.getLayoutManager().scrollToPosition(3);
                    }
                }
            });

            ImageView up = menuView.findViewById(R.id.btnGoUp);
            up.setOnClickListener(v -> {
                // Up moves one past the last visible item, except at the end (last visible
                // position a multiple of itemCount-1), where it jumps back to 5.
                if (layoutManager.findLastVisibleItemPosition() %
                        (adapter.getItemCount()-1) == 0) {
                    recyclerView.scrollToPosition(5);
                } else {
                    recyclerView.scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                }
            });

            ImageView down = menuView.findViewById(R.id.btnGoDown);
            down.setOnClickListener(v -> {
                // Down moves one before the first visible item; when position 0 is visible it
                // jumps to 12 instead.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    recyclerView.scrollToPosition(12);
                } else {
                    recyclerView.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                }
            });
        }

        // Reached on every path past the early return, so the dialog ends up cancelable and closes
        // on outside touches, overriding setCancelable(false) above.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        return layout;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Uses commit() rather than commitAllowingStateLoss. An IllegalStateException, such as one
        // thrown after the host has saved its state, is logged and the dialog is not added.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            KievanLog.error("BaseDialog show() internal exception: " + e);
        }
    }

    @Override
    public void dismiss() {
        // Uses a normal dismiss only when resumed; otherwise it falls back to
        // dismissAllowingStateLoss and logs the case.
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissAllowingStateLoss();
            KievanLog.error("BaseDialog dismiss() in illegal state, cancel");
        }
    }

    @Override
    public void onPause() {
        this.onTop = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        this.onTop = true;
        super.onResume();
    }

    /**
     * Saves nothing, which is why a recreated instance has no anchor and closes itself in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // NO-OP
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the dialog window to the full screen on every start, so the root layout's
            // MATCH_PARENT fills the display.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
