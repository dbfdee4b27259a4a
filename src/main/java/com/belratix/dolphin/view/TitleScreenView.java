/*
 * Title screen layer that picks a title image size from the device model and the available memory.
 * It consumes every touch while shown and keeps a reference to the progress bar.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;

public class TitleScreenView extends FrameLayout {
    protected ImageView titleImage;
    protected ProgressBar progressBar;

    public TitleScreenView(Context context) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.title_screen_view, this, true);

        titleImage = (ImageView) findViewById(R.id.title_image);
        
        // The value is divided by 2^20. A reading of 36700160 gives 35.0, which is not above 35,
        // so the large image is chosen.
        double availableMemory = (RootAppBase.getAvailableMemory() / 1048576f);

        // The Nexus 10 always gets the largest image. At 30 or less, no image is set here and the
        // layout's own image stays.
        if (titleImage != null){
        	if("Nexus 10".equals(Build.MODEL)){
        		S8Bitmap.setImageResource(titleImage, R.drawable.title_landscape_xxlarge);
        	}
        	else if (availableMemory > 35) {
        		S8Bitmap.setImageResource(titleImage, R.drawable.title_landscape_xlarge);
        	} else if (availableMemory > 30) {
        		S8Bitmap.setImageResource(titleImage, R.drawable.title_landscape_large);
        	}        	
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps from reaching views behind the title screen.
        return true;
    }
}
