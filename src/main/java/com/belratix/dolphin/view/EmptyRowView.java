/*
 * Clickable row view that shows a single message label. The setMessage overloads take either plain
 * text or a string resource id, and the two-argument forms set the text color before the text.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;

public class EmptyRowView  extends RelativeLayout
{
	TextView label;
	
	public EmptyRowView(Context context) 
	{
		super(context);
		init();	
		setClickable(true);
	}
	
	void init()
	{
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.empty_row_view, this, true);
		
	    label =(TextView)findViewById(R.id.label);
	}
	
	public void setMessage(String message)
	{
		label.setText(message);
	}

	public void setMessage(int resId)
	{
		label.setText(resId);
	}

	public void setMessage(String message, int color)
	{
		label.setTextColor(color);
		setMessage(message);
	}

	public void setMessage(int resId, int colorId)
	{
		// colorId is passed to setTextColor, which treats it as a color value.
		label.setTextColor(colorId);
		setMessage(resId);
	}
}
