/*
 * Runs the social screen: three tabbed sections (karma board, neighbor list, friend invites) are
 * swapped into one container, and neighbor invites are accepted, rejected and sent from here.
 * Accepting or sending an invite first passes checkAllNames, which requires a non-empty account
 * name and then a non-empty user name. If one is missing, it opens the matching dialog and the
 * request waits in pendingProfileId or pendingAccountName. When that dialog closes, dialogDidClose
 * checks again and replays the request. Server replies are handled by static methods that show
 * dialogs on, and refresh, whichever activity is current.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.FriendListView;
import com.belratix.dolphin.view.KarmaBoardView;
import com.belratix.dolphin.view.NeighborListView;

import java.util.ArrayList;

public class SocialActivity extends S8Activity implements DialogView.Delegate
{
    /**
     * Section keys read by jumpToSection and stored in currentSection; any other value, including
     * null, falls back to the karma board.
     */
    public static final String NEIGHBORLIST = "neighborList";
    public static final String INVITEFRIEND = "inviteFriend";
    public static final String KARMABOARD = "karmaBoard";
    /**
     * Target page and animations used by goBack; they are public, so they can be set from outside.
     */
    public String       onBackPageName      = "MainMenuActivity";
    public int          onBackEnterAnimation= R.anim.flip_show;
    public int          onBackExitAnimation = R.anim.flip_hide;
    
    /**
     * Holds one section view at a time, because each load method clears it before adding.
     * callAcceptGroupInviteApi relies on this when it refreshes child 0.
     */
    protected ViewGroup xibContainer;
    /**
     * This button may be absent from the layout, so every tab update null-checks it. The other two
     * tab buttons are used without a check.
     */
    protected Button    karmaBoardButton;
    protected Button    myNeighborsButton;
    protected Button    inviteFriendsButton;
    /**
     * The section view loaded last; refresh forwards to it, and it stays null until the first
     * load.
     */
    protected Refreshable  currentView;
    /**
     * Public so a section can be chosen before onCreate, which opens it through jumpToSection.
     */
    public String       currentSection;
    /**
     * Requests deferred until both names are set; dialogDidClose replays them and then clears
     * them.
     */
    protected String    pendingAccountName;
    protected String    pendingProfileId;
    /**
     * These flags record which name dialog is open, so dialogDidClose can tell whether the name it
     * was waiting for was entered.
     */
    protected boolean   isChangingUserName;
    protected boolean   isChangingAccountName;
    
    protected View      storm8IDView;
    protected TextView  storm8IDLabel;
    
    protected ArrayList<Object> socialList;

    /**
     * Example: jumpToSection("inviteFriend") opens the friend list, while jumpToSection(null)
     * opens the karma board.
     */
    public void jumpToSection(final String section)
    {
        if (NEIGHBORLIST.equals(section))
        {
            loadNeighborListView(null);
        }
        else if (INVITEFRIEND.equals(section))
        {
            loadInviteFriendView(null);
        }
        else
        {
            loadKarmaBoardView(null);
        }
    }
    
    /**
     * Marks the invite tab as selected and the other two as plain, then refreshes the new view so
     * it fills itself. The sender argument is ignored, so null works.
     */
    public void loadInviteFriendView(final View sender) 
    {
        currentSection = INVITEFRIEND;
        FriendListView friendListView = new FriendListView(this);
        
        // Clearing first keeps the container at a single child, so the previous section view is
        // dropped.
        xibContainer.removeAllViews();
        xibContainer.addView(friendListView);
        if (karmaBoardButton != null)
        {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends_selected);
        
        currentView = friendListView;
        currentView.refresh();
        // Only a hint asking the runtime to collect the dropped view; the runtime may ignore it.
        System.gc();
    }
    
    /**
     * Same steps as loadInviteFriendView, with the karma board tab selected.
     */
    public void loadKarmaBoardView(final View sender)
    {
        currentSection = KARMABOARD;
        KarmaBoardView karmaBoardView = new KarmaBoardView(this);
        
        xibContainer.removeAllViews();
        xibContainer.addView(karmaBoardView);
        if (karmaBoardButton != null)
        {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board_selected);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends);
        
        currentView = karmaBoardView;
        currentView.refresh();
        System.gc();
    }
    
    /**
     * Same steps as loadInviteFriendView, with the neighbors tab selected.
     */
    public void loadNeighborListView(final View sender)
    {
        currentSection = NEIGHBORLIST;
        NeighborListView neighborListView = new NeighborListView(this);
        xibContainer.removeAllViews();
        xibContainer.addView(neighborListView);
        if (karmaBoardButton != null)
        {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors_selected);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends);
        
        currentView = neighborListView;
        currentView.refresh();
        System.gc();
    }

    /**
     * Called when a name dialog closes; it either resumes or drops the deferred invite requests.
     */
    public void dialogDidClose(final View dialogView)
    {
        final GameContextBase context = GameContext.instance();
        // The account-name dialog closed with a non-empty account name. The flags are cleared
        // before checkAllNames, because that check may open the user-name dialog and set
        // isChangingUserName again, and that new flag must survive. If the check passes, the
        // pending accept and then the pending invite are sent and cleared.
        if (isChangingAccountName && (context.userInfo.accountName != null) && (context.userInfo.accountName.length() > 0))
        {
            this.isChangingUserName = false;
            this.isChangingAccountName = false;
            
            if (checkAllNames(this))
            {
                if (this.pendingProfileId != null)
                {
                    callAcceptGroupInviteApi(this.pendingProfileId);
                    this.pendingProfileId = null;
                }
                if (this.pendingAccountName != null)
                {
                    callInviteWithAccountNameApi(this.pendingAccountName);
                    this.pendingAccountName = null;
                }
            }
            return;
        }
        // Same handling once the user-name dialog closes with a non-empty name.
        if (this.isChangingUserName && (context.userInfo.name != null) && (context.userInfo.name.length() > 0))
        {
            this.isChangingUserName = false;
            this.isChangingAccountName = false;
            
            if (checkAllNames(this))
            {
                if (this.pendingProfileId != null)
                {
                    callAcceptGroupInviteApi(this.pendingProfileId);
                    this.pendingProfileId = null;
                }
                if (this.pendingAccountName != null)
                {
                    callInviteWithAccountNameApi(this.pendingAccountName);
                    this.pendingAccountName = null;
                }
            }
            return;
        }
        // The needed name was not supplied, or no name dialog was open, so the deferred requests
        // are discarded and the user must start the action again.
        this.isChangingUserName = false;
        this.isChangingAccountName = false;
        this.pendingAccountName = null;
        this.pendingProfileId = null;
    }
    
    /**
     * Goes to the game screen and stops listening for account changes; visit and accountChanged
     * also pass through here.
     */
    public void dismissed(View dialogView)
    {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
        NSNotificationCenter.defaultCenter().removeObserver(this);
    }

    public void goBack(final View sender) 
    {
        AppBase.instance().playTapSound();
        // Back does nothing while the user is in the tutorial and the tutorial allows the market.
        if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().marketAllowed()) 
        {
            return;
        }
        transitToActivity(CallCenter.getActivityIntent(this, onBackPageName), onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound); 
    }
    
    public void onBackPressed()
    {
        // An open overlay gets Back first; the screen navigates away only if the overlay does not
        // handle it.
        if (ViewUtil.handleBackPressed())
        {
            return;
        }
        goBack(null);
    }

    /**
     * Leaves this screen first, then asks the game screen to show the given friend's board.
     */
    public void visit(String profileId)
    {
        dismissed(null);
        CallCenter.getGameActivity().gotoFriendsBoard(profileId);
    }
    
    public void rejectInvite(String profileId)
    {
        SocialActivity.rejectInvite(this, profileId);
    }
    
    /**
     * The profile is stored before the check so dialogDidClose can replay the accept if a name
     * dialog opens. Both flags start false, and only a dialog opened by checkAllNames sets one
     * again.
     */
    public void acceptInvite(String profileId)
    {
        this.pendingProfileId = profileId;
        this.isChangingUserName = false;
        this.isChangingAccountName = false;
        SocialActivity.acceptInvite(this, profileId);
    }
    
    public void invite(String accountName)
    {
        SocialActivity.invite(this, accountName);
    }
    
    public void removeGroupMember(String profileId)
    {
        // The processing indicator is turned on after the request is issued.
        // receiveProcessInviteResponse clears it when the reply arrives.
        StormApi.instance().removeGroupMember(profileId, new StormApiRequestDelegate()
            {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public void apiCalledWithResult(StormHashMap result)
                {
                    SocialActivity.receiveProcessInviteResponse(result);
                }
            }
        );
        ViewUtil.setProcessing(true);
    }
    
    /**
     * Applies the accept locally and queues it as an AcceptGroupInvite change event in the game
     * context; an empty profileId does nothing.
     */
    static void callAcceptGroupInviteApi(String profileId)
    {
        if (profileId.length() <= 0)
        {
            return;
        }
        
        GameContextBase context = GameContext.instance();
            
        ChangeEvent.AcceptGroupInvite changeEvent = new ChangeEvent.AcceptGroupInvite();
        changeEvent.time = context.now();
        changeEvent.profileId = profileId;
        context.addChangeEvent(changeEvent);
        // Finds the invite with the matching profileId, moves it into groupMembers (created on
        // first use), marks the member as able to receive gifts and grows groupSize by one. The
        // break right after remove keeps the for-each loop from advancing over the list it just
        // modified, which would make its iterator throw. If no invite matches, only the change
        // event is recorded.
        for (StormHashMap user : (ArrayList<StormHashMap>) (ArrayList) context.groupInvites)
        {
            if (user.getString("profileId").equals(profileId))
            {
                if (context.groupMembers == null)
                {
                    context.groupMembers = new ArrayList();
                }
                context.groupMembers.add(user);
                context.groupInvites.remove(user);
                user.put("canSendGift", true);
                context.userInfo.groupSize++;
                QuestManager.instance().haveNeighbors();
                UserAchievement.increaseRankIfNeeded(20, true, true);
                break;
            }
        }
        // Refreshes whichever screen is current so the moved entry appears; on this screen, the
        // section view in the container is refreshed first and then the screen itself.
        S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
        if (activity instanceof MessageCenterActivity)
        {
            ((MessageCenterActivity) activity).refresh();
        }
        else if (activity instanceof SocialActivity)
        {
            if (((SocialActivity) activity).xibContainer != null)
            {
                ((Refreshable)((ViewGroup)((SocialActivity) activity).xibContainer).getChildAt(0)).refresh();
            }
            ((SocialActivity) activity).refresh();
        }
    }
    
    /**
     * Sends an invite by account name; a null or empty name sends nothing and leaves the
     * processing indicator untouched.
     */
    static void callInviteWithAccountNameApi(String accountName)
    {
        if ((accountName != null) && (accountName.length() > 0))
        {
            ViewUtil.setProcessing(true);
            StormApi.instance().inviteWithAccountName(accountName, new StormApiRequestDelegate()
            {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public void apiCalledWithResult(StormHashMap result)
                {
                    // The indicator is cleared here, whereas the reject and remove paths clear it
                    // inside receiveProcessInviteResponse.
                    ViewUtil.setProcessing(false);
                    SocialActivity.receiveSendAccountInviteResponse(result);
                }
            });
        }
    }
    
    /**
     * Only a successful reply advances the invite-neighbor quest. In either case the server's
     * dialog is shown, the current screen is refreshed, and achievements are asked to check the
     * server for updates.
     */
    private static void receiveSendAccountInviteResponse(final StormHashMap result)
    {
        if (result.getBoolean("success"))
        {
            QuestManager manager = QuestManager.instance();
            manager.inviteNeighbor();
        }
        
        S8ActivityBase activity = (S8Activity) AppBase.instance().currentActivity();

        DialogManager.instance().showDialog(activity, result);
        activity.refresh();
        
        GameContext.instance().userAchievements().checkForServerUpdate(true);
    }
    
    /**
     * Shared reply handler for rejecting an invite and removing a group member. It clears the
     * processing indicator, shows the server's result dialog on the current screen and refreshes
     * that screen.
     */
    private static void receiveProcessInviteResponse(final StormHashMap result)
    {
        S8ActivityBase activity = (S8Activity) AppBase.instance().currentActivity();
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(activity, result);
        activity.refresh();
        GameContext.instance().userAchievements().checkForServerUpdate(true);
    }
    
    /**
     * The self argument is not used; the reply goes to receiveProcessInviteResponse.
     */
    public static void rejectInvite(final SocialActivity self, String profileId)
    {        
        StormApi.instance().rejectGroupInvite(profileId, new StormApiRequestDelegate()
        {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void apiCalledWithResult(StormHashMap result)
            {
                SocialActivity.receiveProcessInviteResponse(result);
            }
        });
        
        ViewUtil.setProcessing(true);
    }

    @SuppressWarnings("static-access")
    public static void acceptInvite(SocialActivity activity, String profileId)
    {
        if (checkAllNames(activity))
        {
            callAcceptGroupInviteApi(profileId);
            if (activity != null)
            {
                activity.pendingProfileId = null;
            }
        }
    }
    
    @SuppressWarnings("static-access")
    public static void invite(SocialActivity activity, String accountName)
    {
        activity.pendingAccountName = accountName;
        activity.isChangingUserName = false;
        activity.isChangingAccountName = false;
        if (checkAllNames(activity))
        {
            callInviteWithAccountNameApi(accountName);
            activity.pendingAccountName = null;
        }
    }

    /**
     * The flag is set before the dialog is shown so dialogDidClose can recognise this dialog when
     * it closes.
     */
    public static void loadUserNameView(SocialActivity activity)
    {
        if (activity != null)
        {
            activity.isChangingUserName = true;
        }
        ChangeUserNameDialogView dialogView = new ChangeUserNameDialogView(AppBase.instance().currentActivity(), activity);
        ViewUtil.showOverlay(dialogView);
    }
    
    /**
     * Same as loadUserNameView, but for the account-name dialog, which is shown with the activity
     * passed in.
     */
    public static void loadAccountNameView(SocialActivity activity)
    {
        if (activity != null)
        {
            activity.isChangingAccountName = true;
        }
        ChangeAccountNameDialogView dialogView = new ChangeAccountNameDialogView(AppBase.instance()
                .currentActivity());
        dialogView.show(activity);
    }

    /**
     * The account name is checked before the user name, so at most one dialog opens per call; true
     * means both names are non-empty.
     */
    private static boolean checkAllNames(SocialActivity activity)
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        if ((userInfo.accountName == null) || (userInfo.accountName.length() == 0))
        {
            loadAccountNameView(activity);
            return false;
        }
        else if ((userInfo.name == null) || (userInfo.name.length() == 0))
        {
            loadUserNameView(activity);
            return false;
        }
        
        return true;
    }
    
    /**
     * Invoked by name through the notification registered in onCreate, so renaming it breaks that
     * link; an account change closes this screen.
     */
    public void accountChanged()
    {
        dismissed(null);
    }

    @Override
    protected void onCreate() 
    {
        super.onCreate();
        
        setContentView(R.layout.social_activity);
        
        xibContainer = (ViewGroup) this.findViewById(R.id.xib_container);
        
        karmaBoardButton = (Button) this.findViewById(R.id.karma_board_button);
        myNeighborsButton = (Button) this.findViewById(R.id.my_neighbors_button);
        inviteFriendsButton = (Button) this.findViewById(R.id.invite_friends_button);
        
        // Looked up by name through ResourceHelper rather than R.id. refresh null-checks the view
        // and assumes the label exists whenever the view does.
        storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
        storm8IDLabel = (TextView) findViewById(ResourceHelper.getId("storm8IDLabel"));
        
        // Registers accountChanged by its method name; dismissed removes the observer.
        NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "accountChanged", "S8AccountInfoChangedNotification", null);
        // refresh runs here before any section exists, so it only sets the account label.
        // jumpToSection then builds and refreshes the section named by currentSection, or the
        // karma board if none was set.
        refresh();
        
        jumpToSection(currentSection);
    }

    @Override
    public void refresh()
    {
        if (currentView != null)
        {
            currentView.refresh();
        }
        if ((GameContext.instance().userInfo != null) && (GameContext.instance().userInfo.accountName != null) && 
                (GameContext.instance().userInfo.accountName.length() > 0))
        {
            if (storm8IDView != null)
            {
                storm8IDView.setVisibility(View.VISIBLE);
                storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
            }
        }
        else
        {
            if (storm8IDView != null)
            {
                storm8IDView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
