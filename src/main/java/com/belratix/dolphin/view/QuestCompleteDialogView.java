/*
 * Shows the completion dialog for a quest: header, host image, text, chain progress, one currency
 * reward, experience and an optional item reward. setupWithQuest fills the views from
 * quest.rewardView, falling back to the quest title and detailsView. It also records the reward
 * item id and plays a celebratory sound. Tapping accept runs dismissed, which uses that id to
 * start placing an animal reward on the home board through the game activity. The dialog is
 * dismissed in every case.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestCompleteDialogView extends DialogView 
{
	private TextView questHeaderLabel;
	private TextView questDialogLabel;
	private TextView questNormalCashLabel;
	private TextView questNormalXPLabel;
	private TextView questItemRewardCashLabel;
	private TextView questItemRewardXPLabel;
	private RelativeLayout questPrizeViewContainer;
	private RelativeLayout questNormalRewardView;
	private RelativeLayout questItemRewardView;
	
	private S8ImageView hostImage;	
	private S8ImageView questItemRewardImageView;
	
	private ImageView questNormalCashImageView;
	private ImageView questItemRewardCashImageView;
	private ImageView questNormalXPImageView;
	private ImageView questItemRewardXPImageView;
	
	private AbsoluteLayout questProgressBarView;
	private RelativeLayout questBubblesView;
	private ImageView questProgressImageView;
	private IncrementalProgressBar progressBarView;
	private Button acceptButton;
	
	/**
	 * The item that dismissed may place; 0 means none. It is taken only from quest.rewardItemId,
	 * never from rewardUnlockItemId.
	 */
	private int rewardItemId;
	
	
	public static String onCollectPageName;
	
	public QuestCompleteDialogView(Context context) 
	{
		super(context);
		init(context);
	}

	public QuestCompleteDialogView(Context context, Quest quest)
	{
		super(context);
		init(context);
		setupWithQuest(quest);
	}
	
	/**
	 * The accept button and this override both go through dismissed, so the placement check runs
	 * before the dialog closes.
	 */
	@Override
	public void accepted() 
	{
		dismissed();
	}
	
	public void dismissed() 
	{
		// Placement starts only when the item loads, the id is non-zero, the item is an animal,
		// the current board is home and the item is not already on the board. It switches to
		// GameActivity, sets the current item and enters placement mode 9. super.dismiss runs
		// whether or not placement started.
		ItemBase itemBase = ItemBase.loadById(rewardItemId);
		if (itemBase != null && rewardItemId != 0) 
		{
			if (itemBase.isAnimal()) 
			{
				GameContext gameContext = GameContext.instance();
				if (gameContext.isCurrentBoardHome() && !BoardManager.instance().isItemOnBoard(rewardItemId)) 
				{
					RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_down_in, AppBase.menuSlideInSound);
					GameActivityBase gameActivity = CallCenter.getGameActivity();
					gameActivity.setCurrentItemId(rewardItemId);
					gameActivity.placeItemInWorldWithGameMode(9);
				}
			}
		}
		
		super.dismiss();
	}	

	protected void init(Context context) 
	{
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("quest_complete_dialog_view"), this, true);

		questHeaderLabel = (TextView)findViewById(ResourceHelper.getId("quest_header_label"));
		questDialogLabel = (TextView)findViewById(ResourceHelper.getId("quest_dialog_label"));
		questNormalCashLabel = (TextView)findViewById(ResourceHelper.getId("quest_normal_cash_label"));
		questNormalXPLabel = (TextView)findViewById(ResourceHelper.getId("quest_normal_xp_label"));
		questItemRewardCashLabel = (TextView)findViewById(ResourceHelper.getId("quest_item_reward_cash_label"));
		questItemRewardXPLabel = (TextView)findViewById(ResourceHelper.getId("quest_item_reward_xp_label"));
		questPrizeViewContainer = (RelativeLayout)findViewById(ResourceHelper.getId("quest_prize_view_container"));
		questNormalRewardView = (RelativeLayout)findViewById(ResourceHelper.getId("quest_normal_reward_view"));
		questItemRewardView = (RelativeLayout)findViewById(ResourceHelper.getId("quests_item_reward_view"));
		hostImage = (S8ImageView)findViewById(ResourceHelper.getId("host_image"));
		questItemRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_item_reward_image_view"));
		// The item reward image starts hidden and is shown only when setupWithQuest finds a reward
		// or unlock item. The null check covers layouts without this view.
		if (questItemRewardImageView != null) 
		{
			questItemRewardImageView.setVisibility(View.INVISIBLE);
		}
		questNormalCashImageView = (ImageView)findViewById(ResourceHelper.getId("quest_normal_cash_image_view"));
		questItemRewardCashImageView = (ImageView)findViewById(ResourceHelper.getId("quest_item_reward_cash_image_view"));
		questNormalXPImageView = (ImageView)findViewById(ResourceHelper.getId("quest_normal_xp_image_view"));
		questItemRewardXPImageView = (ImageView)findViewById(ResourceHelper.getId("quest_item_reward_xp_image_view"));
		questProgressBarView = (AbsoluteLayout)findViewById(ResourceHelper.getId("quest_progress_bar_view"));
		questProgressImageView = (ImageView)findViewById(ResourceHelper.getId("quest_progress_image_view"));
		questBubblesView = (RelativeLayout)findViewById(ResourceHelper.getId("dynamic_bubbles"));

		acceptButton = (Button)findViewById(ResourceHelper.getId("accept_button"));
		acceptButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				accepted();
			}
		});

		progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));
	}

	public void setupWithQuest(Quest quest) 
	{
		StormHashMap rewardViewMap = quest.rewardView;
		// Without a rewardView the header keeps its layout text. A title that is null or only
		// whitespace falls back to quest.title.
		if (rewardViewMap != null) 
		{
			String headerLabelText = rewardViewMap.getString("title");
			if (headerLabelText == null || headerLabelText.trim().length() == 0) 
			{
				headerLabelText = quest.title;
			}
			questHeaderLabel.setText(headerLabelText);
		}

		if (quest.isChain()) 
		{
			if(progressBarView != null)
			{
				progressBarView.setVisibility(View.VISIBLE);
				// Passes one more than the current part, unlike the alert dialog. For example a
				// three-part chain on part 1 gives setBarProgress(3, 2).
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart() + 1);
			}
			else
			{
				questProgressBarView.setVisibility(View.VISIBLE);
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart() + 1, questProgressImageView, questBubblesView);
			}
		}
		else 
		{
			if(progressBarView != null)
			{
				progressBarView.setVisibility(View.INVISIBLE);
			}
			else
			{
				questProgressBarView.setVisibility(View.INVISIBLE);
			}
		}

		// The host image is set only when rewardView exists; otherwise it keeps its layout image.
		StormHashMap hostStormHashMap = quest.rewardView;
		if (hostStormHashMap != null) 
		{
			String hostImageName = hostStormHashMap.getString("image");
			String hostImageUrl = ImageUtilExtensions.questThumbnailImageUrlWithFileName(hostImageName);
			hostImage.setImageUrl(hostImageUrl);
		}

		StormHashMap rewardViewStormHashMap = quest.rewardView;
		String questDialogLabelText = null;
		if (rewardViewStormHashMap != null) 
		{
			questDialogLabelText = rewardViewStormHashMap.getString("text");
		}
		// Falls back to the details view's text when rewardView is missing or has no "text" entry.
		if (questDialogLabelText == null && quest.detailsView != null) 
		{
			questDialogLabelText = quest.detailsView.getString("text");
		}
		questDialogLabel.setText(questDialogLabelText);

		String rewardCashText = null;
		String rewardCashImageFileName = null;
		// Only one currency is shown, tried in the order favor points, cash, food. For example 0
		// favor points, 500 cash and 20 food gives the "coins_small" icon with 500 formatted by
		// stringWithAmount.
		if (quest.rewardFavorPoints != 0) 
		{
			rewardCashText = StringUtil.stringWithAmount(quest.rewardFavorPoints);
			rewardCashImageFileName = "gem_small";
		}
		else if (quest.rewardCash != 0) 
		{
			rewardCashText = StringUtil.stringWithAmount(quest.rewardCash);
			rewardCashImageFileName = "coins_small";
		}
		else if (quest.rewardFood != 0) 
		{
			rewardCashText = StringUtil.stringWithAmount(quest.rewardFood);
			rewardCashImageFileName = "food_small";
		}

		// The icon and amount go into both the normal and the item-reward layouts, because either
		// may be the one left on screen.
		if (rewardCashImageFileName != null) 
		{
			S8Bitmap.setImageResource(questNormalCashImageView, ResourceHelper.getDrawable(rewardCashImageFileName));
			S8Bitmap.setImageResource(questItemRewardCashImageView, ResourceHelper.getDrawable(rewardCashImageFileName));
		}
		else 
		{
			// With no currency reward, the icons and labels are hidden, and nothing in this method
			// makes them visible again.
			questNormalCashImageView.setVisibility(View.INVISIBLE);
			questItemRewardCashImageView.setVisibility(View.INVISIBLE);
		}

		if (rewardCashText != null) 
		{
			questNormalCashLabel.setText(rewardCashText);
			questItemRewardCashLabel.setText(rewardCashText);
		}
		else 
		{
			questNormalCashLabel.setVisibility(View.INVISIBLE);
			questItemRewardCashLabel.setVisibility(View.INVISIBLE);
		}

		// Experience is shown as the raw number from String.valueOf, not through stringWithAmount
		// like the currency.
		if (quest.rewardExperience != 0) 
		{
			String experienceText = String.valueOf(quest.rewardExperience);
			questNormalXPLabel.setText(experienceText);
			questItemRewardXPLabel.setText(experienceText);
		}
		else 
		{
			questNormalXPLabel.setVisibility(View.INVISIBLE);
			questItemRewardXPLabel.setVisibility(View.INVISIBLE);
			questNormalXPImageView.setVisibility(View.INVISIBLE);
			questItemRewardXPImageView.setVisibility(View.INVISIBLE);
		}
		
		// With neither a reward item nor an unlock item, rewardItemId is reset to 0, so a reused
		// dialog places nothing. The prize container keeps whatever view it already holds.
		if (quest.rewardItemId == 0 && quest.rewardUnlockItemId == 0) 
		{
			rewardItemId = 0;
		}
		else 
		{
			if(quest.rewardItemId != 0)
			{
				rewardItemId = quest.rewardItemId;
				ItemBase itemBase = ItemBase.loadById(quest.rewardItemId);
				String imageName = itemBase.imagePath;
				String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName);
				questItemRewardImageView.setImageUrl(imageUrl);

				questItemRewardImageView.setVisibility(View.VISIBLE);
			}
			
			// When both ids are set, the unlock item's image replaces the reward item's image.
			// rewardItemId still names the reward item, so that is what dismissed may place.
			if(quest.rewardUnlockItemId != 0)
			{
				ItemBase unlockItemBase = ItemBase.loadById(quest.rewardUnlockItemId);
				if(unlockItemBase != null && questItemRewardImageView != null)
				{
					String unlockImageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(unlockItemBase.imagePath);
					questItemRewardImageView.setImageUrl(unlockImageUrl);
					questItemRewardImageView.setVisibility(View.VISIBLE);
				}
			}
			
			// The item reward view is detached from its parent because a View can have only one
			// parent. It then replaces everything in the prize container, including the normal
			// reward view.
			if (questItemRewardView.getParent() != null) 
			{
				((RelativeLayout)questItemRewardView.getParent()).removeView(questItemRewardView);
			}
			questItemRewardView.setVisibility(View.VISIBLE);
			questPrizeViewContainer.removeAllViews();
			questPrizeViewContainer.addView(questItemRewardView);
		}
		
		// The sound plays on every call, whatever rewards the quest has.
		SoundEffect.play("celebratory_sfx");
	}
}
