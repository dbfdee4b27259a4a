// Stand-in for com.applovin.sdk.AppLovinSdkUtils of the AppLovin MAX SDK (com.applovin:applovin-sdk),
// which is not rebuilt here: its Size (width and height in dp).
package com.applovin.sdk;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
