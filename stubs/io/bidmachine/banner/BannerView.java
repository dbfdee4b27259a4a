// Stand-in for the BidMachine SDK's banner view (io.bidmachine:ads), which is not rebuilt here. No
// network is reached: load shows the banner its request won in the auction, making its impression.
// Callbacks come on the main thread after the call returns.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView setListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Nothing is drawn in this view, unlike the SDK's banner, which renders the creative.
     */
    public void load(BannerRequest request) {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (request.isDestroyed() || request.getAuctionResult() == null) {
                listener.onAdLoadFailed(this, new BMError(BMError.NO_CONTENT, "The request has no auction result"));
                return;
            }
            listener.onAdLoaded(this);
            listener.onAdImpression(this);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
