/*
 * Shows a promotion button whose visibility and notification badge follow the "menu" dictionary of
 * the game context's ad data, and opens a PromotionMenuView overlay when it is tapped. On
 * construction, init inflates the layout and, if the button exists, setupButton registers a
 * game-loop timer that starts animate at frame 0. animate swaps image URLs from "animationFrames"
 * and schedules itself for the next frame until the list runs out, then restores a built-in
 * drawable. showPromotionButton decides visibility and the badge count, and stores that decision
 * so refresh can apply it again. A tap disables this view and opens the menu; only closing the
 * menu through showPromotionMenu with shouldShow false re-enables it, so the enabled flag keeps a
 * second menu from opening.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.promotion.R;

import java.util.List;

public class PromotionButtonView extends FrameLayout implements Refreshable {
    
    /**
     * Names given to the game-loop timers: one for the delayed start of the animation, one for
     * each frame step.
     */
    private static final String timerNameForStarting = "PromotionButtonView.setupButton()";
    private static final String timerNameForRepeating = "PromotionButtonView.animate()";
    
    /**
     * Sum of notificationBubble over the launchable ads, recomputed only when a different ad list
     * object arrives; it is kept between calls so the badge still shows when the list is
     * unchanged.
     */
    protected int notificationCount;
    
    /**
     * Created on the first open in showPromotionMenu and set back to null when the menu closes, so
     * a later open builds a fresh menu.
     */
    protected PromotionMenuView promotionMenuView;

    protected Button promotionButton;
    protected Button promotionNotificationButton;
    
    public S8ImageView promotionImageView;
    
    // cached ads from last refresh
    private List<PromotionAdMenuItem> cachedApps;
    
    
    /**
     * The last visibility decision of showPromotionButton, taken after the ad-list checks; refresh
     * passes it back in.
     */
    protected boolean wasStorm8ButtonShown;

    public PromotionButtonView(Context context)
    {
        super(context);
        init();
    }

    public PromotionButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Reads animationRepeatDelay from the menu dictionary and, only if it is positive, registers a
     * timer that calls animate(0), passing the same delay for both numeric timer arguments. If the
     * ad data cannot be read, the exception is swallowed and the button is simply not animated.
     */
    private void setupButton() {
        try {
            StormHashMap menuInfo = RootGameContext.instance().ads.getDictionary("menu");
            int repeatDelay = menuInfo.getInt("animationRepeatDelay");
            if (repeatDelay > 0) {
                RootGameController controller = GameController.instance();
             
                Runnable endParticleAction = new Runnable() {
                    @Override
                    public void run() {
                        animate(0);
                    }
                };

                GameLoopTimerSelector timerSelector = GameLoopTimerSelector.timerSelector(timerNameForStarting, 
                        endParticleAction, repeatDelay, repeatDelay, true);
                controller.addGameLoopTimerSelector(timerSelector);
            }
        }
        catch(Exception e) {
        }
        
        
    }
    
    /**
     * Shows frame nextFrame of "animationFrames" and, when nextFrameInterval is positive,
     * schedules animate(nextFrame + 1) on a game-loop timer. Example: with three frames, calls 0,
     * 1 and 2 set image URLs, and call 3 restores the crosspromo drawable and stops. Runs only
     * when IS_HIGH_END_DEVICE is true; any exception silently ends the sequence.
     */
    public void animate(final int nextFrame) {        
                
        if(ConfigManager.instance().boolValue("IS_HIGH_END_DEVICE")) {
            try
            {
                StormHashMap menuUnlock = RootGameContext.instance().ads.getDictionary("menu");        
                
                String url = null;
                List<?> frames = menuUnlock.getArray("animationFrames");
                // Past the last frame: restore the built-in drawable and schedule nothing more,
                // which ends the chain.
                if(nextFrame < frames.size())
                    url = (String) frames.get(nextFrame);
                else {
                    promotionImageView.setImageResource(R.drawable.crosspromo_storm8_button);
                    return;
                }
                
                
                promotionImageView.setImageUrl(url);
                
                // A zero or negative interval stops after this frame and leaves its image on
                // screen.
                float interval = menuUnlock.getFloat("nextFrameInterval");
                if (interval > 0)
                {
                    RootGameController controller = GameController.instance();
                 
                    Runnable endParticleAction = new Runnable() {
                        @Override
                        public void run() {
                            animate(nextFrame+1);
                        }
                    };
    
                    GameLoopTimerSelector timerSelector = GameLoopTimerSelector.timerSelector(timerNameForRepeating, 
                            endParticleAction, interval, 0, true); 
                    controller.addGameLoopTimerSelector(timerSelector);
                }
            }
            catch(Exception e){
            }
        }
    }
    
    /**
     * Inflates the layout with this view as root, so the findViewById calls search its children;
     * the click handler and the animation timer are set up only if the layout has a
     * promotion_button.
     */
    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_button_view, this, true);
        promotionNotificationButton = (Button)findViewById(R.id.promotion_notification_button);
        promotionImageView = (S8ImageView)findViewById(R.id.promotion_image_view);
        
        promotionButton = (Button)findViewById(R.id.promotion_button);
        if(promotionButton != null) {
            promotionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promotionButtonTapped(v);
                }
            });
            
            setupButton();
        }        
    }
    
    
    /**
     * Clears the enabled flag before opening, so repeated taps while the menu is up do nothing
     * until showPromotionMenu(false, ...) sets it again.
     */
    public synchronized void promotionButtonTapped(View source) {
        if (isEnabled())
        {
            setEnabled(false);
            showPromotionMenu(true, true);
        }
    }
    
    @Override
    public void refresh() {
        showPromotionButton(wasStorm8ButtonShown);
    }

    /**
     * Forces shouldShow to false when the menu's "ads" list is empty or reading it throws (for
     * example when the context, the dictionary or the list is missing). It then applies the result
     * to this view, the badge and any open menu.
     */
    public void showPromotionButton(boolean shouldShow) {
        List<PromotionAdMenuItem> ads = null;
        
        try {
            ConfigManager cm = ConfigManager.instance();
            RootGameContext gcontext = (RootGameContext) cm.getValue("GameContext");
            StormHashMap menuInfo = gcontext.ads.getDictionary("menu");
            List<PromotionAdMenuItem> array = (List<PromotionAdMenuItem>) menuInfo.get("ads");
            if (array.size() == 0)
            {
                shouldShow = false;
            }
            ads = array;

        }
        catch(Exception e) {
            shouldShow = false;
        }

        wasStorm8ButtonShown = shouldShow;

        boolean showNotificationButton = false;
        
        // only show button if ad array exists and it has at least one item
        if (shouldShow) {
            
            // Compares references, not contents. Example: launchable ads with bubbles 2 and 3,
            // plus a non-launchable ad with 5, give a count of 5.
            if (cachedApps != ads)
            {
            
                cachedApps = ads;
                int notificationCount = 0;
                if(ads != null) {
                    for(PromotionAdMenuItem item : ads) {
                        if(item.launchable())
                            notificationCount += item.notificationBubble;
                    }
                }
            
                this.notificationCount = notificationCount;
            
            
                // Badge text is rewritten only for a positive count; a zero count leaves the old
                // text, but the badge is hidden further down.
                if (notificationCount > 0) {
                    
                    if(this.promotionNotificationButton != null)
                        this.promotionNotificationButton.setText(String.valueOf(notificationCount));
                }
            }
            
            if (this.notificationCount > 0) {
                showNotificationButton = true;
            }

        }
        
        // The badge stays visible only when the button is shown and the stored count is positive.
        if(promotionNotificationButton != null)
            promotionNotificationButton.setVisibility(showNotificationButton ? View.VISIBLE : View.INVISIBLE);
        
        setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        if(promotionMenuView != null)
            promotionMenuView.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Opening and animating happen only while the current activity is a GameActivity. With
     * shouldShow true, the menu is created if needed, reloaded and shown as an overlay, then
     * slides down. With shouldShow false and animation applied, the end of the slide-out hides the
     * overlay, re-enables this view and drops the menu on the UI thread. When not showing and no
     * animation is applied, the same is done at once, without unbinding drawables.
     */
    public void showPromotionMenu(boolean shouldShow, boolean animate) {
        if (shouldShow && ((AppBase.instance().currentActivity() instanceof GameActivity))) {
            if (promotionMenuView == null) {
                promotionMenuView = new PromotionMenuView(getContext(), this);
            }            
            promotionMenuView.refresh();
            ViewUtil.showOverlay(promotionMenuView);
        }
        
        if (animate && (AppBase.instance().currentActivity() instanceof GameActivity))
        {
            if (shouldShow)
            {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_slide_down);       
                animation.setAnimationListener(new Animation.AnimationListener() {     
                    public void onAnimationStart(Animation animation) { 
                    }
                    
                    public void onAnimationRepeat(Animation animation) { 
                    }
                    
                    public void onAnimationEnd(Animation animation) { 
                        // Re-enables the close button, which closeButtonPressed disables to ignore
                        // repeat taps.
                        promotionMenuView.closeButton.setEnabled(true);
                    }
                });
                promotionMenuView.setAnimation(animation);
            }
            else
            {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_slide_up_out);       
                animation.setAnimationListener(new Animation.AnimationListener() {     
                    public void onAnimationStart(Animation animation) { 
                    }
                    
                    public void onAnimationRepeat(Animation animation) { 
                    }
                    
                    public void onAnimationEnd(Animation animation) { 
                        RootAppBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the immediate close path may already have
                                // cleared promotionMenuView before this posted runnable runs.
                                if (promotionMenuView != null)
                                {
                                    ViewUtil.hideOverlay(promotionMenuView);
                                    setEnabled(true);
                                    S8ActivityBase.unbindDrawables(promotionMenuView);
                                    promotionMenuView = null;
                                    System.gc();
                                }
                            }                            
                        });
                    }
                });
                promotionMenuView.setAnimation(animation);
            }
        }
        else if (!shouldShow)
        {
            if (promotionMenuView != null)
            {
                setEnabled(true);
                ViewUtil.hideOverlay(promotionMenuView);
                promotionMenuView = null;
            }
        }
    }
}
