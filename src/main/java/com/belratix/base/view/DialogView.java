/*
 * Base class for overlay dialogs. show and display put the view on the overlay through ViewUtil,
 * and accepted and dismiss take it off and notify the delegate. dismiss also unbinds the view's
 * drawables and requests garbage collection. Touches are either all consumed or forwarded to the
 * parent, depending on eatTouches.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ViewUtil;

import java.lang.reflect.Method;

public class DialogView extends FrameLayout implements Refreshable
{
	public interface Delegate
	{
		public void dialogDidClose(View view);
	}
	
	public interface AcceptedDelegate
	{
		public void dialogWasAccepted(View view);
	}
	
	public boolean eatTouches = true;

	protected boolean alwaysOnTop = false;
	protected Delegate delegate = null;
	
	public DialogView(Context context) {
		super(context);
	}
	
	
	

	/**
	 * Unlike dismiss, this does not unbind drawables. If the delegate also implements
	 * AcceptedDelegate, dialogWasAccepted runs before dialogDidClose.
	 */
	public void accepted()
	{
		RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
		if(this.delegate != null)
		{
			if(this.delegate instanceof AcceptedDelegate)
			{
				((AcceptedDelegate)this.delegate).dialogWasAccepted(this);
			}
			
			this.delegate.dialogDidClose(this);
		}
	}
	
	public void dismiss()
	{
		RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
		if (this.delegate != null)
		{
			this.delegate.dialogDidClose(this);
		}
		
		S8ActivityBase.unbindDrawables(this);
		System.gc();
	}
	
	/**
	 * A plain dialog can always be closed; dialogs that hold the player override this.
	 */
	public boolean isDismissable()
	{
		return true;
	}
	
	public void display()
	{
		ViewUtil.showOverlay(this, this.alwaysOnTop);
	}
	
	public void init(StormHashMap properties)
	{
		
	}

	@Override
	public void refresh() {
		// Subclasses override this to update their contents
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// When set, every touch is consumed, so views under the dialog receive none.
		if (this.eatTouches)
		{
			return true;
		}
		else
		{
			ViewParent parent = this.getParent();
			if (parent != null)
			{
				try
				{
					// The parent's public onTouchEvent is called through reflection. Any
					// exception, including a missing method or a null result that fails to unbox,
					// falls through to FrameLayout's own handling below.
					Method method = parent.getClass().getMethod("onTouchEvent", MotionEvent.class);
					return (Boolean)method.invoke(parent, event);
				}
				catch(Exception e)
				{ }
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	public void setDelegate(Delegate delegate)
	{
		this.delegate = delegate;
	}
	
	/**
	 * This keeps the current delegate, while show(Delegate) replaces it, even with null.
	 */
	public void show(boolean alwaysOnTop)
	{
		this.alwaysOnTop = alwaysOnTop;

		this.show();
	}
	
	public void show()
	{
		this.show(this.delegate);
	}

	public void show(Delegate delegate)
	{
		this.delegate = delegate;

		this.display();
	}
}
