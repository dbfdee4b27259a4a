/*
 * Dialog for a counter cell on the board that lets the player either clear the counter or keep the
 * item. The constructor inflates the layout, wires three buttons and looks up the header image and
 * the two caption views. Clear asks BoardManager to clear the stored cell and then dismisses; keep
 * and close only dismiss. Every display also asks the AppLovin ad wrapper for an interstitial
 * under the clear-counter placement. overrideHeader lets a caller swap the header art and both
 * captions after construction.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;

public class CounterActionsView extends DialogView {

    private TextView clearTextView;
    private TextView keepTextView;

    private ImageView headerView;
    private Cell cell;

    public CounterActionsView(Context context, Cell counterItem) {
        super(context);

        this.cell = counterItem;

        // getLayout is called from the constructor, so a subclass override runs before that
        // subclass's own field initializers.
        S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);
        findViewById(R.id.clear_counter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardManager.instance().clearCounter(cell);
                CounterActionsView.this.dismiss();
            }
        });

        findViewById(R.id.keep_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterActionsView.this.dismiss();
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterActionsView.this.dismiss();
            }
        });

        headerView = (ImageView) this.findViewById(R.id.header_image);

        clearTextView = (TextView) this.findViewById(R.id.clear_text_view);
        keepTextView = (TextView) this.findViewById(R.id.keep_text_view);
    }

    @Override
    public void display() {
        super.display();
        // The interstitial request is made on every call to display, not once per dialog instance.
        AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_CLEAR_COUNTER.getValue());
    }

    protected int getLayout() {
        return R.layout.counter_actions_view;
    }

    /**
     * Relies on the views the constructor looked up; it changes only what is shown, not what the
     * clear button does.
     */
    public void overrideHeader(int imageId, String clearText, String keepText){
        S8Bitmap.setImageResource(headerView, imageId);

        clearTextView.setText(clearText);
        keepTextView.setText(keepText);
    }

}
