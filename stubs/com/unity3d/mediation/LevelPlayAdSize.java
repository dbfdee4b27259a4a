// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation;

import android.content.Context;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50, false);
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize(728, 90, false);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250, false);

    private final int width;
    private final int height;
    private final boolean adaptive;

    private LevelPlayAdSize(int width, int height, boolean adaptive) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
    }

    /** An adaptive banner as wide as the screen: 50dp high, 90dp from 720dp of width. */
    public static LevelPlayAdSize createAdaptiveAdSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels / density);
        return createAdaptiveAdSize(context, widthDp);
    }

    public static LevelPlayAdSize createAdaptiveAdSize(Context context, int width) {
        return new LevelPlayAdSize(width, width >= 720 ? 90 : 50, true);
    }

    public int getHeight() {
        return height;
    }
}
