/*
 * View inflated from processing_view that consumes every touch reaching it, so views behind it get
 * no touch input while it is displayed.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;

public class ProcessingView extends FrameLayout {

	public ProcessingView(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(R.layout.processing_view, this, true);			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
