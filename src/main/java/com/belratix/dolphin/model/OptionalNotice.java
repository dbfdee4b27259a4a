/*
 * Display notice with text, images and a button; allImages appends its background, header and
 * button image names to the parent's list, skipping null or empty names.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

import java.util.ArrayList;

public class OptionalNotice extends DisplayNotice {
	public String text;
	public String backgroundImage;
	public String headerImage;
	public String buttonText;
	public String buttonImage;
	
	@Override
	public ArrayList<String> allImages() {
		ArrayList<String> all = super.allImages();
		if(backgroundImage!=null && backgroundImage.length()>0) {
			all.add(backgroundImage);
		}
		if(headerImage!=null && headerImage.length()>0) {
			all.add(headerImage);
		}
		if(buttonImage!=null && buttonImage.length()>0) {
			all.add(buttonImage);
		}
		return all;
	}
}
