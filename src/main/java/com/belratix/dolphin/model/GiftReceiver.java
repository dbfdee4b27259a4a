/*
 * Applies the player's choice on a received gift, looked up by id in the "receivedGifts" array of
 * the game context's news. Accepting stores the item on the board, marks it accepted, may drop it
 * from the list, and queues an AcceptGift change event stamped with server time; ignoring removes
 * the entry and queues an IgnoreGift event. Both stop at the first matching gift and leave
 * already-accepted gifts untouched.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;

import java.util.List;

public class GiftReceiver {

    private static GiftReceiver handler;


    private GiftReceiver() {
    }

    /**
     * Lazily created single shared instance.
     */
    public static GiftReceiver instance() {
        if (handler == null) handler = new GiftReceiver();
        return handler;
    }

    public void acceptGift(String giftId) {

        //find gift
        if (GameContext.instance().news != null) {
            List receivedGifts = GameContext.instance().news.getArray("receivedGifts");
            if (receivedGifts != null) {
                int receivedGiftsCnt = receivedGifts.size();

                for (int i = 0; i < receivedGiftsCnt; i++) {
                    ReceivedGiftItem item = (ReceivedGiftItem) receivedGifts.get(i);

                    // Ids are compared by text, so an equal id from another source matches.
                    if (item != null && (item.giftId == giftId || (item.giftId != null && item.giftId.equals(giftId)))) {

                        // An already accepted gift is left as it is, and the search still stops at
                        // it.
                        if (item.hasAcceptedGift == false) {

                            // Marked as accepted only after the store succeeds, so a failed store
                            // can be retried.


                            String senderName = item.senderName == null ? "" : item.senderName;
                            boolean stored = BoardManager.instance().storeItem(item.itemId, item.itemQuantity, senderName);

                            // On a failed store the method returns before marking or queuing
                            // anything, so the gift stays in the list.
                            if (!stored)
                                return;

                            item.hasAcceptedGift = true;

                            // Delete gift from the list if there can be no future gifts from the
                            // same person.
                            if (!GiftSender.instance().isPotentialGiftRecipient(item.senderAccountId)) {
                                // Removing by index is fine here because the loop breaks right
                                // after, so no later index shifts under it.
                                receivedGifts.remove(i);
                            }

                            ChangeEvent.AcceptGift changeEvent = new ChangeEvent.AcceptGift();
                            changeEvent.time = GameContext.instance().now();
                            changeEvent.giftId = giftId;

                            // The event is queued whether or not the gift was removed, so every
                            // acceptance is reported.
                            GameContext.instance().addChangeEvent(changeEvent);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void ignoreGift(String giftId) {
        //find gift
        if (GameContext.instance().news != null) {
            List receivedGifts = GameContext.instance().news.getArray("receivedGifts");
            if (receivedGifts != null) {
                int receivedGiftsCnt = receivedGifts.size();

                for (int i = 0; i < receivedGiftsCnt; i++) {
                    ReceivedGiftItem item = (ReceivedGiftItem) receivedGifts.get(i);

                    // Matches by text as in acceptGift.
                    if (item != null && (item.giftId == giftId || (item.giftId != null && item.giftId.equals(giftId)))) {
                        if (item.hasAcceptedGift == false) {
                            // Unlike accepting, ignoring always removes the entry, whoever the
                            // sender is.
                            receivedGifts.remove(i);

                            ChangeEvent.IgnoreGift changeEvent = new ChangeEvent.IgnoreGift();
                            changeEvent.time = GameContext.instance().now();
                            changeEvent.giftId = giftId;

                            GameContext.instance().addChangeEvent(changeEvent);
                        }
                        break;
                    }
                }
            }
        }
    }
}
