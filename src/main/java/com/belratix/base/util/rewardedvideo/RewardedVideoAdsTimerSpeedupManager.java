/*
 * Plays a rewarded video for placement 2 to speed up a timer, and turns music off while the video
 * plays. canShowVideo checks whether a video is available. playVideo saves the music setting,
 * mutes music if it was on, and starts the video with this object as the callback. didPlayVideo
 * passes the result to the delegate if one was given. Otherwise it calls donePlayVideo, which
 * restores the saved music setting, records the quest progress and, when no further video is
 * ready, opens a dialog in the kNoMoreSpeedupVideos state. playVideo must run before donePlayVideo
 * so that the saved setting holds a real value.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;

public class RewardedVideoAdsTimerSpeedupManager extends RewardedVideoAdsTimerSpeedupProtocol
{
    private RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate;
    /**
     * Set in playVideo. Before playVideo runs it is false, so calling donePlayVideo first would
     * turn music off if it was on.
     */
    private boolean currentMusicSetting;
    
    public RewardedVideoAdsTimerSpeedupManager(RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate)
    {
        this.delegate = delegate;
    }

    public RewardedVideoAdsTimerSpeedupManager()
    {
    }
    
    @Override
    public boolean canShowVideo()
    {
        // When a video is available, this also asks the ad singleton to request a video for
        // placement 2, so this check is not side-effect free.
        boolean isValid = AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(2);

        if (isValid){
            AppLovinRewardedVideoAds.getInstance().requestVideoForPlacement(2);
        }
        return isValid;
    }
    
    public void donePlayVideo(boolean didFinishVideo)
    {
        //re-enable music if it was on
     
        UserInfo userInfo = GameContext.instance().userInfo;
        
        // The setting is written and the music is synced only when it differs from the saved
        // value, so the sync is skipped when nothing changed.
        if (userInfo.isMusicSoundEnabled != currentMusicSetting)
        {
            userInfo.isMusicSoundEnabled = currentMusicSetting;
            MusicController.instance().syncMusicSettings();
        }
        
        //User watched a video
        if (didFinishVideo == true)
        {
            QuestManager.instance().watchRewardedVideoAds(2);
            // After a reward, if no further video is ready for placement 2, the dialog shows the
            // no-more-speedup state with a countdown from secondsUntilNextVideo.
            if (!AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(2)) {

                WatchRewardedAdDialogView viewAd = new WatchRewardedAdDialogView(CallCenter.getGameActivity(), 2, AppLovinRewardedVideoAds.getInstance());
                viewAd.setupForState(WatchRewardedAdDialogViewBase.kNoMoreSpeedupVideos);
                viewAd.show();
            }
        }
    }     
    
    @Override
    public void playVideo()
    {
        //turn off music
        UserInfo userInfo = GameContext.instance().userInfo;
        
        // The setting must be saved before muting, because donePlayVideo restores from this field.
        currentMusicSetting = userInfo.isMusicSoundEnabled;
        if (currentMusicSetting){
            userInfo.isMusicSoundEnabled = false;
            MusicController.instance().syncMusicSettings();
        }
        // Passing this makes the ad singleton call didPlayVideo on this object when playback ends.
        AppLovinRewardedVideoAds.getInstance().playVideoForPlacement(2, this);
    }

    @Override
    public void didPlayVideo(boolean finished) {
    	// When a delegate is set, the result goes only to the delegate, and donePlayVideo does not
    	// run here.
    	if(this.delegate != null)
    	{
    		this.delegate.didPlayVideo(finished);
    	} else {
    		donePlayVideo(finished);
    	}
	}
}
