package com.belratix.app.model;

import com.belratix.dolphin.model.ActiveNotice;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;

import java.util.ArrayList;

/**
 * The restaurant's game state; AppConfig registers the single instance under "GameContext".
 */
public class GameContext extends GameContextBase {
    /**
     * instance() creates it on first use unless something in the package has set it already.
     */
    static GameContext instance;

    public ArrayList<ActiveNotice> activeNotices = new ArrayList<ActiveNotice>();

    /**
     * Lazily created with no synchronization.
     */
    public static GameContext instance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    /** The game starts on the player's own board. */
    public GameContext() {
        boardType = CurrentBoardType.Home;
    }
}
