/*
 * Builds the shared look of the game's framed dialogs: a frameless, untitled, transparent window
 * that cannot be cancelled. The five-argument onCreateView picks a frame layout by body id and
 * sizes the window and background image from a DialogImageType. It then inflates the body into the
 * frame's content area and wires the close and no buttons to dismiss. The frame stays invisible
 * until the Glide load of the background reports back. Subclasses call the custom onCreateView
 * from their own onCreateView before using yesButton, noButton or setTextButton. onStart registers
 * the fragment with UpdatesListener and onStop removes it, while dismiss and show log state-loss
 * cases instead of throwing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.GlideRequestListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class BaseDialog extends DialogFragment {

    /**
     * Found in the frame for personage layouts with LARGE_40, or in the body when there is no
     * personage; otherwise they stay null, so setTextButton must only be used once they are found.
     */
    protected OpenSansButton yesButton, noButton;
    protected ImageView closeDialog;
    /**
     * Assigned only for ROBBERS and PIRATES image types; setInfoButtonListener does nothing while
     * it is null.
     */
    private ImageView infoButton;
    protected ImageView backgroundView;

    @Override
    public void dismiss() {
        // super.dismiss commits a state-checked transaction, which throws once state has been
        // saved; when not resumed, the loss-tolerant variant runs and the case is logged.
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissAllowingStateLoss();
            KievanLog.error("BaseDialog dismiss() in illegal state, cancel");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no Dialog object, turning off showsDialog keeps super.onActivityCreated from
        // putting the view into a dialog that does not exist.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no frame and no title
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not cancel; closing goes through the close views, the no
        // button or explicit dismiss calls.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses build their content through the custom onCreateView below,
        // and this only makes the window transparent and non-cancelable.
        if (getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(BaseDialog.STYLE_NO_FRAME, android.R.style.Theme);
            setCancelable(false);
        }

        return null;
    }

    /**
     * body is a layout resource inflated into the frame's content, personageImgId is a drawable
     * shown beside it or 0 for none, and dismissOnTouch makes the closingLayer dismiss on click.
     * If there is no dialog window, the frame is returned without the body or any wiring.
     */
    public View onCreateView(final LayoutInflater inflater, final DialogImageType dialogImageType,
                             final int personageImgId, int body, final boolean dismissOnTouch) {
        final InterceptorLayout layout;
        // A few bodies get dedicated frames; all others get the plain frame when personageImgId is
        // 0 and the personage frame otherwise.
        switch (body) {
            case R.layout.dialog_free_country:
            case R.layout.dialog_rate_game:
                layout = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_personage_three, null, false);
                break;
            case R.layout.dialog_movement_on_map:
                layout = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_not_scroll, null, false);
                break;
            case R.layout.dialog_war_end:
                layout = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_winlose, null, false);
                break;
            default:
                layout = (InterceptorLayout) inflater.inflate(personageImgId == 0 ? R.layout.dialog_base : R.layout.dialog_base_personage, null, false);
                break;
        }
        // Stays hidden until the Glide listener below makes it visible, so the frame never shows
        // without its background.
        layout.setVisibility(View.INVISIBLE);
        if (body == R.layout.dialog_base_confirmation_military) {
            layout.setInterceptionEnabled(false);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
            // Shows the dialog, then sizes its window to the image type's width and height; the
            // background image gets the same size below. onStart later resets the window to fill
            // the screen.
            getDialog().show();
            getDialog().getWindow().setLayout(dialogImageType
                    .getWidth(), dialogImageType.getHeight());
            if (dismissOnTouch) {
                layout.findViewById(R.id.closingLayer).setOnClickListener(v -> dismiss());
            }
            final ImageView image = layout.findViewById(R.id.interceptorBackground);
            image.getLayoutParams().height = dialogImageType.getHeight();
            image.getLayoutParams().width = dialogImageType.getWidth();

            // Loads through the application context; the listener's first callback dismisses the
            // dialog and its second makes the frame visible.
            Glide.with(GameEngineController.getContext().getApplicationContext())
                    .load(dialogImageType.getId())
                    .listener(new GlideRequestListener<>(() -> dismiss(), () -> layout.setVisibility(View.VISIBLE)))
                    .into(image);

            // For every image type except these five, the background's click listener is removed;
            // for these five, the listener from the layout is kept.
            if (dialogImageType != DialogImageType.INFO_45
                    && dialogImageType != DialogImageType.LARGE_62
                    && dialogImageType != DialogImageType.LARGE_77
                    && dialogImageType != DialogImageType.ATTACK
                    && dialogImageType != DialogImageType.LARGE_40) {
                image.setOnClickListener(null);
            }

            closeDialog = layout.findViewById(R.id.interceptorClose);
            if (closeDialog != null) {
                // Pulls the close button up and toward the end by four times the "phGems" right
                // value, e.g. a right of 5 gives top and end margins of -20, so it overhangs the
                // frame corner.
                int coefficient = GameEngineController.getDisplayMetrics().getMetrics("phGems").right * 4;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeDialog.getLayoutParams();
                layoutParams.setMargins(0, -coefficient, -coefficient, 0);
                closeDialog.setOnClickListener(v -> dismiss());
            }

            if (dialogImageType.equals(DialogImageType.ROBBERS) || dialogImageType.equals(DialogImageType.PIRATES)) {
                // The info button is sized and left GONE here; setInfoButtonListener shows it
                // later. Its top margin is 18% and its end padding 1.5% of the "btInfo" top value,
                // e.g. a top of 200 gives a margin of 36 and padding of 3.
                infoButton = layout.findViewById(R.id.infoButton);
                infoButton.setVisibility(View.GONE);

                Glide.with(this).load(R.drawable.btn_info_menu).into(infoButton);
                infoButton.getLayoutParams().width = GameEngineController.getDisplayMetrics().getMetrics("btInfo").width;
                infoButton.getLayoutParams().height = GameEngineController.getDisplayMetrics().getMetrics("btInfo").height;
                infoButton.setPadding(0, 0, (int) (GameEngineController.getDisplayMetrics().getMetrics("btInfo").top * 0.015), 0);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
                rlp.setMargins(0, (int) (GameEngineController.getDisplayMetrics().getMetrics("btInfo").top * 0.18), 0, 0);
            }

            final ViewGroup content = layout.findViewById(R.id.interceptorContent);

            backgroundView = layout.findViewById(R.id.backgroundView);
            // content is passed only for layout params; the view is attached by the explicit
            // addView.
            View view = inflater.inflate(body, content, false);
            content.addView(view);

            // The background is widened by 11%, and the personage is 30% of screen height and
            // shifted by screenHeight/80; e.g. a 1080 screen gives height 324 and a start margin
            // of -13 (integer division).
            if (personageImgId != 0) {
                image.setScaleX(1.11f);
                final ImageView personage = layout.findViewById(R.id.interceptorPeople);
                personage.getLayoutParams().height = (int) (DisplayMetricsHelper.getScreenHeight() * 0.3);
                ((ViewGroup.MarginLayoutParams) personage.getLayoutParams()).setMarginStart(-(DisplayMetricsHelper.getScreenHeight() / 80));
                personage.setImageResource(personageImgId);
                personage.setOnClickListener(null);

                layout.findViewById(R.id.interceptorButton).setOnClickListener(null);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.findViewById(R.id.interceptorButton).getLayoutParams();
                // Left and right margins of the button row are the image type's values divided by
                // 1.4, e.g. 140 becomes 100; bottom is used as is.
                params.setMargins((int) (dialogImageType.getLeft() / 1.4), 0, (int) (dialogImageType.getRight() / 1.4), dialogImageType.getBottom());
                // INFO_45 collapses the button row to zero height; LARGE_40 shows the divider and
                // takes the yes and no buttons from the frame, not the body.
                if (dialogImageType == DialogImageType.INFO_45) {
                    layout.findViewById(R.id.interceptorButton).getLayoutParams().height = 0;
                } else if (dialogImageType == DialogImageType.LARGE_40) {
                    layout.findViewById(R.id.interceptorDivider).setVisibility(View.VISIBLE);
                    noButton = layout.findViewById(R.id.noButton);
                    yesButton = layout.findViewById(R.id.yesButton);
                }

                // The content's start margin is this fraction of screen height per personage
                // drawable, e.g. bg_diplomat on a 1000 px screen gives 197 px. Military with
                // LARGE_40 uses 0.216 and moves the personage back by 1.2% of height: on 1000 px,
                // -12 + 12 gives a start margin of 0.
                double magicCoefficientByY = 0;
                switch (personageImgId) {
                    case R.drawable.bg_military: // military
                        magicCoefficientByY = 0.204;
                        if (dialogImageType == DialogImageType.LARGE_40) {
                            magicCoefficientByY = 0.216;
                            ((ViewGroup.MarginLayoutParams) personage.getLayoutParams()).setMarginStart((int) (-DisplayMetricsHelper.getScreenHeight() / 80 + DisplayMetricsHelper.getScreenHeight() * 0.012));
                        }
                        break;
                    case R.drawable.bg_diplomat: // diplomat
                        magicCoefficientByY = 0.197;
                        break;
                    case R.drawable.bg_missionary: // missionary
                        magicCoefficientByY = 0.19;
                        break;
                    case R.drawable.bg_trade: //trade
                        magicCoefficientByY = 0.25;
                        break;
                    default:
                        magicCoefficientByY = 0.214;
                        break;
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                layoutParams.setMargins((int) (DisplayMetricsHelper.getScreenHeight() * magicCoefficientByY),
                        dialogImageType.getTop(), 0, 0);

            } else {
                // Without a personage, the yes and no buttons come from the body, and the content
                // gets all four margins straight from the image type.
                noButton = view.findViewById(R.id.noButton);
                yesButton = view.findViewById(R.id.yesButton);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                params.setMargins(dialogImageType.getLeft(), dialogImageType.getTop(),
                        dialogImageType.getRight(), dialogImageType.getBottom());
            }

            // Only the no button is wired here; the yes button's action is left to subclasses.
            if (noButton != null) {
                noButton.setOnClickListener((v) -> dismiss());
            }
        }
        return layout;
    }

    /**
     * Passes 0 as the personage, so a body with no dedicated frame gets dialog_base.
     */
    public View onCreateView(LayoutInflater inflater, DialogImageType dialogImageType, int body, boolean dismissOnTouch) {
        return onCreateView(inflater, dialogImageType, 0, body, dismissOnTouch);
    }

    /**
     * super is not called, so no fragment state is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so this dialog is registered with UpdatesListener
        // only while started.
        UpdatesListener.add(this);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Makes the window fill the screen, replacing the image-type size set in onCreateView.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        // close defeat if it occurs later, you can open this dialog
        if (UpdatesListener.closeDefeatDialog()
                && !(this instanceof GameOverDialog)) {
            // interrupt the tutorial, if necessary
            InteractiveController.getInstance().stopTutorial();
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdatesListener.remove(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Makes the info button visible and wires it; has no effect unless the view was built with
     * ROBBERS or PIRATES.
     */
    public void setInfoButtonListener(OnOneClickListener onOneClickListener) {
        if (infoButton == null) {
            return;
        }
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(onOneClickListener);
    }

    /**
     * A click on the child with this id hides the soft keyboard for the given view's window, but
     * only while the input method is active.
     */
    protected void setInputMethodManager(final View view, int id) {
        view.findViewById(id).setOnClickListener(view1 -> {
            InputMethodManager imm = (InputMethodManager) GameEngineController
                    .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * The left button gets R.string.cancel and the right button gets text.
     */
    protected void setTextButton(int text) {
        setTextButton(R.string.cancel, text);
    }

    /**
     * Both buttons must have been found by onCreateView; a null one makes this throw.
     */
    protected void setTextButton(int textLeft, int textRight) {
        noButton.setText(textLeft);
        yesButton.setText(textRight);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the manager has already saved its state, commit throws; the exception is logged and
        // the dialog simply does not appear.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            KievanLog.error("BaseDialog show() internal exception: " + e);
        }
    }

}
