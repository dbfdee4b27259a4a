package com.draratix.android.sdk.utility;

import com.c.a.a.x;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public interface OfferHolder {

    void reset();

    // Deprecated listener type. It keeps the base listener's callbacks and adds only an integer
    // error code for failed requests.
    @Deprecated
    interface OnOffersAvailableResponseReceivedListener extends OnOffersAvailableBaseListener {
        /**
         * @param errorCode int that represents the error code for the request
         */
        void onError(int errorCode);
    }


    /**
     * <p>Registers the listener.</p>
     *
     * @param listenerToTrack (OnOffersAvailableBaseImpl) - a base listener that is used by the SDK.
     */
    void registerForOffers(OnOffersAvailableBaseImpl listenerToTrack);

    // Counterpart to registerForOffers. It takes the same listener type, so callers pass the
    // instance they registered.
    void unregisterForOffers(OnOffersAvailableBaseImpl listenerToTrack);

    /**
     * Requests offers for the given placement, user, custom data and rewards.
     *
     * @param placementName (String) - name of the placement
     * @param userId (String) - ID of the user
     * @param customData (String) customData of the user
     * @param listenerToTrack (OnOffersAvailableBaseImpl) - a listener to get results
     * @param rewards (List of DraraTixReward) - list of all rewards for request
     */
    void requestOffers(String placementName, String userId, String customData, OnOffersAvailableBaseImpl listenerToTrack, List<DraraTixReward> rewards);


    /**
     * Requests offers for the given placement.
     *
     * @param placementName (String) - name of the placement
     */
    void requestOffers(String placementName);

    /**
     * Requests offers for the given placement, user and custom data.
     *
     * @param placementName (String) - name of the placement
     * @param userId (String) - ID of the user
     * @param customData (String) customData of the user
     */
    void requestOffers(String placementName, String userId, String customData);

    /**
     * Requests offers for the given placement.
     *
     * @param offersAvailableListener a listener to get results
     * @param placementName (String) - name of the placement
     */
    void requestOffers(OnOffersAvailableBaseImpl offersAvailableListener, String placementName);

    /**
     * Requests offers for the given placement and rewards.
     *
     * @param offersAvailableListener a listener to get results
     * @param rewards list of all rewards
     * @param placementName (String) - name of the placement
     */
    void requestOffers(OnOffersAvailableBaseImpl offersAvailableListener, List<DraraTixReward> rewards, String placementName);

    // Callback for a completed offers request. It takes the parsed response together with a value
    // of type x. Both come in a single call, so an implementation receives them as one result.
    void onSuccess(OffersAvailableResponse offersAvailableResponse, x responseBuilder);

    // Failure counterpart to onSuccess. The HTTP-style status code and the exception are passed
    // separately, so one may carry information the other does not.
    void onFailure(int statusCode, Exception error);

    /**
     * @return the latest requested offers
     */
    OffersAvailableResponse getCurrentOffers();

    // Builds the impression string for the given offer rather than for the current offers as a
    // whole.
    String getOfferImpressionString(Offer currentOffer);

    /**
     * Offer has been shown
     */
    void offerHasBeenShown();


    List<DraraTixReward> getCurrentRewards();
    // Associates an event name with an offer by its ID. Both are plain strings.
    void addToRequiredInformation(String offerId, String eventName);
}
