/*
 * Shows a SpinnerWithHeader's dropdown list as a dialog, placing the list with a caller-supplied
 * rectangle and an optional header. Callers configure the popup through the setters (adapter,
 * rect, header, spinner, country-select flag) before it is created. onCreate picks the dialog
 * style, onCreateView builds the list inside an InterceptorLayout and hands that layout to
 * InteractiveController, and onStart stretches the window. Picking an item writes the position
 * back to the spinner, closes the dialog and clears the spinner's popup reference.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyTradeOrResultActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class SpinnerWithHeaderPopup extends DialogFragment {

    private ListView listView;
    private SpinnerWithHeader.DropDownAdapter adapter;
    private Rect rect;
    private String header = "";
    private Integer headerGravity;
    private SpinnerWithHeader spinner;

    /**
     * Read in onCreate for the style and in onCreateView for the layout and scrollbar, so
     * setSelectCountryDialog only takes effect if called before the fragment is created.
     */
    boolean isSelectCountryDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FullScreenDialog applies only when the current context is not a
        // ParleyTradeOrResultActivity and this is not the country dialog; every other case gets
        // SpinnerWithHeaderDialog.
        if (!(GameEngineController.getContext() instanceof ParleyTradeOrResultActivity) && !isSelectCountryDialog) {
            setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.SpinnerWithHeaderDialog);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a rect the list cannot be placed, so the popup closes itself and returns no
        // view; when not resumed it uses dismissAllowingStateLoss, since a plain dismiss after
        // state is saved throws.
        if (rect == null) {
            if (isResumed()) {
                dismiss();
            } else {
                dismissAllowingStateLoss();
                KievanLog.error("SpinnerWithHeaderPopup dismiss() in illegal state, cancel");
            }
            return null;
        }
        // Tapping the content area closes the popup only at tutorial step 0 with no additional
        // tutorial running; otherwise the dialog is not cancelable and an item must be picked.
        if (InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            setCancelable(true);
            getDialog().getWindow().getDecorView().findViewById(android.R.id.content).setOnClickListener(view -> {
                if (isResumed()) {
                    dismiss();
                } else {
                    dismissAllowingStateLoss();
                    KievanLog.error("SpinnerWithHeaderPopup dismiss() in illegal state, cancel");
                }
            });
        } else {
            setCancelable(false);
        }
        InterceptorLayout interceptorLayout = new InterceptorLayout(GameEngineController.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        interceptorLayout.setLayoutParams(params);

        View view;

        if (isSelectCountryDialog) {
            view = inflater.inflate(
                    R.layout.spinner_with_header_popup_selec_country, container, false
            );
        } else {
            view = inflater.inflate(
                    R.layout.spinner_with_header_popup, container, false
            );
        }


        interceptorLayout.addView(view);

        listView = view.findViewById(R.id.spinnerPopupList);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(isSelectCountryDialog);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        // The tutorial is approved and advanced first, then the spinner receives the position,
        // then the dialog closes unless the activity is finishing, and last the spinner drops its
        // reference to this popup.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            InteractiveController.getInstance().approveAction();
            InteractiveController.getInstance().incAdditionalStep();
            spinner.setSelection(position);
            if (!getActivity().isFinishing()) {
                dismiss();
            }
            spinner.setPopup(null);
        });

        LinearLayout popupRoot = view.findViewById(R.id.spinnerPopupRoot);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rect's four values become margins, not coordinates: a rect of (20, 100, 20, 0)
        // insets the list 20 px from each side and 100 px from the top.
        params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        popupRoot.setLayoutParams(params);

        final OpenSansTextView headerTv = view.findViewById(R.id.spinnerPopupHeader);
        // A null or empty header hides the header view; gravity is set only when one was given,
        // otherwise the layout's own gravity stays.
        if (header != null && !header.isEmpty()) {
            if (headerGravity != null) {
                headerTv.setGravity(headerGravity);
            }
            headerTv.setText(header);
        } else {
            headerTv.setVisibility(View.GONE);
        }

        // The wrapper, not the inflated view, is what InteractiveController receives, so the
        // returned layout must be this same instance.
        InteractiveController.getInstance().uiLoaded(interceptorLayout);
        InteractiveController.getInstance().meetingsUiLoaded(interceptorLayout);
        return interceptorLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs only once the dialog exists and fills the window in both directions; the
            // following cast requires the engine context to be a BaseActivity.
            dialog.getWindow().setLayout(width, height);
            ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(dialog);
        }
    }

    public void setAdapter(SpinnerWithHeader.DropDownAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPopupRect(Rect rect) {
        // Copied so that later changes to the caller's Rect do not move the popup.
        this.rect = new Rect(rect);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHeaderGravity(Integer headerGravity) {
        this.headerGravity = headerGravity;
    }

    public void setSpinner(SpinnerWithHeader spinner) {
        this.spinner = spinner;
    }

    public void setSelectCountryDialog(boolean selectCountryDialog) {
        isSelectCountryDialog = selectCountryDialog;
    }
}
