/*
 * A MarketItemView for packs whose only work is finding its info button when outlets are set up;
 * its other methods have no body.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.Item;

public class PackItemView extends MarketItemView
{
    private Button infoButton;
    
    public PackItemView(Context context)
    {
    	super(context);
    }
    
    protected void dealloc()
    {

	}



	protected void initOutlets()
    {
    	infoButton = (Button)findViewById(R.id.info_button);
    }

	protected void setupWithObject(Item item)
    {
    }

     @Override
     public void itemButtonPressed(View v)
     {
     }
    
    public void showPackInfo()
    {
    }


}
