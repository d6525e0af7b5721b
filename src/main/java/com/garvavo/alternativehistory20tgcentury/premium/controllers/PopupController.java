/*
 * Shows a four-button action menu over a blurred snapshot of the screen, anchored to an icon in
 * one row of the list on the Draft or Ministry screens. showPopupDialog stores the popup type, row
 * index and two state flags, then captures and blurs the content view. It then calls initPopup,
 * which inflates the backdrop and button views into parentRoot, and showPopupMenu, which places
 * the buttons once layout is known. Each button click publishes one of four update events with the
 * row index through UpdatesListener. The one shared instance keeps the flags between calls, and
 * updatePopupDialog refreshes the button images when the build state changes. parentRoot must be
 * set through setParentRoot before a popup opens, or the views are built but never added to the
 * screen.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftBuildMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftMercenariesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftPeasantsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MinistryProductionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopupType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildCancelClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildDismissClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RSBlurProcessor;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class PopupController {

    /**
     * Created eagerly, so every screen shares one set of fields, including the last activity and
     * popup views.
     */
    private static PopupController ourInstance = new PopupController();

    public static PopupController getInstance() {
        return ourInstance;
    }

    /**
     * Both views are created again by each initPopup call; dismissPopup hides whichever were
     * created last.
     */
    private LinearLayout popupLayout;
    private View screenBlurView;

    /**
     * Found inside the inflated popup_buttons layout; initPopup hides the containers of buttons
     * that do not apply to the current type.
     */
    private ImageView button1;
    private ImageView button2;
    private ImageView button3;
    private ImageView button4;

    private PopupType popupType;
    /**
     * Read when a button is clicked, not when its listener is made, so updatePopupDialog also
     * changes how buttons 2 and 3 respond; enoughPeople gates button 4 the same way.
     */
    private boolean buildInProcess;
    private boolean enoughPeople;
    private int index;
    /**
     * True while no popup is open. It is set false once the menu is shown and set back to true by
     * dismissPopup, so a second showPopupDialog call closes the popup instead of opening another.
     */
    private boolean click = true;
    /**
     * Kept between calls and replaced only when click is true.
     */
    private Bitmap blurredMinistryProgramBitmap;
    private AppCompatActivity activity;
    private ViewGroup parentRoot;

    public void setParentRoot(ViewGroup rlActivityRoot) {
        parentRoot = rlActivityRoot;
    }

    /**
     * Returns without doing anything when the type is null, the index is -1, or the current
     * context is neither DraftActivity nor MinistryActivity.
     */
    public void showPopupDialog(PopupType popupType, int index, boolean buildInProcess, boolean enoughPeople) {
        Context ctx = GameEngineController.getContext();
        activity = (AppCompatActivity) ctx;
        if (popupType == null || index == -1) {
            return; // early die
        }

        if (!(activity instanceof DraftActivity) && !(activity instanceof MinistryActivity)) {
            return;
        }

        this.popupType = popupType;
        this.index = index;
        this.buildInProcess = buildInProcess;
        this.enoughPeople = enoughPeople;

        // The blur is captured again each time a popup opens, so it shows the current screen.
        createBlurredBitmap();

        // Every case follows the same steps and differs only in the adapter class and icon id it
        // expects: MINISTRY uses MinistryProductionAdapter with buildTypeIcon, DRAFT_MERCENARIES
        // uses DraftMercenariesAdapter with draftTypeIcon, DRAFT uses DraftPeasantsAdapter with
        // draftTypeIcon, and ARMY_BUILD uses DraftBuildMenuAdapter with buildTypeIcon.
        switch (popupType) {
            case MINISTRY:
                if (click) {
                    if (initPopup(activity, popupType, blurredMinistryProgramBitmap)) {

                        RecyclerView recyclerView = activity.getWindow().getDecorView().getRootView().findViewById(R.id.emptyRecView);
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() instanceof MinistryProductionAdapter) {
                                // findViewHolderForAdapterPosition finds only rows that are
                                // already laid out. If the row is not laid out yet, the method
                                // returns after initPopup has added its views, and click stays
                                // true.
                                recyclerView.scrollToPosition(index);
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                                if (vh == null) {
                                    return;
                                }
                                View view = vh.itemView;
                                int location[] = new int[2];
                                ImageView menuTrigger = view.findViewById(R.id.buildTypeIcon);
                                if (menuTrigger != null) {
                                    // The icon's top-left screen coordinates become the anchor
                                    // that showPopupMenu offsets the popup from.
                                    menuTrigger.getLocationOnScreen(location);
                                    showPopupMenu(activity, location);
                                    // Marks the popup as open, so the next showPopupDialog call
                                    // reaches the dismissPopup branch.
                                    click = false;
                                }
                            } else {
                                return; // die if you give recyclerView other adapter (correct adapter is MinistryProductionAdapter)
                            }
                        } else {
                            return; // die if you have no recyclerView
                        }
                    } else {
                        dismissPopup();
                    }
                } else {
                    dismissPopup();
                }
                break;
            case DRAFT_MERCENARIES:
                if (click) {
                    if (initPopup(activity, popupType, blurredMinistryProgramBitmap)) {
                        RecyclerView recyclerView = activity.getWindow().getDecorView().getRootView().findViewById(R.id.emptyRecView);
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() instanceof DraftMercenariesAdapter) {
                                recyclerView.scrollToPosition(index);
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                                if (vh == null) {
                                    return;
                                }
                                View view = vh.itemView;
                                int location[] = new int[2];
                                ImageView menuTrigger = view.findViewById(R.id.draftTypeIcon);
                                if (menuTrigger != null) {
                                    menuTrigger.getLocationOnScreen(location);
                                    showPopupMenu(activity, location);
                                    click = false;
                                }
                            } else {
                                return; // die if you give recyclerView other adapter (correct adapter is DraftMercenariesAdapter)
                            }
                        } else {
                            return; // die if you have no recyclerView
                        }
                    } else {
                        dismissPopup();
                    }
                } else {
                    dismissPopup();
                }
                break;
            case DRAFT:
                if (click) {
                    if (initPopup(activity, popupType, blurredMinistryProgramBitmap)) {
                        RecyclerView recyclerView = activity.getWindow().getDecorView().getRootView().findViewById(R.id.emptyRecView);
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() instanceof DraftPeasantsAdapter) {
                                recyclerView.scrollToPosition(index);
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                                if (vh == null) {
                                    return;
                                }
                                View view = vh.itemView;
                                ImageView menuTrigger = view.findViewById(R.id.draftTypeIcon);
                                if (menuTrigger == null) {
                                    return;
                                }
                                int location[] = new int[2];
                                menuTrigger.getLocationOnScreen(location);
                                showPopupMenu(activity, location);
                                click = false;
                            } else {
                                return; // die if you give recyclerView other adapter (correct adapter is DraftPeasantsAdapter)
                            }
                        } else {
                            return; // die if you have no recyclerView
                        }
                    } else {
                        dismissPopup();
                    }
                } else {
                    dismissPopup();
                }
                break;
            case ARMY_BUILD:
                if (click) {
                    if (initPopup(activity, popupType, blurredMinistryProgramBitmap)) {
                        RecyclerView recyclerView = activity.getWindow().getDecorView().getRootView().findViewById(R.id.emptyRecView);
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() instanceof DraftBuildMenuAdapter) { // you use DraftBuildMenuAdapter for Army menu also
                                recyclerView.scrollToPosition(index);
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                                if (vh == null) {
                                    return;
                                }
                                View view = vh.itemView;
                                ImageView menuTrigger = view.findViewById(R.id.buildTypeIcon);
                                if (menuTrigger == null) {
                                    return;
                                }
                                int location[] = new int[2];
                                menuTrigger.getLocationOnScreen(location);
                                showPopupMenu(activity, location);
                                click = false;
                            } else {
                                return; // die if you give recyclerView other adapter (correct adapter is DraftBuildMenuAdapter)
                            }
                        } else {
                            return; // die if you have no recyclerView
                        }
                    } else {
                        dismissPopup();
                    }
                } else {
                    dismissPopup();
                }
                break;
        }
    }

    private void setBuildInProcess(boolean inProgress) {
        this.buildInProcess = inProgress;
    }

    /**
     * Does nothing unless the flag actually changes and a popup has been built at least once. The
     * update is posted to the UI thread because it changes view backgrounds. enoughPeople is left
     * as it is, so the button 4 image does not change here.
     */
    public void updatePopupDialog(boolean buildInProcess) {
        if (this.buildInProcess != buildInProcess) {
            if (popupLayout != null && popupType != null) {
                GameEngineController.runOnUiThread(() -> {

                    setBuildInProcess(buildInProcess);
                    setButton1Image(popupType);
                    setButton2Image(popupType);
                    setButton3Image();
                    setButton4Image(popupType);
                });
            }
        }
    }

    /**
     * Renders the activity content into a screen-sized bitmap and blurs it, for use as the
     * popup backdrop.
     */
    private void createBlurredBitmap() {
        if (activity == null) {
            return;
        }
        // While a popup is open, no new snapshot is taken and the previous bitmap is kept.
        if (click) {
            // android.R.id.content is the activity's root content view, so the snapshot leaves out
            // the window decor.
            View view = activity.findViewById(android.R.id.content);
            blurredMinistryProgramBitmap = getBitmapFromView(view, null);
        }
    }

    /**
     * Always returns true. The inflater gets parentRoot as its root with attachToRoot set to
     * false, so the inflated views get layout params for that parent without being attached yet.
     * DRAFT keeps all four buttons, MINISTRY and ARMY_BUILD hide container 4, and
     * DRAFT_MERCENARIES hides containers 2 and 4.
     */
    private boolean initPopup(AppCompatActivity activity, PopupType type, Bitmap blurredMinistryProgramBitmap) {

        Context ctx = GameEngineController.getContext();
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // layout_blur.xml
        View view = layoutInflater.inflate(R.layout.layout_blur, parentRoot, false);
        screenBlurView = view.findViewById(R.id.blur);
        if (parentRoot != null) {
            parentRoot.addView(view);
        }

        // The blurred snapshot covers the screen behind the buttons, and tapping it closes the
        // popup.
        screenBlurView.setBackground(new BitmapDrawable(activity.getResources(), blurredMinistryProgramBitmap));
        screenBlurView.setOnClickListener(v -> {
            dismissPopup();
        });

        // add parent to popup layout
        popupLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // popup_buttons.xml
        View ll = layoutInflater.inflate(R.layout.popup_buttons, parentRoot, false);
        popupLayout.addView(ll, params);
        if (parentRoot != null) {
            parentRoot.addView(popupLayout);
        }

        button1 = popupLayout.findViewById(R.id.popupButton1);
        button2 = popupLayout.findViewById(R.id.popupButton2);
        button3 = popupLayout.findViewById(R.id.popupButton3);
        button4 = popupLayout.findViewById(R.id.popupButton4);

        if (type != PopupType.DRAFT) {
            View fourthButtonContainer = popupLayout.findViewById(R.id.buttonContainer4);
            fourthButtonContainer.setVisibility(View.GONE);
        }
        if (type == PopupType.DRAFT_MERCENARIES) {
            View secondButtonContainer = popupLayout.findViewById(R.id.buttonContainer2);
            secondButtonContainer.setVisibility(View.GONE);
        }

        // Tapping the popup area outside the buttons also closes it.
        popupLayout.setOnClickListener(v -> {
            dismissPopup();
        });
        return true;
    }

    /**
     * Width and height are still 0 until the first layout pass, so placing the popup and starting
     * the animations wait for a global layout callback. The listener removes itself so this runs
     * once per popup. Button 1 always fires BuildClicked. Buttons 2 and 3 act only while
     * buildInProcess is true, and button 4 only while enoughPeople is true; otherwise a click does
     * nothing and the popup stays open.
     */
    private void showPopupMenu(AppCompatActivity activity, int[] location) {
        int x = location[0];
        int y = location[1];
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener to prevent multiple calls
                popupLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // get layout parameters only after the view is laid out
                int width = popupLayout.getWidth();
                int height = popupLayout.getHeight();
                // Position the layout relative to the click
                popupLayout.setX(x - width / 3);
                popupLayout.setY(y - height / 3);

                // button 1 left-up
                Animation leftUp = AnimationUtils.loadAnimation(activity, R.anim.translate_left_up);
                setButton1Image(popupType);
                button1.startAnimation(leftUp);
                button1.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The index field is read at click time, so it is the adapter position of
                        // the row the popup was last opened for.
                        UpdatesListener.update(BuildClicked.class, index);
                        dismissPopup();
                    }
                });

                // button 2 right-up
                Animation rightUp = AnimationUtils.loadAnimation(activity, R.anim.translate_right_up);
                setButton2Image(popupType);
                button2.startAnimation(rightUp);
                button2.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (buildInProcess) {
                            UpdatesListener.update(BuildInstantClicked.class, index);
                            dismissPopup();
                        }
                    }
                });

                // button 3 down
                Animation down = AnimationUtils.loadAnimation(activity, R.anim.translate_down);
                setButton3Image();
                button3.startAnimation(down);
                button3.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (buildInProcess) {
                            UpdatesListener.update(BuildCancelClicked.class, index);
                            dismissPopup();
                        }
                    }
                });

                // button 4, use it for Draft Manager
                Animation up = AnimationUtils.loadAnimation(activity, R.anim.translate_up);
                setButton4Image(popupType);
                button4.startAnimation(up);
                button4.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (enoughPeople) {
                            UpdatesListener.update(BuildDismissClicked.class, index);
                            dismissPopup();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only ever reached after initPopup has set screenBlurView and popupLayout. Clearing the
     * background removes the view's reference to the snapshot bitmap. Both views are hidden, not
     * removed from parentRoot, and click is reset so the next call opens a new popup.
     */
    private void dismissPopup() {
        screenBlurView.setBackground(null);
        screenBlurView.setVisibility(View.GONE);
        popupLayout.setVisibility(View.GONE);
        click = true;
    }

    private void setButton1Image(PopupType type) {
        Context ctx = GameEngineController.getContext();
        switch (type) {
            case MINISTRY, ARMY_BUILD -> {
                button1.setBackground(ctx.getResources().getDrawable(R.drawable.ic_popup_build));
            }
            case DRAFT_MERCENARIES, DRAFT -> {
                button1.setBackground(ctx.getResources().getDrawable(R.drawable.ic_popup_draft));
            }
        }
    }

    /**
     * For DRAFT_MERCENARIES the image follows enoughPeople, but for the other types it follows
     * buildInProcess.
     */
    private void setButton2Image(PopupType type) {
        Context ctx = GameEngineController.getContext();
        switch (type) {
            case MINISTRY, ARMY_BUILD -> {
                button2.setBackground(ctx.getResources().getDrawable(buildInProcess ? R.drawable.ic_popup_build_fast : R.drawable.ic_popup_build_inactive));
            }
            case DRAFT_MERCENARIES -> {
                button2.setBackground(ctx.getResources().getDrawable(enoughPeople ? R.drawable.ic_popup_dismiss : R.drawable.ic_popup_dismiss_inactive));
            }
            case DRAFT -> {
                button2.setBackground(ctx.getResources().getDrawable(buildInProcess ? R.drawable.ic_popup_draft_fast : R.drawable.ic_popup_draft_fast_inactive));
            }
        }
    }

    /**
     * Switches on the popupType field, not a parameter. For DRAFT_MERCENARIES no image is set, so
     * the button keeps the background from the layout.
     */
    private void setButton3Image() {
        Context ctx = GameEngineController.getContext();
        switch (popupType) {
            case MINISTRY, DRAFT, ARMY_BUILD -> {
                button3.setBackground(ctx.getResources().getDrawable(buildInProcess ? R.drawable.ic_popup_cancel : R.drawable.ic_popup_cancel_inactive));
            }
        }
    }

    /**
     * MINISTRY and DRAFT_MERCENARIES are not matched, so their button 4 keeps the layout's
     * background.
     */
    private void setButton4Image(PopupType type) {
        Context ctx = GameEngineController.getContext();
        switch (type) {
            case DRAFT, ARMY_BUILD -> {
                button4.setBackground(ctx.getResources().getDrawable(enoughPeople ? R.drawable.ic_popup_dismiss : R.drawable.ic_popup_dismiss_inactive));
            }
        }
    }


    /**
     * Every call here passes null, so a new screen-sized ARGB_8888 bitmap is made each time, at 4
     * bytes per pixel; a 1080x2400 screen takes about 10.4 MB. The view is laid out again at its
     * current bounds and then drawn into the bitmap. If blurring throws, the error is logged and
     * the sharp snapshot is returned instead.
     */
    private Bitmap getBitmapFromView(View view, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(DisplayMetricsHelper.getScreenWidth(), DisplayMetricsHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        try {
            bitmap = new RSBlurProcessor().blur(bitmap, 25f, 20);
        } catch (Exception e) {
            KievanLog.error("PopupController -> new RSBlurProcessor().blur failed");
        }
        return bitmap;
    }


}
