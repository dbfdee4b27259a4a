/*
 * Narrows the gift recipient screen to the neighbors listed in the login's daily gift suggestion,
 * and pre-selects each of them. It sends through the suggested-gifts API call instead of the
 * regular one, and the back action returns to the suggestion screen. The parent class still
 * provides the recipient list, the selection map, the adapter and the send-response handling.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DailyGiftSuggestionRecipientActivity extends GiftRecipientActivity {

    @Override
    protected void goBack() {
        Intent i = CallCenter.getActivityIntent(this,
                "DailyGiftSuggestionActivity");
        transitToActivity(i, R.anim.flip_show, R.anim.flip_hide,
                AppBase.menuFlipOverSound);
    }

    @Override
    protected void performSend() {
        StormApi api = StormApi.instance();
        // Sends the profile ids (the selection map's keys). The response goes to the shared
        // handler, which updates the sent count, shows the server dialog and closes the screen.
        api.sendSuggestedGifts(itemId, allSelectedRecipientProfileIds.keySet(),
                new StormApiRequestDelegate() {
                    @Override
                    public void apiCalledWithResult(StormHashMap result) {
                        didReceiveSendGiftsResponse(result);
                    }
                });
    }

    @Override
    protected void setPotentialRecipients() {
        // The parent first builds the full list of neighbors who can receive a gift, and it may
        // pre-select the tapped account. The filter below runs over that list.
        super.setPotentialRecipients();

        Set<Object> dailyGiftSugestionAccountIds = new HashSet<Object>(
                GameContext.instance().loginInfo.dailyGiftSuggestion.getArray("dailyGiftSuggestionAccountIds"));

        List<Object> filteredGiftableNeighbors = new ArrayList<Object>();
        for (Object object : giftableNeighbors) {
            StormHashMap neightbor = (StormHashMap) object;

            // A neighbor stays only if its accountId is in the suggestion set, and each neighbor
            // that stays is selected right away.
            if (dailyGiftSugestionAccountIds.contains(neightbor.getInt("accountId"))) {
                filteredGiftableNeighbors.add(object);
                selectRecipient(neightbor.getString("profileId"));
            }
        }

        // The field is replaced rather than edited. The adapter reads this field on every call, so
        // its row count follows the filtered list.
        giftableNeighbors = filteredGiftableNeighbors;
    }
}
