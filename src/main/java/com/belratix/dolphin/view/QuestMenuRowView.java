/*
 * Shows one quest as a list row in one of four layouts: unstarted, chained, timed or expired. Each
 * layout sits in its own ViewStub and is inflated the first time it is needed. setQuest stores the
 * quest and the stamp flag, then refresh picks a layout in the order expired, chain, new,
 * otherwise timed, fills it, and calls setupTimer. setupTimer starts a Timer that posts
 * updateTimer to the UI thread every 100 ms to redraw the countdown, and updateTimer switches the
 * row to the expired layout once the quest reports expired. reset stops the timer and runs on
 * detach, while dealloc releases drawables and drops view references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The row's content comes from the layout that init inflates into this FrameLayout, so every
 * findViewById call here searches the whole row, including layouts already inflated from stubs.
 */
public class QuestMenuRowView extends FrameLayout {

	/**
	 * Placeholders for the four layouts. A ViewStub can be inflated only once, so the setup
	 * methods check the matching inflated ViewGroup field rather than the stub to decide whether
	 * to inflate.
	 */
	private ViewStub                   unstartedQuestViewStub;			
	private ViewStub                   chainedQuestViewStub;			
	private ViewStub                   timedQuestViewStub;				
	private ViewStub                   expiredQuestViewStub;			

	private ImageView				   backgroundView;		
	
	/**
	 * Shown only in the unstarted layout, and only while the quest is a tutorial quest.
	 */
	private ImageView                  tutorialArrowImageView;			
	
	/**
	 * Root of the inflated unstarted layout. It stays null until setupNewQuest first runs, and
	 * hideAllExcept skips it while it is null.
	 */
	private ViewGroup                  unstartedQuestView;				
	
	private ViewGroup                  chainedQuestView;				
	private ViewGroup                  timedQuestView;					
	private ViewGroup                  expiredQuestView;				
	private ImageButton                questMenuRowButton;				
	private S8ImageView                unstartedQuestIconImageView;	
	private TextView                   unstartedQuestNameLabel;		
	private TextView                   unstartedQuestTimeLabel;		
	private TextView                   unstartedQuestTimeUnitLabel;	
	private View                       unstartedQuestTimeView;			
	private ImageView                  unstartedProgressStampImageView;
	private S8ImageView                chainedQuestIconImageView;		
	private S8ImageView				   chainedQuestRewardImageView;		
	private ImageView                  chainedQuestProgressImageView;		
	private ViewGroup                  chainedQuestBubblesView;	
	private TextView                   chainedQuestNameLabel;			
	private ImageView                  chainedProgressStampImageView;	
	private TextView                   chainedQuestTimeLabel;			
	private TextView                   chainedQuestTimeUnitLabel;		
	private View                       chainedQuestTimeView;			
	private S8ImageView                timedQuestIconImageView;		
	private TextView                   timedQuestNameLabel; 			
	private TextView                   timedQuestXPLabel;				
	private TextView                   timedQuestCashLabel;			
	private ImageView                  timedQuestXPImageView;			
	private ImageView                  timedQuestCashImageView;		
	private ImageView                  timedProgressStampImageView;	
	private TextView                   timedQuestTimeLabel;			
	private TextView                   timedQuestTimeUnitLabel;		
	private View                       timedQuestTimeView;				
	private S8ImageView                expiredQuestIconImageView;		
	private TextView                   expiredQuestNameLabel;			
	private View                       finishButton;					
    /**
     * setupChainQuest and setupNormalQuest both assign this from the same id, so it holds
     * whichever lookup ran last. deallocChainedQuest and deallocTimedQuest both clear it.
     */
    private IncrementalProgressBar     progressBarView;
	
	private Quest                      quest;							
	
	/**
	 * Set by setQuest and applied to the current layout's stamp by showProgressStamp. It is also
	 * reported by isProgresssed.
	 */
	private boolean                    progressStampShown;				
	
	/**
	 * Non-null only while a countdown is running. reset cancels it and sets it back to null.
	 */
	public Timer                       timer;
	
