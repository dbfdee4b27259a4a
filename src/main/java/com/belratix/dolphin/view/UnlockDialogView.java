/*
 * Shows a prompt offering to unlock one or more locked items with unlock fp. The constructor
 * inflates the layout, adds up the unlock fp of every item whose minLevel is above the user's
 * level, and shows the lowest such level. The main button calls unlockItem, which compares that
 * total with the user's favorAmount, unlocks eligible items one by one, tells the delegate about
 * each success and closes the dialog. The close button dismisses without unlocking anything.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.List;

public class UnlockDialogView extends DialogView 
{	
	protected TextView headerLabel;
	protected TextView levelLabel;
	protected TextView costLabel;
	protected S8ImageView itemImageView;
	protected View mainButton;
	protected ImageButton closeButton;
	
  public ItemUnlockedProtocol itemUnlockedDelegate;
  private List<Item> items;
  /**
   * Total unlock fp for the items still above the user's level. The constructor computes it once,
   * and unlockItem reuses it for the balance check.
   */
  private int unlockFpSum;
	
	private void initializeView()
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// Inflates whatever getLayout returns, so an override must provide every view id looked up
		// below.
		inflater.inflate(getLayout(), this, true);

		headerLabel = (TextView) findViewById(R.id.header_label);
    levelLabel = (TextView) findViewById(R.id.level_label);
    costLabel = (TextView) findViewById(R.id.cost_label);

    itemImageView = ((S8ImageView) findViewById(R.id.item_image_view));
    itemImageView.setUsePrivateDrawable(true);

    mainButton = findViewById(R.id.main_button);

		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});

    mainButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        unlockItem(arg0);
      }
    });
	}

	protected int getLayout()
	{
		return R.layout.unlock_dialog_view;
	}

  public UnlockDialogView(Context context, List<Item> items, String headerImageName, String itemImageName, ItemUnlockedProtocol itemUnlockedDelegate)
  {
    super(context);

    initializeView();

    this.items = items;
    this.itemUnlockedDelegate = itemUnlockedDelegate;

    headerLabel.setText(headerImageName);
    itemImageView.setImageUrl(itemImageName);

    unlockFpSum = 0;

    // Example: at user level 5, items with minLevel 4, 7 and 9 costing 10, 20 and 30 fp give
    // unlockFpSum 50 and minLevel 7. The level-4 item adds nothing.
    int userLevel = GameContext.instance().userInfo.getLevel();

    // If no item is above the user's level, the sum stays 0 and this stays Integer.MAX_VALUE,
    // which is then shown as is.
    int minLevel = Integer.MAX_VALUE;

    for(Item item : items)
    {
      int itemLevel = item.minLevel;

      // sum the unlock fp for every item above the user's level
      if (itemLevel > userLevel)
      {
        unlockFpSum += item.unlockFp();

        if (itemLevel < minLevel)
        {
          minLevel = itemLevel;
        }
      }
    }

    levelLabel.setText("will become available when you reach level " + minLevel + ".");

    // The flag selects a short cost text instead of the full question.
    if (RootAppBase.FASHION_STORY())
      costLabel.setText(unlockFpSum + "?");
    else
      costLabel.setText("Do you want to unlock it now for "+ unlockFpSum +"?");
  }

  public UnlockDialogView(Context context, Item item, ItemUnlockedProtocol itemUnlockedDelegate)
  {
    // Wraps the single item in a one-element list and uses its name as the header text and its
    // thumbnail URL as the image.
    this(context, Arrays.asList(item), item.name, ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath), itemUnlockedDelegate);
  }

	public static UnlockDialogView viewWithItem(Context context, Item item, ItemUnlockedProtocol itemUnlockedDelegate)
	{
		return new UnlockDialogView(context, item, itemUnlockedDelegate);
	}

	public void unlockItem(View button)
	{
    // With an empty list nothing happens and the dialog stays open.
    if (items.size() > 0)
    {
      UserInfo user = GameContext.instance().userInfo;

      // When the user lacks the fp, the message dialog is shown and this dialog stays open.
      if (unlockFpSum > user.favorAmount)
      {
        DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
      }
      else
      {
        // The level is read again at click time, and items whose unlockFp is not positive are
        // skipped.
        int userLevel = user.getLevel();

        for(Item item : items)
        {
          // only try to unlock items above the current level that can be unlocked with fp
          if (userLevel < item.minLevel && item.unlockFp() > 0)
          {
            // The delegate hears only about items whose tryUnlock returned true. Failed unlocks
            // are silent, and the dialog closes either way.
            if (item.tryUnlock())
            {
              itemUnlockedDelegate.itemWasUnlocked(item);
            }
          }
        }

        dismiss();
      }
    }
	}

}
