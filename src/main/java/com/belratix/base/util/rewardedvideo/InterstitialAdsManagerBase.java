/*
 * Decides whether an interstitial ad may be shown and records each view, keeping all of its state
 * in the user's savedState map under keys starting with "interstitialAds".
 * isInterstitialAvailableForPlacement applies three gates in order: a suppression window, a
 * minimum interval since the last view, and a cap on views per UTC day.
 * setInterstitialLastSeenTimestamp updates the values the last two gates read, and
 * handleInterstitialsSuppressedAtTime opens the suppression window. Each savedState write is
 * paired with a ChangeEvent.UserInfo added to GameContext, named after the key with a
 * "savedState." prefix. The placement argument is never consulted.
 */
package com.belratix.base.util.rewardedvideo;

import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.TimeUtil;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.AbstractMap;

public class InterstitialAdsManagerBase implements InterstitialAdsManagerListener 
{
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static InterstitialAdsManagerBase _instance = null;
    public static InterstitialAdsManagerBase getInstance()
    {
        if (_instance == null)
        {
            _instance = new InterstitialAdsManagerBase();
        }
        
        return _instance;
    }
    
    public void handleInterstitialsSuppressedAtTime(int now)
    {
    	// Unlike the availability check, this does not test savedState for null, so it requires
    	// savedState to exist.
    	AbstractMap savedState = GameContext.instance().userInfo.savedState;
    	// Opens a suppression window measured from now; with a stored 1000 and a duration of 600,
    	// availability stays false while now is below 1600.
    	savedState.put("interstitialAdsSuppressStartTime", now);

		ChangeEvent.UserInfo ce = new ChangeEvent.UserInfo();
		ce.setting = "savedState.interstitialAdsSuppressStartTime";
		ce.value = String.valueOf(now);
		GameContext.instance().addChangeEvent(ce);
    }

    public boolean isInterstitialAvailableForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement placement)
    {
        AbstractMap savedState = GameContext.instance().userInfo.savedState;
        if (savedState == null)
        {
            return false;
        }
        
        int now = GameContext.instance().now();
        int suppressDuration = GameContext.instance().appConstants.interstitialAdsSuppressDuration;
        
        int suppressStartTime = 0;
        if (savedState.containsKey("interstitialAdsSuppressStartTime"))
        {
        	// A missing key leaves 0, which the check below treats as never suppressed; the cast
        	// requires the stored value to be an Integer.
        	suppressStartTime = (Integer) savedState.get("interstitialAdsSuppressStartTime");
        }
        
        Log.e("=====>", "isInterstitialAvailableForPlacement: suppressStartTime - "+suppressStartTime+" suppressDuration - "+suppressDuration);
        
        // Start 1000 and duration 600: now 1599 returns false, now 1600 passes on to the next
        // gate.
        if (suppressStartTime > 0 && (now < suppressStartTime + suppressDuration))
        {
        	return false;
        }
                
        int lastSeenTimestamp = 0;
        if (savedState.containsKey("interstitialAdsLastSeenTimestamp"))
        {
        	lastSeenTimestamp = (Integer) savedState.get("interstitialAdsLastSeenTimestamp");
        }
        
        int minInterval = GameContext.instance().appConstants.minTimeUntilNextInterstitialAdInSeconds;
        int nextValidTimestamp = (lastSeenTimestamp + minInterval);
        Log.e("=====>", "isInterstitialAvailableForPlacement: lastSeenTimestamp + minInterval: "+nextValidTimestamp+" <> now: "+now);
        
        // Last view 5000 and interval 300 block until now reaches 5300; a last view of 0 means no
        // view was recorded, so this gate is skipped.
        if (lastSeenTimestamp > 0 && now < (lastSeenTimestamp + minInterval))
        {
            return false;
        }
        
        int lastSeenDayTimestamp = 0;
        if (savedState.containsKey("interstitialAdsLastSeenDayTimestamp"))
        {
            lastSeenDayTimestamp = (Integer) savedState.get("interstitialAdsLastSeenDayTimestamp");
        }
        
        int viewCountToday = 0;
        if (savedState.containsKey("interstitialAdsViewCountToday"))
        {
        	viewCountToday = (Integer) savedState.get("interstitialAdsViewCountToday");
        }
        
        int dayCap = GameContext.instance().appConstants.interstitialAdsDayCap;
        Log.e("=====>", "isInterstitialAvailableForPlacement: dayCap: "+dayCap+" viewCountToday: "+viewCountToday);
        
        // The count only blocks when a cap is set and the stored day equals today's UTC day, so a
        // new day reopens ads without the count being cleared; with cap 3 and count 3, this
        // returns false on the same day and true on the next.
        if (dayCap > 0 && (TimeUtil.getUTCDataTimestampForTimestamp(now) == lastSeenDayTimestamp && (viewCountToday >= dayCap)))
        {
            return false;
        }
        
        return true;
    }
    
    public void setInterstitialLastSeenTimestamp(int now)
    {
        AbstractMap savedState = GameContext.instance().userInfo.savedState;
        // Sets the value the minimum-interval gate reads.
        savedState.put("interstitialAdsLastSeenTimestamp", now);

		ChangeEvent.UserInfo ce = new ChangeEvent.UserInfo();
		ce.setting = "savedState.interstitialAdsLastSeenTimestamp";
		ce.value = String.valueOf(now);
		GameContext.instance().addChangeEvent(ce);
		
		// Day and count bookkeeping runs only when a day cap is configured; with a cap of 0 both
		// keys are left as they were.
		int interstitialAdsDayCap = GameContext.instance().appConstants.interstitialAdsDayCap;
		if (interstitialAdsDayCap > 0)
		{
			int utcDayTimestamp = TimeUtil.getUTCDataTimestampForTimestamp(now);
			
			int lastSeenDayTimestamp = 0;
			int viewCountToday = 0;
			
			// Both keys must be present together; otherwise both default to 0, and the count
			// restarts at 1 unless today's day value happens to equal 0.
			if (savedState.containsKey("interstitialAdsLastSeenDayTimestamp") && (savedState.containsKey("interstitialAdsViewCountToday")))
			{
				lastSeenDayTimestamp = (Integer) savedState.get("interstitialAdsLastSeenDayTimestamp");
				viewCountToday = (Integer) savedState.get("interstitialAdsViewCountToday");
			}
			
			// Stored day D and count 2: another view on D stores 3, while a view on D+1 stores the
			// new day and a count of 1.
			int viewCountToStore = 1;
			if (utcDayTimestamp == lastSeenDayTimestamp)
			{
				viewCountToStore = viewCountToday + 1;
			} else {
				// Store new day timestamp for user.
		        savedState.put("interstitialAdsLastSeenDayTimestamp", utcDayTimestamp);

				ChangeEvent.UserInfo seenDayChange = new ChangeEvent.UserInfo();
				seenDayChange.setting = "savedState.interstitialAdsLastSeenDayTimestamp";
				seenDayChange.value = String.valueOf(utcDayTimestamp);
				GameContext.instance().addChangeEvent(seenDayChange);
			}
			
			// Store new view count for user.
	        savedState.put("interstitialAdsViewCountToday", viewCountToStore);

			// The count is written and reported on every recorded view, whether it increments or
			// restarts.
			ChangeEvent.UserInfo seenDayViewsChange = new ChangeEvent.UserInfo();
			seenDayViewsChange.setting = "savedState.interstitialAdsViewCountToday";
			seenDayViewsChange.value = String.valueOf(viewCountToStore);
			GameContext.instance().addChangeEvent(seenDayViewsChange);
		}
    }
}
