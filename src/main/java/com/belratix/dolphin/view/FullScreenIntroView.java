/*
 * Intro version of the guide overlay. When continue is pressed, it first shows detailsDialogView,
 * which callers may assign after construction, and then runs the base accepted behaviour.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.view.DialogView;

public class FullScreenIntroView extends FullScreenGuideOverlayView {
    public DialogView detailsDialogView;

    public FullScreenIntroView(Context context, String message, String guideImagePath) {
        super(context, message, guideImagePath);
    }

    public static FullScreenIntroView viewWithMessage(Context context, String message, String guideImagePath) {
        return new FullScreenIntroView(context, message, guideImagePath);
    }

    @Override
    public void accepted() {
        // With no details dialog assigned, this goes straight to the inherited accepted.
        if(detailsDialogView != null) {
            detailsDialogView.show();
        }
        super.accepted();
    }
}
