/*
 * Builds a modal card for a completed ensemble: its name, thumbnails of its four member items and
 * its reward, then plays a level-up sound. All work happens in init, called from the constructor.
 * init inflates the layout into this view, binds the children, wires OK to dismiss, loads each
 * member item by id and hides the reward views that do not apply. An item reward hides all three
 * currency views; otherwise the item views are hidden, gems take precedence over coins, and
 * experience is shown on its own.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class RedeemEnsembleDialogView extends DialogView {
	public TextView ensembleNameLabel;
	public TextView rewardCashLabel;
	public View     rewardCashView;
	public TextView rewardFpLabel;
	public View     rewardFpView;
	public TextView rewardXpLabel;
	public View     rewardXpView;
	public S8ImageView ensemble1ImageView;
	public S8ImageView ensemble2ImageView;
	public S8ImageView ensemble3ImageView;
	public S8ImageView ensemble4ImageView;
	public TextView    itemNameLabel;
	public S8ImageView itemImageView;
	public ImageButton okButton;

	public static RedeemEnsembleDialogView view(Context context, final Ensemble ensemble) {
		RedeemEnsembleDialogView view = new RedeemEnsembleDialogView(context, ensemble);
		return view;
	}
	
	public RedeemEnsembleDialogView(Context context, final Ensemble ensemble) {
		super(context);
		init(ensemble);
	}
	
	protected void init(final Ensemble ensemble) {        
        // Attaching the inflated layout to this view is what lets every findViewById below
        // resolve, so it must run before any binding.
        S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("redeem_ensemble_dialog_view"), this,true);
		
		ensembleNameLabel   = (TextView)findViewById(ResourceHelper.getId("ensemble_name"));
		rewardCashLabel     = (TextView)findViewById(R.id.coins_label);
		rewardCashView      = findViewById(R.id.coins_view);
		rewardFpLabel       = (TextView)findViewById(R.id.gems_label);
		rewardFpView        = findViewById(R.id.gems_view);
		rewardXpLabel       = (TextView)findViewById(R.id.experience_label);
		rewardXpView        = findViewById(R.id.experience_view);
		
		ensemble1ImageView  = (S8ImageView)findViewById(ResourceHelper.getId("item_1_image_view"));
		ensemble2ImageView  = (S8ImageView)findViewById(ResourceHelper.getId("item_2_image_view"));
		ensemble3ImageView  = (S8ImageView)findViewById(ResourceHelper.getId("item_3_image_view"));
		ensemble4ImageView  = (S8ImageView)findViewById(ResourceHelper.getId("item_4_image_view"));
		itemNameLabel= (TextView)findViewById(ResourceHelper.getId("item_reward_name"));
		itemImageView= (S8ImageView)findViewById(ResourceHelper.getId("item_reward_image"));
				
		okButton = (ImageButton)findViewById(ResourceHelper.getId("ok_button"));
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		ArrayList<S8ImageView> items = new ArrayList<S8ImageView>();
		items.add(ensemble1ImageView);
		items.add(ensemble2ImageView);
		items.add(ensemble3ImageView);
		items.add(ensemble4ImageView);
		// Reads exactly the first four entries of ensemble.items, so a shorter list throws, and
		// each entry's string form must parse as an int; an id that loads no item leaves that
		// slot's layout image.
		for( int i=0;i<4;++i ) {
			ItemBase item = ItemBase.loadById( Integer.parseInt(ensemble.items.get(i).toString()) );
			items.get(i).setUsePrivateDrawable(true);
			if( item != null ) {
				items.get(i).setImageUrl( ImageUtilExtensions.itemThumbnailImageUrlWithFileName( item.imagePath) );
			}
		}
		
		ensembleNameLabel.setText( ensemble.name );
		
		// Only a positive item id counts as an item reward; zero or negative takes the currency
		// branch.
		if(ensemble.rewardItemId > 0) {
			// Reward is item.
			rewardCashView.setVisibility(View.INVISIBLE);
			rewardFpView.setVisibility(View.INVISIBLE);
			rewardXpView.setVisibility(View.INVISIBLE);
			
			ItemBase rewardItem = ItemBase.loadById( ensemble.rewardItemId );
			
			// If the reward item cannot be loaded, its image and name keep their layout defaults
			// and stay visible.
			if( rewardItem != null ) {
				itemImageView.setImageUrl( ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardItem.imagePath) );
				itemNameLabel.setText( rewardItem.name );
			}
		}
		else {
			// Reward cash, fp or xp.			
			itemImageView.setVisibility(View.INVISIBLE);
			itemNameLabel.setVisibility(View.INVISIBLE);
			
			// rewardFp 5 with rewardCash 200 shows "+5" and hides coins; rewardFp 0 with
			// rewardCash 200 hides gems and shows the cash amount through stringWithAmount. The
			// gem count is not formatted.
			if(ensemble.rewardFp > 0) {
				rewardFpLabel.setText( "+" + ensemble.rewardFp );
				rewardCashView.setVisibility(View.INVISIBLE);
			}
			else {
				rewardFpView.setVisibility(View.INVISIBLE);
				if(ensemble.rewardCash > 0) {
					rewardCashLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardCash));
				}
				else {
					rewardCashView.setVisibility(View.INVISIBLE);
				}
			}
			if(ensemble.rewardExperience > 0) {
				rewardXpLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardExperience));
			}
			else {
				rewardXpView.setVisibility(View.INVISIBLE);
			}
		}		
		
		// Plays as soon as the view is built, whether or not it is ever shown.
		SoundEffect.play( "level_up" );
	}
}
