/*
 * Full-screen title view that inflates the title_screen_view layout into itself and keeps its
 * title image and progress bar for subclasses.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class TitleScreenView extends FrameLayout {
	protected ImageView titleImage;
	protected ProgressBar progressBar;

	public TitleScreenView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("title_screen_view"), this, true);
		titleImage = (ImageView) findViewById(ResourceHelper.getId("title_image"));
        progressBar = (ProgressBar) findViewById(ResourceHelper.getId("progress_bar"));
	}
	
	/**
	 * Returning true consumes every touch, so views beneath the title screen get none.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
