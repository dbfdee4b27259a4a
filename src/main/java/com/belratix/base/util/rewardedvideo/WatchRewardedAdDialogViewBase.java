/*
 * Shows a dialog that offers a rewarded video for one placement, plays it through the listener,
 * grants that placement's reward and animates a gem flying toward a target view. The constructor
 * saves the current music setting, inflates the layout in init, and then enters kWatchFirstVideo.
 * Each setupForState call first resets every view to a baseline, then shows the views for the
 * requested state, then asks the listener to preload the next video. The listener calls
 * didPlayVideo back when playback ends, and that method picks the next state or closes the dialog.
 * dismiss restores the music setting saved at construction. Subclasses must override rewardIconId
 * and updateQuantity, because the base versions fail an assertion.
 */
package com.belratix.base.util.rewardedvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.QuestManager;

public class WatchRewardedAdDialogViewBase extends DialogView implements RewardedVideoAdsProtocol.RewardedVideoAdsDelegate
{
	/**
	 * These state codes are passed to setupForState. Any other int leaves only the baseline
	 * layout, with the text and all buttons hidden.
	 */
	public static final int kWatchFirstVideo = 0;
	public static final int kWatchAnotherVideo = 1;
	public static final int kNoMoreVideos = 2;
	public static final int kVideoFailedTryAgain = 3;
	public static final int kNoMoreSpeedupVideos = 4;
	public static final int kNoMoreDailyBonusVideos = 5;
	/**
	 * Both delays are in milliseconds. The gem starts moving 700 ms after animateFlyingGems is
	 * called and arrives about 1400 ms after the call.
	 */
	private static final long FLYING_ANIMATION_DURATION = 700;
	private static final long ANIMATION_START_DELAY = 700;

	/**
	 * PART1 goes in moreReadyLaterLabel and PART2 in readyInLabel, and readyAtTime shows the
	 * countdown beside them.
	 */
	private static final String S_REWARDED_VIDEOS_NO_MORE_ADS_PART1 = "Thanks for watching!\n\nMore videos will be";
	private static final String S_REWARDED_VIDEOS_NO_MORE_ADS_PART2 = "ready in: ";
	private static final String S_REWARDED_VIDEOS_WATCH_FIRST_AD = "Would you like to\nwatch a video\nand earn a Free Gem?";
	private static final String S_REWARDED_VIDEOS_WATCH_ANOTHER_AD = "You\u2019ve earned 1 Gem!\n\nWatch another video\nto earn another Gem.";
	private static final String S_REWARDED_VIDEOS_FAILED_AD = "Video did not finish.\nWould you like to watch another video to earn\na Free Gem?";
	private static final String S_REWARDED_VIDEOS_DAILY_BONUS_NO_MORE_ADS = "Congrats! You've doubled the daily bonus!\n\nCome back tomorrow for more!";

	// UI references
	private View titleView;
	/**
	 * Shown in every state except kNoMoreSpeedupVideos, where setupForState hides it.
	 */
	private View gemView;
	private View watchButton;
	private View continueButton;
	private View doneButton;
	private View moreReadyLaterTimeView;
	private TextView standardTextLabel;
	private TextView moreReadyLaterLabel;
	private TextView readyInLabel;
	private TextView readyAtTime;
	private ImageView hiddenFlyingGem;
	/**
	 * Holds the icon id that rewardIconId returns for this placement's item, and is refreshed on
	 * every setupForState call.
	 */
	private String rewardUrl;
	/**
	 * Saved once at construction, before any video plays, so dismiss restores the setting the user
	 * had when the dialog opened.
	 */
	private final boolean currentMusicSetting;
	private final int placement;
	private final RewardedVideoAdsListener listener;
    private View closeButton;

	/**
	 * animateFlyingGems uses this view without a null check. On API 21 and above it must be set
	 * through setFlyingGemsAnimationTargetView before a finished video triggers the animation.
	 */
	private View flyingGemsTargetView;
	private String flyingGemsImage;

	public WatchRewardedAdDialogViewBase(Context context, RewardedVideoAdsListener listener){
		// Uses placement 1 when the caller gives no placement.
		this(context, 1, listener);
	}

	public WatchRewardedAdDialogViewBase(Context context, int placement, RewardedVideoAdsListener listener){
		super(context);
		this.placement = placement;
		currentMusicSetting = GameContext.instance().userInfo.isMusicSoundEnabled;
		this.listener = listener;
		// init must run before setupForState, because setupForState uses the views that init looks
		// up.
		init(context);
		setupForState(kWatchFirstVideo);
	}

