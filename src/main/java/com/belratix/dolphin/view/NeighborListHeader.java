/*
 * Header row whose single button toggles the neighbor list's editing mode. A click flips the
 * list's editing flag, asks the list to redraw, then swaps the button background between the done
 * and edit drawables.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;

public class NeighborListHeader extends RelativeLayout 
{
    /**
     * List whose editing flag this header reads and toggles; it must be set before init runs.
     */
    NeighborListView listView;
    ImageButton editButton;
    
    public NeighborListHeader(Context context, NeighborListView listView) 
    {
        super(context);
        this.listView = listView;
        init();
        setClickable(true);
    }

    void editClicked(View view) 
    {
        // The flag is toggled and the rows redrawn before refresh, so the button image matches the
        // new state.
        listView.setEditing(!listView.getEditing());
        listView.reloadData();
        refresh();
    }
    
    void init() 
    {
        // The layout is attached to this view, which is why findViewById on this finds
        // edit_button.
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_list_header, this, true);
        
        editButton = (ImageButton) this.findViewById(R.id.edit_button);
        
        editButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                editClicked(view);
            }
        });
        // Sets the initial button image from the list's current editing flag.
        refresh();
    }
    
    void refresh() 
    {
        if( listView.getEditing() )
            S8Bitmap.setBackgroundResource(editButton, ResourceHelper.getDrawable("done_btn"));
        else
            S8Bitmap.setBackgroundResource(editButton, ResourceHelper.getDrawable("edit_btn"));
    }
}
