/*
 * Progress row made of bubble images laid over a bar image whose width is stretched to the current
 * progress. setBarProgress clears and rebuilds every bubble on each call: bubbles before the
 * progress index are filled, and the rest are empty. A glow is laid over the bubble at the
 * progress index, and the bar is then sized to reach that bubble's position.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;

public class IncrementalProgressBar extends RelativeLayout {
	protected RelativeLayout bubblesView;
	protected ImageView progressBar;
	
	public IncrementalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	protected void init(Context context) {
		final int layoutId = ResourceHelper.getLayout("incremental_progress_bar");
        S8LayoutInflater.getInflater(getContext()).inflate(layoutId, this, true);
        
        int bubblesViewId = R.id.dynamic_bubbles;
		this.bubblesView = (RelativeLayout)this.findViewById(bubblesViewId);
		int progressBarId = ResourceHelper.getId("progress_image_view");
		this.progressBar = (ImageView)this.findViewById(progressBarId);
	}
	
	public void setBarProgress(int maxValue, int progress) {
		
		setBarProgress(maxValue, progress, false);
	}
	
	public void setBarProgress(int maxValue, int progress, boolean showGlow) {
		
		// Widths are in pixels, with the 248 scaled by the screen density.
		float density = AppBase.instance().getResources().getDisplayMetrics().density;
		int BOX_EMPTY_DRAWABLE = ResourceHelper.getDrawable("progress_bubble_empty");
		int BOX_FILL_DRAWABLE = ResourceHelper.getDrawable("progress_bubble_fill");
		int BOX_GLOW_DRAWABLE = ResourceHelper.getDrawable("progress_bubble_glow");
		
		final float PROGRESS_BAR_WIDTH = 248*density;
		float progressBarWidth = PROGRESS_BAR_WIDTH;
		// There are maxValue - 1 gaps spread over the width, so the first bubble sits at 0 and the
		// last at the full width; for example, density 2 and maxValue 5 give a width of 496 and a
		// spacing of 124.
		float boxSeperator = progressBarWidth/(maxValue - 1);
		
		// Always removes the child at index 0 until none are left, because the count drops with
		// each removal.
		while (bubblesView.getChildCount() > 0) {
			View child = bubblesView.getChildAt(0);
			bubblesView.removeView(child);
		}
		
		int box = 0;
		while (box < maxValue) {
			ImageView boxImageView = new ImageView(CallCenter.getGameActivity());
			
			if (box < progress) {
				S8Bitmap.setImageResource(boxImageView, BOX_FILL_DRAWABLE);
			}
			else {
				S8Bitmap.setImageResource(boxImageView, BOX_EMPTY_DRAWABLE);
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each bubble is shifted 8 pixels left of its slot; in the example, bubble 3 gets a
			// left margin of 124 × 3 - 8 = 364.
			int indent = (int)((boxSeperator*box) - 8);
			layoutParams.setMargins(indent, 0, 0, 0);
			boxImageView.setLayoutParams(layoutParams);
			bubblesView.addView(boxImageView);
			
			// The glow reuses the bubble's layout params and margin, so it sits exactly on the
			// first unfilled bubble. When progress is maxValue or more, no index matches, and no
			// glow is drawn.
			if (box == progress) {
				ImageView boxGlowImageView = new ImageView(CallCenter.getGameActivity());
				S8Bitmap.setImageResource(boxGlowImageView, BOX_GLOW_DRAWABLE);					
				layoutParams.setMargins(indent, 0, 0, 0);
				boxGlowImageView.setLayoutParams(layoutParams);					
				bubblesView.addView(boxGlowImageView);
			}
			
			box++;
		}

		// Clamping to maxValue - 1 keeps a full bar from running past the last bubble; in the
		// example, progress 5 gives a width of 4 × 124 = 496, and progress 2 gives 248.
		if (progress >= maxValue) {
			progress--;
		}
		
		RelativeLayout.LayoutParams progressViewLayoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
		progressViewLayoutParams.width = (int)(boxSeperator*progress);
		
		progressBar.setLayoutParams(progressViewLayoutParams);
	}
}
