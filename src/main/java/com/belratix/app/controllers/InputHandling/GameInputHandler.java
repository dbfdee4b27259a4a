/*
 * Supplies a single, lazily created GameInputHandler whose behaviour comes entirely from
 * GameInputHandlerBase.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.dolphin.controllers.InputHandling.GameInputHandlerBase;

public class GameInputHandler extends GameInputHandlerBase {
    private static GameInputHandler instance;

    public static GameInputHandler instance() {
        if (instance == null) {
            instance = new GameInputHandler();
        }
        return instance;
    }
}
