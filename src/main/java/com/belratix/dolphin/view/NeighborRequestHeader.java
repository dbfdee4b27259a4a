/*
 * Clickable header view for the neighbor request section that inflates the neighbor_request_header
 * layout into itself.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;

public class NeighborRequestHeader extends RelativeLayout 
{
    public NeighborRequestHeader(Context context) 
    {
        super(context);
        init();
       setClickable(true);
    }
    
    void init() 
    {
        // The inflated layout is attached directly under this view.
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_request_header, this, true);
    }
}
