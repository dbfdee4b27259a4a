/*
 * Animates a market item tile with sparkles and a pulsing background. setup starts a
 * java.util.Timer that, after 100 ms and then every 125 ms, posts an AnimationRunnable to the UI
 * thread through RootAppBase.runOnUiThread. That runnable calls animation, which draws one frame
 * from the shared showingFrameId counter and then advances it. clearTimer, also reached through
 * dealloc, cancels the timer and rewinds the counter, and a later setup starts a fresh timer.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.S8ImageButton;

import java.util.Timer;
import java.util.TimerTask;

public class MarketItemViewAnimated extends MarketItemView implements Deallocable{
	private Timer timer;
	/**
	 * Frames per second; the tick period is 1000 / 8 = 125 ms.
	 */
	private static final float REFRESHFREQUENCY = 8;
	/**
	 * Half the background swap period in frames: the background changes every 2 frames and repeats
	 * every 4.
	 */
	private static final int CYCLELENGTH = 2;
	
	protected int showingFrameId;
	protected ImageView sparkle1View;
	protected ImageView sparkle2View;
	protected ImageView sparkle3View;
	
	public MarketItemViewAnimated(Context context) {
		super(context);
		this.sparkle1View = (ImageView)this.findViewById(ResourceHelper.getId("sparkle1_view"));
		this.sparkle2View = (ImageView)this.findViewById(ResourceHelper.getId("sparkle2_view"));
		this.sparkle3View = (ImageView)this.findViewById(ResourceHelper.getId("sparkle3_view"));
	}
	void animation(Timer timer)
	{
		// The counter wraps to 0–15, so one sparkle pass plus its pause lasts 16 frames, 2 seconds
		// at 8 frames per second.
		this.showingFrameId %= 16;
		this.sparkle1View.setVisibility(View.INVISIBLE);
		this.sparkle2View.setVisibility(View.INVISIBLE);
		this.sparkle3View.setVisibility(View.INVISIBLE);
		// Frames 0, 1 and 2 each show one sparkle in turn; frames 3 to 15 leave all three hidden.
		switch (this.showingFrameId) {
		case 0:
			this.sparkle1View.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.sparkle2View.setVisibility(View.VISIBLE);
			break;
		case 2:
			this.sparkle3View.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// When the layout has a separate background button, that button's background pulses
		// instead of the item button's.
		S8ImageButton targetButton = this.itemButton;
		if(this.itemButtonBackgr != null)
		{
			targetButton = this.itemButtonBackgr;
		}
		// With CYCLELENGTH 2 this is frame % 4: frames 0, 4, 8 and 12 get thumbnail_backgr, frames
		// 2, 6, 10 and 14 get thumbnail_backgr_02, and odd frames keep the current background.
		switch (this.showingFrameId % (2 * MarketItemViewAnimated.CYCLELENGTH)) {
		case 0:
			S8Bitmap.setBackgroundResource(targetButton, R.drawable.thumbnail_backgr);
			break;
		case 2:
			S8Bitmap.setBackgroundResource(targetButton, R.drawable.thumbnail_backgr_02);
		default:
			break;
		}

		
		this.showingFrameId++;
	}
	
	public void initTimer()
	{
		// The null check keeps repeated setup calls from starting a second timer for the same
		// view.
		if(this.timer == null)
		{
			this.timer = new Timer("MarketItemViewAnimated for item: " + this.item.name);
			final Runnable actualTask = new AnimationRunnable(this.timer, this);
			this.timer.scheduleAtFixedRate(new TimerTask() 
			{
				private final Runnable task = actualTask; 
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the view changes are posted to
					// the UI thread.
					RootAppBase.runOnUiThread(this.task);
				}
			}, 100, (long) (1000/MarketItemViewAnimated.REFRESHFREQUENCY));
			// Draws one frame immediately, then rewinds the counter so that the first timer tick
			// at 100 ms starts again from frame 0.
			this.animation(this.timer);
			this.showingFrameId = 0;
		}
	}
	
	public void clearTimer()
	{
		if(this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
		// The counter is rewound even when no timer was running.
		this.showingFrameId = 0;
	}
	
	@Override
	public void setup(Object data) {
		super.setup(data);
		this.initTimer();
	}
	
	public void dealloc()
	{
		// A Timer keeps its thread and task, and so this view, alive until cancel, so this must
		// run when the view is discarded.
		this.clearTimer();
	}
	@Override
	public int getLayout() {
		return ResourceHelper.getLayout("market_item_view_animated");
	}	

	/**
	 * One animation step of the view, run on the UI thread for each timer tick.
	 */
	static class AnimationRunnable implements Runnable {
		private final Timer timer;
		private final MarketItemViewAnimated view;

		AnimationRunnable(Timer timer, MarketItemViewAnimated view) {
			this.timer = timer;
			this.view = view;
		}

		public void run() {
			view.animation(timer);
		}
	}
}
