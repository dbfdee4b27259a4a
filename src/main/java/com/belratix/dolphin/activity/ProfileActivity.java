/*
 * Shows a player's profile screen with tabs for details, news feed, comments, achievements and, in
 * RPG builds, equipment, and handles gift, comment and avatar actions from those tabs. Each load
 * method puts one view into xibContainer, marks its tab button as selected, deallocs the previous
 * view and keeps the new one in currentXibView, which refresh and the result handlers then act on.
 * reset picks the opening tab; it runs from onCreate and again whenever setProfileId sets a new
 * profile. Comment and ignore-gift requests go through StormApi with a delegate, with the
 * processing indicator switched on when the request is sent and off in its result handler.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileAchievementView;
import com.belratix.dolphin.view.ProfileCommentsView;
import com.belratix.dolphin.view.ProfileNewsFeedView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ProfileActivity extends S8Activity
{
    /**
     * Values kept in currentSection to record the visible tab; the equipment tab also records
     * NEWSFEED.
     */
    public static final String NEWSFEED = "newsfeed";
    public static final String COMMENTS = "comments";
    public static final String PROFILE = "profile";
    public static final String ACHIEVEMENT = "achievement";
    public String currentSection;
    /**
     * Exit animation for dismissed, chosen in reset by whether the profile is the player's own.
     */
    public int onCloseExitAnimation;

    /**
     * Id handed to every tab view; "me" marks the player's own profile, which shows the back
     * button and, in RPG builds, still uses ProfileDetailsView.
     */
    public String profileId;

    protected TextView nameHeaderLabel;
    protected ImageButton backButton;

    protected Button profileButton;
    protected Button newsfeedButton;
    protected Button commentsButton;
    protected Button achievementButton;
    protected ViewGroup xibContainer;
    /**
     * The tab view now inside xibContainer, or null after deallocCurrentView; refresh, the gift
     * handlers and the comment handlers act on it.
     */
    protected Refreshable currentXibView;

    ArrayList<Object> socialList;

    /**
     * Views are looked up before reset runs, because reset and the tab loaders use backButton,
     * xibContainer and the tab buttons. The header keeps its layout text unless the user has a
     * non-empty name.
     */
    protected void onCreate()
    {
        super.onCreate();

        this.setContentView(R.layout.profile_activity);

        nameHeaderLabel = (TextView) this.findViewById(R.id.profile_title);
        xibContainer = (ViewGroup) this.findViewById(R.id.xib_container);
        backButton = (ImageButton) this.findViewById(R.id.back_button);

        commentsButton = (Button) findViewById(R.id.karma_board_button);
        newsfeedButton = (Button) findViewById(R.id.my_neighbors_button);
        profileButton = (Button) findViewById(R.id.invite_friends_button);
        achievementButton = (Button) findViewById(R.id.achievement_button);

        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null)
        {
            String name = userInfo.name;
            if ((name != null) && (name.length() > 0))
            {
                nameHeaderLabel.setText(userInfo.name);
            }
        }

        this.reset();
    }

    /**
     * dealloc is called only on views that implement Deallocable, but the reference is cleared
     * either way, so a second call does nothing.
     */
    private void deallocCurrentView()
    {
        if(this.currentXibView instanceof Deallocable) {
            Deallocable deallocable = (Deallocable) this.currentXibView;
            deallocable.dealloc();
        }

        this.currentXibView = null;
    }

    protected void onDestroy()
    {
        super.onDestroy();

        // The tab view is released first, then the container is emptied and dropped.
        this.deallocCurrentView();

        if(null != this.xibContainer) {
            this.xibContainer.removeAllViews();
            this.xibContainer = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing on every resume picks up changes made while another screen was in front.
        this.refresh();
    }

    @Override
    public void onBackPressed()
    {
        // When ViewUtil reports the press as handled, the screen stays; otherwise it goes back to
        // the main menu.
        if(ViewUtil.handleBackPressed()) {
            return;
        }

        this.goBack(null);
    }

    // === Button callbacks

    public void goBack(View sender)
    {
        this.transitToActivity(CallCenter.getActivityIntent(this, "MainMenuActivity"), R.anim.flip_show, R.anim.flip_hide, com.belratix.dolphin.AppBase.menuFlipOverSound);
    }

    /**
     * Every tab switch follows one order: empty the container, add the new view, give every tab
     * button its plain drawable except this tab's selected one, dealloc the old view, then store
     * and refresh the new one. The achievement button may be missing from the layout, hence the
     * null check.
     */
    public void loadNewsfeedView(View sender)
    {
        currentSection = NEWSFEED;

        ProfileNewsFeedView newsFeedView = new ProfileNewsFeedView(this, profileId);

        xibContainer.removeAllViews();
        xibContainer.addView(newsFeedView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
        S8Bitmap.setBackgroundResource(profileButton,  R.drawable.dialog_tab_profile);

        if (achievementButton != null) {
            S8Bitmap.setBackgroundResource(achievementButton,  ResourceHelper.getDrawable("dialog_tab_achievements"));
        }

        deallocCurrentView();
        currentXibView = newsFeedView;
        newsFeedView.refresh();
    }

    public void loadCommentsView(View sender)
    {
        currentSection = COMMENTS;

        // Without user info the comments tab is not built and the screen stays as it was.
        if (GameContext.instance().userInfo == null) {
            return;
        }

        ProfileCommentsView commentsView = new ProfileCommentsView(this, profileId);

        xibContainer.removeAllViews();
        xibContainer.addView(commentsView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments_selected);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
        S8Bitmap.setBackgroundResource(profileButton,  R.drawable.dialog_tab_profile);

        if (achievementButton != null) {
            S8Bitmap.setBackgroundResource(achievementButton,  ResourceHelper.getDrawable("dialog_tab_achievements"));
        }

        deallocCurrentView();
        currentXibView = commentsView;
        commentsView.refresh();
    }


    public void loadAchievementView(View sender)
    {
        currentSection = ACHIEVEMENT;

        ProfileAchievementView achievementView = new ProfileAchievementView(this, profileId);

        xibContainer.removeAllViews();
        xibContainer.addView(achievementView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
        S8Bitmap.setBackgroundResource(profileButton,  R.drawable.dialog_tab_profile);

        if (achievementButton != null) {
            S8Bitmap.setBackgroundResource(achievementButton,  ResourceHelper.getDrawable("dialog_tab_achievements_selected"));
        }

        deallocCurrentView();
        currentXibView = achievementView;
        achievementView.refresh();
    }

    /**
     * When the class cannot be found or built, the error is logged and the current tab stays. The
     * class must have a (Context, String) constructor, and the view is cast to Refreshable below,
     * so it must implement that too.
     */
    public void loadEquipmentView(View sender)
    {
        View equipmentView;
        try
        {
            // The equipment view only exists in RPG builds, so it is looked up by name
            Class<?> equipmentClass = Class.forName("com.belratix.dolphin.rpg.view.ProfileEquipmentView");
            Constructor<?> equipmentConstructor = equipmentClass.getConstructor(new Class[] {Context.class, String.class});
            equipmentView = (View)equipmentConstructor.newInstance(this, profileId);
        }
        catch (Exception ex)
        {
            Log.e("Storm8", "ProfileActivity: Can not access ProfileEquipmentView class.", ex);
            return;
        }

        // The equipment tab reuses NEWSFEED and the news feed button's selected drawable.
        currentSection = NEWSFEED;

        xibContainer.removeAllViews();
        xibContainer.addView(equipmentView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
        S8Bitmap.setBackgroundResource(profileButton,  R.drawable.dialog_tab_profile);

        if (achievementButton != null) {
            S8Bitmap.setBackgroundResource(achievementButton,  ResourceHelper.getDrawable("dialog_tab_achievements"));
        }

        deallocCurrentView();
        currentXibView = (Refreshable)equipmentView;
        currentXibView.refresh();
    }

    /**
     * In RPG builds another player's profile uses ProfileDetailsForeignView, loaded by reflection,
     * while "me" and non-RPG builds use ProfileDetailsView; a failed reflective load is logged and
     * leaves the current tab.
     */
    public void loadProfileView(View sender)
    {

        View profileView;
        if(RootAppBase.RPG_STORY()) {
            if ("me".equals(profileId))
            {
                profileView = new ProfileDetailsView(this, profileId);
            }
            else
            {
                try
                {
                    Class<?> profileClass = Class.forName("com.belratix.dolphin.rpg.view.ProfileDetailsForeignView");
                    Constructor<?> profileConstructor = profileClass.getConstructor(new Class[] {Context.class, String.class});
                    profileView = (View)profileConstructor.newInstance(this, profileId);
                }
                catch (Exception ex)
                {
                    Log.e("Storm8", "ProfileActivity: Can not access ProfileDetailsForeignView class.", ex);
                    return;
                }
            }
        } else {
            profileView = new ProfileDetailsView(this, profileId);
        }


        currentSection = PROFILE;

        xibContainer.removeAllViews();
        xibContainer.addView(profileView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
        S8Bitmap.setBackgroundResource(profileButton,  R.drawable.dialog_tab_profile_selected);

        if (achievementButton != null) {
            S8Bitmap.setBackgroundResource(achievementButton,  ResourceHelper.getDrawable("dialog_tab_achievements"));
        }

        deallocCurrentView();
        // The reflectively built view is cast here, so it must implement Refreshable.
        currentXibView = (Refreshable)profileView;
        currentXibView.refresh();
    }


    /**
     * Closes the profile and goes back to the game activity
     */
    public void dismissed(View sender)
    {
        // Enter animation 0, with the exit animation that reset picked for own or foreign
        // profiles.
        RootAppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation , com.belratix.dolphin.AppBase.menuSlideInSound);
    }

    /**
     * The static forms take the view to refresh, so they can also be called without a
     * ProfileActivity.
     */
    public void ignoreGift(String giftId)
    {
        staticIgnoreGift(giftId, currentXibView);
    }

    public void acceptGift(String giftId)
    {
        staticAcceptGift(giftId, currentXibView);
    }

    /**
     * Runs when the ignore request returns: clears the processing indicator, shows the response as
     * a dialog on the current activity, which is cast to S8Activity, and refreshes the view only
     * when it is a news feed.
     */
    private static void didReceiveIgnoreGiftDelegate(com.belratix.base.StormHashMap response, com.belratix.base.view.Refreshable currentView)
    {
        ViewUtil.setProcessing(false);
        AppBase baseInstance = AppBase.instance();
        S8ActivityBase currActivity = baseInstance.currentActivity();
        DialogManager.instance().showDialog((S8Activity)currActivity, response);

        if ((currentView != null) && (currentView instanceof ProfileNewsFeedView))
        {
            currentView.refresh();
        }
    }

    /**
     * Shows the response, then stages GiftActivity values in CallCenter: the recipient is the
     * senderAccountId from the response, and closing that screen returns to ProfileActivity with
     * slide animations; GiftActivity is not opened here.
     */
    private static void didReceiveAcceptGiftDelegate(com.belratix.base.StormHashMap response, com.belratix.base.view.Refreshable currentView)
    {
        ViewUtil.setProcessing(false);
        AppBase baseInstance = AppBase.instance();
        S8ActivityBase currActivity = baseInstance.currentActivity();
        DialogManager.instance().showDialog((S8Activity)currActivity, response);

        CallCenter.set("GiftActivity", "recipientAccountId", response.getInt("senderAccountId"));
        CallCenter.set("GiftActivity", "onClosePageName", "ProfileActivity");
        CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
        CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);

        if(null != currentView) {
            currentView.refresh();
        }
    }


    void receiveProcessInviteResponse(StormHashMap response)
    {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(this, response);

        // currentXibView must be set, which holds after any tab load that went through.
        currentXibView.refresh();
    }

    /**
     * Unlike postCommentCallResult, no response dialog is shown after a delete.
     */
    void deleteCommentCallResult(StormHashMap response)
    {
        ViewUtil.setProcessing(false);

        // Only the comments view is reloaded; any other tab is left as it is.
        if(this.currentXibView instanceof ProfileCommentsView) {
            ((ProfileCommentsView) this.currentXibView).hardRefresh();
        }
    }

    void postCommentCallResult(StormHashMap response) {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(this, response);

        if(this.currentXibView instanceof ProfileCommentsView) {
            ((ProfileCommentsView) this.currentXibView).hardRefresh();
        }
    }

    public static void staticIgnoreGift(String giftId, Refreshable currentView)
    {
        StormApi.instance().ignoreGift(giftId, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(com.belratix.base.StormHashMap response)
            {
                ProfileActivity.didReceiveIgnoreGiftDelegate(response, currentView);
            }
        });
        // The indicator is switched on after the request is issued and switched off in
        // didReceiveIgnoreGiftDelegate, which also gets currentView.
        ViewUtil.setProcessing(true);
    }

    /**
     * Records a SetAvatar change event stamped with gameContext.now() and sets userInfo.avatar at
     * once. It refreshes the tab view when the context is a ProfileActivity, or else the context
     * itself if it is Refreshable, and then updates the avatar through GameController. userInfo
     * must be non-null, and for a ProfileActivity so must currentXibView.
     */
    public static void setAvatar(Context context, String avatar)
    {
        GameContextBase gameContext = GameContext.instance();

        ChangeEvent.SetAvatar changeEvent = new ChangeEvent.SetAvatar();

        changeEvent.time = gameContext.now();
        changeEvent.avatar = avatar;

        gameContext.addChangeEvent(changeEvent);

        gameContext.userInfo.avatar = avatar;

        if (context instanceof ProfileActivity)
        {
            ((ProfileActivity)context).currentXibView.refresh();
        }
        else if (context instanceof Refreshable)
        {
            ((Refreshable)context).refresh();
        }

        GameController.instance().updatePlayerAvatar();
    }

    /**
     * Accepts through GiftReceiver instead of a StormApi call here, so no processing indicator or
     * result handler is involved. The current ProfileActivity or MessageCenterActivity is
     * refreshed before the collected-gift count goes up by one.
     */
    public static void staticAcceptGift(String giftId, final Refreshable currentView)
    {
        GiftReceiver.instance().acceptGift(giftId);

        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();

        if (currentActivity instanceof ProfileActivity) {
            ((ProfileActivity) currentActivity).refresh();
        } else if (currentActivity instanceof MessageCenterActivity) {
            ((MessageCenterActivity) currentActivity).refresh();
        }

        // userInfo must be non-null here; the new total is followed by a call to
        // UserAchievement.increaseRankIfNeeded.
        GameContext.instance().userInfo.totalCollectedGifts += 1;
        UserAchievement.increaseRankIfNeeded(40, true, true);

        S8ActivityBase baseActivity = AppBase.instance().currentActivity();
        // A GiftActivity that is the current activity is refreshed as well.
        if(baseActivity instanceof GiftActivity) {
            ((GiftActivity)baseActivity).refresh();
        }
    }

    public void postComment(String targetId, String comment)
    {
        // The indicator is switched on before the request; postCommentCallResult switches it off,
        // shows the response and hard-refreshes the comments tab only if that tab is showing.
        ViewUtil.setProcessing(true);
        StormApi.instance().postComment(targetId, comment, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(com.belratix.base.StormHashMap response)
            {
                ProfileActivity.this.postCommentCallResult(response);
            }
        });
    }

    public void deleteComment(String commentId)
    {
        // Same flow as postComment, with deleteCommentCallResult handling the result.
        ViewUtil.setProcessing(true);
        StormApi.instance().deleteComment(commentId, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(com.belratix.base.StormHashMap response)
            {
                ProfileActivity.this.deleteCommentCallResult(response);
            }
        });
    }

    public String profileId()
    {
        return profileId;
    }
    

    public void setAvatar(String avatar)
	{
        // Passing this makes the shared setAvatar refresh the current tab view.
        this.setAvatar(this, avatar);
	}


    /**
     * Setting an id reruns reset, which loads a tab for the new profile, so the views found in
     * onCreate must already exist.
     */
    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
        this.reset();
    }

    /**
     * RPG builds always open the profile tab; other builds open comments when the user has a
     * non-empty name and the profile tab otherwise.
     */
    public void reset()
    {
        if (this.achievementButton != null) {
            if (Achievement.isEnabled()) {
                this.achievementButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the layout, so the other tabs do not move.
                this.achievementButton.setVisibility(View.INVISIBLE);
            }
        }

        // The player's own profile shows the back button and closes with slide_left; other
        // profiles hide it and use slide_in_to_right.
        if("me".equals(this.profileId)) {
            this.backButton.setVisibility(View.VISIBLE);
            this.onCloseExitAnimation = R.anim.slide_left;
        }
        else {
            this.backButton.setVisibility(View.INVISIBLE);
            this.onCloseExitAnimation = R.anim.slide_in_to_right;
        }

        if(RootAppBase.RPG_STORY()) {
            loadProfileView(null);
        } else {
            boolean loadProfile = true;
            UserInfo user = GameContext.instance().userInfo;
            if (user != null) {
                String s = user.name;
                if ((s != null) && (s.length() > 0))
                {
                    loadProfile = false;
                    loadCommentsView(null);
                }
            }
            if (loadProfile) {
                loadProfileView(null);
            }
        }

    }

    /**
     * Updates the header name and refreshes the tab view if there is one; it does not rebuild or
     * switch the tab.
     */
    @Override
    public void refresh()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null)
        {
            String name = userInfo.name;
            if ((name != null) && (name.length() > 0))
            {
                nameHeaderLabel.setText(userInfo.name);
            }
        }
        if(null != this.currentXibView) {
            this.currentXibView.refresh();
        }
    }

}
