// Stand-in for com.google.android.gms.ads.rewarded.RewardItem of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
