package com.belratix.dolphin.view;

import android.view.View;

import com.belratix.base.view.DialogView;

/**
 * Told by ConfirmUndoDialogView when the player confirms the undo; also the dialog's close
 * delegate.
 */
public interface UndoActionDelegate extends DialogView.Delegate {
    void undoWasConfirmed(View sender);
}
