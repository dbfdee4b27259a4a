/*
 * Welcome-back dialog that shows the coins earned and offers a rewarded video on placement 27. The
 * watch button is shown only when a video is available for that placement and the current board is
 * not foreign, but a video is requested for the placement either way. The okay button just
 * dismisses the dialog, while the watch button starts playback and dismisses it at once.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsProtocol;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.ChangeEvent;

public class WelcomeBackView extends DialogView {
	public TextView coinsEarnedLabel;

	public WelcomeBackView(Context context, final long coinsEarned, int days) {
		super(context);
		S8LayoutInflater.getInflater(context).inflate(R.layout.welcome_back_view, this, true);

		coinsEarnedLabel = (TextView)findViewById(R.id.coins_earned_label);
		
		findViewById(R.id.okay_button).setOnClickListener(new OnClickListener()
		{
			public void onClick( final View v )
			{
				dismiss();
			}
		});
		
		Button watchAdButton = (Button)findViewById(R.id.watch_ad_button);
		if(!AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(27)  || 
				GameContext.instance().isCurrentBoardForeign() ) {
			watchAdButton.setVisibility(View.GONE);
		} else {
			watchAdButton.setVisibility(View.VISIBLE); 
		}
		AppLovinRewardedVideoAds.getInstance().requestVideoForPlacement(27);

		watchAdButton.setOnClickListener( view ->{
			// With a reward, the grant is recorded as a change event with the current time, the
			// coins passed to the constructor and the ad bucket id, and the same amount is added
			// to the user's cash. Without a reward, the dialog is dismissed again.
			AppLovinRewardedVideoAds.getInstance().playVideoForPlacement(27, new RewardedVideoAdsProtocol.RewardedVideoAdsDelegate(){
				@Override
				public void didPlayVideo(boolean rewarded) {
					if (rewarded) {
						ChangeEvent.GrantWelcomeCoinFromRewardedVideoAdsChangeEvent change = new ChangeEvent.GrantWelcomeCoinFromRewardedVideoAdsChangeEvent();
						change.time = GameContext.instance().now();
						change.coinAmount = coinsEarned;
						change.bucketId = AppLovinRewardedVideoAds.getInstance().bucketId;
						GameContext.instance().addChangeEvent(change);
						GameContext.instance().userInfo.cash += coinsEarned;
					} else {
						dismiss();
					}
				}
				
				
			});
			// Runs right after playback starts, without waiting for didPlayVideo, so the reward
			// callback fires after the dialog is gone.
			dismiss();
		});
		
		// Initialize the view.
		init(coinsEarned, days);
	}
	
	/**
	 * Only the coin label is filled, with the amount formatted by StringUtil.stringWithAmount.
	 */
	protected void init(long coinsEarned, int days) {
		coinsEarnedLabel.setText(StringUtil.stringWithAmount(coinsEarned));
	}

}