	protected void init(Context context) 
	{
		// Passing true attaches the inflated layout directly to this dialog view.
		S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("watch_rewarded_ad_dialog_view"), this, true);

		hiddenFlyingGem = (ImageView)findViewById(ResourceHelper.getId("hidden_flying_gem_view"));
		titleView = findViewById(ResourceHelper.getId("title_view"));
		gemView = findViewById(ResourceHelper.getId("gem_view"));

		watchButton = findViewById(ResourceHelper.getId("watch_button"));
		continueButton = findViewById(ResourceHelper.getId("continue_button"));
		doneButton = findViewById(ResourceHelper.getId("done_button"));
		moreReadyLaterTimeView = findViewById(ResourceHelper.getId("more_ready_later_time_view"));

		standardTextLabel = (TextView)findViewById(ResourceHelper.getId("standard_text_label"));
		moreReadyLaterLabel = (TextView)findViewById(ResourceHelper.getId("more_ready_later_label"));
		readyInLabel = (TextView)findViewById(ResourceHelper.getId("ready_in_label"));
		readyAtTime = (TextView)findViewById(ResourceHelper.getId("ready_at_time"));
		closeButton = findViewById(R.id.close_button);

		View.OnClickListener watchListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) { 
				watchVideo();
			}
		};
		// Watch and continue share one listener, so both start another video through watchVideo.
		ViewUtil.setOnClickListener(watchButton, watchListener);
		ViewUtil.setOnClickListener(continueButton, watchListener);

		View.OnClickListener doneListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) { 
				doneForDay();
			}
		};
		ViewUtil.setOnClickListener(doneButton, doneListener);

		ViewUtil.setOnClickListener(closeButton, new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Goes through the overridden dismiss, so closing the dialog also restores the
				// music setting.
				dismiss();
			}
		});

	}


	private void adNoMoreVideosHook() {
		moreReadyLaterLabel.setText(S_REWARDED_VIDEOS_NO_MORE_ADS_PART1);
		readyInLabel.setText(S_REWARDED_VIDEOS_NO_MORE_ADS_PART2);
	}

	private void adNoMoreSpeedupVideosHook() {
		moreReadyLaterLabel.setText(S_REWARDED_VIDEOS_NO_MORE_ADS_PART1);
		readyInLabel.setText(S_REWARDED_VIDEOS_NO_MORE_ADS_PART2);
	}

	private void adWatchFirstVideoHook() {
		standardTextLabel.setText(S_REWARDED_VIDEOS_WATCH_FIRST_AD);
	}

	private void adWatchAnotherVideoHook() {
		standardTextLabel.setText(S_REWARDED_VIDEOS_WATCH_ANOTHER_AD);
	}

	private void adVideoFailedTryAgainHook() {
		standardTextLabel.setText(S_REWARDED_VIDEOS_FAILED_AD);
	}

	private void adNoMoreDailyBonusVideosHook() {
		moreReadyLaterLabel.setText(S_REWARDED_VIDEOS_DAILY_BONUS_NO_MORE_ADS);
		// Cleared because the daily bonus message has no countdown after it.
		readyInLabel.setText("");
	}

	/**
	 * Empty overload. didPlayVideo calls the no-argument grantRewards below instead.
	 */
	protected void grantRewards(StormHashMap rewards){

	}

	protected void grantRewards() {
		// Leaves the actual granting to the ad singleton's reward manager for this placement.
		AppLovinRewardedVideoAds.getInstance().rewardManager.grantRewardsForPlacement(placement);
	}

	/**
	 * The base version fails an assertion and returns -1 as a sentinel, so subclasses must supply
	 * the real quantity.
	 */
	protected int updateQuantity(int alreadyGranted,
			int rewardMultiplier) {
		StormUtil.S8Assert(false, "updateQuantity must be overridden in WatchRewardedAdDialogView");
		return -1;
	}

	private boolean supportFlyingGem() {
		return true;
	}

	/**
	 * setupForState calls this on every state change, so the base version would fail its assertion
	 * each time.
	 */
	protected String rewardIconId(int itemId) {
		StormUtil.S8Assert(false, "rewardIconId must be overridden in WatchRewardedAdDialogView");
		return "";
	}
	
	public void setFlyingGemsAnimationTargetView(View targetImageView, String iconId) {
		// supportFlyingGem returns true here, so the target is always stored.
		if (!supportFlyingGem())
			return;
		// A null iconId keeps the previously stored image id and only replaces the target view.
		if (iconId != null) {
			flyingGemsImage = iconId;
		}
		flyingGemsTargetView = targetImageView;
	}

	public void animateFlyingGems()
	{
		// The ObjectAnimator overload that moves along a Path needs API 21. On older versions no
		// gem animation runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (!supportFlyingGem())
				return;

			// Both positions are in screen coordinates, so the start and end points share one
			// coordinate space.
			int[] location1 = new int[2];
			int[] location2 = new int[2];
			hiddenFlyingGem.getLocationOnScreen(location1);

			flyingGemsTargetView.getLocationOnScreen(location2);

			final ImageView mFlyingGemImageView = new ImageView(getContext());
			mFlyingGemImageView.setImageDrawable(hiddenFlyingGem.getDrawable());

			// The copy is added to the window's root view so it can move outside the dialog's
			// bounds.
			final ViewGroup rootView = (ViewGroup) hiddenFlyingGem.getRootView();
			rootView.addView(mFlyingGemImageView, new ViewGroup.LayoutParams(hiddenFlyingGem.getWidth(), hiddenFlyingGem.getHeight()));
			mFlyingGemImageView.setX(location1[0]);
			mFlyingGemImageView.setY(location1[1]);

			Path path = new Path();

			path.moveTo(location1[0], location1[1]);
			// This builds a quadratic curve whose control point sits at the x midpoint and 200 px
			// above the higher of the two points. For example, from (100, 800) to (500, 100) the
			// control point is (300, -100), which makes the gem arc upward.
			path.quadTo((location1[0] + location2[0]) / 2.0F, Math.min(location1[1], location2[1]) - 200, location2[0], location2[1]);

			ObjectAnimator anim2 = ObjectAnimator.ofFloat(mFlyingGemImageView, View.X, View.Y, path);
			anim2.setDuration(FLYING_ANIMATION_DURATION);
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the UI thread.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					anim2.start();
				}
				}, ANIMATION_START_DELAY);

			// The listener is attached before the delayed start fires, so the temporary copy is
			// removed once it arrives and does not stay on screen.
			anim2.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(final Animator animator)
				{
					rootView.removeView(mFlyingGemImageView);
				}
			});

		}

	}

	public void setupForDailyBonus(int placementId) 
	{
	}


	private boolean canWatchMultipleVideos(){
		return true;
	}


	/**
	 * Every call resets the baseline first: title and gem are shown, and all buttons and text
	 * views are hidden. Then only the views the state needs are revealed.
	 */
	public void setupForState(int state) {

		/*
		 * init state
		 */
		if (supportFlyingGem())
		{
			// Checks that the layout's gem view has the image view type this class expects.
			StormUtil.S8Assert(hiddenFlyingGem instanceof S8ImageView, "XIB Class WatchRewardedAdDialogView.xib hiddenFlyingGem doesn't match updated base class type!");
		}
		ViewUtil.setHidden(titleView, false);
		ViewUtil.setHidden(gemView, false);

		ViewUtil.setHidden(watchButton, true);
		ViewUtil.setHidden(continueButton, true);
		ViewUtil.setHidden(doneButton, true);

		// This runs for every state and calls rewardIconId, so a subclass override is required
		// even for states with no reward shown.
		rewardUrl = rewardIconId(AppLovinRewardedVideoAds.getInstance().rewardManager.itemIdForPlacement(placement));

		ViewUtil.setHidden(standardTextLabel, true);
		ViewUtil.setHidden(moreReadyLaterLabel, true);
		ViewUtil.setHidden(moreReadyLaterTimeView, true);

		/*
		 * update state
		 */
		if (state == kWatchFirstVideo) {

			ViewUtil.setHidden(standardTextLabel, false);
			ViewUtil.setHidden(watchButton, false);

			adWatchFirstVideoHook();

			ViewUtil.setHidden(watchButton, false);
			ViewUtil.setHidden(continueButton, true);
			ViewUtil.setHidden(doneButton, true);

		} else if (state == kWatchAnotherVideo) {

			ViewUtil.setHidden(standardTextLabel, false);
			ViewUtil.setHidden(continueButton, false);

			adWatchAnotherVideoHook();

		} else if (state == kVideoFailedTryAgain) {

			ViewUtil.setHidden(standardTextLabel, false);
			ViewUtil.setHidden(continueButton, false);

			adVideoFailedTryAgainHook();

		} else if (state == kNoMoreVideos) {

			// The countdown is formatted from the ad singleton's secondsUntilNextVideo at the
			// moment the state is entered, so it is not refreshed afterward.
			readyAtTime.setText(StringUtil.maturityStringWithFormat(AppLovinRewardedVideoAds.getInstance().secondsUntilNextVideo()));			
			ViewUtil.setHidden(moreReadyLaterLabel, false);
			ViewUtil.setHidden(moreReadyLaterTimeView, false);
			ViewUtil.setHidden(doneButton, false);

			adNoMoreVideosHook();

			ViewUtil.setHidden(watchButton, true);
			ViewUtil.setHidden(continueButton, true);
			ViewUtil.setHidden(doneButton, false);
		}	
		else if (state == kNoMoreSpeedupVideos) {

			// Unlike kNoMoreVideos, this state also hides the title and gem view.
			ViewUtil.setHidden(titleView, true);
			ViewUtil.setHidden(gemView, true);

			readyAtTime.setText(StringUtil.maturityStringWithFormat(AppLovinRewardedVideoAds.getInstance().secondsUntilNextVideo()));			
			ViewUtil.setHidden(moreReadyLaterLabel, false);
			ViewUtil.setHidden(moreReadyLaterTimeView, false);
			ViewUtil.setHidden(doneButton, false);

			adNoMoreSpeedupVideosHook();
		}

		else if (state == kNoMoreDailyBonusVideos) {

			ViewUtil.setHidden(moreReadyLaterLabel, false);
			ViewUtil.setHidden(moreReadyLaterTimeView, false);
			ViewUtil.setHidden(watchButton, true);
			ViewUtil.setHidden(continueButton, true);
			ViewUtil.setHidden(doneButton, false);

			// The daily bonus state shows no countdown, so the time text is emptied.
			readyAtTime.setText("");
			adNoMoreDailyBonusVideosHook();
		}


		/*
		 * pre-load next video if possible
		 */
		if (!listener.isVideoLoadedForPlacement(placement)){
			listener.requestVideoForPlacement(placement, this);
		}
	}

	private void watchVideo() {
		// Passing this makes the listener call didPlayVideo when playback ends.
		this.listener.playVideoForPlacement(placement, this);
	}

	private void doneForDay() {
		this.dismiss();
	}

	/**
	 * Decides the next state. If no reward is available, the dialog closes. Otherwise a finished
	 * video grants the reward, animates the gem and records the quest. Then, if another video is
	 * available, a finished video moves to kWatchAnotherVideo and an unfinished one moves to
	 * kVideoFailedTryAgain. With no video available, the dialog moves to kNoMoreVideos.
	 */
	@Override
	public void didPlayVideo(boolean didFinishVideo) 
	{

		/*
		 * Exit early if no rewards.
		 */
		if (!AppLovinRewardedVideoAds.getInstance().rewardManager.nextRewardForPlacement(placement).isAvailable()){
			dismiss();
		}
		else
		{

			if (didFinishVideo){

				grantRewards();

				// On API 21 and above this requires flyingGemsTargetView to have been set.
				animateFlyingGems();

				QuestManager.instance().watchRewardedVideoAds(placement);
			}

			/*
			 * check if we can run another ad
			 */
			if (listener.isVideoAvailableForPlacement(placement)){
				/*
				 * they watched a video and we got more
				 */
				if (didFinishVideo){

					// canWatchMultipleVideos returns true here, so a finished video with another
					// one available always moves to kWatchAnotherVideo.
					if (canWatchMultipleVideos()){

						setupForState(kWatchAnotherVideo);

					}
					else{
						dismiss();
					}
				}
				else{
					setupForState(kVideoFailedTryAgain);
				}
			}
			else{
				setupForState(kNoMoreVideos);
			}					
		}					
	}

	@Override 
	public void dismiss(){

		// Restores the setting saved at construction, and syncs the music only when that setting
		// differs from the current one.
		if (GameContext.instance().userInfo.isMusicSoundEnabled != currentMusicSetting){
			GameContext.instance().userInfo.isMusicSoundEnabled = currentMusicSetting;
			MusicController.instance().syncMusicSettings();
		}

		// The music is restored before the dialog is actually dismissed.
		super.dismiss();
	}
}
