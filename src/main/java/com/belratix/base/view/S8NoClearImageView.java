package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;

/*
 This view does not remove/replace the image, even if the image URL is bad.
 */
public class S8NoClearImageView extends S8ImageView {
    public S8NoClearImageView(final Context context) {
        super(context);
        // Set after super() so every instance keeps its old image when a new URL is set.
        showImageOnSet = true;
    }
    public S8NoClearImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        showImageOnSet = true;
    }
}
