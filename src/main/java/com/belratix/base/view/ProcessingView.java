/*
 * Inflates the processing_view layout as an overlay and returns true from onTouchEvent, so any
 * touch that reaches it is consumed here rather than passed on to the views beneath it.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class ProcessingView extends FrameLayout
{
    public ProcessingView(Context context)
    {
        super(context);
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(ResourceHelper.getLayout("processing_view"), this, true);
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consume all touches when visible
        
        return true;
    }
}
