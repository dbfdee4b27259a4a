/*
 * Shows one news icon at a time from a queue of PromotionAdNewsIcon taken from the game context's
 * "newsIcon" dictionary. refresh keeps the current ad if there is one. Otherwise it refills an
 * empty queue from the dictionary's "ads" array, removing that array so it is loaded only once. It
 * then pops the first ad and shows its image, or hides the button and image when none is left. A
 * tap opens a PromotionAdDialogView for the current ad, clears it and refreshes to show the next
 * queued ad.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdNewsIcon;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.promotion.R;

import java.util.List;

public class PromotionNewsIconView extends FrameLayout implements Refreshable {
    /**
     * Ads taken from the context but not yet shown; each is removed from the front when it is
     * displayed.
     */
    protected List<PromotionAdNewsIcon> ads;
    /**
     * The ad currently on screen; while it is non-null, refresh leaves the icon unchanged.
     */
    protected PromotionAdNewsIcon ad;
    protected Button promotionNotificationButton;
    protected Button promotionButton;
    
    protected S8ImageView promotionImageView;
    
    public PromotionNewsIconView(Context context)
    {
        super(context);
        init();
    }

    public PromotionNewsIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_news_icon_view, this, true);
        promotionButton = (Button)findViewById(R.id.promotion_button);
        promotionImageView = (S8ImageView)findViewById(R.id.promotion_image_view);
        promotionNotificationButton = (Button)findViewById(R.id.promotion_notification_button);
        if(promotionButton != null) {
            promotionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promotionButtonTapped(v);
                }
            });
        }        
    }
    
    /**
     * True only when an ad is loaded and reports itself ready; refresh itself does not check
     * isReady.
     */
    public boolean isIconShown() {
        return (ad != null) && (ad.isReady());
    }
    
    /**
     * Clearing ad before the final refresh lets refresh pop the next queued ad instead of
     * returning early.
     */
    public void promotionButtonTapped(View v) {
        PromotionAdDialogView adDialog = new PromotionAdDialogView(getContext(), ad.dialogAd);
        adDialog.show();
        adDialog.refresh();
        
        ad = null;
        
        RootGameContext gcontext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        StormHashMap ads = gcontext.ads;
        if (ads != null) {
            StormHashMap newsIcon = ads.getDictionary("newsIcon");
            if (newsIcon != null) {
                newsIcon.remove("ads");
            }
        }
        
        refresh();

    }

    public void refresh() {
        
        if (ad != null)
        {
            return;
        }
        
        
        if ((ads == null) || (ads.size() == 0))
        {
            RootGameContext gcontext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
            // This local ads hides the field: it is the context's whole ad dictionary, while
            // this.ads is the queue.
            StormHashMap ads = gcontext.ads;
            if (ads != null) {
                StormHashMap newsIcon = ads.getDictionary("newsIcon");
                if (newsIcon != null) {
                    this.ads = (List<PromotionAdNewsIcon>) newsIcon.getArray("ads");
                    // Removed after the copy so the same array is not loaded into the queue again
                    // on a later refresh.
                    newsIcon.remove("ads");
                }
            }
        }
        
        if ((ads != null) && (ads.size() > 0))
        {
            ad = ads.get(0);
            ads.remove(0);
            promotionImageView.setImageUrl(ad.imageUrl);
            promotionButton.setVisibility(View.VISIBLE);
            promotionImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            promotionButton.setVisibility(View.INVISIBLE);
            promotionImageView.setVisibility(View.INVISIBLE);
        }
        
        // This view keeps its badge hidden on every refresh.
        promotionNotificationButton.setVisibility(View.INVISIBLE);
    }
    
}
