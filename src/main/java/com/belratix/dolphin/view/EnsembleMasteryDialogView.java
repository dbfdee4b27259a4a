/*
 * Builds a modal dialog that announces a newly reached ensemble mastery rank. init inflates the
 * layout, binds its views and fills them from the mastery record and the ensemble it belongs to.
 * The reward shown is either an item image or currency plus experience, never both. The OK button
 * runs dismiss, which opens a second dialog when the mastery carries a reward item, so the
 * ensembleMastery field must be set before the dialog can close.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class EnsembleMasteryDialogView extends DialogView {
    public EnsembleMastery ensembleMastery;
    public TextView itemNameLabel;

    public TextView firstMessageLabel;
    public TextView secondMessageLabel;
    public TextView thirdMessageLabel;
    public TextView rewardItemLabel;

    public View coinsView;
    public ImageView coinsImageView;
    public TextView coinsLabel;

    public View gemsView;
    public ImageView gemsImageView;
    public TextView gemsLabel;

    public View experienceView;
    public ImageView experienceImageView;
    public TextView experienceLabel;
    
    public S8ImageView itemImageView;
    public S8ImageView ensembleImageView;
    public ImageView rankImageView;

    public S8ImageView item1ImageView;
    public S8ImageView item2ImageView;
    public S8ImageView item3ImageView;
    public S8ImageView item4ImageView;

    public ImageView level1MasteryImageView;
    public ImageView level2MasteryImageView;
    public ImageView level3MasteryImageView;
    public ImageView level4MasteryImageView;
    
    public ImageButton okButton;
    
    public EnsembleMasteryDialogView(Context context, EnsembleMastery ensembleMastery) {
        super(context);
        init(ensembleMastery);
    }

    /**
     * Static factory used by EnsembleRowView; it does the same as calling the constructor.
     */
    public static EnsembleMasteryDialogView view(Context context, EnsembleMastery ensembleMastery){
        EnsembleMasteryDialogView view = new EnsembleMasteryDialogView(context, ensembleMastery);
        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Any nonzero rewardItemId chains the item dialog, and it is requested only after this
        // dialog's own dismissal.
        if(ensembleMastery.rewardItemId != 0) {
            ViewUtil.showOverlay(new ItemMasteryItemDialogView(this.getContext(), ensembleMastery.rewardItemId));
        }
    }

    protected void init(EnsembleMastery ensembleMastery){
        S8LayoutInflater.getInflater(getContext())
                .inflate(ResourceHelper.getLayout("ensemble_mastery_dialog_view"), this, true);

        // Ids are looked up partly by resource name through ResourceHelper and partly through R.id
        // constants. The coin, gem and experience views are used below without null checks, so
        // they must exist in the inflated layout.
        itemNameLabel = (TextView)findViewById(ResourceHelper.getId("item_name_label"));
        itemImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_image_view"));
        firstMessageLabel = (TextView)findViewById(ResourceHelper.getId("first_message_label"));
        secondMessageLabel = (TextView)findViewById(ResourceHelper.getId("second_message_label"));
        thirdMessageLabel = (TextView)findViewById(ResourceHelper.getId("third_message_label"));
        
        coinsView = findViewById(R.id.coins_view);
        coinsLabel = (TextView)findViewById(R.id.coins_label);
        
        gemsView = findViewById(R.id.gems_view);
        gemsLabel = (TextView)findViewById(R.id.gems_label);
        
        experienceView = findViewById(R.id.experience_view);
        experienceLabel = (TextView)findViewById(R.id.experience_label);

        ensembleImageView = (S8ImageView)findViewById(ResourceHelper.getId("ensemble_image_view"));
        rankImageView = (ImageView)findViewById(ResourceHelper.getId("rank_image_view"));

        item1ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_1_image_view"));
        item2ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_2_image_view"));
        item3ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_3_image_view"));
        item4ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_4_image_view"));

        okButton = (ImageButton)findViewById(ResourceHelper.getId("ok_button"));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EnsembleMasteryDialogView.this.dismiss();
            }
        });

        // Stored for dismiss, which reads rewardItemId.
        this.ensembleMastery = ensembleMastery;

        Ensemble ensemble = Ensemble.loadById(ensembleMastery.ensembleId);
        // If the ensemble can't be loaded, the views keep whatever the layout defines and no sound
        // plays.
        if(ensemble != null){
            int level = ensembleMastery.masteryLevel;
            itemNameLabel.setText(ensemble.name);
            // masteryLevel is zero-based, so a mastery at level 1 in an ensemble whose top mastery
            // is level 3 reads Rank 2 of 4.
            firstMessageLabel.setText("Rank " + (level+1) + " of " + (ensemble.getMasteryAtMaxLevel().masteryLevel + 1));
            if(secondMessageLabel != null) {
                secondMessageLabel.setText("You've Earned");
            }

            if(thirdMessageLabel != null){
                thirdMessageLabel.setVisibility(View.INVISIBLE);
            }
            
            // All reward views start hidden, and the branches below reveal only the ones that
            // apply.
            coinsView.setVisibility(View.INVISIBLE);
            gemsView.setVisibility(View.INVISIBLE);
            experienceView.setVisibility(View.INVISIBLE);
            itemImageView.setVisibility(View.INVISIBLE);

            if(rewardItemLabel != null){
                rewardItemLabel.setVisibility(View.INVISIBLE);
            }
            // An item reward replaces every currency and experience display; if the item fails to
            // load, no reward is shown at all.
            if(ensembleMastery.rewardItemId > 0){
                ItemBase itemBase = ItemBase.loadById(ensembleMastery.rewardItemId);
                if(itemBase != null){
                    itemImageView.setUsePrivateDrawable(true);
                    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath));
                    itemImageView.setVisibility(View.VISIBLE);
                }
            }else{
                
                // Favor points take precedence over cash, so only one of gems or coins is visible.
                // The label uses the singular string only when rewardFP is exactly 1: 1 gives the
                // favor_point string and 5 gives favor_points.
                if(ensembleMastery.rewardFP > 0){
                    gemsView.setVisibility(View.VISIBLE);
                    gemsLabel.setText(String.format(Locale.ENGLISH, "+%d %s", ensembleMastery.rewardFP, ensembleMastery.rewardFP <= 1 ? getResources().getString(R.string.favor_point)  : getResources().getString(R.string.favor_points)));
                }else{
                    coinsView.setVisibility(View.VISIBLE);
                    coinsLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardCash));
                }
                
                experienceView.setVisibility(View.VISIBLE);
                experienceLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardExperience) + " XP");
                
            }
            S8ImageView[] imageViews = new S8ImageView[]{
                item1ImageView,
                    item2ImageView,
                    item3ImageView,
                    item4ImageView
            };

            // Reads ensemble.items by index for all four image views, so the ensemble needs at
            // least four items and each id must load an ItemBase, otherwise this throws. Ids are
            // stored as objects and parsed from their string form.
            for(int i=0; i<imageViews.length; i++){

                int itemId = Integer.parseInt(ensemble.items.get(i).toString());
                ItemBase item = ItemBase.loadById(itemId);
                imageViews[i].setUsePrivateDrawable(true);
                imageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            }

            // The rank image is picked by name from the one-based rank, so level 2 uses
            // collection_mastery_rank_3.png.
            S8Bitmap.setImageResource(
                    rankImageView,
                    ImageUtil.getResourceIdByName(String.format(Locale.ENGLISH, "collection_mastery_rank_%d.png", level+1))
            );
            SoundEffect.play("level_up");
        }

    }
}
