package com.belratix.dolphin.controllers;

/**
 * Told by GameController after an API call has merged the game data key it registered for.
 */
public interface PostGameDataUpdateDelegate {
    /**
     * gameDataName is the key the delegate registered for, so one delegate can tell several keys
     * apart.
     */
    void gameDataDidUpdate(String gameDataName);
}
