/*
 * Subclasses libGDX's GestureDetector with the game controller as its only GestureListener;
 * detection itself is unchanged, only the constructor fixes the listener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;

/**
 * Gesture input of the 3D battle: hands taps, pans, zooms and flings to the game controller.
 */
public class CustomGD extends GestureDetector {

    public CustomGD(GameController gameController) {
        super(gameController);
    }
}
