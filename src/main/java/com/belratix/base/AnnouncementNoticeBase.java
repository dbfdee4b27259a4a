/*
 * Holds the layout and content settings of an announcement popup: image URLs, button, text and
 * close-button boxes, text colour and size, and the item ids that AnnouncementNotice checks.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementNoticeBase extends DisplayNotice {

	public String backgroundImageUrl;
	public String closeButtonImageUrl;
	public int buttonW;
	public int buttonH;
	public int buttonX;
	public int buttonY;

	public int textX;
	public int textY;
	public int textW;
	public int textH;
	public int textR;
	public int textG;
	public int textB;
	public int closeX;
	public int closeY;
	public int closeW;
	public int closeH;
	public String text;
	public int textFontSize;
	public float closeDelay;
	/**
	 * Item ids as strings; AnnouncementNotice parses each with Integer.valueOf.
	 */
	public List<String> items;
	public int textA;
	public int width;
	public int height;
	public boolean closeButtonVisible;
	public boolean isScreenTappable;

	public ArrayList<String> allImages() {
		// Adds to the inherited icon list, skipping null or empty URLs.
		ArrayList<String> images = super.allImages();
		if (backgroundImageUrl != null && backgroundImageUrl.length() > 0) {
			images.add(backgroundImageUrl);
		}

		if (closeButtonImageUrl != null && closeButtonImageUrl.length() > 0) {
			images.add(closeButtonImageUrl);
		}

		return images;
	}

}
