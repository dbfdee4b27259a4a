/*
 * Builds a dialog that presents one quest as expired, new, or neither (the locked row), and acts
 * on the player's choice. The constructors call init, which inflates the layout, looks up the
 * views and wires each button to a handler. setupWithQuest then fills the header, host image, text
 * and chain progress, and moves the matching bottom row into a shared container. The handlers read
 * the stored quest field, so setupWithQuest must run before any button is tapped. The one-argument
 * constructor leaves quest null.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

import java.util.Locale;

public class QuestAlertDialogView extends DialogView 
{	
	private TextView questHeaderLabel;
	private TextView questDialogLabel;
	private TextView questExpiredLabel;
	private TextView questUnlockCost;
	
	private RelativeLayout questPrizeView;
	
	private RelativeLayout bottomViewContainer;
	private RelativeLayout bottomViewNewQuest;
	private RelativeLayout bottomViewQuestExpired;
	private RelativeLayout bottomViewQuestLocked;
	
	private S8ImageView hostImage;
	private S8ImageView questRewardImageView;	
	
	private View questProgressBarView;
	private RelativeLayout questBubblesView;
	private ImageView questProgressImageView;
	private IncrementalProgressBar progressBarView;

    private View questNewOkButton;
	private View noThanksButton;
	private View buyNowButton;
	
	private View questLockedUnlockNowButton;
	private View questLockedOkButton;
	
	/**
	 * Set only by setupWithQuest and read by the click handlers; null until setupWithQuest has
	 * run.
	 */
	protected Quest quest;
	
	public QuestAlertDialogView(Context context) 
	{
		super(context);
		init(context);
	}
	
	/**
	 * init must come first because setupWithQuest writes into the views that init looks up.
	 */
	public QuestAlertDialogView(Context context, Quest quest)
	{
		super(context);

		init(context);		
		setupWithQuest(quest);
	}
	
	/**
	 * Wired to no_thanks_button in the expired row; hands the quest to QuestManager with the buy
	 * flag false, then closes the dialog.
	 */
	public void declineClicked() 
	{
		QuestManager.instance().finishExpiredQuest(quest, false);
		dismiss();
	}
	
	/**
	 * Same as declineClicked but with the buy flag true, for the expired row's buy button.
	 */
	public void buyNowClicked() 
	{
		QuestManager.instance().finishExpiredQuest(quest, true);
		dismiss();
	}
	
	/**
	 * Only closes the dialog; this handler does nothing else with the quest.
	 */
	public void unlockNowClicked() 
	{
		dismiss();
	}

	/**
	 * The quest is stored on the QuestPartActivity instance before jumpToPage, so the page has it
	 * once shown. The instance is released only after the jump and the dismiss.
	 */
	public void getStartedClicked() 
	{
		QuestPartActivity questPartAct = S8ActivityBase.instance(QuestPartActivity.class);
		questPartAct.quest = this.quest;
		RootAppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
		this.dismiss();
		
		S8ActivityBase.releaseInstance(questPartAct);
	}
	
	protected void init(Context context) {
		// Attaching to this view makes the layout's views children of the dialog, so the
		// findViewById calls below search them.
		S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("quest_alert_dialog_view"), this, true);
		
		questHeaderLabel = (TextView)findViewById(ResourceHelper.getId("quest_header_label"));
		questDialogLabel = (TextView)findViewById(ResourceHelper.getId("quest_dialog_label"));
		questExpiredLabel = (TextView)findViewById(ResourceHelper.getId("quest_expired_label"));
		questUnlockCost = (TextView)findViewById(ResourceHelper.getId("quest_unlocked_cost"));
		
		questPrizeView = (RelativeLayout)findViewById(ResourceHelper.getId("quest_prize_view"));
		bottomViewContainer = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_container"));
		bottomViewNewQuest = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_new_quest"));
		bottomViewQuestExpired = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_quest_expired"));
		bottomViewQuestLocked = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_quest_locked"));
		
		hostImage = (S8ImageView)findViewById(ResourceHelper.getId("host_image"));
		questRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_reward_image_view"));
		
		questProgressBarView = findViewById(ResourceHelper.getId("quest_progress_bar_view"));
		questProgressImageView = (ImageView)findViewById(ResourceHelper.getId("quest_progress_image_view"));
		questBubblesView = (RelativeLayout)findViewById(ResourceHelper.getId("dynamic_bubbles"));
		
		noThanksButton = findViewById(ResourceHelper.getId("no_thanks_button"));
		noThanksButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				declineClicked();
			}
		});
		
		buyNowButton = findViewById(ResourceHelper.getId("buy_now_button"));
		buyNowButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				buyNowClicked();
			}
		});
		
		questLockedOkButton = findViewById(ResourceHelper.getId("quest_locked_ok_button"));
		questLockedOkButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				QuestAlertDialogView.this.dismiss();
			}
		});
		
		questLockedUnlockNowButton = findViewById(ResourceHelper.getId("quest_locked_unlock_now_button"));
		questLockedUnlockNowButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				unlockNowClicked();
			}
		});

		questNewOkButton = findViewById(ResourceHelper.getId("quest_new_ok_button"));
		questNewOkButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				getStartedClicked();
			}
		});
		
		// findViewById gives null when the layout has no progress_bar_view; setupWithQuest checks
		// for this and falls back to the image-and-bubbles bar.
		progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));
	}
	
	
	public void setupWithQuest(Quest quest)
	 {
		this.quest = quest;
		
		questHeaderLabel.setText(this.quest.title);
		
		// Chain quests pass the current part unchanged, for example a three-part chain on part 1
		// gives setBarProgress(3, 1). Only one of the two bar styles is used, chosen by whether
		// progressBarView exists.
		if (this.quest.isChain())
		{
			if(progressBarView != null)
			{
				progressBarView.setVisibility(View.VISIBLE);
				progressBarView.setBarProgress(this.quest.chainLength(), this.quest.chainPart());
			}
			else
			{
				questProgressBarView.setVisibility(View.VISIBLE);
				QuestHelper.setBarProgress(this.quest.chainLength(), this.quest.chainPart(), this.questProgressImageView, this.questBubblesView);
			}
		}
		else
		{
			// INVISIBLE rather than GONE keeps the bar's space, so the rest of the layout does not
			// shift for single quests.
			if(progressBarView != null)
			{
				progressBarView.setVisibility(View.INVISIBLE);
			}
			else
			{
				questProgressBarView.setVisibility(View.INVISIBLE);
			}
		}
		
		// An expired quest shows the prize view and cost label in place of the dialog text.
		if (this.quest.isExpired()) 
		{
			String expiredChainImage = this.quest.expiredChainImage();
			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(expiredChainImage));
			
			String expiredChainRewardImage = this.quest.chainRewardImageName();
			if (expiredChainRewardImage != null) 
			{
				String url = null;
				// Reward image names beginning with "thumb" resolve through the item thumbnail
				// URL, and all others through the quest thumbnail URL. With a null name, the
				// reward image view is left as it was.
				if (expiredChainRewardImage.startsWith("thumb")) 
				{
					url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(expiredChainRewardImage);
				} 
				else
				{
					url = ImageUtilExtensions.questThumbnailImageUrlWithFileName(expiredChainRewardImage);
				}
				questRewardImageView.setImageUrl(url);
			}
			
			String expiredChainRewardText = this.quest.expiredChainRewardText();
			// The reward text uses "%@" placeholders, and String.format only understands "%s". For
			// example "Unlock for %@ %@" becomes "Unlock for %s %s", filled with the cost and then
			// the favor points string. Locale.ENGLISH keeps the number formatting the same on
			// every device locale.
			expiredChainRewardText = expiredChainRewardText.replace("%@", "%s");
			String costStr = String.format(Locale.ENGLISH, expiredChainRewardText, this.quest.expiredChainRewardCost(), getContext().getResources().getString(R.string.favor_points));
			questExpiredLabel.setText(costStr);
			
			questPrizeView.setVisibility(View.VISIBLE);
			questExpiredLabel.setVisibility(View.VISIBLE);
			questDialogLabel.setVisibility(View.INVISIBLE);
		}
		else 
		{
			String introImage = null;
			String introText = null;
			
			// Image and text fall back to detailsView separately, so an intro with text but no
			// image still takes its image from the details view.
			if (this.quest.introView != null) 
			{
				introImage = this.quest.introView.getString("image");
				introText = this.quest.introView.getString("text");
			}
			// Fall back to the details view when the intro view has no image
			if(introImage == null && quest.detailsView != null)
			{
				introImage = quest.detailsView.getString("image");
			}
			
			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(introImage));
			
			// Fall back to the details view when the intro view has no text
			if(introText == null && quest.detailsView != null)
			{
				introText = quest.detailsView.getString("text");
			}
			
			questDialogLabel.setText(introText);
			
			questDialogLabel.setVisibility(View.VISIBLE);
			questExpiredLabel.setVisibility(View.INVISIBLE);
			questPrizeView.setVisibility(View.INVISIBLE);
		}
		
		// The container holds at most one row after this method: it is cleared here, then exactly
		// one branch below adds a row.
		bottomViewContainer.removeAllViews();
		
		// Expired is tested before new, so a quest that reports both gets the expired row.
		if (this.quest.isExpired()) 
		{
			// A View can have only one parent, and addView throws if the row is still attached, so
			// it is detached first. The cast assumes that parent is a RelativeLayout.
			if (bottomViewQuestExpired.getParent() != null) 
			{
				((RelativeLayout)bottomViewQuestExpired.getParent()).removeView(bottomViewQuestExpired);
			}
			bottomViewContainer.addView(bottomViewQuestExpired);
			bottomViewQuestExpired.setVisibility(View.VISIBLE);
		}
		else if (this.quest.isNew()) 
		{
			// Same detach-then-add step as the expired row.
			if (bottomViewNewQuest.getParent() != null) 
			{
				((RelativeLayout)bottomViewNewQuest.getParent()).removeView(bottomViewNewQuest);
			}
			bottomViewContainer.addView(bottomViewNewQuest);
			bottomViewNewQuest.setVisibility(View.VISIBLE);
		}
		else 
		{
			// In the locked state the row is detached and then added to the container, like the
			// other states.
			if (bottomViewQuestLocked.getParent() != null) 
			{
				((RelativeLayout)bottomViewQuestLocked.getParent()).removeView(bottomViewQuestLocked);
			}
			bottomViewContainer.addView(bottomViewQuestLocked);
			bottomViewQuestLocked.setVisibility(View.VISIBLE);
		}
	}
}