	public QuestMenuRowView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Called only from dealloc. It unbinds the drawables of the chained layout's views, clears the
	 * images loaded into its two S8ImageViews, then drops the references.
	 */
	private void deallocChainedQuest() {
		S8ActivityBase.unbindDrawables(this.chainedQuestView);		
		S8ActivityBase.unbindDrawables(this.chainedQuestIconImageView);		
		S8ActivityBase.unbindDrawables(this.chainedQuestRewardImageView);
		S8ActivityBase.unbindDrawables(this.chainedQuestProgressImageView);		
		S8ActivityBase.unbindDrawables(this.chainedQuestBubblesView);		
		S8ActivityBase.unbindDrawables(this.chainedQuestTimeView);		
		S8ActivityBase.unbindDrawables(this.chainedProgressStampImageView);	
        S8ActivityBase.unbindDrawables(this.progressBarView);
		
		// Both image holders are cleared together, and only when both views were found.
		if (this.chainedQuestIconImageView != null && this.chainedQuestRewardImageView != null)
        {
			this.chainedQuestIconImageView.getHolder().clearImageNow();
			this.chainedQuestRewardImageView.getHolder().clearImageNow();
        }
		
		this.chainedQuestView = null;		
		this.chainedQuestIconImageView = null;		
		this.chainedQuestRewardImageView = null;
		this.chainedQuestProgressImageView = null;
		this.chainedQuestBubblesView = null;
		this.chainedQuestTimeView = null;		
		this.chainedProgressStampImageView = null;	
        this.progressBarView = null;
	}
	
	/**
	 * Same release sequence as deallocChainedQuest, for the expired layout and its finish button.
	 * Called only from dealloc.
	 */
	private void deallocExpiredQuest() {
		S8ActivityBase.unbindDrawables(expiredQuestView);		
		S8ActivityBase.unbindDrawables(expiredQuestIconImageView);		
		S8ActivityBase.unbindDrawables(finishButton);					

		if (this.expiredQuestIconImageView != null)
		    this.expiredQuestIconImageView.getHolder().clearImageNow();
		
		this.expiredQuestView = null;		
		this.expiredQuestIconImageView = null;		
		this.finishButton = null;					
	}
	
	/**
	 * @ownership unstartedQuestView
	 * @ownership unstartedQuestIconImageView
	 * @ownership unstartedQuestTimeView
	 * @ownership unstartedProgressStampImageView
	 */
	private void deallocNewQuest() {
		// Same release sequence as deallocChainedQuest, for the unstarted layout's views,
		// including its time view and stamp.
		S8ActivityBase.unbindDrawables(this.unstartedQuestView);			
		S8ActivityBase.unbindDrawables(this.unstartedQuestIconImageView);	
		S8ActivityBase.unbindDrawables(this.unstartedQuestTimeView);		
		S8ActivityBase.unbindDrawables(this.unstartedProgressStampImageView);
		
		if (this.unstartedQuestIconImageView != null)
		    this.unstartedQuestIconImageView.getHolder().clearImageNow();
		
		this.unstartedQuestView = null;			
		this.unstartedQuestIconImageView = null;	
		this.unstartedQuestTimeView = null;		
		this.unstartedProgressStampImageView = null;
	}
	
	/**
	 * Releases the timed layout's views, including the XP and cash icons and the shared progress
	 * bar.
	 */
	private void deallocTimedQuest() {
		S8ActivityBase.unbindDrawables(this.timedQuestView);		
		S8ActivityBase.unbindDrawables(this.timedQuestIconImageView);		
		S8ActivityBase.unbindDrawables(this.timedQuestTimeView);		
		S8ActivityBase.unbindDrawables(this.timedQuestXPImageView);		
		S8ActivityBase.unbindDrawables(this.timedQuestCashImageView);		
		S8ActivityBase.unbindDrawables(this.timedProgressStampImageView);
        S8ActivityBase.unbindDrawables(this.progressBarView);
		
		// The icon reference is also cleared again below, so it ends up null whichever branch
		// runs.
		if (this.timedQuestIconImageView != null) {
		    this.timedQuestIconImageView.getHolder().clearImageNow();
		    this.timedQuestIconImageView = null;
		}
		
		this.timedQuestView = null;		
		this.timedQuestIconImageView = null;		
		this.timedQuestTimeView = null;		
		this.timedQuestXPImageView = null;		
		this.timedQuestCashImageView = null;		
		this.timedProgressStampImageView = null;
        this.progressBarView = null;
	}
	
	/**
	 * Looks only at the direct children of groupView, not deeper, and returns the first
	 * ImageButton or Button. It returns null when there is none. Callers pass the result to
	 * ViewUtil.addTouchFeedback even when it is null, and attach a click listener only when it is
	 * not.
	 */
	private View findButtonView(ViewGroup groupView) {
		int count = groupView.getChildCount();
		for (int i = 0; i < count; i++) {
			View subView = groupView.getChildAt(i);
			if (subView instanceof ImageButton ||
			    subView instanceof Button) {
				return subView;
			}
		}
		
		return null;
	}
	
