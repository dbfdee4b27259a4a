/*
 * Dialog for a found collection. hideFrame and showFrame both change and return the same
 * originalFrame parameters, putting the dialog just above the top edge or flush with it, centred
 * horizontally on the oriented screen width.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.view.CollectionFoundDialogViewBase;

public class CollectionFoundDialogView extends CollectionFoundDialogViewBase
{
	public CollectionFoundDialogView(Context context, int collectionId)
	{
		super(context, collectionId);
	}
	
	public static CollectionFoundDialogView viewWithItem (Context context, int collectionId) 
	{
		return new CollectionFoundDialogView(context, collectionId);
	}
	
	public RelativeLayout.LayoutParams hideFrame() 
	{
		// A top margin of minus the height puts the bottom edge at the top of the screen. For
		// example, width 300 on a 1080-wide screen gives a left margin of 390.
		originalFrame.topMargin = -originalFrame.height;
		originalFrame.leftMargin = (ScreenMetrics.orientedWidth() - originalFrame.width)/2;
		return originalFrame;
	}
	
	public RelativeLayout.LayoutParams showFrame()
	{
		originalFrame.topMargin = 0;
		originalFrame.leftMargin = (ScreenMetrics.orientedWidth() - originalFrame.width)/2;
		return originalFrame;
	}
}
