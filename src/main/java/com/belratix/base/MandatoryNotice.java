/*
 * Extends DisplayNotice with text, link, button and HTML fields, adds a non-empty button image to
 * the inherited image list, and reports not ready while an action starting with showOffers waits
 * on the store manager.
 */
package com.belratix.base;

import com.belratix.base.util.StoreManager;

import java.util.ArrayList;

public class MandatoryNotice extends DisplayNotice
{

    public String  text;
    public String  url;
    public String  buttonText;
    public String  buttonImage;
    public String  html;
    public boolean hasButton;

    public MandatoryNotice()
    {

    }

    @Override
    public ArrayList<String> allImages(){
        ArrayList<String> images = super.allImages();
        if (this.buttonImage != null && this.buttonImage.length() > 0)
            images.add(this.buttonImage);

        return images;
    }

    @Override
    public boolean readyToShow(){
        // Offer actions are held back until the store can take a transaction; any other action
        // defers to the parent's check.
        if (this.action.startsWith("showOffers") && !StoreManager.instance().readyForTransaction())
            return false;

        return super.readyToShow();
    }
}
