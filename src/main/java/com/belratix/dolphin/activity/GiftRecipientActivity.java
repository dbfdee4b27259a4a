/*
 * Lets the user choose which neighbors receive the chosen gift, then sends it. onCreate wires the
 * back, close and send buttons and ends with reset(). reset() either fetches group data from the
 * server, when the "groupMarker" key is not valid, or builds the list at once from the cached
 * group members. The adapter reads giftableNeighbors and allSelectedRecipientProfileIds straight
 * from this object. Selecting and deselecting toggle the send button's dimmed look. A send goes
 * through performSend, and the response handler updates the gift count, shows the server dialog
 * and closes the screen.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftRecipientActivity extends S8Activity implements DialogView.Delegate {

    /**
     * Keys are profile ids, and the value "1" only marks them as selected. The adapter treats any
     * non-null value as selected, and selecting the same id twice just overwrites it.
     */
    protected Map<String, Object> allSelectedRecipientProfileIds = new HashMap<String, Object>();
    /**
     * A neighbor with this account id can be pre-selected in setPotentialRecipients.
     */
    public int accountId;
    public int itemId;
    public String onBackPageName = "GiftActivity";

    // the page name that we jump back to when we close this activity
    public String onClosePageName = "";
    /**
     * Passed as the enter and exit animations when closeView jumps to the close page.
     */
    public int onCloseEnterAnimation = 0;
    public int onCloseExitAnimation = R.anim.slide_down;
    protected View backButton;

    protected View sendButton;

    protected ListView tableView;
    protected GiftRecipientActivityAdapter tableViewAdapter;

    /**
     * Holds StormHashMap neighbor entries typed as Object. The adapter indexes into it by
     * position.
     */
    protected List<Object> giftableNeighbors = new ArrayList<Object>();

    public GiftRecipientActivity() {
        super();
    }

    public void closeView() {
        // equals is called on the literal, so a null onClosePageName does not throw here.
        if ("ProfileActivity".equals(onClosePageName)) {
            CallCenter.set("ProfileActivity", "currentSection", "newsfeed");
        } else if ("SocialActivity".equals(onClosePageName)) {
            CallCenter.set("SocialActivity", "currentSection", "neighborList");
        }
        if ((onClosePageName == null) || (onClosePageName.length() == 0)) {
            RootAppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideOutSound);
        } else {
            // If the named page cannot be started, it falls back to the game screen with the same
            // exit animation.
            try {
                RootAppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation,
                        AppBase.menuSlideInSound);
            } catch (ActivityNotFoundException e) {
                RootAppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideOutSound);
            }
        }
    }

    public void deselectRecipient(String profileId) {
        allSelectedRecipientProfileIds.remove(profileId);
        // The button is dimmed only after the last selection is removed. ImageView buttons get
        // alpha 128 of 255. Other views get an instant animation to 0.3, kept by fillAfter.
        if (allSelectedRecipientProfileIds.size() < 1) {
            if (sendButton instanceof ImageView) {
                ((ImageView) sendButton).setAlpha(128);
            } else {
                Animation animation = new AlphaAnimation(1.0f, 0.3f);
                animation.setDuration(0); // animation duration in ms
                animation.setFillAfter(true); // keep the result after the animation ends
                sendButton.startAnimation(animation);
            }
        }
    }

    @Override
    public void dialogDidClose(View sender) {
        closeView();
    }

    protected void didReceiveNeighborInfo(StormHashMap result) {
        // This runs after the group data arrives. It rebuilds the list, asks for an achievement
        // update, then reloads the rows.
        setPotentialRecipients();
        GameContext.instance().userAchievements().checkForServerUpdate(true);
        tableViewAdapter.reloadData();
    }

    protected void didReceiveSendGiftsResponse(StormHashMap result) {
        GameContext gameContext = GameContext.instance();

        // Removing the timestamp makes the groupMarker check in reset() fail next time, which
        // forces a fresh fetch of group data.
        gameContext.removeTimestampForKey("groupMarker"); // reload next time

        // stop processing View
        ViewUtil.setProcessing(false);

        // update gift count
        gameContext.userInfo.totalSentGifts += result.getInt("sentGiftCount");
        UserAchievement.increaseRankIfNeeded(30, true, true);

        DialogManager.instance().showDialog(GiftRecipientActivity.this, result, this);

        // When the response carries a dialog message, closing waits for dialogDidClose. Otherwise
        // the screen closes right away.
        if (result.get("dialogMessageDictionary") == null) {
            closeView();
        }
    }

    protected int getContentViewId() {
        return R.layout.gift_recipient_activity;
    }

    protected void goBack() {
        Intent i = CallCenter.getActivityIntent(this, onBackPageName);
        transitToActivity(i, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public int labelImageId() {
        return R.drawable.label_send_to_neighbors;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(getContentViewId());

        tableView = (ListView) findViewById(R.id.table_view);
        tableViewAdapter = new GiftRecipientActivityAdapter(this);
        tableView.setAdapter(tableViewAdapter);

        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonClicked();
            }
        });
        if (sendButton != null) {
            // mutate() gives this button its own drawable state. Alpha changes then do not reach
            // other views built from the same drawable resource.
            if (sendButton instanceof ImageView && ((ImageView) sendButton).getDrawable() != null) {
                Drawable unwrappedDrawable = ((ImageView) sendButton).getDrawable();
                unwrappedDrawable.mutate();
            } else if (sendButton.getBackground() != null) {
                Drawable unwrappedDrawable = sendButton.getBackground();
                unwrappedDrawable.mutate();
            }
        }

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        View closeBtn = findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        // reset() comes last because it uses sendButton and tableViewAdapter, which are set above.
        reset();
    }

    protected void performSend() {
        StormApi stormApi = StormApi.instance();
        stormApi.sendGifts(itemId, allSelectedRecipientProfileIds.keySet(), new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap result) {
                didReceiveSendGiftsResponse(result);
            }
        });
    }

    /**
     * Starts a fresh selection: the selections and the list are cleared, and the send button is
     * dimmed.
     */
    protected void reset() {
        allSelectedRecipientProfileIds.clear();
        giftableNeighbors.clear();

        // make sending buttons look disabled
        if (sendButton instanceof ImageView) {
            ((ImageView) sendButton).setAlpha(128);
        } else if (sendButton instanceof Button) {
            Animation animation = new AlphaAnimation(1.0f, 0.3f);
            animation.setDuration(0); // animation duration in ms
            animation.setFillAfter(true); // keep the result after the animation ends
            sendButton.startAnimation(animation);
        }

        // When the groupMarker key is not valid, the list is built in the server callback.
        // Otherwise it is built at once from the cached members.
        if (!GameContext.instance().isKeyValid("groupMarker", 30)) {
            StormApi stormApi = StormApi.instance();
            StormApiRequestDelegate delegate = new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap result) {
                    didReceiveNeighborInfo(result);
                }
            };
            stormApi.getGroupData(delegate);
        } else {
            setPotentialRecipients();
        }

        // This reload shows whatever the list holds now. After an async fetch,
        // didReceiveNeighborInfo reloads the rows again.
        tableViewAdapter.reloadData();
    }

    public void selectAll() {
        // Each giftable neighbor is selected in turn. Ids that are already selected are just
        // overwritten in the map.
        for (StormHashMap neightbor : (List<StormHashMap>) (Object) giftableNeighbors) {
            selectRecipient(neightbor.getString("profileId"));
        }
    }

    public void selectRecipient(String profileId) {
        allSelectedRecipientProfileIds.put(profileId, "1");

        if (sendButton instanceof ImageView) {
            ((ImageView) sendButton).setAlpha(255);
        } else {
            // The duration is 0 and fillAfter is set, so the view jumps straight to full opacity
            // even though the animation starts at 0.1.
            Animation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(0); // animation duration in ms
            animation.setFillAfter(true); // keep the result after the animation ends
            sendButton.startAnimation(animation);
        }
    }

    void sendButtonClicked() {
        // With nothing selected, the failure dialog is shown and nothing is sent.
        if (allSelectedRecipientProfileIds.size() <= 0) {
            MessageDialogView dialog = MessageDialogView.getView(this, "header_failure.png",
                    "You must select a friend first.", "", "", "");
            dialog.show();
        } else {
            performSend();
            // The processing indicator is turned off again in didReceiveSendGiftsResponse.
            ViewUtil.setProcessing(true);
        }
    }

    protected void setPotentialRecipients() {
        ArrayList<StormHashMap> groupMembers = GameContext.instance().groupMembers;
        // A new list is built on each call. Only members whose canSendGift is true are added, and
        // a null member list leaves it empty.
        giftableNeighbors = new ArrayList<Object>();

        if (groupMembers != null) {
            for (StormHashMap neightbor : groupMembers) {
                if (neightbor.getBoolean("canSendGift") == true) {
                    giftableNeighbors.add(neightbor);

                    // The tapped account is pre-selected only when
                    // appConstants.giftRecipientPreSelect is false.
                    if (neightbor.getInt("accountId") == accountId
                            && !GameContext.instance().appConstants.giftRecipientPreSelect) {
                        // this is the neightbor that the user tapped on, select
                        // him
                        // as the receiver of the gift
                        selectRecipient(neightbor.getString("profileId"));
                    }
                }
            }
        }
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public boolean shouldRequestFromNeighbors() {
        // Passed to the list header along with the item id.
        return false;
    }
}
