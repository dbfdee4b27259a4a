/*
 * Shows one ensemble as a list row: its four item slots, the reward it pays, and a mastery bar
 * with the current level. It also lets the player redeem the ensemble. setup stores the ensemble
 * and calls refresh, which redraws the reward and item views and then calls refreshMasteryView;
 * every other method reads the ensemble field, so setup must come first. Redeeming checks the
 * stored items against the required quantities, consumes them, grants the rewards, adds a mastery
 * point and redraws the row before showing the dialogs.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserEnsembleMastery;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.HashMap;

public class EnsembleRowView extends RelativeLayout {
    /**
     * Set by setup and null until then; refresh, redeemEnsemble and earnMasteryReward all
     * dereference it.
     */
    protected Ensemble ensemble;
    protected EnsembleItemView item1View;
    protected EnsembleItemView item2View;
    protected EnsembleItemView item3View;
    protected EnsembleItemView item4View;
    protected View masteryView;
    protected View masteryBarBackgr;
    protected View masteryBarForegr;
    protected TextView masteryLevelLabel;
    protected TextView currencyLabel;
    protected ImageView currencyImageView;
    protected TextView experienceLabel;
    protected ImageView experienceImageView;
    protected S8ImageView itemImageView;
    protected TextView ensembleNameLabel;
    protected S8ImageButton redeemButton;
    
    protected ImageView level1MasteryImageView;
    protected ImageView level2MasteryImageView;
    protected ImageView level3MasteryImageView;
    protected ImageView level4MasteryImageView;

    public EnsembleRowView(Context context) {
        super(context);
        initView();
    }

    /**
     * Adds one mastery point through UserInfo. A dialog is shown only when a mastery record comes
     * back, and nothing is shown for null.
     */
    public void earnMasteryReward()
    {
        UserInfo userInfo = GameContext.instance().userInfo;

        EnsembleMastery mastery = userInfo.gainMasteryForEnsemble(ensemble, 1);
        if(mastery != null){
            ViewUtil.showOverlay(EnsembleMasteryDialogView.view(this.getContext(), mastery));
        }
    }

    public void hideEnsembleMastery(boolean hide){
        // INVISIBLE rather than GONE keeps the row's layout space, so neighbouring views don't
        // shift.
        int visiblity = hide ? View.INVISIBLE : View.VISIBLE;
        masteryView.setVisibility(visiblity);
    }

    /**
     * Toggles the redeem button together with every reward view, including the item image, without
     * looking at which reward the ensemble pays.
     */
    public void hideRedeemButton(boolean hide){
        int visiblity = hide ? View.INVISIBLE : View.VISIBLE;
        redeemButton.setVisibility(visiblity);
        currencyLabel.setVisibility(visiblity);
        currencyImageView.setVisibility(visiblity);
        experienceLabel.setVisibility(visiblity);
        experienceImageView.setVisibility(visiblity);
        itemImageView.setVisibility(visiblity);
    }

    protected void initView(){
        // Ids come partly from ResourceHelper by name and partly from R.id, and every view looked
        // up here is used later without null checks.
        S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("ensemble_row_view"), this, true);
        item1View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_1"));
        item2View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_2"));
        item3View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_3"));
        item4View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_4"));

        masteryView = findViewById(R.id.mastery_view);
        masteryBarBackgr = findViewById(R.id.mastery_bar_backgr);
        masteryBarForegr = findViewById(R.id.mastery_bar_foregr);
        masteryLevelLabel = (TextView)findViewById(R.id.mastery_level_label);

        currencyLabel = (TextView)findViewById(R.id.currency_label);
        currencyImageView = (ImageView)findViewById(ResourceHelper.getId("currency_image_view"));
        experienceLabel = (TextView)findViewById(R.id.experience_label);
        experienceImageView = (ImageView)findViewById(R.id.experience_image_view);
        itemImageView = (S8ImageView)findViewById(R.id.item_image_view);

        redeemButton = (S8ImageButton)findViewById(ResourceHelper.getId("dialog_button_redeem"));
        redeemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemEnsemble();
            }
        });

        ensembleNameLabel = (TextView)findViewById(R.id.ensemble_name_label);
    }

    public void playTapSound(){
        AppBase.instance().playTapSound();
    }

    public void redeemEnsemble(){
        // Stored items are keyed by the item id as a string. ensemble.items and
        // ensemble.quantities are parallel lists read at the same index.
        HashMap<String, UserItem> usableItems = GameContext.instance().storedItems();
        boolean completed = true;

        for(int i=0; i< ensemble.items.size(); i++) {
            int itemId = Integer.parseInt(ensemble.items.get(i).toString());
            UserItem userItem = usableItems.get(Integer.toString(itemId));

            // The first missing or short item ends the check. For example, needing 3 and holding 2
            // fails the whole redemption before anything is consumed.
            if(userItem == null || userItem.count < ((Integer) ensemble.quantities.get(i)).intValue()){
                completed = false;
                break;
            }
        }

        if(!completed){
            StormHashMap params = new StormHashMap();
            params.put("headerImage", "header_failure.png");
            params.put("description", "You have not completed " + ensemble.name + "!");
            ViewUtil.showOverlay(MessageDialogView.getView(getContext(), params));
            return;
        }else{
            // Both passes read ids the same way, so every entry fetched here passed the check
            // above and is non-null.
            for(int i=0; i<ensemble.items.size(); i++){
                int itemId = Integer.parseInt(ensemble.items.get(i).toString());
                UserItem item = GameContext.instance().storedItems().get(Integer.toString(itemId));

                // An exact match removes the entry so no zero-count item remains. Otherwise the
                // quantity is subtracted, so holding 5 and needing 3 leaves 2.
                if(item.count == ((Integer) ensemble.quantities.get(i)).intValue()){
                    GameContext.instance().storedItems().remove(Integer.toString(itemId));
                }else{
                    item.count -= ((Integer) ensemble.quantities.get(i)).intValue();
                }
            }

            // Records the redemption as a change event, with the current game time and the
            // ensemble id, alongside the local state changes.
            ChangeEvent.RedeemEnsemble event = new ChangeEvent.RedeemEnsemble();
            event.time = GameContext.instance().now();
            event.ensembleId = ensemble.id;
            GameContext.instance().addChangeEvent(event);

            UserInfo userInfo = GameContext.instance().userInfo;

            // Cash, favor points and experience are added without checks, so a zero reward adds
            // nothing. Experience goes through setExperience rather than direct assignment.
            userInfo.cash += ensemble.rewardCash;
            userInfo.favorAmount += ensemble.rewardFp;

            userInfo.setExperience(userInfo.experience + ensemble.rewardExperience);
            
            BoardManager.instance().storeItem(ensemble.rewardItemId);

            // Mastery is gained before refresh, so the bar and level label redrawn below already
            // include this redemption.
            this.earnMasteryReward();

            this.refresh();
            SoundEffect.play("redeem_treasure");

            ViewUtil.showOverlay(RedeemEnsembleDialogView.view(getContext(), ensemble));

        }
    }

    public void refresh()
    {
        ensembleNameLabel.setText(ensemble.name);

        // A positive rewardItemId shows only the item image and hides currency and experience. Its
        // ItemBase must load, because imagePath is read without a null check.
        if(ensemble.rewardItemId > 0){
            itemImageView.setVisibility(VISIBLE);
            currencyLabel.setVisibility(INVISIBLE);
            currencyImageView.setVisibility(INVISIBLE);
            experienceLabel.setVisibility(INVISIBLE);
            experienceImageView.setVisibility(INVISIBLE);
            final ItemBase itemBase = ItemBase.loadById(ensemble.rewardItemId);
            itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath));

        }else{
            itemImageView.setVisibility(INVISIBLE);
            // Otherwise favor points win over cash for the single currency slot, and experience
            // has its own slot. A reward of 0 hides the matching views.
            if(ensemble.rewardFp > 0){
                currencyLabel.setVisibility(VISIBLE);
                currencyImageView.setVisibility(VISIBLE);
                currencyLabel.setText(StringUtil.stringWithAmount(ensemble.rewardFp));
                S8Bitmap.setImageResource(currencyImageView, ImageUtil.getResourceIdByName("gem_small.png"));
            }else if(ensemble.rewardCash > 0){
                currencyLabel.setVisibility(VISIBLE);
                currencyImageView.setVisibility(VISIBLE);
                currencyLabel.setText(StringUtil.stringWithAmount(ensemble.rewardCash));
                S8Bitmap.setImageResource(currencyImageView, ImageUtil.getResourceIdByName("coins_small.png"));
            }else{
                currencyLabel.setVisibility(INVISIBLE);
                currencyImageView.setVisibility(INVISIBLE);
            }

            if(ensemble.rewardExperience > 0){
                experienceLabel.setVisibility(VISIBLE);
                experienceImageView.setVisibility(VISIBLE);
                experienceLabel.setText(StringUtil.stringWithAmount(ensemble.rewardExperience));
                S8Bitmap.setImageResource(experienceImageView, ImageUtil.getResourceIdByName("exp_small.png"));
            }else{
                experienceLabel.setVisibility(INVISIBLE);
                experienceImageView.setVisibility(INVISIBLE);
            }
        }

        ArrayList<EnsembleItemView> itemViews = new ArrayList<EnsembleItemView>();
        itemViews.add(item1View);
        itemViews.add(item2View);
        itemViews.add(item3View);
        itemViews.add(item4View);

        int count = ensemble.items.size();

        ArrayList<Object> items = ensemble.items;

        // Walks all four slots: the first count slots get their items and the rest are hidden. An
        // ensemble with more than four items shows only the first four.
        for(int i=0, n=itemViews.size(); i<n; i++){
            EnsembleItemView view = itemViews.get(i);
            if(i < count){
                view.setVisibility(VISIBLE);
                int itemId = Integer.parseInt(items.get(i).toString());
                ItemBase itemBase = ItemBase.loadById(itemId);

                view.setup(itemBase);

            }else{
                view.setVisibility(INVISIBLE);
            }
        }

        refreshMasteryView();
    }

    public void refreshMasteryView()
    {
        String key = Integer.toString(ensemble.id);
        ArrayList<EnsembleMastery> masteries = ensemble.masteries;
        // An ensemble without masteries hides the whole mastery area.
        if(masteries != null && masteries.size() > 0) {
            masteryView.setVisibility(View.VISIBLE);

            // The bar starts at a tenth of full width. That width is kept when the user has no
            // record for this ensemble or no mastery exists at their level.
            float ratio = 0.1f;
            UserEnsembleMastery userEnsembleMastery = null;
            if(GameContext.instance().userEnsembleMastery != null) {
                userEnsembleMastery = GameContext.instance().userEnsembleMastery.get(key);
            }
            
            if (userEnsembleMastery != null) {
                int masteryLevel = userEnsembleMastery.masteryLevel;
                
                // A level above the top mastery's level means all ranks are done, and the bar is
                // full.
                if(masteryLevel > ensemble.getMasteryAtMaxLevel().masteryLevel){
                    ratio = 1.0f;
                }else{
                    EnsembleMastery ensembleMastery = ensemble.getMasteryAtLevel(masteryLevel);
                    
                    if(ensembleMastery != null){
                        // Progress is capped at the threshold, and the threshold is floored at 1
                        // to avoid dividing by zero. The fraction fills the remaining nine tenths,
                        // so progress 30 of 60 gives 0.5 and a ratio of 0.1 + 0.45 = 0.55.
                        float percent = Math.min(((float)(userEnsembleMastery.masteryProgress))/Math.max(ensembleMastery.masteryThreshold, 1), 1);
                        ratio = (float)(
                                (0.1f) + 
                                (percent) * 9.0 / 10.0
                        );
                    }
                }
            }
            
            RelativeLayout.LayoutParams foregrParam = (LayoutParams) masteryBarForegr.getLayoutParams();
            RelativeLayout.LayoutParams backgrParam = (LayoutParams) masteryBarBackgr.getLayoutParams();
            // Scales the background's layout width, which must be a fixed pixel value, since
            // MATCH_PARENT and WRAP_CONTENT are negative and would give a negative width. With a
            // 200-pixel background and a ratio of 0.55, the foreground becomes 110 pixels.
            foregrParam.width = (int)((float)(backgrParam.width) * ratio);
            masteryBarForegr.setLayoutParams(foregrParam);

            // Users with no record show level 0.
            if(userEnsembleMastery == null){
                masteryLevelLabel.setText(Integer.toString(0));
            }else{
                masteryLevelLabel.setText(Integer.toString(userEnsembleMastery.masteryLevel));
            }
        }else{
            masteryView.setVisibility(View.INVISIBLE);
        }
    }

    public void setup(Ensemble ensemble)
    {
        // The list adapter reuses rows, so each call redraws the whole row from the new ensemble.
        this.ensemble = ensemble;
        refresh();
    }
}
