package com.belratix.dolphin.utilities;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.dolphin.AppBase;

/**
 * Helper functions for Quest.
 * 
 */
public class QuestHelper
{
	// Sets the progress on the progress bar. A wrapper function with animate set to false.  
	// count: number of quest objectives 
	// progress: number of completed objectives
	// fillView: view used to represent progress
	// container: view group containing all the quest objective views
	public static void setBarProgress(int count, int progress, ImageView fillView, ViewGroup container) {
		// Same as the five-argument form with animate set to false.
		setBarProgress(count, progress, fillView, container, false);
	}
	
	// Sets the progress on the progress bar.
	// count: number of quest objectives 
	// progress: number of completed objectives
	// fillView: view used to represent progress
	// container: view group containing all the quest objective views
	// animate: currently unused, the fill is always set directly
	public static void setBarProgress(int count, int progress, ImageView fillView, ViewGroup container, boolean animate) {
		float scale = AppBase.instance().getResources().getDisplayMetrics().density;
		int emptyDrawable = ResourceHelper.getDrawable("progress_bubble_empty");
		int fillDrawable = ResourceHelper.getDrawable("progress_bubble_fill");
		int glowDrawable = ResourceHelper.getDrawable("progress_bubble_glow");
		
		// Spacing between bubbles in pixels: 256 density-independent units split into count - 1
		// gaps, so the first bubble sits at 0 and the last at the right end. Example: density 2.0
		// and count 5 gives 512 / 4 = 128 px per gap.
		float width = (scale * 256) /(count - 1);
		
		// Reset container
		while(container.getChildCount() > 0)
			container.removeView(container.getChildAt(0));

		for (int i = 0; i < count; i++) {
			// Add the progress bar indicators
			ImageView indicator = new ImageView(CallCenter.getGameActivity());

			// Set the image
			if (i < progress)
				S8Bitmap.setImageResource(indicator, fillDrawable);
			else
				S8Bitmap.setImageResource(indicator, emptyDrawable);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each bubble is placed by its left margin alone, at i gaps from the container's left
			// edge.
			params.setMargins((int)(i * width), 0, 0, 0);
			indicator.setLayoutParams(params);
			
			container.addView(indicator);
			
			// Only the first incomplete bubble gets a glow. When progress is count or more, no
			// index matches, so no glow is added.
			if (i == progress) {
				ImageView glow = new ImageView(CallCenter.getGameActivity());
				S8Bitmap.setImageResource(glow, glowDrawable);
				
				// Shifted 8 px left of its bubble so the glow can surround it.
				RelativeLayout.LayoutParams glowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				glowParams.setMargins((int)(i * width - 8), 0, 0, 0);
				glow.setLayoutParams(glowParams);
				container.addView(glow);
			}
		}
		
		// Once every objective is done, the fill stops at the last bubble instead of running one
		// gap past it. Example: count 5 and progress 5 gives a fill of 4 gaps, the same as
		// progress 4.
		int fillCount = progress >= count ? progress - 1 : progress;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fillView.getLayoutParams();
		params.width = (int)(fillCount * width);
		fillView.setLayoutParams(params);
	}
}
