/*
 * Full-screen tutorial overlay with a message and a guide image, loaded from a URL that
 * ImageUtilExtensions builds from guideImagePath. The continue button calls accepted and the close
 * button calls dismiss, both from TutorialDialogView. Subclasses change the behaviour by
 * overriding accepted or getLayout.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FullScreenGuideOverlayView extends TutorialDialogView {
    protected TextView messageLabel;
    protected S8ImageView guideImageView;
    protected ImageButton closeButton;
    protected Button continueButton;

    public FullScreenGuideOverlayView(Context context, String message, String guideImagePath) {
        super(context);
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        // getLayout is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialised and must not depend on them.
        inflater.inflate(getLayout(), this, true);

        // tutorialArrowImageView is a field inherited from TutorialDialogView, assigned here from
        // the inflated layout.
        tutorialArrowImageView = (ImageView)(findViewById(R.id.tutorial_arrow_image_view));
        guideImageView = (S8ImageView)(findViewById(R.id.imageView1));
        messageLabel = (TextView)(findViewById(R.id.message_label));

        continueButton = (Button)(findViewById(R.id.continue_button));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accepted();
            }
        });

        closeButton = (ImageButton)(findViewById(R.id.close_button));
        closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dismiss();
                }
            });


        // The image and text are set last, once every view has been looked up.
        guideImageView.setImageUrl(ImageUtilExtensions.guideFullScreenImageUrl(guideImagePath));
        messageLabel.setText(message);
    }

    public static FullScreenGuideOverlayView viewWithMessage(Context context, String message, String guideImagePath) {
        return new FullScreenGuideOverlayView(context, message, guideImagePath);
    }

    protected int getLayout() {
        // The layout is resolved by name at runtime through ResourceHelper, not by a generated R
        // constant.
        return ResourceHelper.getLayout("fullscreen_guide_overlay_view");
    }
}
