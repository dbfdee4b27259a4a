/*
 * Shows a found collection item inside the set it belongs to, then slides the panel in and out
 * again. The constructor calls init, which inflates the layout, fills up to four slots from the
 * first ensemble that contains the item, and records which slot holds it. show adds the view to
 * the activity and runs the show animation on the content panel. When that ends,
 * showAnimationDidStop stores the item, refreshes every slot, blinks the found slot and starts the
 * hide animation, which ends by making the view invisible. showFrame, hideFrame and rewardPosition
 * all depend on originalFrame, which init saves only for collection items.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;

public class CollectionFoundDialogViewBase extends RelativeLayout{

    /**
     * Id passed to the constructor; showAnimationDidStop stores this item once the show animation
     * ends.
     */
    protected int itemId;
    protected CollectionItemView item1View;
    protected CollectionItemView item2View;
    protected CollectionItemView item3View;
    protected CollectionItemView item4View;
    protected TextView descriptionLabel;
    protected RelativeLayout contentView;
    /**
     * The content panel's layout params as init found them; showFrame and hideFrame build new
     * params from it instead of editing it.
     */
    protected RelativeLayout.LayoutParams originalFrame;
    protected Context context;
    /**
     * The slot whose item id matches itemId; it stays null when no ensemble contains the item, and
     * animateItemView and rewardPosition both need it set.
     */
    protected CollectionItemView itemView;

    public CollectionFoundDialogViewBase(Context context, int itemId){
        super(context);
        this.context = context;
        init(itemId);
    }

    public void animateItemView(){
        // Five passes of 400 ms (the first plus four repeats, alternating direction) fade the
        // found slot between full and 30% opacity for 2000 ms in total.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(400);
        animation.setRepeatCount(4);
        animation.setRepeatMode(Animation.REVERSE);
        itemView.itemButton.startAnimation(animation);
    }

    public int getLayout(){
        return ResourceHelper.getLayout("collection_found_dialog_view");
    }

    public void hide(){
        this.setVisibility(View.INVISIBLE);
    }

    public void hideAnimationDidStop(){
        this.hide();
    }

    /**
     * Places the panel just above the top edge (top margin is minus its height) and centres it
     * across the oriented screen width.
     */
    public RelativeLayout.LayoutParams hideFrame(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(originalFrame);
        params.topMargin = -1 * params.height;
        params.leftMargin = (ScreenMetrics.orientedWidth() - params.width)/2;
        return params;
    }

    protected void init(int itemId){

        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        inflater.inflate(this.getLayout(), this, true);

        this.descriptionLabel = (TextView)findViewById(R.id.name_label);

        this.item1View = (CollectionItemView)findViewById(ResourceHelper.getId("item_view_1"));
        this.item2View = (CollectionItemView)findViewById(ResourceHelper.getId("item_view_2"));
        this.item3View = (CollectionItemView)findViewById(ResourceHelper.getId("item_view_3"));
        this.item4View = (CollectionItemView)findViewById(ResourceHelper.getId("item_view_4"));

        this.contentView = (RelativeLayout)this.findViewById(R.id.content_view);

        this.itemId = itemId;
        Item item = ItemBase.loadById(itemId);
        // Non-collection items leave every slot as inflated, play no sound and leave originalFrame
        // unset.
        if(!item.isCollection()){
            return;
        }

        // Only the first ensemble that contains the item fills the slots, because of the break
        // below.
        for(Ensemble ensemble: GameContext.instance().ensembles){
            if(ensemble.containsItem(item.id)){
                ArrayList<CollectionItemView> itemViews = new ArrayList<CollectionItemView>();
                itemViews.add(this.item1View);
                itemViews.add(this.item2View);
                itemViews.add(this.item3View);
                itemViews.add(this.item4View);

                // With four slots, an ensemble of three items shows slots 0 to 2 and hides slot 3;
                // items past the fourth get no slot.
                int itemCount = ensemble.items.size();
                int totalCount = itemViews.size();
                for(int i = 0; i < totalCount; i++){
                    CollectionItemView anItemView = itemViews.get(i);
                    if(i < itemCount){
                        anItemView.setVisibility(View.VISIBLE);
                        // Each ensemble entry is turned into text and parsed as an int, so an
                        // entry that is not a decimal number throws NumberFormatException here.
                        int currentItemId = Integer.parseInt(ensemble.items.get(i).toString());
                        anItemView.setup(ItemBase.loadById(currentItemId));
                        if(itemId == currentItemId){
                            this.itemView = anItemView;
                        }
                    }else{
                        anItemView.setVisibility(View.INVISIBLE);
                    }
                }
                descriptionLabel.setText(ensemble.name);
                break;
            }
        }

        SoundEffect.play("found_treasure");

        //Save the center frame for later use.
        this.originalFrame = (RelativeLayout.LayoutParams)contentView.getLayoutParams();

    }

    /**
     * Adds half the slot's size to its margins, then the shown panel's margins, giving the slot
     * centre in screen terms. For example, slot margin 20 and width 60 with panel margin 90 give x
     * = 20 + 30 + 90 = 140.
     */
    public CGPoint rewardPosition(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = showFrame();

        return new CGPoint(
                params.leftMargin + params.width / 2 + contentParams.leftMargin,
                params.topMargin + params.height / 2 + contentParams.topMargin
        );
    }

    public void show(){
        Animation animation = AnimationUtils.loadAnimation(context, ResourceHelper.getAnim("show_collection_dialog"));

        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showAnimationDidStop();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        contentView.startAnimation(animation);
        ((Activity)context).addContentView(this, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    public void showAnimationDidStop(){
        // The item is stored before the slots refresh so their counts already include it.
        BoardManager.instance().storeItem(itemId);

        item1View.refreshState();
        item2View.refreshState();
        item3View.refreshState();
        item4View.refreshState();

        animateItemView();

        Animation animation = AnimationUtils.loadAnimation(context, ResourceHelper.getAnim("hide_collection_dialog"));
        animation.setZAdjustment(Animation.ZORDER_TOP);
        // The hide animation waits 2000 ms, the same length as the blink started just above.
        animation.setStartOffset(2000);
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // hideAnimationDidStop is posted to the UI thread rather than called
                        // straight from the listener.
                        RootAppBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAnimationDidStop();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        contentView.startAnimation(animation);
    }

    public RelativeLayout.LayoutParams showFrame(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(originalFrame);
        params.topMargin = 0; //Move to the top
        // Same centring as hideFrame: with an oriented width of 480 and a panel width of 300, the
        // left margin is (480 - 300) / 2 = 90.
        params.leftMargin = (ScreenMetrics.orientedWidth() - params.width)/2;

        return params;
    }
}
