/*
 * Lets the player pick neighbors from GameContext's group members and send them a request for the
 * item itemId through StormApi. It reuses GiftRecipientActivity's selection flow. onBackPageName
 * decides both where back goes and whether the back button shows.
 */
package com.belratix.dolphin.activity;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class PartRequestActivity extends GiftRecipientActivity {

    public String onBackPageName = "GameActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.part_request_activity;
    }

    @Override
    protected void goBack() {
        transitToActivity(CallCenter.getActivityIntent(this, onBackPageName), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    @Override
    public int labelImageId() {
        return R.drawable.label_request_from_neighbors;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The back button is hidden when back leads to GameActivity, which is the default, and
        // shown for any other page.
        if (onBackPageName.equals("GameActivity")) {
            hideBackButton();
        } else {
            showBackButton();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the return page after each stop, so a later opening defaults to GameActivity
        // unless a caller sets it again.
        CallCenter.set("PartRequestActivity", "onBackPageName", "GameActivity");
    }

    @Override
    protected void performSend() {
        // Sends the keys of allSelectedRecipientProfileIds as the recipients, and passes the
        // response to the shared send-gifts handler.
        StormApi.instance().requestPart(itemId, allSelectedRecipientProfileIds.keySet(),
                new StormApiRequestDelegate() {

                    public void apiCalledWithResult(StormHashMap response) {
                        didReceiveSendGiftsResponse(response);
                    }
                });
    }

    @Override
    protected void setPotentialRecipients() {
        ArrayList<StormHashMap> neighbors = GameContext.instance().groupMembers;
        // Always builds a fresh list, which stays empty when groupMembers is null.
        giftableNeighbors = new ArrayList<Object>();
        if (neighbors != null) {
            giftableNeighbors.addAll(neighbors);
        }
    }

    @Override
    public boolean shouldRequestFromNeighbors() {
        return true;
    }
}
