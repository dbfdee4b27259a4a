/*
 * Singleton that tracks the group members flagged canSendGift, rebuilding that list from
 * GameContext.groupMembers on each recipient check.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.List;

public class GiftSender {

    private static GiftSender handler;

    // This list contains, if not null, a list of the UI items representing neighbors that
    // can send gifts to this user.
    private List<StormHashMap> giftableNeighbors = null;

    private GiftSender() {
    }

    public static GiftSender instance() {
        if (handler == null) handler = new GiftSender();
        return handler;
    }

    public boolean isPotentialGiftRecipient(int accountId) {
        // The list is rebuilt on every check; if groupMembers is null it keeps the previous list,
        // which starts out null and then yields false.
        setPotentialRecipients(accountId);

        if (giftableNeighbors != null) {
            for (StormHashMap neighbor : giftableNeighbors) {
                final int giftRecipientId = neighbor.getInt("accountId");
                if (giftRecipientId == accountId) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setPotentialRecipients(int senderAccountId) {
        List<StormHashMap> groupMembersObject = GameContext.instance().groupMembers;

        if (groupMembersObject == null) return;

        // Only members whose canSendGift flag is true are kept, in their original order.
        giftableNeighbors = new ArrayList<StormHashMap>(groupMembersObject.size());
        for (StormHashMap neighbor : groupMembersObject) {
            boolean canSendGift = neighbor.getBoolean("canSendGift");

            if (canSendGift) {
                // The member matching senderAccountId is inserted at the front: matching ids [5,
                // 9] with sender 9 give [9, 5].
                int index = (senderAccountId == neighbor.getInt("accountId")) ? 0 : giftableNeighbors.size();
                giftableNeighbors.add(index, neighbor);
            }
        }
    }

}