	/**
	 * A quest with a positive chain reward item id goes through QuestAlertDialogView. Any other
	 * quest is finished directly by QuestManager, with false as the second argument.
	 */
	private void finishExpiredQuest() {
		if (this.quest.chainRewardItemId() > 0) {
			new QuestAlertDialogView(this.getContext(), this.quest).display();
		} else {
			QuestManager.instance().finishExpiredQuest(quest, false);
		}
	}

	/**
	 * Shows exceptView and sets every other inflated layout to GONE, so only one layout takes up
	 * space in the row. Layouts not yet inflated are null and are skipped. A null exceptView hides
	 * all of them.
	 */
	private void hideAllExcept(View exceptView) {
		View[] questViews = new View[] {
			unstartedQuestView,		
			chainedQuestView,		
			timedQuestView,			
			expiredQuestView,		
		};
		
		for (View view : questViews) {
			if (view != null) {
				if (view == exceptView) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * An icon name starting with "thumb" is turned into a URL by the item thumbnail builder; any
	 * other name goes through the quest thumbnail builder. setupChainQuest applies the same rule
	 * to the reward image.
	 */
	private String iconUrl() {
		String iconUrl = this.quest.icon();
		
		if (iconUrl.startsWith("thumb")) {
			iconUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(iconUrl);
		} else {
			iconUrl = ImageUtilExtensions.questThumbnailImageUrlWithFileName(iconUrl);
		}
		
		return iconUrl;
	}
	
	/**
	 * Inflates the chained layout on first use, then on every call refills the title, icon, click
	 * handler, reward image, chain progress and stamp for the current quest.
	 */
	private void setupChainQuest() {
		if (this.chainedQuestView == null) {		
			// Runs only while chainedQuestView is null, because a second inflate on the same stub
			// is not allowed.
			this.chainedQuestView = (ViewGroup)this.chainedQuestViewStub.inflate();
			
			this.chainedQuestIconImageView = (S8ImageView)findViewById(ResourceHelper.getId("chained_quest_icon_image_view"));
			this.chainedQuestRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("chained_quest_reward_image_view"));
			this.chainedQuestProgressImageView = (ImageView)findViewById(ResourceHelper.getId("chained_quest_progress_image_view"));
			this.chainedQuestBubblesView = (ViewGroup)findViewById(ResourceHelper.getId("chained_quest_bubbles_view"));
			this.chainedQuestNameLabel = (TextView)findViewById(ResourceHelper.getId("chained_quest_name_label"));
			this.chainedQuestTimeLabel = (TextView)findViewById(ResourceHelper.getId("chained_quest_time_label"));
			this.chainedQuestTimeUnitLabel = (TextView)findViewById(ResourceHelper.getId("chained_quest_time_unit_label"));
			this.chainedQuestTimeView = findViewById(ResourceHelper.getId("chained_quest_time_view"));
			this.chainedProgressStampImageView = (ImageView)findViewById(ResourceHelper.getId("chained_progress_stamp_image_view"));
            this.progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));;
		}
		
		// Hides the other layouts before filling this one, so a row reused for a different kind of
		// quest shows only the chained layout.
		hideAllExcept(this.chainedQuestView);
		
		this.chainedQuestNameLabel.setText(this.quest.title);
		this.chainedQuestIconImageView.setImageUrl(this.iconUrl());
		
	    // Setup touch feedback with button over view.
		View touchFeedbackView = findButtonView(this.chainedQuestView);
		ViewUtil.addTouchFeedback(touchFeedbackView);
		
		// Setup on click listener for button over view.
		if (touchFeedbackView != null) {
			// Each call installs a new listener in place of the previous one. The listener goes
			// through showQuestPartView, which refreshes the row after acting.
			touchFeedbackView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showQuestPartView();
				}
			});
		}

		// The reward image URL uses the same "thumb" prefix rule as iconUrl.
		String rewardImageName = this.quest.chainRewardImageName();
		String rewardImageUrl = rewardImageName.startsWith("thumb")
		                    ? ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardImageName)
		                    : ImageUtilExtensions.questThumbnailImageUrlWithFileName(rewardImageName);
		this.chainedQuestRewardImageView.setImageUrl(rewardImageUrl);
        // When the layout has an IncrementalProgressBar, it receives the chain length and the
        // current part, for example 5 and 2. Otherwise QuestHelper draws the same two values into
        // the progress image and the bubbles group.
        if (this.progressBarView != null)
            this.progressBarView.setBarProgress(this.quest.chainLength(), this.quest.chainPart());
        else
            QuestHelper.setBarProgress(this.quest.chainLength(), this.quest.chainPart(), this.chainedQuestProgressImageView, this.chainedQuestBubblesView);
		this.showProgressStamp(this.chainedProgressStampImageView);
	}
	
	private void setupExpiredQuest() {
		// Name and icon are set on every call, so a row that is reused for a different expired
		// quest shows the current quest's title and icon.
		if (this.expiredQuestView == null) {
			// Inflated only once, because of the null check on expiredQuestView above.
			this.expiredQuestView = (ViewGroup)this.expiredQuestViewStub.inflate();
			
			this.expiredQuestIconImageView = (S8ImageView)findViewById(ResourceHelper.getId("expired_quest_icon_image_view"));
			this.expiredQuestNameLabel = (TextView)findViewById(ResourceHelper.getId("expired_quest_name_label"));
			
			this.finishButton = findViewById(ResourceHelper.getId("finish_button"));
		}

		this.expiredQuestNameLabel.setText(this.quest.title);
		this.expiredQuestIconImageView.setImageUrl(this.iconUrl());

		hideAllExcept(this.expiredQuestView);
		
		View touchFeedbackView = findButtonView(this.expiredQuestView);
		ViewUtil.addTouchFeedback(touchFeedbackView);
		
		// Setup on click listener for finishing the expired quest.
		if (touchFeedbackView != null) {
			// Tapping an expired row finishes the quest instead of opening its parts.
			touchFeedbackView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finishExpiredQuest();
				}
			});
		}
	}
	
	/**
	 * Inflates the unstarted layout on first use, then fills it for the current quest and sets the
	 * tutorial arrow.
	 */
	private void setupNewQuest() {
		if (this.unstartedQuestView == null) {
			this.unstartedQuestView = (ViewGroup)this.unstartedQuestViewStub.inflate();
			
			this.unstartedQuestIconImageView = (S8ImageView)findViewById(ResourceHelper.getId("unstarted_quest_icon_image_view"));
			this.unstartedQuestNameLabel = (TextView)findViewById(ResourceHelper.getId("unstarted_quest_name_label"));
			this.unstartedQuestTimeLabel = (TextView)findViewById(ResourceHelper.getId("unstarted_quest_time_label"));
			this.unstartedQuestTimeUnitLabel = (TextView)findViewById(ResourceHelper.getId("unstarted_quest_time_unit_label"));
			this.unstartedQuestTimeView = findViewById(ResourceHelper.getId("unstarted_quest_time_view"));
			this.unstartedProgressStampImageView = (ImageView)findViewById(ResourceHelper.getId("unstarted_progress_stamp_image_view"));
		}
		
		hideAllExcept(this.unstartedQuestView);
		
		this.unstartedQuestNameLabel.setText(this.quest.title);

		this.unstartedQuestIconImageView.setImageUrl(this.iconUrl());

	    // Setup touch feedback with button over view.
		View touchFeedbackView = findButtonView(this.unstartedQuestView);		
		ViewUtil.addTouchFeedback(touchFeedbackView);
		
		// Setup on click listener for displaying quest card view.
		if (touchFeedbackView != null) {
			touchFeedbackView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showQuestPartView();
				}
			});
		}
		
		this.showProgressStamp(this.unstartedProgressStampImageView);
		
		// Setup tutorial state.
		ImageView tutorialimageView = this.tutorialArrowImageView;
		if (tutorialimageView != null) {
			Quest quest = this.quest;
			if (quest != null && quest.isTutorial()) {
				tutorialimageView.setVisibility(View.VISIBLE);
				TutorialParserBase.flashArrow(tutorialimageView, 10.0f);
			} else {
				// Clearing the animation before GONE stops the flashing started by flashArrow on
				// an earlier call.
				tutorialimageView.clearAnimation();
				tutorialimageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Used for any quest that is neither expired, chained nor new. It inflates the timed layout on
	 * first use and then shows the quest's rewards.
	 */
	private void setupNormalQuest() {
		if (this.timedQuestView == null) {
			this.timedQuestView = (ViewGroup)this.timedQuestViewStub.inflate();
			
			this.timedQuestIconImageView = (S8ImageView)findViewById(ResourceHelper.getId("timed_quest_icon_image_view"));
			this.timedQuestNameLabel = (TextView)findViewById(ResourceHelper.getId("timed_quest_name_label"));
			this.timedQuestTimeLabel = (TextView)findViewById(ResourceHelper.getId("timed_quest_time_label"));
			this.timedQuestTimeUnitLabel = (TextView)findViewById(ResourceHelper.getId("timed_quest_time_unit_label"));
			this.timedQuestTimeView = findViewById(ResourceHelper.getId("timed_quest_time_view"));
			this.timedQuestXPLabel = (TextView)findViewById(ResourceHelper.getId("timed_quest_xp_label"));
			this.timedQuestCashLabel = (TextView)findViewById(ResourceHelper.getId("timed_quest_cash_label"));
			this.timedQuestXPImageView = (ImageView)findViewById(ResourceHelper.getId("timed_quest_xp_image_view"));
			this.timedQuestCashImageView = (ImageView)findViewById(ResourceHelper.getId("timed_quest_cash_image_view"));
			this.timedProgressStampImageView = (ImageView)findViewById(ResourceHelper.getId("timed_progress_stamp_image_view"));
            this.progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));;
		}
		
		hideAllExcept(this.timedQuestView);

		this.timedQuestNameLabel.setText(this.quest.title);
		this.timedQuestIconImageView.setImageUrl(this.iconUrl());

		View touchFeedbackView = findButtonView(this.timedQuestView);
		ViewUtil.addTouchFeedback(touchFeedbackView);
		if (touchFeedbackView != null) {
			touchFeedbackView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showQuestPartView();
				}
			});
		}
		
		// Both views are made visible first, because an earlier quest on this row may have left
		// them INVISIBLE in the final else below.
		this.timedQuestCashImageView.setVisibility(View.VISIBLE);
		this.timedQuestCashLabel.setVisibility(View.VISIBLE);
		// Shows exactly one reward, chosen in the order favor points, cash, food. For example,
		// with rewardFavorPoints 0 and rewardCash 250, the row shows the coins icon and "+"
		// followed by stringWithAmount(250). With none of the three positive, both views become
		// INVISIBLE and keep their space.
		if (this.quest.rewardFavorPoints > 0) {
			S8Bitmap.setImageResource(this.timedQuestCashImageView, R.drawable.gem_small);
			this.timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardFavorPoints));
		} else if (this.quest.rewardCash > 0) {
			S8Bitmap.setImageResource(this.timedQuestCashImageView, R.drawable.coins_small);
			this.timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardCash));
		} else if (this.quest.rewardFood > 0) {
			S8Bitmap.setImageResource(this.timedQuestCashImageView, ResourceHelper.getDrawable("food_small"));
			this.timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardFood));
		} else {
			this.timedQuestCashImageView.setVisibility(View.INVISIBLE);
			this.timedQuestCashLabel.setVisibility(View.INVISIBLE);
		}
		
		this.timedQuestXPImageView.setVisibility(View.VISIBLE);
		this.timedQuestXPLabel.setVisibility(View.VISIBLE);
		// XP is shown as the plain number with a plus sign, without stringWithAmount. It is hidden
		// when zero or less.
		if (this.quest.rewardExperience > 0) {
			this.timedQuestXPLabel.setText("+" + this.quest.rewardExperience);
		} else {
			this.timedQuestXPLabel.setVisibility(View.INVISIBLE);
			this.timedQuestXPImageView.setVisibility(View.INVISIBLE);
		}

		this.showProgressStamp(this.timedProgressStampImageView);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the stamp's space is kept and the row layout does not shift
	 * when the flag changes.
	 */
	private void showProgressStamp(View stampView) {
		if (this.progressStampShown) {
			stampView.setVisibility(View.VISIBLE);
		} else {
			stampView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Handles a tap on the row's button. The tutorial tap is recorded before the expiry check, so
	 * it is recorded even for an expired quest.
	 */
	private void showQuestPartView() {
		// Mark tutorial state that the player has tapped on the quest.
		TutorialParser.instance().tappedOnTutorialQuest();
		
		// Do not display alert dialog if quest has expired.
		if (this.quest.isExpired()) {
			return;
		}
		
		// Display alert dialog for intro sequence for new quest.
		if (this.quest.isNew() && (this.quest.introView != null)) {
			// A new quest that has an intro view opens the intro dialog. Every other quest opens
			// the quest part page.
			new QuestAlertDialogView(this.getContext(), this.quest).display();
		}

		// Jump to quest part page.
		else {
			// The quest is stored on the QuestPartActivity instance handed out by S8ActivityBase
			// before jumpToPage, and the instance is released afterwards.
			QuestPartActivity activity = S8ActivityBase.instance(QuestPartActivity.class);
			activity.quest = this.quest;
			RootAppBase.jumpToPage("QuestPartActivity",
					ResourceHelper.getAnim("flip_show"),
					ResourceHelper.getAnim("flip_hide"),
					0);
			S8ActivityBase.releaseInstance(activity);
		}
		
		// Rebuilds the row, and restarts the timer, after the tap.
		this.refresh();
	}
	
	/**
	 * Returns the seconds left, from GameContext's current time. An absolute expirationTime takes
	 * precedence; otherwise a timeLimit counts from the quest's start time. For example, start
	 * 1000, limit 600 and now 1300 give 300. A quest with neither value, or with no start time
	 * yet, gives 0. The result can be negative, and callers treat zero or less as no time left.
	 */
	private int timeLeft() {
		int leftSeconds = 0;
		
		if (this.quest.expirationTime > 0) {
			leftSeconds = this.quest.expirationTime - GameContext.instance().now();
		} else if (this.quest.timeLimit > 0) {
			int startTime = QuestManager.instance().startTimeForQuest(this.quest);
			if (startTime > 0) {
				leftSeconds = startTime + this.quest.timeLimit - GameContext.instance().now();
			}
		}
		
		return leftSeconds;
	}
	
	/**
	 * Inner class that keeps a reference to the row and forwards run to updateTimer. setupTimer
	 * posts it to the UI thread.
	 */
	class QuestRunnable implements Runnable {
		private final QuestMenuRowView itemView;
		
		public QuestRunnable(QuestMenuRowView itemView) {
			this.itemView = itemView;
		}
		
		public void run() {
			this.itemView.updateTimer();
		}
	}
	
	// Public methods.
	
	public void dealloc() {
		// For each stub, the inflated layout is released through its dealloc helper before the
		// stub itself is released. Background and tutorial views are released the same way. The
		// timer is not touched here; reset stops it.
		if (this.backgroundView != null) {
			this.backgroundView.setBackgroundDrawable(null);
			this.backgroundView = null;
		}

		if (this.questMenuRowButton != null) {
			S8ActivityBase.unbindDrawables(this.questMenuRowButton);		
			this.questMenuRowButton.setBackgroundDrawable(null);
			this.questMenuRowButton = null;
		}		
		if (this.unstartedQuestViewStub != null) {
			this.deallocNewQuest();
			S8ActivityBase.unbindDrawables(this.unstartedQuestViewStub);
			this.unstartedQuestViewStub.setBackgroundDrawable(null);
			this.unstartedQuestViewStub = null;
		}		
		if (this.chainedQuestViewStub != null) {
			this.deallocChainedQuest();
			S8ActivityBase.unbindDrawables(this.chainedQuestViewStub);
			this.chainedQuestViewStub.setBackgroundDrawable(null);
			this.chainedQuestViewStub = null;
		}		
		if (this.timedQuestViewStub != null) {
			this.deallocTimedQuest();			
			S8ActivityBase.unbindDrawables(this.timedQuestViewStub);
			this.timedQuestViewStub.setBackgroundDrawable(null);
			this.timedQuestViewStub = null;
		}	
		if (this.expiredQuestViewStub != null) {
			this.deallocExpiredQuest();			
			S8ActivityBase.unbindDrawables(this.expiredQuestViewStub);
			this.expiredQuestViewStub.setBackgroundDrawable(null);
			this.expiredQuestViewStub = null;
		}

		if (this.tutorialArrowImageView != null) {
			S8ActivityBase.unbindDrawables(this.tutorialArrowImageView);
			this.tutorialArrowImageView.setBackgroundDrawable(null);
			this.tutorialArrowImageView = null;
		}
	}
	
	/**
	 * Picks the stamp of the layout refresh would show, using the same chain, then new, then timed
	 * order. For a null or expired quest it passes null, and the overload then does nothing.
	 */
	public void fadeOutProgressStamp() {
		ImageView timerImageView = null;
		if (null != this.quest && !this.quest.isExpired()) {
			if (this.quest.isChain()) {
				timerImageView = this.chainedProgressStampImageView;
			} else if (this.quest.isNew()) {
				timerImageView = this.unstartedProgressStampImageView;
			} else {
				timerImageView = this.timedProgressStampImageView;
			}
		}
		this.fadeOutProgressStamp(timerImageView);
	}
	
	/**
	 * Called from the constructor. It inflates the row layout attached to this view and looks up
	 * only the always-present views. The four quest layouts wait in their stubs until a setup
	 * method needs them.
	 */
	protected void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("quest_menu_row_view"), this, true);
		
		this.backgroundView = (ImageView)findViewById(ResourceHelper.getId("background_view"));
		this.questMenuRowButton = (ImageButton)findViewById(ResourceHelper.getId("quest_menu_row_botton"));
		this.unstartedQuestViewStub = (ViewStub)findViewById(ResourceHelper.getId("unstarted_quest_view_stub"));
		this.chainedQuestViewStub = (ViewStub)findViewById(ResourceHelper.getId("chained_quest_view_stub"));
		this.timedQuestViewStub = (ViewStub)findViewById(ResourceHelper.getId("timed_quest_view_stub"));
		this.expiredQuestViewStub = (ViewStub)findViewById(ResourceHelper.getId("expired_quest_view_stub"));
		
		this.tutorialArrowImageView = (ImageView)this.findViewById(ResourceHelper.getId("tutorial_arrow_image_view"));
	}
	
	/**
	 * Returns the flag last passed to setQuest.
	 */
	public boolean isProgresssed() {
		return this.progressStampShown;
	}
	
	/**
	 * Stops the countdown when the row leaves the window, so the Timer thread no longer posts
	 * updates for a view that is not shown.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.reset();
	}
	
	/**
	 * Requires a quest to have been set, since it is read without a null check. The expired check
	 * comes first, so an expired chained quest still gets the expired layout. setupTimer runs
	 * after the layout setup because it uses that layout's time view.
	 */
	public void refresh() {
		Quest quest = this.quest;

		if (quest.isExpired()) {
			this.setupExpiredQuest();
		} else if (quest.isChain()) {
			this.setupChainQuest();
		} else if (quest.isNew()) {
			this.setupNewQuest();
		} else {
			this.setupNormalQuest();
		}

		this.setupTimer();
	}
	
	/**
	 * Cancelling the Timer stops future ticks. An update already posted to the UI thread can still
	 * run once.
	 */
	public void reset() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	/**
	 * The old timer is stopped before the quest is replaced, so no further ticks are scheduled
	 * against the new quest. refresh then rebuilds the row and starts a fresh timer if needed.
	 */
	public void setQuest(Quest quest, boolean progressStampShown) {
		this.reset();

		this.quest = quest;
		this.progressStampShown = progressStampShown;
		
		this.refresh();
	}
	
	/**
	 * Must run after the matching setup method, because it uses that layout's time view. The time
	 * view is shown and the timer started only while timeLeft is above zero. An expired quest gets
	 * no timer, and its time views are left unchanged.
	 */
	public void setupTimer() {
		this.reset(); //cancel the previous timer

		boolean shouldStartTimer = false;
		
		Quest quest = this.quest;
		boolean isExpired = quest.isExpired();
		if (!isExpired) {
			if (quest.isChain()) {
				if (this.timeLeft() > 0) {
					this.chainedQuestTimeView.setVisibility(View.VISIBLE);
					shouldStartTimer = true;
				} else {
					this.chainedQuestTimeView.setVisibility(View.INVISIBLE);
				}
			} else if (this.quest.isNew()) {
				if (this.timeLeft() > 0) {
					this.unstartedQuestTimeView.setVisibility(View.VISIBLE);
					shouldStartTimer = true;
				} else {
					this.unstartedQuestTimeView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (this.timeLeft() > 0) {
					this.timedQuestTimeView.setVisibility(View.VISIBLE);
					shouldStartTimer = true;
				} else {
					this.timedQuestTimeView.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (shouldStartTimer) {
			// Setup timer task to run on UI thread.
			this.timer = new Timer("QuestMenuRowView.setupTimer with Quest" + this.quest.title);
			
			final QuestRunnable actualTask = new QuestRunnable(this);
			// TimerTask runs on the Timer's own background thread, so it only posts QuestRunnable
			// to the UI thread, where the view changes are made.
			TimerTask scheduledTask = new TimerTask() {
				private final QuestRunnable task = actualTask;
				
				public void run() {
					// Run the code on ui thread.
					RootAppBase.runOnUiThread(this.task);
				}
			};

			// First tick after 100 ms, then every 100 ms. updateTimer only rewrites labels whose
			// text has changed, so most ticks change nothing on screen.
			this.timer.scheduleAtFixedRate(scheduledTask, 100, 100);
		}
	}
	
	/**
	 * At zero or less time left, the row switches to the expired layout only if the quest itself
	 * reports expired; otherwise nothing is drawn on that tick. Larger units round up: 90 s gives
	 * 2 mins, 3599 s gives 60 mins, 3601 s gives 2 hrs, and 86400 s gives 1 day.
	 */
	public void updateTimer() {
		int timeLeftSeconds = this.timeLeft();
		if (timeLeftSeconds <= 0) {
			// Check quest against null.
			if (this.quest != null && this.quest.isExpired()) {
				this.setupExpiredQuest();
			}
			return;
		}
		
		String timeLeftString;
		String timeUnitString;

		// less than 60 seconds
		if (timeLeftSeconds < 60) { 
			// Below a minute the exact count is shown, with "sec" only for exactly 1.
			timeLeftString = String.valueOf(timeLeftSeconds);
			if (timeLeftSeconds != 1) {
				timeUnitString = "secs";
			} else {
				timeUnitString = "sec";
			}
		}

		// less than 1 hour
		else if (timeLeftSeconds < (60 * 60)) {
			int minutes = (int)Math.ceil(timeLeftSeconds / 60.0f);
			timeLeftString = String.valueOf(minutes);
			if (minutes != 1) {
				timeUnitString = "mins";
			} else {
				timeUnitString = "min";
			}
		}

		// less than 1 day
		else if (timeLeftSeconds < (60 * 60 * 24)) {
			int hours = (int)Math.ceil(timeLeftSeconds / 3600.0f);
			timeLeftString = String.valueOf(hours);
			if (hours != 1) {
				timeUnitString = "hrs";
			} else {
				timeUnitString = "hour";
			}
		}

		// more than 1 day
		else {
			int days = (int)Math.ceil(timeLeftSeconds / 86400.0f);
			timeLeftString = String.valueOf(days);
			if (days != 1) {
				timeUnitString = "days";
			} else {
				timeUnitString = "day";
			}
		}
		
		if (this.quest == null) {
			return;
		}
		
		// Writes only to the labels of the layout chosen by the same chain, then new, then timed
		// order, and only when their current text differs, to avoid calling setText on every 100
		// ms tick.
		if (!this.quest.isExpired()) {
			if (this.quest.isChain()) {
				if (this.chainedQuestTimeLabel != null && !this.chainedQuestTimeLabel.getText().equals(timeLeftString)) {
					this.chainedQuestTimeLabel.setText(timeLeftString);
				}
				
				if (this.chainedQuestTimeUnitLabel != null && !this.chainedQuestTimeUnitLabel.getText().equals(timeUnitString)) {
					this.chainedQuestTimeUnitLabel.setText(timeUnitString);
				}
			} else if (this.quest.isNew()) {
				if (this.unstartedQuestTimeLabel != null && !this.unstartedQuestTimeLabel.getText().equals(timeLeftString)) {
					this.unstartedQuestTimeLabel.setText(timeLeftString);
				}
				
				if (this.unstartedQuestTimeUnitLabel != null && !this.unstartedQuestTimeUnitLabel.getText().equals(timeUnitString)) {
					this.unstartedQuestTimeUnitLabel.setText(timeUnitString);
				}
			} else {
				if (this.timedQuestTimeLabel != null && !this.timedQuestTimeLabel.getText().equals(timeLeftString)) {
					this.timedQuestTimeLabel.setText(timeLeftString);
				}
				
				if (this.timedQuestTimeUnitLabel != null && !this.timedQuestTimeUnitLabel.getText().equals(timeUnitString)) {
					this.timedQuestTimeUnitLabel.setText(timeUnitString);
				}
			}
		}
	}
	
	/**
	 * Does nothing for null. INVISIBLE keeps the stamp's space in the layout.
	 */
	public void fadeOutProgressStamp(View timerImageView) {		
		if (timerImageView == null) {
			return;
		}
		
		timerImageView.setVisibility(View.INVISIBLE);
	}
}
