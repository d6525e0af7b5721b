/*
 * Decides, for every touch, whether it reaches the child views or is swallowed by this layout
 * while the tutorial and highlight overlays are active. The decision uses the screen rectangles
 * published by InteractiveController and HighlightController: draggable views, clickable views,
 * highlight clickable views and clickable controls. ACTION_DOWN inside any of these records the
 * press time and position and lets the touch through. UP and MOVE always let draggable rectangles
 * through, are intercepted when the press ran too long or moved too far, and otherwise pass only
 * inside a rectangle. After each event the finally block may clear the highlight, resume the game
 * and notify the current context.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MissionsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DeviceInfoHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.ArrayList;

public class InterceptorLayout extends RelativeLayout {

    /**
     * Cleared on each ACTION_UP that gets past the earlier checks, and set back by TimerController
     * 600 ms later. While it is false, every event is intercepted, so a second tap inside that
     * window never reaches a child.
     */
    private boolean clickable = true;
    /**
     * Set through setIs3DActivity and read only by addChildrenForAccessibility.
     */
    private boolean is3DActivity = false;
    /* We can turn off interception cause for some reasons user should click to view even tutorial is on */
    private boolean interceptionEnabled = true;

    /**
     * The press time and position are written only on ACTION_DOWN, and only when the touch hits
     * one of the pass-through rectangles. The UP and MOVE branches compare against them.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    /**
     * This is the platform long-press timeout in milliseconds. An UP that comes later than this
     * after the recorded press is intercepted, unless it lands on a draggable rectangle.
     */
    private static final int MAX_CLICK_DURATION = ViewConfiguration.getLongPressTimeout();
    /**
     * Evaluated once, when the class loads, from GameEngineController.getContext(), so that
     * context must exist before the first use of this class. Integer division means a slop of 24
     * gives 8. The value is compared against distance(), which returns dp.
     */
    private static final int MAX_CLICK_DISTANCE = ViewConfiguration.get(GameEngineController.getContext()).getScaledTouchSlop() / 3;

    public InterceptorLayout(Context context) {
        super(context);
    }

    public InterceptorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // children are hidden from accessibility on 3D screens and on the targeted Samsung tablets
    @Override
    public void addChildrenForAccessibility(ArrayList<View> outChildren) {
        // Returning without calling super leaves outChildren unchanged, so none of this layout's
        // descendants are reported to accessibility.
        if (is3DActivity || isTargetDevice()) return;
        super.addChildrenForAccessibility(outChildren);
    }

    /**
     * Creates a new DeviceInfoHelper on every call, which happens each time accessibility collects
     * children. Returns true only when the device name contains the vendor marker and one of four
     * model strings, and SDK_INT is exactly 19.
     */
    public boolean isTargetDevice() {
        String deviceName = new DeviceInfoHelper().getDeviceName();
        return deviceName.contains("SAMSUNG") && (deviceName.contains("SM-T111") ||
                deviceName.contains("SM-T110") ||
                deviceName.contains("SM-T560") ||
                deviceName.contains("SM-T561")) &&
                Build.VERSION.SDK_INT == 19;
    }

    /**
     * обработка касаний
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event that reaches this method is logged with its masked action and integer
        // coordinates.
        KievanLog.user("InterceptorLayout: action code = " + event.getActionMasked() +
                " at (" + (int)event.getX() + ", " + (int)event.getY() + ")");

        //first tutorial stuff
        //hack for the first approaching UI
        if (InteractiveController.getInstance().getStep() == 0 && //first step
                HighlightController.getInstance().isCloseHighlight() && //finger near close button
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            // This early return comes before the interception switch and the clickable lock, so at
            // the first step near the close button touches pass through even during the 600 ms
            // lock. The finally block is also skipped.
            return false;
        }
        //the way how we can disable interception
        if (!interceptionEnabled) return false;
        // This is the 600 ms lock; the finally block is not reached here.
        if (!clickable) return true;
        // The lock is armed before the switch, so the UP that arms it is still handled normally
        // below. Only the events that follow it are swallowed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            clickable = false;
            TimerController.postDelayed(() -> clickable = true, 600);
        }
        // Every return inside the switch, including the early pass-through returns, runs the
        // finally block, so the highlight reset follows each event that got past the lock.
        try {
            switch (event.getActionMasked()) {
                // The four rectangle lists are checked in a fixed order: draggable, interactive
                // clickable, highlight clickable, then clickable controls. The first rectangle
                // that contains the point decides.
                case MotionEvent.ACTION_DOWN:
                    //user can drag the map disregard of step
                    for (int i = 0; i < InteractiveController.getInstance().getDraggableViews().size(); i++) {
                        if (InteractiveController.getInstance().getDraggableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            pressStartTime = System.currentTimeMillis();
                            pressedX = event.getX();
                            pressedY = event.getY();
                            return false;
                        }
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableViews().size(); i++) {
                        if (InteractiveController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            pressStartTime = System.currentTimeMillis();
                            pressedX = event.getX();
                            pressedY = event.getY();
                            // In custom-click mode, a tap on an interactive clickable view
                            // advances the tutorial through clickNext. The DOWN is then
                            // intercepted, so the child itself never sees it.
                            if (InteractiveController.getInstance().isCustomClick()) {
                                InteractiveController.getInstance().clickNext();
                                return true;
                            }
                            return false;
                        }
                    }
                    for (int i = 0; i < HighlightController.getInstance().getClickableViews().size(); i++) {
                        if (HighlightController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            pressStartTime = System.currentTimeMillis();
                            pressedX = event.getX();
                            pressedY = event.getY();
                            return false;
                        }
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableControls().size(); i++) {
                        if (InteractiveController.getInstance().getClickableControls().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            pressStartTime = System.currentTimeMillis();
                            pressedX = event.getX();
                            pressedY = event.getY();
                            return false;
                        }
                    }
                    // A DOWN outside every rectangle is intercepted whether or not the tutorial is
                    // stopped here. After that, the rest of the gesture goes to this layout's
                    // onTouchEvent.
                    if (InteractiveController.getInstance().isClosableOutside()) {
                        InteractiveController.getInstance().stopTutorial();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    //user can drag the map disregard of step
                    for (int i = 0; i < InteractiveController.getInstance().getDraggableViews().size(); i++) {
                        if (InteractiveController.getInstance().getDraggableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    // For example, with a 500 ms timeout, a release 700 ms after the recorded
                    // press is intercepted even when it lies over a clickable rectangle.
                    if ((System.currentTimeMillis() - pressStartTime) > MAX_CLICK_DURATION) {
                        return true;
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableViews().size(); i++) {
                        if (InteractiveController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    for (int i = 0; i < HighlightController.getInstance().getClickableViews().size(); i++) {
                        if (HighlightController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableControls().size(); i++) {
                        if (InteractiveController.getInstance().getClickableControls().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    // A release outside all rectangles is intercepted.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    //user can drag the map disregard of step
                    for (int i = 0; i < InteractiveController.getInstance().getDraggableViews().size(); i++) {
                        if (InteractiveController.getInstance().getDraggableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    // For example, a press at (100,100) px that moves to (112,116) px is 20 px
                    // away. At density 2 that is 10 dp, which exceeds a threshold of 8, so the
                    // move is intercepted.
                    if (distance(pressedX, pressedY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                        return true;
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableViews().size(); i++) {
                        if (InteractiveController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    for (int i = 0; i < HighlightController.getInstance().getClickableViews().size(); i++) {
                        if (HighlightController.getInstance().getClickableViews().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    for (int i = 0; i < InteractiveController.getInstance().getClickableControls().size(); i++) {
                        if (InteractiveController.getInstance().getClickableControls().get(i).contains(
                                (int) event.getX(), (int) event.getY())) {
                            return false;
                        }
                    }
                    return true;
            }
        } finally {
            // When subscriptionNeedClick is set, nothing happens here. Otherwise the highlight
            // type is reset and the calendar resumed, unless the game is stopped. This only
            // happens when the close highlight is active or the current context is not a
            // MissionsActivity. The context is then told the highlight view closed if it
            // implements ViewCloseListener.
            if (!HighlightController.getInstance().subscriptionNeedClick) {
                Context highlightContext = GameEngineController.getContext();
                if (!InteractiveController.getInstance().isStoppedGame() &&
                        (HighlightController.getInstance().isCloseHighlight() ||
                                !(highlightContext instanceof MissionsActivity))) {
                    HighlightController.getInstance().setHighlightTypeTempNull();
                    CalendarController.getInstance().resumeGame();
                }

                if (highlightContext instanceof ViewCloseListener) {
                    ((ViewCloseListener) highlightContext).onHighlightViewClosed();
                }
            }
        }
        // This is reached only for actions other than DOWN, UP and MOVE, such as CANCEL or pointer
        // events, which are intercepted after the finally block runs.
        return true;
    }

    /**
     * Euclidean distance between the two points, computed in pixels and returned in dp so it can
     * be compared against MAX_CLICK_DISTANCE.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    private float pxToDp(float px) {
        // Dividing by the screen density turns pixels into dp; for example, 30 px at density 1.5
        // is 20 dp.
        return px / DisplayMetricsHelper.getScreenDensity();
    }

    /**
     * Returning false at step 0 leaves an intercepted DOWN unconsumed, so the remaining events of
     * that gesture are not delivered to this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // if tutorial step isn't 0 then it not important where user will touch the screen
        return InteractiveController.getInstance().getStep() != 0;
    }

    /**
     * With false, onInterceptTouchEvent returns before the lock, the switch and the finally block,
     * so children get every touch.
     */
    public void setInterceptionEnabled(boolean enabled) {
        interceptionEnabled = enabled;
    }

    public void setIs3DActivity(boolean is3DActivity) {
        this.is3DActivity = is3DActivity;
    }
}
