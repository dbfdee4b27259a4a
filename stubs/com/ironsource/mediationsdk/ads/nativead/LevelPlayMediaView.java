// Stand-in for the LevelPlay (IronSource) SDK native ads (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class LevelPlayMediaView extends FrameLayout {
    public LevelPlayMediaView(Context context) {
        super(context);
    }
}
