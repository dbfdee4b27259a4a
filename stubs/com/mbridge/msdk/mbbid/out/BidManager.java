// Stand-in for the Mintegral SDK's bid manager (com.mbridge.msdk.oversea), which is not rebuilt here:
// the buyer uid a server-side bid request carries; null before the SDK is initialized.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.system.MBridgeSDKImpl;

import java.util.UUID;

public class BidManager {
    private static String buyerUid;

    public static synchronized String getBuyerUid(Context context) {
        if (MBridgeSDKImpl.context() == null) {
            return null;
        }
        if (buyerUid == null) {
            buyerUid = UUID.randomUUID().toString();
        }
        return buyerUid;
    }
}
