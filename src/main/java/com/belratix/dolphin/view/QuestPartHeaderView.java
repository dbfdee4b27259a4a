/*
 * Builds the header shown above a quest's parts. The constructor inflates a layout into this frame
 * and caches its child views, setQuest fills them from a Quest, and dealloc releases them.
 * setQuest puts only one of two child groups into the background container: the chain layout or
 * the single-part layout. The chain layout also gets a reward image and a progress display. After
 * dealloc every cached field is null, so setQuest must not be called again.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestPartHeaderView extends FrameLayout
{
	/**
	 * Used for chain progress only when the layout has no progress bar view; it is handed to
	 * QuestHelper together with the bubbles view.
	 */
	private ImageView questProgressImageView;
	
	/**
	 * Kept in fields so they stay reachable after setQuest removes them from the container, and
	 * can be added back on later calls.
	 */
	private ViewGroup chainQuestView;
	private ViewGroup partQuestView;
	
	private ViewGroup questBackgrContainer;
	private ViewGroup questBubblesView;
	private TextView chainQuestDescriptionLabel;
	
	private TextView questDescriptionLabel;
	private S8ImageView questGuideImageView;
	private S8ImageView questRewardImageView;
	private IncrementalProgressBar progressBarView;
	
	public QuestPartHeaderView(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		// Inflating with attachToRoot true makes this frame the parent, so the findViewById
		// lookups below search the new hierarchy and must run after it. setQuest allows
		// progressBarView to come out null.
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("quest_part_header_view"), this, true);
		
		questProgressImageView = (ImageView)findViewById(ResourceHelper.getId("chained_quest_progress_image_view"));
		
		chainQuestView = (ViewGroup)findViewById(ResourceHelper.getId("chain_quest_view"));
		partQuestView = (ViewGroup)findViewById(ResourceHelper.getId("part_quest_view"));
		
		questBackgrContainer = (ViewGroup)findViewById(ResourceHelper.getId("quest_background_container"));
		questBubblesView = (ViewGroup)findViewById(ResourceHelper.getId("chained_quest_bubbles_view"));
		chainQuestDescriptionLabel = (TextView)findViewById(ResourceHelper.getId("chain_quest_description_label"));
		
		questDescriptionLabel = (TextView)findViewById(ResourceHelper.getId("quest_description_label"));
		questGuideImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_guide_image_view"));
		questRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_reward_image_view"));
		progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));
	}
	
	public void dealloc()
	{
		// Releases the drawables of every cached view before the references are dropped at the
		// end.
		S8ActivityBase.unbindDrawables(questProgressImageView);
		
		S8ActivityBase.unbindDrawables(chainQuestView);
		S8ActivityBase.unbindDrawables(partQuestView);
		
		S8ActivityBase.unbindDrawables(questBackgrContainer);
		S8ActivityBase.unbindDrawables(questBubblesView);
		S8ActivityBase.unbindDrawables(chainQuestDescriptionLabel);
		
		S8ActivityBase.unbindDrawables(questDescriptionLabel);
		S8ActivityBase.unbindDrawables(questGuideImageView);
		S8ActivityBase.unbindDrawables(questRewardImageView);
		
		S8ActivityBase.unbindDrawables(progressBarView);
		
		// These three views are looked up only here, by generated id, so their drawables are
		// released along with the cached ones.
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		S8ActivityBase.unbindDrawables(imageView2);
		
		imageView5 = (ImageView)findViewById(R.id.imageView5);
		S8ActivityBase.unbindDrawables(imageView5);
		
		button1 = (Button)findViewById(R.id.button1);
		S8ActivityBase.unbindDrawables(button1);
		
		// The two remote-image views also have their loaded images cleared at once through their
		// holders.
		if (questGuideImageView != null) {
			questGuideImageView.getHolder().clearImageNow();
		}
		
		if (questRewardImageView != null) {
			questRewardImageView.getHolder().clearImageNow();
		}
		
		
		// Nulling the fields lets the views be collected even if this object lives on; any later
		// setQuest call would then throw NullPointerException.
		questProgressImageView = null;
		
		chainQuestView = null;
		partQuestView = null;
		
		questBackgrContainer = null;
		questBubblesView = null;
		chainQuestDescriptionLabel = null;
		
		questDescriptionLabel = null;
		questGuideImageView = null;
		questRewardImageView = null;
		progressBarView = null;
		
		imageView2 = null;
		imageView5 = null;
		button1 = null;
	}
	
	/**
	 * Set and cleared only inside dealloc.
	 */
	private ImageView imageView2;
	
	private ImageView imageView5;
	
	private Button button1;
	
	public void setQuest(Quest quest)
	{
		// Reads the text and image name from the quest's details map, and a null image name would
		// throw at startsWith. Names starting with "thumb" get an item thumbnail URL, and any
		// other name gets a quest thumbnail URL.
		final StormHashMap detailsView = quest.detailsView;
		final String text = detailsView.getString("text");
		String imageName = detailsView.getString("image");
		String imageUrl = imageName.startsWith("thumb") ? ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName) : ImageUtilExtensions.questThumbnailImageUrlWithFileName(imageName);

		questGuideImageView.setImageUrl(imageUrl);
		
		// ViewGroup.addView throws IllegalStateException for a child that still has a parent, so
		// emptying the container first lets the same group be re-added on a second call. It also
		// keeps exactly one of the two groups showing.
		questBackgrContainer.removeAllViews();
		
		if (quest.isChain())
		{
			questBackgrContainer.addView(chainQuestView);
			chainQuestDescriptionLabel.setText(text);
			
			// The chain reward image follows the same thumb or quest URL rule as the guide image.
			imageName = quest.chainRewardImageName();
			imageUrl = imageName.startsWith("thumb") ? ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName) : ImageUtilExtensions.questThumbnailImageUrlWithFileName(imageName);
			
			questRewardImageView.setImageUrl(imageUrl);

			// The progress bar is used when the layout provides one; otherwise QuestHelper draws
			// chain length and current part into the image and bubbles views.
			if (progressBarView != null) {
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart());
			}
			else {
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), questProgressImageView, questBubblesView);
			}
		}
		else
		{
			// Single-part quests show only the description; the reward image and progress views
			// are not touched in this branch.
			questBackgrContainer.addView(partQuestView);
			questDescriptionLabel.setText(text);
		}
	}
	
}
