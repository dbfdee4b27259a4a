// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

public class MBridgeSDKFactory {
    private static MBridgeSDKImpl sdk;

    public static synchronized MBridgeSDKImpl getMBridgeSDK() {
        if (sdk == null) {
            sdk = new MBridgeSDKImpl();
        }
        return sdk;
    }
}
