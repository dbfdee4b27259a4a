/*
 * Ties an ImageView to the URL of the image it should show and the URL of the image actually
 * loaded, so callers can compare the two. A file name is kept alongside; it is either set directly
 * or derived from the URL.
 */
package com.belratix.base.view;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ViewHolder {

	protected ImageView view;
    protected String fullURL = "";
    protected String filename = "";
    protected View activityIndicatorView = null;
    protected ProgressBar activityIndicator = null;
    private String loadedImageFullUrl;
    private boolean usePrivateDrawable;
    
    public ViewHolder(ImageView view) {
    	this.view = view;
    }
    
    public void clearImageNow() {
        // A null image always takes the plain branch, so the view is emptied and the loaded URL
        // becomes empty.
        setImage(null, "");
    }

    public String getFileName() {
        return filename;
    }

    public String getFullUrl() {
        return this.fullURL;
    }

    public String getLoadedImageFullUrl() {
    	return loadedImageFullUrl;
    }
    
    public View getView() {
        return this.view;
    }
    
    public void setFileName(String fullname) {
        filename = fullname;
    }
    
    public void setFullUrl(String fullURL) {
        this.fullURL = fullURL;

        // The file name is the last path segment with any '?' suffix cut off, so a URL ending in
        // /img/a.png gives a.png. Without a path segment, the whole URL is used.
        String p = Uri.parse(fullURL).getLastPathSegment();
        if (p != null) {
	        int n = p.indexOf('?');
	        if (n >= 0) {
	        	p = p.substring(0, n);
	        }
	        filename = p;
        } else {
        	filename = fullURL;
        }
    }
    
    public void setImage(BitmapDrawable img, String fullUrl) {
    	// When the flag is set, a new BitmapDrawable over the same bitmap is shown, so this view
    	// does not share the caller's drawable object.
    	if (usePrivateDrawable && img != null) {
            view.setImageDrawable(
            		new BitmapDrawable(
            				view.getContext().getResources(), 
            				img.getBitmap()));
    		loadedImageFullUrl = fullUrl;
    	} else {
    		view.setImageDrawable(img);
    		loadedImageFullUrl = fullUrl;
    	}
    }

    /**
     * Same as the two-argument form, except the parameter replaces the stored flag for this call
     * only and the field stays unchanged.
     */
    public void setImage(BitmapDrawable img, String fullUrl, boolean usePrivateDrawable) {
    	if (usePrivateDrawable && img != null) {
            view.setImageDrawable(
            		new BitmapDrawable(
            				view.getContext().getResources(), 
            				img.getBitmap()));
    		loadedImageFullUrl = fullUrl;
    	} else {
    		view.setImageDrawable(img);
    		loadedImageFullUrl = fullUrl;
    	}
    }

    public void setLoadedImageFullUrl(String url){
    	loadedImageFullUrl = url;
    }
        
    public void setShowActivity(boolean show) {
    	
    }

	public final void setUsePrivateDrawable(boolean usePrivateDrawable) {
		this.usePrivateDrawable = usePrivateDrawable;
	}
	
	public final boolean usePrivateDrawable() {
		return usePrivateDrawable;
	}
}
