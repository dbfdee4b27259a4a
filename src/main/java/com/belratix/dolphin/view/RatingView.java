/*
 * Shows a rating by making each image view in imageViews visible or invisible according to a float
 * value; init inflates whatever layout getLayout returns.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.util.S8LayoutInflater;

import java.util.ArrayList;

public class RatingView extends RelativeLayout
{
    protected ArrayList<ImageView> imageViews;
    protected LayoutParams emptyImageFrameLayout;
    
    public RatingView(Context context)
    {
        super(context);
        
        init();
    }
    
    public RatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init();
    }
    
    protected void init()
    {
        S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
    }

    /**
     * Returns 0 here; a subclass can override it to give init a layout to inflate.
     */
    protected int getLayout() {
        return 0;
    }
    
    public void setRating(float rating)
    {
        // Both are created lazily, and a list created here is empty, so the loop then changes
        // nothing.
        if (imageViews == null) {
            imageViews = new ArrayList<ImageView>();
        }

        if (emptyImageFrameLayout == null) {
            emptyImageFrameLayout = new LayoutParams(0,0);
        }

        for (int idx=0; idx < imageViews.size(); idx++)
        {
            ImageView imageView = imageViews.get(idx);
            imageView.setVisibility(INVISIBLE);
            
            // Image idx is shown when the rating reaches idx + 1 or exceeds idx + 0.5. For 2.7,
            // idx 0 and 1 pass the first test and idx 2 passes 2.5 < 2.7. idx 3 fails both, so
            // three images are shown.
            if (idx + 1 <= rating)
            {
                imageView.setVisibility(VISIBLE);
            }
            else if (idx + 0.5 < rating)
            {
                imageView.setVisibility(VISIBLE);
            }
            else
            {
                imageView.setVisibility(INVISIBLE);
            }
        }
    }
    
    public void setRatingWithInt(int rating_x100)
    {
        // The int carries the rating times 100, so 270 becomes 2.7.
        setRating((float)(rating_x100)/100.f);
    }
    
}
