package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public BoatController boatController;
    public BomberController bomberController;
    public CatapultController catapultController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public SubmarineController submarineController;
    private boolean isMovingUnits = false;
    /**
     * Compared against 1 in the bot checks. When it equals 1, bot bombers and submarines count as
     * unable to move, and bot boats follow the spy rule instead of their step counts.
     */
    public int currentBehavior = 0;
    private boolean isGameRunning = true;
    public boolean isPlayerWin = false;
    private boolean isSmoke;

    {
        isSmoke = false;
    }

    /**
     * Returns true when the player has no usable units left. A null list or an empty list counts
     * as no units.
     */
    public boolean isAllDeathPlayer(boolean isCheckBoat) {
        boolean isEndGame = true;
        if (infantrymanController != null && infantrymanController.baseCollections.get(Side.PLAYER) != null && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        if (panzerController != null && panzerController.baseCollections.get(Side.PLAYER) != null && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        // A player bomber list that still holds entries does not by itself keep the game alive.
        // Only the first bomber's act is checked: if it is DEAD, the bombers count as gone even
        // though the list is not empty.
        if (bomberController != null && bomberController.baseCollections.get(Side.PLAYER) != null && bomberController.baseCollections.get(Side.PLAYER).size() > 0 && bomberController.baseCollections.get(Side.PLAYER).get(0).getAct() != Act.DEAD) {
            isEndGame = false;
        }

        if (submarineController != null && submarineController.baseCollections.get(Side.PLAYER) != null && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        if (catapultController != null && catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            isEndGame = false;
        }

        // Boats are counted only when the caller asks for it. With isCheckBoat false, a player
        // left with nothing but boats is still treated as having lost.
        if (isCheckBoat) {
            if (boatController != null && boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
                isEndGame = false;
            }
        }

        // Any of the six controllers being null forces a false result, even when every present
        // controller has no player units. A partly set up battle never counts as lost, and this
        // check overrides the per-unit checks above it.
        if (panzerController == null
                || submarineController == null
                || infantrymanController == null
                || bomberController == null
                || catapultController == null
                || boatController == null
        ) {
            isEndGame = false;
        }

        // isPlayerWin is only ever cleared here, never set. A false result leaves whatever value
        // it already had.
        if (isEndGame) {
            isPlayerWin = false;
        }
        return isEndGame;
    }

    /**
     * True when every player detachment carries the SPY effect. A null or empty list passes, so a
     * player with no units at all also returns true. Boats are not checked. Every controller
     * except the boat controller is dereferenced without a null check, so all of them must be set
     * before calling.
     */
    public boolean isAllDetachmentsUserSpy() {
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment details : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (details.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment tanks : panzerController.baseCollections.get(Side.PLAYER)) {
                if (tanks.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment bombers : bomberController.baseCollections.get(Side.PLAYER)) {
                // A dead bomber is skipped even without SPY, unlike every other unit type here.
                if (bombers.getEffect() != Effect.SPY && bombers.getAct() != Act.DEAD) {
                    return false;
                }
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment submarines : submarineController.baseCollections.get(Side.PLAYER)) {
                if (submarines.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment catapults : catapultController.baseCollections.get(Side.PLAYER)) {
                if (catapults.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same test as isAllDetachmentsUserSpy, but without catapults and without the DEAD exemption
     * for bombers. A dead bomber that is not a spy makes this return false.
     */
    public boolean isAllDetachmentsUserSpyNotCatapult() {
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment details : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (details.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment tanks : panzerController.baseCollections.get(Side.PLAYER)) {
                if (tanks.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment bombers : bomberController.baseCollections.get(Side.PLAYER)) {
                if (bombers.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment submarines : submarineController.baseCollections.get(Side.PLAYER)) {
                if (submarines.getEffect() != Effect.SPY) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * True when no instance of the detachment is visible, and also when the detachment has no
     * instances at all.
     */
    public boolean isAllUnitsBehindTheCamera(Detachment detachment) {
        boolean isAllUnitsBehindTheCamera = true;
        for (InstancedInfo info : detachment.getInfo()) {
            if (info.isVisible()) {
                isAllUnitsBehindTheCamera = false;
                break;
            }
        }
        return isAllUnitsBehindTheCamera;
    }

    /**
     * True while at least one bot detachment can still act. Each unit type has its own rule.
     * Infantry and panzers need steps left and isAllowed(). Bombers and submarines also need
     * currentBehavior to be something other than 1. Catapults only need steps left.
     */
    public boolean isBotDetachmentAllowedLeft() {
        if (infantrymanController != null) {
            if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : infantrymanController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed()) {
                        return true;
                    }
                }
            }
        }
        if (panzerController != null) {
            if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : panzerController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed()) {
                        return true;
                    }
                }
            }
        }

        if (bomberController != null) {
            if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : bomberController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed() && currentBehavior != 1) {
                        return true;
                    }
                }
            }
        }

        if (submarineController != null) {
            if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : submarineController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0 && info.isAllowed() && currentBehavior != 1) {
                        return true;
                    }
                }
            }
        }

        if (catapultController != null) {
            if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : catapultController.baseCollections.get(Side.BOT)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }


        if (boatController != null) {
            if (boatController.baseCollections != null && boatController.baseCollections.get(Side.BOT) != null) {
                for (Detachment info : boatController.baseCollections.get(Side.BOT)) {
                    // Because && binds tighter than ||, this reads as (steps > 0 and behavior is
                    // not 1) or (behavior is 1 and not all player units are spies). The second
                    // part does not depend on the boat being looked at, so any bot boat at all
                    // returns true in that case. It calls isAllDetachmentsUserSpy, which needs
                    // every non-boat controller to be set.
                    if (info.getCountStep() > 0 && currentBehavior != 1 || (!isAllDetachmentsUserSpy() && currentBehavior == 1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Both the catapult and the boat controllers must be set, because neither is null-checked. A
     * null list counts as empty.
     */
    public boolean isCatapultAndBoatLeft() {
        return catapultController.baseCollections.get(Side.PLAYER) != null
                && catapultController.baseCollections.get(Side.PLAYER).size() > 0
                && boatController.baseCollections.get(Side.PLAYER) != null
                && boatController.baseCollections.get(Side.PLAYER).size() > 0;
    }

    /**
     * Same preconditions as isCatapultAndBoatLeft. True if either unit type still has player
     * detachments.
     */
    public boolean isCatapultOrBoatLeft() {
        return (catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0)
                || (boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0);
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    /**
     * Counts player detachments that still have steps left and returns true only when that count
     * is 0. Unlike isPlayerMovesLeft, it dereferences every controller without a null check, so
     * all six must be set. A null list adds nothing to the count.
     */
    public boolean isLastDetachmentsBeforePassingTheMoveToTheBot() {
        boolean isEndMove = true;
        int amount = 0;
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : bomberController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : panzerController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : submarineController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : catapultController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment info : boatController.baseCollections.get(Side.PLAYER)) {
                if (info.getCountStep() > 0) {
                    amount++;
                }
            }
        }
        if (amount == 0) {
            isEndMove = true;
        } else {
            isEndMove = false;
        }
        return isEndMove;
    }

    public boolean isMovingUnits() {
        return isMovingUnits;
    }


    /**
     * Returns true as soon as any player detachment has steps left. Null controllers and null
     * lists are skipped.
     */
    public boolean isPlayerMovesLeft(final boolean switchBattleSide) {
        if (infantrymanController != null) {
            if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : infantrymanController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (panzerController != null) {
            if (panzerController.baseCollections != null && panzerController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : panzerController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }

        if (bomberController != null) {
            if (bomberController.baseCollections != null && bomberController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : bomberController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (submarineController != null) {

            if (submarineController.baseCollections != null && submarineController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : submarineController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (catapultController != null) {

            if (catapultController.baseCollections != null && catapultController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : catapultController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        if (boatController != null) {

            if (boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null) {
                for (Detachment info : boatController.baseCollections.get(Side.PLAYER)) {
                    if (info.getCountStep() > 0) {
                        return true;
                    }
                }
            }
        }
        // The turn is handed to the bot only when no player moves are left, and only if the caller
        // asks for it. Passing false makes this a pure query with no side effect.
        if (switchBattleSide) {
            passingTheTurnToTheBot();
        }
        return false;
    }

    public boolean isSmoke() {
        return isSmoke;
    }

}
