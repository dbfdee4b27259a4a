/*
 * An ImageView with the same URL loading as the image button, through a ViewHolder created on
 * first use. setImageUrl stores the URL in the holder and passes it to
 * ImageUtil.placeImageInHolder along with the inverse of showImageOnSet. Setting a drawable
 * directly resets the holder's loaded URL. In the layout editor, the tag is read as the path to an
 * image file. Resources are routed through S8Bitmap.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileInputStream;

public class S8ImageView extends ImageView {
    /**
     * Subclasses set this to true in their constructors, and setImageUrl passes its inverse to
     * ImageUtil.
     */
    public boolean showImageOnSet;
    private boolean usePrivateDrawable;
    protected ViewHolder holder = null;
    private boolean editImageLoaded = false;
    public ViewHolder getHolder() {
        if (holder == null) {
            holder = new ViewHolder(this);
            // Copies a flag that may have been set before the holder existed.
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
        return holder;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The flag makes the edit-mode image load at most once.
        if (isInEditMode() && !editImageLoaded) {
            editImageLoaded = true;
            // in edit mode the view's tag is taken as the path of an image file to show
            Object tag = getTag();
            if (tag != null) {
                File file = new File(tag.toString());
                if (file.exists() && file.canRead()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        // Treats the file as 160 dpi so it is scaled to the screen like an mdpi
                        // asset.
                        bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
                        setImageDrawable(new BitmapDrawable(bitmap));
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }
    public S8ImageView(final Context context) {
        super(context);
    }
    public S8ImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setBackgroundResource(final int resid) {
        S8Bitmap.setBackgroundResource(this, resid);
    }
    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Resets the holder's loaded URL, since this image did not come from a URL.
        getHolder().setLoadedImageFullUrl("");
        super.setImageDrawable(drawable);
    }
    @Override
    public void setImageResource(final int resid) {
        S8Bitmap.setImageResource(this, resid);
    }
    public void setImageUrl(final String url) {
        getHolder().setFullUrl(url);
        // For example, with showImageOnSet true the second argument is false.
        ImageUtil.placeImageInHolder(getHolder(), !showImageOnSet);
    }
    public final void setUsePrivateDrawable(final boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
        if (holder != null) {
            // Updates an existing holder; otherwise getHolder copies the flag on creation.
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
    }
}
