package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

/**
 * Told by UnlockDialogView when the player has unlocked an item early.
 */
public interface ItemUnlockedProtocol {
    void itemWasUnlocked(Item item);
}
