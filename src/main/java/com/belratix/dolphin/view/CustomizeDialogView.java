/*
 * Shows a dialog for choosing a color variation of a market item, with its preview, XP, cost and a
 * buy button. The constructor inflates the layout, points all nine color buttons at one listener
 * and stores the item, while refresh fills the buttons from the item's variations and tags each
 * with its color number. Tapping a color finds the item in the same group with that color, makes
 * it current and redraws the preview and cost through refreshItem. Buying closes the dialog,
 * checks the requirements in a fixed order and, if all pass, passes the item id to the hosting
 * MarketActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CustomizeDialogView extends DialogView
{
	S8ImageView itemImageView;
	ImageView costImageView;
	TextView itemLabel;
	TextView expLabel;
	TextView coinsLabel;
	
	S8ImageButton colorButton1;
	S8ImageButton colorButton2;
	S8ImageButton colorButton3;
	S8ImageButton colorButton4;
	S8ImageButton colorButton5;
	S8ImageButton colorButton6;
	S8ImageButton colorButton7;
	S8ImageButton colorButton8;
	S8ImageButton colorButton9;

	/**
	 * Currently shown variation; colorButtonTapped swaps it for another item of the same group, so
	 * buy and refreshItem always act on the last color picked.
	 */
	Item item;
	
	public CustomizeDialogView(Context context, Item selectedItem) 
	{
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("customize_dialog_view"), this, true);

		colorButton1 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_1"));
		colorButton2 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_2"));
		colorButton3 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_3"));
		colorButton4 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_4"));
		colorButton5 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_5"));
		colorButton6 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_6"));
		colorButton7 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_7"));
		colorButton8 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_8"));
		colorButton9 = (S8ImageButton)this.findViewById(ResourceHelper.getId("color_button_9"));

		itemImageView = (S8ImageView)this.findViewById(R.id.item_image_view);
		costImageView = (ImageView)this.findViewById(R.id.cost_image_view);
		itemLabel = (TextView)this.findViewById(R.id.item_label);
		expLabel = (TextView)this.findViewById(ResourceHelper.getId("exp_label"));
		coinsLabel = (TextView)this.findViewById(R.id.coins_label);
		
		this.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}			
		});
		
		this.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}			
		});
		
		// One listener serves all nine buttons; the color is read from each button's tag, not from
		// which button was pressed.
		OnClickListener colorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorButtonTapped(v);				
			}			
		};
		
		// These are the same views already held in the colorButton fields, looked up again by id.
		this.findViewById(ResourceHelper.getId("color_button_1")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_2")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_3")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_4")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_5")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_6")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_7")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_8")).setOnClickListener(colorListener);
		this.findViewById(ResourceHelper.getId("color_button_9")).setOnClickListener(colorListener);
		
		
		this.findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyButtonTapped();
			}			
		});

		// init only stores the item; the buttons, labels and images are filled later by refresh.
		init(selectedItem);
		
	}

	void buyButtonTapped()
	{
		// The dialog closes first, so every path below, including each failing check, leaves this
		// dialog closed.
		this.dismiss();
		
		// Checks run in the order group size, favor, cash, level, and the first failing one shows
		// its dialog and stops; an item needing 5 neighbors for a group of 3 shows the neighbors
		// dialog even if cash is also short.
		if (this.item.minGroupSize > GameContext.instance().userInfo.groupSize)
		{
			DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientNeighbors");
			return;			
		}
		
		if (this.item.favorCost > GameContext.instance().userInfo.favorAmount)
		{
			DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
			return;			
		}

		if (this.item.cost > GameContext.instance().userInfo.cash)
		{
			DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientCash");
			return;			
		}

		// Below the required level the purchase goes ahead only if the item is unlocked; otherwise
		// it returns with no dialog shown.
		if (this.item.minLevel > GameContext.instance().userInfo.getLevel())
		{
			if (!this.item.isUnlocked())
				return;
			
		}

		((MarketActivity)this.getContext()).itemSelected(this.item.id, true);		
	}
	
	void colorButtonTapped(View v)
	{
		// The tag is the variation's color number, set on the button by refresh.
		int tag = ((Integer)v.getTag()).intValue();		
		HashMap itemMap = GameContext.instance().items;
		// Keys are copied into a TreeSet so items are scanned in ascending key order; when several
		// items share the group and color, the lowest key wins every time.
		TreeSet<Integer> keySet = new TreeSet<Integer>(itemMap.keySet());
		
		for (Integer key:keySet)
		{
			Item item = (Item)itemMap.get(key);
			// If no item matches, this.item is left unchanged and refreshItem redraws the same
			// item.
			if (item.group == this.item.group && item.color == tag) {
				this.item = item;
				break;
			}
		}
		
		this.refreshItem();		
	}
	
	void init(Item item) 
	{
		this.item = item;
	}
	
	@Override
	public void refresh() 
	{
		// Gathering the buttons into an array lets the loop below address them by index.
		S8ImageButton[] colorButtons = new S8ImageButton[9];
		colorButtons[0] = this.colorButton1;
		colorButtons[1] = this.colorButton2;
		colorButtons[2] = this.colorButton3;
		colorButtons[3] = this.colorButton4;
		colorButtons[4] = this.colorButton5;
		colorButtons[5] = this.colorButton6;
		colorButtons[6] = this.colorButton7;
		colorButtons[7] = this.colorButton8;
		colorButtons[8] = this.colorButton9;
	    
	    List variations = this.item.getVariations();

	    // Buttons past the number of variations are made INVISIBLE, keeping their layout space;
	    // with 3 variations, buttons 0 to 2 show and 3 to 8 are hidden. Variations past the ninth
	    // get no button.
	    for (int index=0; index<colorButtons.length; ++index) {
	        if (index<variations.size()) {
	            Item item = (Item)variations.get(index);
				// The file name comes from the color number, so color 4 gives
				// "color_button_4.png"; Locale.ENGLISH keeps the digits ASCII.
				String imagePath = String.format(Locale.ENGLISH, "color_button_%d.png", item.color);
				String fullImagePath = ImageUtilExtensions.colorButtonImageUrlWithFileName(imagePath);
	            colorButtons[index].setImageUrl(fullImagePath);
	            colorButtons[index].setTag(Integer.valueOf(item.color));
	            colorButtons[index].setVisibility(View.VISIBLE);
	        } else {
	        	colorButtons[index].setVisibility(View.INVISIBLE);
	        }
    	}
	    
	    // The name label is set only here; colorButtonTapped calls refreshItem alone, so the name
	    // stays as of the last refresh after a color switch.
	    itemLabel.setText(this.item.name);
	    refreshItem();
	}
	
	void refreshItem()
	{
		itemImageView.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(this.item.imagePath));		
		
		expLabel.setText(StringUtil.stringWithAmount(this.item.experience) + "XP");
		
		// A positive favor cost takes precedence and is shown with the gem icon; otherwise the
		// cash cost is shown with coins, so favorCost 0 and cost 250 display 250 beside the coins
		// icon.
		int itemFavorCost = this.item.favorCost;
		if (itemFavorCost > 0) {
			coinsLabel.setText(StringUtil.stringWithAmount(itemFavorCost));
			S8Bitmap.setImageResource(costImageView, R.drawable.gem_small);
		}
		else {
			coinsLabel.setText(StringUtil.stringWithAmount(this.item.cost));
			S8Bitmap.setImageResource(costImageView, R.drawable.coins_small);
		}
	}	
}
