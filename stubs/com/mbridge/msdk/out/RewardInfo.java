// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here.
package com.mbridge.msdk.out;

/**
 * The SDK's class also offers getRewardName and getRewardAmount.
 */
public class RewardInfo {
    private final boolean completeView;
    private final String rewardName;
    private final String rewardAmount;

    public RewardInfo(boolean completeView, String rewardName, String rewardAmount) {
        this.completeView = completeView;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    @Override
    public String toString() {
        return "RewardInfo{completeView=" + completeView + ", rewardName='" + rewardName + "', rewardAmount='" + rewardAmount + "'}";
    }
}
