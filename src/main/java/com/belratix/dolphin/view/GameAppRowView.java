/*
 * Row for another game app: its name, an icon loaded from a URL, and an action button. The button
 * shows a play image when the app is launchable and a download image otherwise. Pressing the
 * button hands appLaunchUrl to the game activity from CallCenter. setup must run before any press,
 * since actionButtonPressed reads the stored appDescription.
 */
package com.belratix.dolphin.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.GameAppDescription;

public class GameAppRowView extends RelativeLayout {

    protected S8ImageView gameAppImageView;
    protected TextView gameAppNameLabel;

    protected ImageButton actionButton;
    protected GameAppDescription appDescription;

    public GameAppRowView(Context context) {
        super(context);
        init();
    }

    protected void actionButtonPressed() {
        // The same launch URL is passed whether the button shows play or download.
        CallCenter.getGameActivity().startGameApp(appDescription.appLaunchUrl);
    }

    protected void init() {
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("game_app_row_view"), this, true);

        // View ids are resolved by name through ResourceHelper at runtime.
        gameAppImageView = (S8ImageView)(findViewById(ResourceHelper.getId("game_app_image_view")));
        gameAppNameLabel = (TextView)(findViewById(ResourceHelper.getId("game_app_name_label")));

        actionButton = (ImageButton)(findViewById(ResourceHelper.getId("action_button")));
        actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    actionButtonPressed();
                }
            });
    }

    public void setup(GameAppDescription appDescription) {
        this.appDescription = appDescription;
        gameAppNameLabel.setText(appDescription.name);
        gameAppImageView.setImageUrl(appDescription.iconImagePath);

        // Visibility and enabled state are reset on every setup, so a row set up again does not
        // keep a disabled button from an earlier app.
        actionButton.setVisibility(VISIBLE);
        actionButton.setEnabled(true);
        try {
            if(appDescription.launchable(getContext())) {
                S8Bitmap.setImageResource(actionButton, R.drawable.dialog_button_play);
            } else {
                S8Bitmap.setImageResource(actionButton, R.drawable.dialog_button_download);
            }
        } catch (ActivityNotFoundException anfe) {
            actionButton.setEnabled(false);
        }
    }
}
