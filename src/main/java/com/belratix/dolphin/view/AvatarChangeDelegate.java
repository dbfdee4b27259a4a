package com.belratix.dolphin.view;

import android.view.View;

/**
 * Told by AvatarDisplayView when the player asks to buy or undo the items being tried on.
 */
public interface AvatarChangeDelegate {
    void buyAllRequested(View sender);

    void undoAllRequested(View sender);
}
