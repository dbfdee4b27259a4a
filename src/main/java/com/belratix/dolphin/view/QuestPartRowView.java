/*
 * Shows one task of a quest as a row that switches between an in-progress layout and a completed
 * layout. setupWithQuestTask stores the task, and the Go and Skip click handlers then read it. Go
 * hands the task's action to DialogManager. Skip asks PurchaseManager whether the skip cost can be
 * paid and, only then, tells QuestManager to skip the task. A row can be set up again with another
 * task, so the branches set visibility both ways and restore the Go button's layout params.
 * dealloc releases drawables and drops the view references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class QuestPartRowView extends FrameLayout
{
	/**
	 * Set by setupWithQuestTask; both click handlers read it, so a click before setup would throw
	 * NullPointerException.
	 */
	private QuestTask questTask;
	
	private ViewGroup partRowViewContainer;
	private ViewGroup inProgressRowView;
	private ViewGroup completedRowView;
	
	private S8ImageView inProgressIconImageView;
	private S8ImageView completedIconImageView;
	private TextView inProgressDescriptionLabel;
	private TextView inProgressNameLabel;
	private TextView completedNameLabel;
	private TextView inProgressStepLabel;
	private TextView inProgressSkipCostLabel;
	private Button inProgressGoButton;
	/**
	 * The Go button's layout params as inflated. They are saved so they can be put back after a
	 * setup without a skip cost gave the button the Skip button's params.
	 */
	private ViewGroup.LayoutParams inProgressGoButtonFrame;
	private Button inProgressSkipButton;
	
	public QuestPartRowView(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("quest_part_row_view"), this, true);
		
		partRowViewContainer = (ViewGroup)findViewById(R.id.part_row_view_container);		
		inProgressRowView = (ViewGroup)findViewById(R.id.in_progress_row_view);		
		completedRowView = (ViewGroup)findViewById(R.id.completed_row_view);		
		
		inProgressIconImageView = (S8ImageView)findViewById(R.id.in_progress_icon_image_view);
		completedIconImageView = (S8ImageView)findViewById(R.id.completed_icon_image_view);
		inProgressDescriptionLabel = (TextView)findViewById(R.id.in_progress_description_label);
		inProgressNameLabel = (TextView)findViewById(R.id.in_progress_name_label);
		completedNameLabel = (TextView)findViewById(R.id.completed_name_label);
		inProgressStepLabel = (TextView)findViewById(R.id.in_progress_step_label);
		inProgressSkipCostLabel  = (TextView)findViewById(R.id.in_progress_skip_cost_label);
		
		inProgressGoButton = (Button)findViewById(R.id.in_progress_go_button);
		// The handlers only forward to methods that read questTask at click time, so they act on
		// whichever task the row was last set up with.
		inProgressGoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				questAction();
			}
		});

		inProgressGoButtonFrame = inProgressGoButton.getLayoutParams();

		inProgressSkipButton = (Button)findViewById(R.id.in_progress_skip_button);
		inProgressSkipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skipTask();
			}
		});
	}
	
	private String progressString()
	{
		// The target is at least 1, so the percentage never divides by zero, and progress is
		// capped at the target. Text of up to 7 characters keeps the fraction, so 99 of 99 gives
		// "99 / 99". Longer text switches to a whole percent: 250 of 1000 gives "250 / 1000",
		// which is 10 characters, so 25 is formatted as "25%". Width 2 pads one digit, so 5
		// becomes " 5%".
		int target = Math.max(questTask.displayTarget(),1);
		int progress = Math.min(questTask.displayProgress(), target);
		String progressString = progress + " / " + target;
		
		if(progressString.length() > 7)
		{
			progressString = String.format(Locale.ENGLISH, "%2.0f%%", (double)progress*100.0/(double)target);
		}
		
		return progressString;
	}
	
	private void questAction()
	{
		// Without an action a tap does nothing, not even the sound; setupWithQuestTask also hides
		// the button in that case.
		if (questTask.action != null)
		{
			AppBase.instance().playTapSound();
			DialogManager.instance().handleAction(this.getContext(), questTask.action);
		}
	}
	
	private void skipTask()
	{
		AppBase.instance().playTapSound();
		
		// The cost is recomputed at tap time rather than read from the label. The quest id and the
		// task type's value go with it to the purchase check.
		int cost = QuestManager.instance().skipCostForTask(questTask);
		
		ArrayList<Integer> properties = new ArrayList<Integer>();
		properties.add(questTask.questId);
		properties.add(questTask.taskType.value());
		
		PurchaseManager pm = PurchaseManager.instance();
		
		// When the check returns false the method returns without skipping the task.
		if (!pm.checkIfUserCanAfford(PurchaseManager.PurchaseType.SKIP_TASK, cost, PurchaseManager.CurrencyType.FAVORPOINTS, properties))
		{
			return;
		}
		
		QuestManager.instance().skipTask(questTask);
	}
		
	public void dealloc()
	{
		// Releases the drawables of the cached views, then clears both remote icons' images before
		// the references are dropped.
		S8ActivityBase.unbindDrawables(partRowViewContainer);
		S8ActivityBase.unbindDrawables(inProgressRowView);
		S8ActivityBase.unbindDrawables(completedRowView);
		S8ActivityBase.unbindDrawables(inProgressIconImageView);
		S8ActivityBase.unbindDrawables(completedIconImageView);
		S8ActivityBase.unbindDrawables(inProgressDescriptionLabel);
		S8ActivityBase.unbindDrawables(inProgressNameLabel);
		S8ActivityBase.unbindDrawables(completedNameLabel);
		S8ActivityBase.unbindDrawables(inProgressStepLabel);
		S8ActivityBase.unbindDrawables(inProgressSkipCostLabel);
		S8ActivityBase.unbindDrawables(inProgressGoButton);
		
		// These views are looked up only here, one by name through ResourceHelper and the rest by
		// generated id, just to release their drawables.
		imageView01 = (ImageView)findViewById(ResourceHelper.getId("imageView01"));
		S8ActivityBase.unbindDrawables(imageView01);
		
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		S8ActivityBase.unbindDrawables(imageView1);
		
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		S8ActivityBase.unbindDrawables(imageView2);
		
		imageView3 = (ImageView)findViewById(R.id.imageView3);
		S8ActivityBase.unbindDrawables(imageView3);
		
		imageView4 = (ImageView)findViewById(R.id.imageView4);
		S8ActivityBase.unbindDrawables(imageView4);
		
		imageView5 = (ImageView)findViewById(R.id.imageView5);
		S8ActivityBase.unbindDrawables(imageView5);
		
		if (completedIconImageView != null) {
			completedIconImageView.getHolder().clearImageNow();
		}
		
		if (inProgressIconImageView != null) {
			inProgressIconImageView.getHolder().clearImageNow();
		}
		
		partRowViewContainer = null;
		inProgressRowView = null;
		completedRowView = null;
		
		inProgressIconImageView = null;
		completedIconImageView = null;
		inProgressDescriptionLabel = null;
		inProgressNameLabel = null;
		completedNameLabel = null;
		inProgressStepLabel = null;
		inProgressSkipCostLabel = null;
		inProgressGoButton = null;
		
		imageView01 = null;
		imageView1 = null;
		imageView2 = null;
		imageView3 = null;
		imageView4 = null;
		imageView5 = null;
	}
	
	/**
	 * Set and cleared only inside dealloc.
	 */
	private ImageView imageView01;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	
	public void setupWithQuestTask(QuestTask questTask)
	{
		this.questTask = questTask;
		
		// Go is hidden when there is no action or the quest is guided, and INVISIBLE keeps its
		// space in the layout. The text is replaced only when the task supplies one; otherwise the
		// button keeps its current text.
		if (questTask.action == null || questTask.quest().isGuided())
		{
			inProgressGoButton.setVisibility(INVISIBLE);
		}
		else 
		{
			inProgressGoButton.setVisibility(VISIBLE);
			
			if (questTask.actionButtonText != null) {
				inProgressGoButton.setText(questTask.actionButtonText);
			}
		}
		
		// flip on/off subview based on complete/in-progress, i.e. task complete
		partRowViewContainer.removeAllViews();
		
		// Only the chosen child group is added to the emptied container, so exactly one of the two
		// layouts is shown.
		if (!questTask.displayComplete())
		{
			partRowViewContainer.addView(inProgressRowView);
			inProgressNameLabel.setText(questTask.text);
			
			// A null hint hides the description label while keeping its space.
			if (questTask.hint != null) {
				inProgressDescriptionLabel.setText(questTask.hint);
				inProgressDescriptionLabel.setVisibility(VISIBLE);
			}
			else {
				inProgressDescriptionLabel.setVisibility(INVISIBLE);
			}
			
			inProgressStepLabel.setText(progressString());
			
			// A cost above 0 shows Skip and its cost label, and gives Go back its saved params,
			// undoing a swap from an earlier setup of this row. At 0 or below, both are hidden and
			// Go is laid out with the Skip button's params.
			int cost = QuestManager.instance().skipCostForTask(questTask);
			if (cost > 0)
			{
				inProgressSkipCostLabel.setText(Integer.toString(cost));
				inProgressSkipCostLabel.setVisibility(VISIBLE);
				inProgressSkipButton.setVisibility(VISIBLE);
				if (inProgressGoButtonFrame != null)
				{
					inProgressGoButton.setLayoutParams(inProgressGoButtonFrame);
				}
			}
			else
			{
				inProgressSkipCostLabel.setVisibility(INVISIBLE);
				inProgressSkipButton.setVisibility(INVISIBLE);
				inProgressGoButton.setLayoutParams(inProgressSkipButton.getLayoutParams());
			}
		}
		else
		{
			partRowViewContainer.addView(completedRowView);
			completedNameLabel.setText(questTask.text);
		}
		
		// Both icon views get the same URL whichever row is shown. Names starting with "thumb" use
		// the item thumbnail URL and others the quest thumbnail URL, while a null name hides both
		// icons.
		String imageName = questTask.image();
		if (imageName != null)
		{
			inProgressIconImageView.setVisibility(VISIBLE);
			completedIconImageView.setVisibility(VISIBLE);
			
			if (imageName.startsWith("thumb"))
			{
				inProgressIconImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName));
				completedIconImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName));
			}
			else
			{
				inProgressIconImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(imageName));
				completedIconImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(imageName));
			}
		}
		else
		{
			inProgressIconImageView.setVisibility(INVISIBLE);
			completedIconImageView.setVisibility(INVISIBLE);
		}
	}
	
}
